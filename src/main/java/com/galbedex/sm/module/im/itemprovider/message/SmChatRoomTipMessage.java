/*
 * Represents a chat-room tip, tagged "app:chatroomtip", with a message text, a presenter id, an
 * int type, an extra string and an animation URL. The same five values can also travel packed as a
 * JSON map of strings in content. readDataFromContent fills each field that is still empty or zero
 * from that map, and addDataToContent rebuilds content from the fields once presenterId is
 * nonzero. encode, writeToParcel and toString repack before output. The byte-array, Parcel and
 * String constructors unpack after reading, so directly set values win over those in content.
 */
package com.galbedex.sm.module.im.itemprovider.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.common.GsonSingleton;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = SmChatRoomTipMessage.VALUE, flag = 3)
public class SmChatRoomTipMessage extends MessageContent {
	
	public static final String VALUE = "app:chatroomtip";
	
	private String msg;
    private long presenterId;//用户ID
	private String content;
	private String extra;
	private String animUrl;//动画url
	private int type;

    /**
     * Leaves content, extra and animUrl null until a setter or repacking fills them. Content is
     * built on the first encode, parcel write or toString, provided uid is nonzero.
     */
    public SmChatRoomTipMessage(String msg, long uid, int type){
    	this.msg = msg;
    	this.presenterId = uid;
    	this.type = type;
    }
    
    public SmChatRoomTipMessage(String content) {
    	this.content = content;
    	readDataFromContent();
    }

    public static SmChatRoomTipMessage obtain(String msg, long uid, int type) {
        return new SmChatRoomTipMessage(msg, uid, type);
    }
    
    public static SmChatRoomTipMessage obtain(String content) {
        return new SmChatRoomTipMessage(content);
    }
    
    /**
     * Top-level keys are read before content is unpacked, so content only supplies fields that
     * remain empty or zero. A JSONException is logged and skips the unpacking.
     */
    public SmChatRoomTipMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("content")) {
            	content = jsonObj.optString("content");
            }
            if (jsonObj.has("msg")) {
            	msg = jsonObj.optString("msg");
            }
            if (jsonObj.has("presenterId")) {
            	presenterId = jsonObj.optLong("presenterId");
            }
            if (jsonObj.has("type")) {
            	type = jsonObj.optInt("type");
            }
            if (jsonObj.has("extra")) {
            	extra = jsonObj.optString("extra");
            }
            if (jsonObj.has("animUrl")) {
            	animUrl = jsonObj.optString("animUrl");
            }
            readDataFromContent();
        } catch (JSONException e) {
            Logger.e("rongIM" ,e.getMessage());
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Each check treats an empty string or zero as missing. Example: with presenterId 0 and
     * content {"presenterId":"42","msg":"hi"}, presenterId comes from StringUtil.longValueOf("42",
     * 0L) and msg becomes "hi", while a msg that is already set is kept.
     */
    private void readDataFromContent() {
    	if(TextUtils.isEmpty(content)){
    		return;
    	}
    	Gson gson = GsonSingleton.getInstance();
		Type type = new TypeToken<Map<String,String>>(){}.getType();
		Map<String, String> map = gson.fromJson(content, type);
		if(map == null){
			return;
		}
		if(TextUtils.isEmpty(this.msg)){
			msg = map.get("msg");
		}
		if(presenterId == 0){
			presenterId = StringUtil.longValueOf(map.get("presenterId"), 0L);
		}
		if(this.type == 0){
			this.type = StringUtil.integerValueOf(map.get("type"), 0);
		}
		if(TextUtils.isEmpty(extra)){
			extra = map.get("extra");
		}
		if(TextUtils.isEmpty(animUrl)){
			animUrl = map.get("animUrl");
		}
    }    
  
    /**
     * presenterId 0 means there is nothing to pack, so existing content stays untouched. Numbers
     * become text; for example, presenterId 42 and type 1 go in as "42" and "1".
     */
    private void addDataToContent() {
    	if(presenterId == 0){
    		return;
    	}
    	Map<String, String> map = new ArrayMap<String, String>();
    	map.put("msg", msg);
    	map.put("presenterId", presenterId + "");
    	map.put("type", type+"");
    	map.put("extra", extra);
    	map.put("animUrl", animUrl);
    	Gson gson = GsonSingleton.getInstance();
    	content = gson.toJson(map);
    }

    /**
     * Order must mirror writeToParcel: content, msg, presenterId as long, type as int, extra,
     * animUrl. presenterId uses the long reader to match the long that is written.
     */
    public SmChatRoomTipMessage(Parcel in) {
    	content = ParcelUtils.readFromParcel(in);
    	msg = ParcelUtils.readFromParcel(in);
    	presenterId = ParcelUtils.readLongFromParcel(in);
    	type = ParcelUtils.readIntFromParcel(in);
    	extra = ParcelUtils.readFromParcel(in);
    	animUrl = ParcelUtils.readFromParcel(in);
    	
    	readDataFromContent();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	addDataToContent();
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, msg);
        ParcelUtils.writeToParcel(dest, presenterId);
        ParcelUtils.writeToParcel(dest, type);
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, animUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SmChatRoomTipMessage> CREATOR = new Parcelable.Creator<SmChatRoomTipMessage>() {

        @Override
        public SmChatRoomTipMessage createFromParcel(Parcel source) {
            return new SmChatRoomTipMessage(source);
        }

        @Override
        public SmChatRoomTipMessage[] newArray(int size) {
            return new SmChatRoomTipMessage[size];
        }
    };

    /**
     * The JSON carries every field twice, once at top level and once inside the repacked content.
     * A failing put is logged, and the keys already added are still returned as UTF-8 bytes.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
        	addDataToContent();
        	jsonObj.put("content", content);
        	jsonObj.put("presenterId", presenterId);
            jsonObj.put("type", type);
            jsonObj.put("msg", msg);
            jsonObj.put("extra", extra);
            jsonObj.put("animUrl", animUrl);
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
    
    public void setAnimUrl(String animUrl) {
		this.animUrl = animUrl;
	}
    
    public String getAnimUrl() {
		return animUrl;
	}

    /**
     * Returns the packed map JSON; when presenterId is 0 this is whatever content held before,
     * which may be null.
     */
    @Override
    public String toString() {
    	addDataToContent();
        return content;
    }

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public long getPresenterId() {
		return presenterId;
	}

	public void setPresenterId(int presenterId) {
		this.presenterId = presenterId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
