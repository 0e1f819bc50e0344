/*
 * Carries a tips notice, tagged "tips", with a text for the current user, a text for others, an
 * optional extra string and an int type. The values travel as a UTF-8 JSON object through encode
 * and the byte-array constructor. Inside the process they travel through writeToParcel and the
 * Parcel constructor. extra and type can be changed after construction through their setters.
 */
package com.galbedex.sm.module.im.itemprovider.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.orhanobut.logger.Logger;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "tips", flag = 3)
public class SmTipsMessage extends MessageContent {

	private String contentToMe;
	private String	contentToOther;
	private String extra;
	private int type;

    /**
     * Leaves type at 0 and extra null; use the three-argument form or the setters to set them.
     */
    public SmTipsMessage(String contentToMe, String contentToOther){
    	this.contentToMe = contentToMe;
    	this.contentToOther = contentToOther;
    }
    
    public SmTipsMessage(String contentToMe, String contentToOther,int type) {
    	this.contentToMe = contentToMe;
    	this.contentToOther = contentToOther;
    	this.type  = type;
	}

    /**
     * Each key is read only when present, so a missing type stays 0 and missing texts stay null. A
     * JSONException from parsing is logged and leaves all four fields at their defaults.
     */
    public SmTipsMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("contentToMe")) {
            	contentToMe = jsonObj.optString("contentToMe");
            }
            if (jsonObj.has("contentToOther")) {
            	contentToOther = jsonObj.optString("contentToOther");
            }
            if(jsonObj.has("extra")){
            	extra = jsonObj.optString("extra");
            }
            if(jsonObj.has("type")){
            	type =jsonObj.optInt("type");
            }
        } catch (JSONException e) {
            Logger.e("rongIM" ,e.getMessage());
        }
    }

    /**
     * Reads contentToMe, contentToOther, extra, then type as an int, the exact order writeToParcel
     * uses. A new field must be added at the same position in both.
     */
    public SmTipsMessage(Parcel in) {
    	contentToMe = ParcelUtils.readFromParcel(in);
        contentToOther = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
        type = ParcelUtils.readIntFromParcel(in);
    }
    
    




    public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getContentToOther() {
		return contentToOther;
	}

	public String getContentToMe() {
		return contentToMe;
	}
	

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Type is always written, so an unset type arrives as 0. Null strings are dropped from the
	 * JSON by org.json and decode back to null on the receiving side.
	 */
	@Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
        	jsonObj.put("contentToMe", contentToMe);
            jsonObj.put("contentToOther", contentToOther);
            jsonObj.put("extra", extra);
            jsonObj.put("type", type);
        } catch (JSONException e) {
        	Logger.e("rongIM" ,e.getMessage());
        }
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, contentToMe);
        ParcelUtils.writeToParcel(dest, contentToOther);
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SmTipsMessage> CREATOR = new Parcelable.Creator<SmTipsMessage>() {

        @Override
        public SmTipsMessage createFromParcel(Parcel source) {
            return new SmTipsMessage(source);
        }

        @Override
        public SmTipsMessage[] newArray(int size) {
            return new SmTipsMessage[size];
        }
    };
}
