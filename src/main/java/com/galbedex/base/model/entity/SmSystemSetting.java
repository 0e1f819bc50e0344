/*
 * Keeps a set of app settings in fields and mirrors them into one shared-preferences file named by
 * SHAREPREFERENCE_SM_SETTING, reached through SmApplication.getBaseContext(). The constructor
 * reads every key once via getDataFromSp, substituting defaults for absent or non-numeric text. It
 * also clears the sign-in flag when the stored sign-in time is not today. After that, each setter
 * changes one field and saves just that key, so reads come from memory and are never refreshed
 * from storage; yqsign alone is never saved.
 */
package com.galbedex.base.model.entity;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.galbedex.base.SmApplication;
import com.galbedex.base.UserDataManager;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.comment.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class SmSystemSetting {
	/**
	 * Every key constant below is stored in this one file; changing a key's text leaves the value
	 * saved under the old text unread.
	 */
	public static final String SHAREPREFERENCE_SM_SETTING = "sm_update";
	public static final String SETTING_NET = "net_local";
	public static final String SETTING_NETWORK_DOMAIN_NAME = "network_domain_name";
	public static final String SETTING_UPDATE_NOTICE = "update_notice";
	public static final String SETTING_IMAGE_SHOW = "image_show";
	public static final String SETTING_VIP="migu_vip";
	public static final String SETTING_VIP_TIME="migu_vip_time";
	public static final String SETTING_FLOAT="window_float";
	public static final String SETTING_FLOAT_WHERE="window_float_where";
	public static final String QUERY_SIGNIN_TIME = "query_sign_in_time";
	public static final String QUERY_SIGNIN = "query_sign_in";
	public static final String SETTING_CREATE_QUICK="isCreateQuick";
	public static final String NOTIFY_UPDATE_VIDEO_WITH_WIFI = "update_video_with_wifi";
	public static final String NOTIFY_DONWLOAD_VIDEO_WITH_WIFI = "download_video_with_wifi";
	/**
	 * 是否为自动更新
	 */
	private boolean isAutoUpdate;
	/**
	 * 流量提示标志
	 */
	private int networkType;
	/**
	 * 通过域名判断
	 */
	private String networkDomainName;
	/**
	 * 加载图片设置，0表示加载网络图片  1表示不加载
	 */
	private int imageShow;
	/**
	 * 0表示非vip居多   1表示是vip
	 */
	private int vip;
	/**
	 * vip时间
	 */
	private long vip_time;
	/**
	 * 是否悬浮
	 */
	private int isFloat;
	
	/**
	 * 验证码判断
	 */
	private int yqsign;
	/**
	 * 在哪里显示悬浮窗口
	 */
	private int where2ShowFloatView;

	private boolean hasNotifyIMUpdateVideoWithWifi;

	private boolean hasNotifyIMDownloadVideoWithWifi;

	/**
	 * Non-static inner class, so every SignIn belongs to one SmSystemSetting. time is in
	 * milliseconds, as passed to new Date, and isSignIn is persisted as 1 or 0.
	 */
	public class SignIn{
		public long time;
		public boolean isSignIn;
	}
	private SignIn signIn;
	private int isCreateQuick;
	public SmSystemSetting() {
		super();
		// signIn has to exist before getDataFromSp runs, because loading assigns its time and
		// isSignIn fields directly.
		signIn = new SignIn();
		getDataFromSp();
	}

	private void getDataFromSp() {
		Context application=SmApplication.getBaseContext();
		// Reads all thirteen keys in one call and works from the returned key-to-text map.
		Map<String, String> setUpMap=AppUtil.getFromSharePreferences(application, SHAREPREFERENCE_SM_SETTING,
				SETTING_UPDATE_NOTICE,SETTING_IMAGE_SHOW,SETTING_NET,SETTING_VIP,SETTING_VIP_TIME,SETTING_FLOAT,SETTING_FLOAT_WHERE, QUERY_SIGNIN_TIME,QUERY_SIGNIN,SETTING_CREATE_QUICK, NOTIFY_UPDATE_VIDEO_WITH_WIFI,NOTIFY_DONWLOAD_VIDEO_WITH_WIFI,SETTING_NETWORK_DOMAIN_NAME);
        String temp=setUpMap.get(SETTING_UPDATE_NOTICE);
        if (TextUtils.isEmpty(temp)) {
        	// Auto update, image display and network type are set through their setters, so
        	// loading writes these three keys back to storage, defaults included. With nothing
        	// stored yet, the file ends up holding true, 1 and 0 for them.
        	setAutoUpdate(true);
		}else{
			// Boolean.valueOf yields true only for the text true in any letter case, so any other
			// stored text turns auto update off.
			setAutoUpdate(Boolean.valueOf(temp));
		}
        String image=setUpMap.get(SETTING_IMAGE_SHOW);
		if (TextUtils.isEmpty(image)) {
			setImageShow(1);
		}else{
			setImageShow(StringUtil.integerValueOf(image, 1));
		}

		image=setUpMap.get(SETTING_NET);
		if (TextUtils.isEmpty(image)) {
			setNetworkType(0);
		}else{
			setNetworkType(StringUtil.integerValueOf(image, 0));
		}
		// Kept exactly as the map returns it, with no default and no write-back.
		networkDomainName = setUpMap.get(SETTING_NETWORK_DOMAIN_NAME);
		image =setUpMap.get(SETTING_VIP);
		// isDigitsOnly rejects a minus sign, so a negative value saved by setVip, for example -1
		// stored as "-1", is read back as 0. The same holds for the other digit-checked keys
		// below.
		if (TextUtils.isEmpty(image)||!TextUtils.isDigitsOnly(image)) {
			vip=0;
		} else {
			vip=StringUtil.integerValueOf(image, 0);
		}
		image =setUpMap.get(SETTING_VIP_TIME);
		if (TextUtils.isEmpty(image)||!TextUtils.isDigitsOnly(image)) {
			vip_time=0;
		} else {
			vip_time=Long.valueOf(image);
		}
		image =setUpMap.get(SETTING_FLOAT);
		// With no usable stored value, the default comes from the user's appraise type: any type
		// other than 1 turns float on, while type 1 or a missing user system object turns it off.
		// This computed value is not saved, so it is recomputed on every load until setIsFloat
		// stores one.
		if (TextUtils.isEmpty(image)||!TextUtils.isDigitsOnly(image)) {
			//测评版不显示图
			if (UserDataManager.getInstance().getUserSystem() != null && UserDataManager.getInstance().getUserSystem().getAppraiseType() != 1) {
				isFloat=1;
			} else {
				isFloat = 0;
			}
		} else {
			isFloat=StringUtil.integerValueOf(image, 0);
		}
		image =setUpMap.get(SETTING_FLOAT_WHERE);
		if (TextUtils.isEmpty(image)||!TextUtils.isDigitsOnly(image)) {
			where2ShowFloatView = 0;
		} else {
			where2ShowFloatView = StringUtil.integerValueOf(image, 0);
		}
		// These two flags skip the empty and digit checks and are true only when
		// StringUtil.integerValueOf returns exactly 1 for the stored text.
		hasNotifyIMUpdateVideoWithWifi = StringUtil.integerValueOf(setUpMap.get(SmSystemSetting.NOTIFY_UPDATE_VIDEO_WITH_WIFI), 0) == 1;
		hasNotifyIMDownloadVideoWithWifi = StringUtil.integerValueOf(setUpMap.get(SmSystemSetting.NOTIFY_DONWLOAD_VIDEO_WITH_WIFI), 0) == 1;

		image =setUpMap.get(QUERY_SIGNIN_TIME);
		if (TextUtils.isEmpty(image)||!TextUtils.isDigitsOnly(image)) {
			signIn.time = 0;
		} else {
			signIn.time = Long.valueOf(image);
		}
		image =setUpMap.get(QUERY_SIGNIN);
		if (TextUtils.isEmpty(image)||!TextUtils.isDigitsOnly(image)) {
			signIn.isSignIn = false;
		} else {
			int value = StringUtil.integerValueOf(image, 0);
			// Only a stored 1 counts as signed in; setCheckSignIn writes 1 or 0 to match.
			signIn.isSignIn = value == 1;
		}
		// Both calendars use the default time zone. With no stored time, signIn.time is 0, which
		// lies decades back, so the check below clears the flag. Example: a sign-in at 23:50,
		// reloaded at 00:10 the next day, gives different DAY_OF_YEAR values, so isSignIn becomes
		// false.
		Calendar calBefore = Calendar.getInstance();
		calBefore.setTime(new Date(signIn.time));

		Calendar calAfter = Calendar.getInstance();
		calAfter.setTime(new Date(System.currentTimeMillis()));
		// sign-in state only holds for the same calendar day
		if (calAfter.get(Calendar.YEAR) != calBefore.get(Calendar.YEAR)
				|| calAfter.get(Calendar.DAY_OF_YEAR) != calBefore.get(Calendar.DAY_OF_YEAR)) {
			// Cleared in memory only; the stored 1 stays until setCheckSignIn writes a new pair.
			signIn.isSignIn = false;
		}

		image=setUpMap.get(SETTING_CREATE_QUICK);
		if (TextUtils.isEmpty(image)||!TextUtils.isDigitsOnly(image)) {
			isCreateQuick=0;
		} else {
			isCreateQuick=StringUtil.integerValueOf(image, 0);
		}
	}
	
	/**
	 * 设置下载小图标
	 * @param imageShow
	 */
	public void setImageShow(int imageShow) {
		// As in the other persisting setters, the field changes first, and then a map holding only
		// this key is handed to AppUtil.saveToSharePreference.
		this.imageShow = imageShow;
		Map<String, String> map = new ArrayMap<String, String>();
		map.put(SETTING_IMAGE_SHOW, String.valueOf(imageShow));
		AppUtil.saveToSharePreference(SmApplication.getBaseContext(), SHAREPREFERENCE_SM_SETTING, map);
	}
	
	/**
	 * 得到图片下载标志
	 * @return
	 */
	public int getImageShow(){
		return this.imageShow;
	}
	
	/**
	 * 设置自动更新
	 * @param isAutoUpdate
	 */
	public void setAutoUpdate(boolean isAutoUpdate) {
		this.isAutoUpdate = isAutoUpdate;
		Map<String, String> map = new ArrayMap<String, String>();
		map.put(SETTING_UPDATE_NOTICE, String.valueOf(isAutoUpdate));
		AppUtil.saveToSharePreference(SmApplication.getBaseContext(), SHAREPREFERENCE_SM_SETTING, map);
	}
	
	/**
	 * 是否自动更新
	 * @return
	 */
	public boolean isAutoUpdate(){
		return isAutoUpdate;
	}
	
	/**
	 * 设置流量提示标志
	 * @param networkType
	 */
	public void setNetworkType(int networkType) {
		this.networkType = networkType;
		Map<String, String> map = new ArrayMap<String, String>();
		map.put(SETTING_NET, String.valueOf(networkType));
		AppUtil.saveToSharePreference(SmApplication.getBaseContext(), SHAREPREFERENCE_SM_SETTING, map);
	}
	
	/**
	 * 得到当前下载提示标志
	 * @return
	 */
	public int getNetworkType(){
		return this.networkType;
	}

	public String getNetworkDomainName() {
		return networkDomainName;
	}

	/**
	 * String.valueOf turns a null name into the text null, which the next load reads back as that
	 * four-letter string rather than as null.
	 */
	public void setNetworkDomainName(String networkDomainName) {
		this.networkDomainName = networkDomainName;
		Map<String, String> map = new ArrayMap<String, String>();
		map.put(SETTING_NETWORK_DOMAIN_NAME, String.valueOf(networkDomainName));
		AppUtil.saveToSharePreference(SmApplication.getBaseContext(), SHAREPREFERENCE_SM_SETTING, map);
	}

	public int getVip() {
		return vip;
	}
	
	public void setVip(int vip) {
		this.vip = vip;
		Map<String, String> map = new ArrayMap<String, String>();
		map.put(SETTING_VIP, String.valueOf(vip));
		AppUtil.saveToSharePreference(SmApplication.getBaseContext(), SHAREPREFERENCE_SM_SETTING, map);
	}
	
	public long getVip_time() {
		return vip_time;
	}
	
	public void setVip_time(long vip_time) {
		this.vip_time = vip_time;
		Map<String, String> map = new ArrayMap<String, String>();
		map.put(SETTING_VIP_TIME, String.valueOf(vip_time));
		AppUtil.saveToSharePreference(SmApplication.getBaseContext(), SHAREPREFERENCE_SM_SETTING, map);
	}
	
	/**
	 * 是否防打扰开关
	 * @param isFloat
	 */
	public void setIsFloat(boolean isFloat) {
		// Stored as 1 or 0, so the digit check in getDataFromSp accepts it on the next load.
		this.isFloat = isFloat ? 1 : 0;
		Map<String, String> map = new ArrayMap<String, String>();
		map.put(SETTING_FLOAT, String.valueOf(this.isFloat));
		AppUtil.saveToSharePreference(SmApplication.getBaseContext(), SHAREPREFERENCE_SM_SETTING, map);
	}

	public void resetFloat(){
		Map<String, String> map = new ArrayMap<String, String>();
		// Clears only the stored text and leaves the isFloat field as it is. The empty value fails
		// the isEmpty check on the next load, which then recomputes the default from the appraise
		// type.
		map.put(SETTING_FLOAT, "");
		AppUtil.saveToSharePreference(SmApplication.getBaseContext(), SHAREPREFERENCE_SM_SETTING, map);
	}
	
	/**
	 * 防打扰 是否开启 
	 * @return
	 */
	public boolean isFloat(){
		// Any stored number other than 1, such as 2, reads as off.
		return isFloat == 1 ? true : false;
	}

	public int getWhere2ShowFloatView() {
		return where2ShowFloatView;
	}

	public void setWhere2ShowFloatView(int where2ShowFloatView) {
		this.where2ShowFloatView = where2ShowFloatView;
		Map<String, String> map = new ArrayMap<String, String>();
		map.put(SETTING_FLOAT_WHERE, String.valueOf(this.where2ShowFloatView));
		AppUtil.saveToSharePreference(SmApplication.getBaseContext(), SHAREPREFERENCE_SM_SETTING, map);
	}
	
	public boolean isCreateQuick(){
		return isCreateQuick == 1 ? true : false;
	}

	public void setIsCreateQuick(boolean isCreateQuick) {
		this.isCreateQuick = isCreateQuick?1:0;
		Map<String, String> map = new ArrayMap<String, String>();
		map.put(SETTING_CREATE_QUICK, String.valueOf(this.isCreateQuick));
		AppUtil.saveToSharePreference(SmApplication.getBaseContext(), SHAREPREFERENCE_SM_SETTING, map);
	}

	public SignIn getCheckSignIn(){
		// Returns the held object itself. A caller's later reads see updates from setCheckSignIn,
		// and direct writes to its fields change this setting in memory without saving them.
		return signIn;
	}

	public void setCheckSignIn(long time, boolean isSIgnIn) {
		signIn.time = time;
		// Both values go into one map and one save, so the stored time and flag are written
		// together. The day check on the next load then uses this time.
		signIn.isSignIn = isSIgnIn;
		Map<String, String> map = new ArrayMap<String, String>();
		map.put(QUERY_SIGNIN_TIME, String.valueOf(signIn.time));
		map.put(QUERY_SIGNIN, String.valueOf(signIn.isSignIn?1:0));
		AppUtil.saveToSharePreference(SmApplication.getBaseContext(), SHAREPREFERENCE_SM_SETTING, map);
	}

	public boolean hasNotifyIMUpdateVideoWithWifi(){
		return hasNotifyIMUpdateVideoWithWifi;
	}

	public void setHasNotifyIMUpdateVideoWithWifi(boolean hasNotifyIMUpdateVideoWithWifi){
		this.hasNotifyIMUpdateVideoWithWifi = hasNotifyIMUpdateVideoWithWifi;
		Map<String,String> map = new ArrayMap<String, String>();
		map.put(SmSystemSetting.NOTIFY_UPDATE_VIDEO_WITH_WIFI, String.valueOf(this.hasNotifyIMUpdateVideoWithWifi?1:0));
		AppUtil.saveToSharePreference(SmApplication.getBaseContext(), SHAREPREFERENCE_SM_SETTING, map);
	}

	public boolean hasNotiyIMDownloadVideoWithWifi(){
		return hasNotifyIMDownloadVideoWithWifi;
	}

	public void setHasNotifyIMDownloadVideoWithWifi(boolean hasNotifyIMDownloadVideoWithWifi){
		this.hasNotifyIMDownloadVideoWithWifi = hasNotifyIMDownloadVideoWithWifi;
		Map<String,String> map = new ArrayMap<String, String>();
		map.put(SmSystemSetting.NOTIFY_DONWLOAD_VIDEO_WITH_WIFI, String.valueOf(this.hasNotifyIMDownloadVideoWithWifi?1:0));
		AppUtil.saveToSharePreference(SmApplication.getBaseContext(), SHAREPREFERENCE_SM_SETTING, map);

	}

	public int getYqsign() {
		return yqsign;
	}

	public void setYqsign(int yqsign) {
		// yqsign is never saved or loaded, so a new instance always starts it at 0.
		this.yqsign = yqsign;
	}
}
