/*
 * Android started service that acts on push intents. onStartCommand reads an int "what" extra and
 * does one of three things: binds a push client id to the logged-in user, routes a JSON push
 * payload to a screen, or broadcasts an unread-message signal. Binding sets Getui tags and posts
 * the id to the server. Only on result "1" does it store the id in the local UserSystem row.
 * Routing opens the main activity first if it is closed, then switches on pageGoto, and some paths
 * end by opening the IM conversation list.
 */
package com.galbedex.sm.getui;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.orhanobut.logger.Logger;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.WebViewActivity;
import com.galbedex.comment.util.ActivityManagerUtil;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.im.RongImManager;
import com.galbedex.sm.module.quesnews.ques.QuestionDetailActivity;
import com.galbedex.sm.ui.views.myinfo.FollowAndFansActivity;
import com.galbedex.sm.ui.views.myinfo.MentionRecordActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyPushMessageService extends Service {

	public static final String EXTRA_WHAT="what";
	public static final int MSG_BIND_CID=1;
	public static final int MSG_SHOW_MESSAGE=2;
	public static final int MSG_PAGE_GOTO=3;
	public static final String EXTRA_USER_ID="user_id";
	public static final String EXTRA_CUSTOM_CONTENT="customContentString";
	public static final String EXTRA_MESSAGE="message";
	/**
	 * Loaded in onCreate and reloaded on each bind request; the bind callback sets the cid on this
	 * same object and saves it.
	 */
	private UserSystem userSystem;
	/**
	 * Set to the service itself in onCreate; used only to open the conversation list.
	 */
	private Context context;
	
	@Override
	public void onCreate() {
		super.onCreate();
		context=this;
		try {
			userSystem = UserDataManager.getInstance().getUserSystem();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent!=null){
		    try {
				// A missing extra gives 0, which matches no case, so the intent is ignored.
				int what=intent.getIntExtra(EXTRA_WHAT, 0);
				switch (what) {
				case MSG_BIND_CID:
					bindGetuiCid(intent.getStringExtra(EXTRA_USER_ID));
					break;
				case MSG_PAGE_GOTO:
					handleTransmission(intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
					break;
				case MSG_SHOW_MESSAGE:
					onMessageReceived(intent.getStringExtra(EXTRA_MESSAGE),intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
					break;
				}
			} catch (Exception e) {
				// Any exception from a handler stops the service, and that intent is dropped.
				stopSelf();
				e.printStackTrace();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	
	/**
	 * With no logged-in user, the cid is only saved to shared preferences under "getui_cid" with
	 * key "cid". Otherwise tags and a server binding are sent, but only when the cid differs from
	 * the stored one.
	 */
	private void bindGetuiCid(String cid){
		userSystem = UserDataManager.getInstance().getUserSystem();
		if (userSystem == null) {
			Map<String, String> map = new ArrayMap<>();
		    map.put("cid", cid);
		    AppUtil.saveToSharePreference(this, "getui_cid", map);
		}else{
			Logger.i("个推推送注册,uiId:" + cid);
			Logger.i("当前帐号userid:" + userSystem.getUserId());
			// cid 未变化时不重新绑定
			if(!TextUtils.equals(cid, userSystem.getGetuiId())){
				// Tags are set before the server call, whatever its outcome.
				setPushTags(userSystem,cid);
				HttpManager.getGetModeImpl().savePushBindInfo(userSystem.getUserId(), cid, new ResultUICallback() {
					@Override
					public void onNext(Object object) {
						// The callback result is cast to String, so a result of any other type
						// throws here.
						String resultCode = (String) object;
						handleBindResult(resultCode);
					}

					public void handleBindResult(String resultCode) {
						super.onNext(resultCode);
						if (TextUtils.isEmpty(resultCode)) {
							return;
						}
						// Only code "1" counts as success. The cid is then written into userSystem
						// and persisted, so a later bind with the same cid is skipped.
						if ("1".equals(resultCode)) {
							try {
								Logger.d("个推推送服务启动，绑定的uid和cid：" + userSystem.getUserId() + "----->" + cid);
								DBCommonSession session = new DBCommonSession<>(MyPushMessageService.this, UserSystem.class);
								userSystem.setGetuiId(cid);
								// The finally block releases the session helper even when update
								// throws.
								try {
									session.update(userSystem);
								} finally {
									session.releaseHelper();
								}
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					}
				}.unShowDefaultMessage());
			}
		}
	}
	
	/**
	 * 设置标签
	 */
	private void setPushTags(UserSystem user,String uiId) {
		// The list always ends up with three tags: registered user, a user type chosen by
		// appraiseType, and one login-method tag.
		List<String> tags = new ArrayList<>();
		tags.add("注册用户");
		if(user.getAppraiseType()==1){
			tags.add("认证大师");
		}else{
			tags.add("普通用户");
		}
		String loginName = user.getLoginName();
		// Each literal has its underscores stripped before the contains check, so "wxsm__" tests
		// for "wxsm". The checks run in order and the first match wins, and a null login name
		// throws.
		if(loginName.contains("wxsm__".replace("_", ""))){
			tags.add("微信登录");
		}else if(loginName.contains("txsm__".replace("_", ""))){
			tags.add("QQ登录");
		}else if(loginName.contains("xlsm__".replace("_", ""))){
			tags.add("微博登录");
		}else if(loginName.contains("yj")){
			tags.add("游客登录");
		}else{
			tags.add("手机登录");
		}

		String[] otherTags = tags.toArray(new String[tags.size()]);
		Tag[] tagParam = new Tag[otherTags.length];
		for(int i = 0; i < otherTags.length; i++){
			Tag t = new Tag();
			t.setName(otherTags[i]);
			tagParam[i] = t;
		}
		// The result code only chooses the log text; unlisted codes keep the default unknown-error
		// text, and binding continues either way.
		int result = PushManager.getInstance().setTag(this, tagParam, uiId);
		String tag="设置标签失败,未知异常";
		switch (result) {
			case 0:
				tag="设置标签成功";
				break;
			case 20001:
				tag="设置标签失败, tag数量过大, 最大不能超过200个";
				break;
			case 20002:
				tag="设置标签失败, 频率过快, 两次间隔应大于1s";
				break;
			case 20003:
				tag="设置标签失败, 标签重复";
				break;
			case 20004:
				tag="设置标签失败, 服务未初始化成功";
				break;
			case 20005:
				tag="设置标签失败, 未知异常";
				break;
			case 20006:
				tag="设置标签失败, tag 为空";
				break;
			case 20008:
				tag="还未登陆成功";
				break;
			case 20009:
				tag="该应用已经在黑名单中,请联系售后支持!";
				break;
			case 20010:
				tag="已存 tag 超过限制";
				break;
		}
		Logger.d("getui",tag);
	}
	
	private void handleTransmission(String payload){
		Logger.i("透传带有:pageGoto：" + payload);
		// The unread broadcast is sent before dispatch, and the service stops after each payload
		// because dispatch catches its own exceptions.
		BaseConfig.sendUnreadMessageBroadcast(getApplicationContext());
		dispatchPayload(payload);
		stopSelf();
	}

	
	private void dispatchPayload(String payload){
		if (!(payload != null & !TextUtils.isEmpty(payload))) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(payload);
			// A missing or null pageGoto leaves 0, which matches no case and falls through to the
			// IM refresh.
			int pageGoto = 0;
			if (!obj.isNull("pageGoto")) {
				pageGoto = obj.getInt("pageGoto");
			}
			//主界面未打开时先启动主界面
			boolean isOpen = ActivityManagerUtil.getScreenManager().isMainActivityOpened();
			// When the main screen is closed it is launched first, so case 1 starts it a second
			// time.
			if (!isOpen) {
				Intent restartIntent = ActivityRouter.getMainActivityByPackageName(this);
				restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(restartIntent);
			}
			// Cases that return skip the IM refresh; only 17 and unmatched values break out to it.
			switch (pageGoto) {
				case 1:
					Intent givecardIntent = ActivityRouter.getMainActivityByPackageName(getApplicationContext());
					givecardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(givecardIntent);
					return;
				case 2:
					// smqId is required; if it is absent getInt throws JSONException, which is
					// caught and logged below.
					openQuestionDetail(obj.getInt("smqId"));
					return;
				case 3://关注和粉丝
					Intent careIntent=new Intent(getApplicationContext(), FollowAndFansActivity.class);
					careIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(careIntent);
					return;
				case 6:
					openQuestionDetail(obj.getInt("smqId"));
					return;
				case 7:
					openQuestionDetail(obj.getInt("smqId"));
					return;
				case 8:
					openQuestionDetail(obj.getInt("smqId"));
					return;
				case 9:
					ActivityRouter.startActivity(getApplicationContext(), ActivityRouterConfig.ACTIVITY_MY_PUBLIC_RECORD+"?type=1&titleName=收入记录",0);
					return;
				case 12:
					Intent intent=new Intent(getApplicationContext(), MentionRecordActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					return;
				case 13:
					Intent intent3=new Intent(getApplicationContext(), WebViewActivity.class);
					String html_title="";
					// Without a url, case 13 opens the conversation list instead of a web page.
					if (obj.isNull("url")) {
						refreshImMessages();
						return;
					}
					// The title defaults to an empty string when it is missing or null.
					if (!obj.isNull("title")) {
						html_title=obj.getString("title");
					}
					String html_url = obj.getString("url");
					intent3.putExtra("title", html_title);
					intent3.putExtra("url", html_url);
					intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent3);
				return;
				case 14:
				    String url =null;
					Map<String,String> params = null;
					if(!obj.isNull("url")){
			          url = obj.getString("url");
					}
					if(!obj.isNull("params")){
					   // params arrives as a JSON string and is parsed by Gson into a
					   // string-to-string map.
					   params=GsonSingleton.getInstance().fromJson(obj.getString("params"),new TypeToken<Map<String, String>>(){}.getType());
					}
					// Nothing opens when url is missing or empty.
					if(!TextUtils.isEmpty(url)){
						ActivityRouter.startActivity(this, url,params,true,0);
					}
					return;
				case 16:
					ActivityRouter.startActivity(this, ActivityRouterConfig.ACTIVITY_QNT_HOROSCOPE_HISTORY, 0);
					return;
				case 17:
					UserDataManager.getInstance().checkMainDialog();
					break;
			}
			refreshImMessages();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TestData", "MyPushMessageService-onNotification-error:" + e);
		}
	}
	
	private void refreshImMessages(){
		// Uses the context field, so it depends on onCreate having run.
		RongImManager.getInstance().openConversationList(context, 0, true);
	}
	
	/**
	 * The id goes into a Bundle under "smAskQuestionId", which is stored under "sm_bundle".
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service rather than
	 * an activity.
	 */
	private void openQuestionDetail(int smAskQuestionId){
		Intent intent2=new Intent(getApplicationContext(), QuestionDetailActivity.class);
		Bundle bundle1=new Bundle();
		bundle1.putInt("smAskQuestionId", smAskQuestionId);
		intent2.putExtra("sm_bundle", bundle1);
		intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent2);
	}
	
	/**
	 * Both arguments are ignored and only the unread broadcast is sent; unlike the payload path,
	 * the service does not stop itself here.
	 */
	private void onMessageReceived(String old,String customContent) {
		//广播未读消息
		BaseConfig.sendUnreadMessageBroadcast(getApplicationContext());
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service works only through startService
		// intents.
		return null;
	}
}
