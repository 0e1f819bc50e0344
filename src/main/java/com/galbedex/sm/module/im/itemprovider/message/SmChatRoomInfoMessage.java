/*
 * Carries a chat message with a content string and a tip string, registered with the messaging
 * library under the tag "app:chatInfo". The two strings travel as a UTF-8 JSON object through
 * encode and the byte-array constructor. Inside the process they travel through writeToParcel and
 * the Parcel constructor. obtain builds one from plain values through the no-argument constructor
 * and the setters.
 */
package com.galbedex.sm.module.im.itemprovider.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag("app:chatInfo")
public class SmChatRoomInfoMessage extends MessageContent {
	

    private String content;
    
    private String tip;

    /**
     * Keys follow the field names, and org.json drops a key whose value is null, so an unset field
     * is simply absent and decodes back to null. A JSONException is logged and an empty array is
     * returned. UTF-8 is a charset every Java platform must support.
     */
    @Override
    public byte[] encode() {
        JSONObject object = new JSONObject();
        try {
            object.put("content", content );
            object.put("tip", tip );
            return object.toString().getBytes("UTF-8");
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    /**
     * Each key is read only if present, so a missing key leaves its field null. Malformed JSON is
     * printed and leaves both fields null.
     */
    public SmChatRoomInfoMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("content")) {
            	content = jsonObj.optString("content");
            }
            if (jsonObj.has("tip")) {
            	tip = jsonObj.optString("tip");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    public SmChatRoomInfoMessage() {
    	super();
    }

    /**
     * Reads content then tip, the same order writeToParcel writes them; changing one order without
     * the other swaps the two fields.
     */
    public SmChatRoomInfoMessage(Parcel in) {
    	content = ParcelUtils.readFromParcel(in);
    	tip = ParcelUtils.readFromParcel(in);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, tip);
    }

    public static final Parcelable.Creator<SmChatRoomInfoMessage> CREATOR = new Parcelable.Creator<SmChatRoomInfoMessage>() {

        @Override
        public SmChatRoomInfoMessage createFromParcel(Parcel source) {
            return new SmChatRoomInfoMessage(source);
        }

        @Override
        public SmChatRoomInfoMessage[] newArray(int size) {
            return new SmChatRoomInfoMessage[size];
        }
    };

    public static SmChatRoomInfoMessage obtain(String content,String tip) {
    	SmChatRoomInfoMessage contact = new SmChatRoomInfoMessage();
    	contact.setContent(content);
    	contact.setTip(tip);
        return contact;
    }

    @Override
    public int describeContents() {
        return 0;
    }

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}
}
