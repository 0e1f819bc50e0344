/*
 * Represents a chat-room silence notice, tagged "app:chatroomsilent", holding a username, an int
 * type and an extra string that can also travel packed as a JSON map in content.
 * readDataFromContent unpacks that map into whichever fields are still empty or zero.
 * addDataToContent repacks the fields into content whenever username is set. encode, writeToParcel
 * and toString all repack first, while the byte-array, Parcel and String constructors unpack last.
 * Explicitly set fields therefore win over values inside content on read, and current fields
 * replace stale content on write.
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

@MessageTag(value = SmChatRoomSilentMessage.VALUE)
public class SmChatRoomSilentMessage extends MessageContent {
	
	public static final String VALUE = "app:chatroomsilent";

	/**
	 * Kept only in memory: neither encode nor writeToParcel carries arriveTime or remove, so both
	 * reset to their defaults after any round trip.
	 */
	public long arriveTime;
	public boolean remove;
	
	private String content;
	private String username;
	private int type;
	
	private String extra;

    public SmChatRoomSilentMessage(String username, int type){
    	this.username = username;
    	this.type = type;
    }
    
    /**
     * Takes a packed JSON map and fills username, type and extra from it, since all three start
     * empty here.
     */
    public SmChatRoomSilentMessage(String content) {
    	this.content = content;
    	readDataFromContent();
    }

    public static SmChatRoomSilentMessage obtain(String username, int type) {
        return new SmChatRoomSilentMessage(username, type);
    }
    
    public static SmChatRoomSilentMessage obtain(String content) {
        return new SmChatRoomSilentMessage(content);
    }
    
    /**
     * Reads the top-level keys first and only then unpacks content, so a top-level username or
     * nonzero type is kept and content only fills the gaps. A parse failure is logged and skips
     * the unpacking.
     */
    public SmChatRoomSilentMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("content")) {
            	content = jsonObj.optString("content");
            }
            if (jsonObj.has("username")) {
            	username = jsonObj.optString("username");
            }
            if (jsonObj.has("type")) {
            	type = jsonObj.optInt("type");
            }
            if (jsonObj.has("extra")) {
            	extra = jsonObj.optString("extra");
            }
            readDataFromContent();
        } catch (JSONException e) {
            Logger.e("rongIM:" + e.getMessage());
        } catch (UnsupportedEncodingException e) {
        	Logger.e("rongIM:" + e.getMessage());
        }
    }
    
    /**
     * Empty or null content, or content that Gson parses to null, leaves the fields alone.
     * Example: with username null and type 0, content {"username":"u1","type":"3"} sets username
     * to "u1" and hands "3" to StringUtil.integerValueOf with fallback 0.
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
		if(TextUtils.isEmpty(extra)){
			extra = map.get("extra");
		}
		// Zero counts as unset, so a type of 0 is always replaced by the content's value.
		if(this.type == 0){
			this.type = StringUtil.integerValueOf(map.get("type"), 0);
		}
		if(TextUtils.isEmpty(username)){
			username = map.get("username");
		}
    }    
  
    /**
     * Without a username nothing is repacked and any existing content is kept as is. Type is
     * stored as text, so type 2 becomes "2", which readDataFromContent parses back.
     */
    private void addDataToContent() {
    	if(TextUtils.isEmpty(username)){
    		return;
    	}
    	Map<String, String> map = new ArrayMap<String, String>();
    	map.put("username", username);
    	map.put("type", type+"");
    	map.put("extra", extra);
    	Gson gson = GsonSingleton.getInstance();
    	content = gson.toJson(map);
    }

    /**
     * Reads content, username, type and extra in exactly the order writeToParcel writes them, then
     * unpacks content to fill anything still empty.
     */
    public SmChatRoomSilentMessage(Parcel in) {
    	content = ParcelUtils.readFromParcel(in);
    	username = ParcelUtils.readFromParcel(in);
    	type = ParcelUtils.readIntFromParcel(in);
    	extra = ParcelUtils.readFromParcel(in);
    	
    	readDataFromContent();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	addDataToContent();
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, username);
        ParcelUtils.writeToParcel(dest, type);
        ParcelUtils.writeToParcel(dest, extra);
    }
    
    

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SmChatRoomSilentMessage> CREATOR = new Parcelable.Creator<SmChatRoomSilentMessage>() {

        @Override
        public SmChatRoomSilentMessage createFromParcel(Parcel source) {
            return new SmChatRoomSilentMessage(source);
        }

        @Override
        public SmChatRoomSilentMessage[] newArray(int size) {
            return new SmChatRoomSilentMessage[size];
        }
    };

    /**
     * Repacks first, so the JSON holds the fields both at top level and inside content. A failed
     * put is logged, and the keys added before it are still encoded.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
        	addDataToContent();
        	jsonObj.put("content", content);
        	jsonObj.put("username", username);
            jsonObj.put("type", type);
            jsonObj.put("extra", extra);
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
    
    /**
     * Returns the packed JSON map, not readable text; with no username it returns whatever content
     * already held, possibly null.
     */
    @Override
    public String toString() {
    	addDataToContent();
        return content;
    }

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
