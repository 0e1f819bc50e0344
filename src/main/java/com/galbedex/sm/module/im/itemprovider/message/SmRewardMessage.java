/*
 * Carries a reward notice, tagged "reward", as two texts: one for the current user and one for
 * other participants. The pair travels as a UTF-8 JSON object through encode and the byte-array
 * constructor. Inside the process it travels through writeToParcel and the Parcel constructor.
 * There are no setters, so values come only from a constructor.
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

@MessageTag(value = "reward", flag = 3)
public class SmRewardMessage extends MessageContent {

	private String contentToOther;
	private String contentToMe;
	

    public SmRewardMessage(String contentToMe, String contentToOther){
    	this.contentToMe = contentToMe;
    	this.contentToOther = contentToOther;
    }

    /**
     * Decoding and parsing sit in separate tries. A JSONException is logged and leaves both texts
     * null, and a missing key leaves its text null.
     */
    public SmRewardMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("contentToMe")) {
            	contentToMe = jsonObj.optString("contentToMe");
            }
            if (jsonObj.has("contentToOther")) {
            	contentToOther = jsonObj.optString("contentToOther");
            }
        } catch (JSONException e) {
            Logger.e("JSONException" ,e.getMessage());
        }
    }



    /**
     * Reads contentToMe then contentToOther, the same order writeToParcel writes them; both sides
     * must change together.
     */
    public SmRewardMessage(Parcel in) {
    	contentToMe = ParcelUtils.readFromParcel(in);
        contentToOther = ParcelUtils.readFromParcel(in);
    }


    public String getContentToOther() {
		return contentToOther;
	}

	public String getContentToMe() {
		return contentToMe;
	}



	/**
	 * org.json drops keys whose value is null, so a null text is absent from the JSON and decodes
	 * back to null. A failed put is logged, and whatever was added before it is still encoded as
	 * UTF-8.
	 */
	@Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
        	jsonObj.put("contentToMe", contentToMe);
            jsonObj.put("contentToOther", contentToOther);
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
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SmRewardMessage> CREATOR = new Parcelable.Creator<SmRewardMessage>() {

        @Override
        public SmRewardMessage createFromParcel(Parcel source) {
            return new SmRewardMessage(source);
        }

        @Override
        public SmRewardMessage[] newArray(int size) {
            return new SmRewardMessage[size];
        }
    };
}
