/*
 * Keeps the logged-in user, settings, beginner-guide state and floating-icon data in static
 * fields, shared by every caller of the singleton. The user is loaded lazily from the UserSystem
 * table, replaced and persisted on login or refresh, and wiped on logout. Balance refreshes copy
 * server counts into the cached user, save it, broadcast the change and may update the floating
 * icon. Other methods read or write JSON cache files off the calling path, send follow, unfollow
 * and reward requests, react to IM connection codes, and queue pop-up web dialogs whose end is
 * signalled by a broadcast.
 */
package com.galbedex.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.debug.log.DebugLog;
import com.google.gson.reflect.TypeToken;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.model.cacheproviders.SmDataProvider;
import com.galbedex.base.model.entity.SmGuiding;
import com.galbedex.base.model.entity.SmSystemSetting;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.SmDialogQueueManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.SystemInfoUtil;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.impl.IView;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.WebViewDialogActivity;
import com.galbedex.base.views.widget.fx.FloatingService;
import com.galbedex.comment.util.ActivityManagerUtil;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.common.GsonSingleton;
import com.galbedex.net.impl.RxAsyncHandler;
import com.galbedex.net.loader.BitmapUtil;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.FloatJson;
import com.galbedex.sm.db.entity.MainAskTypeJson;
import com.galbedex.sm.db.entity.MasterQuestionType;
import com.galbedex.sm.db.entity.SmMainDialogJson;
import com.galbedex.sm.db.entity.SmValue;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.umeng.socialize.utils.DeviceConfig;

import io.reactivex.exceptions.Exceptions;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 用户信息管理类
 * 单例模式
 *
 */
public class UserDataManager {

	/**
	 * Created on the first getInstance call; the state fields below are static, so the instance
	 * only gives access to them.
	 */
	private static UserDataManager manager;
	//用户信息
	private static UserSystem me;
	//用户设置信息
	private static SmSystemSetting smSystemSetting;
	//新手引导单例
	private static SmGuiding smGuiding;
	/**
	 * Cache-file key shared by setAskTypeJsons and getAskTypeJsons; both must see the same value
	 * for a saved list to be found again.
	 */
	public static String ASK_TYPE_JSONS = "ask_type_jsons";
	/**
	 * Cache-file key read by getMasterQuestionTypes.
	 */
	public static String MASTER_QUES_TYPES = "master_ques_types";
	//悬浮窗图标的数据，只保存一份
	private static FloatJson floatJson;
	
	/**
	 * Private so that getInstance is the only way to obtain the object.
	 */
	private UserDataManager(){}
	
	/**
	 * Double-checked: the outer test skips locking once the instance exists, and the inner test
	 * stops two threads that both saw null from each creating one.
	 */
	public static UserDataManager getInstance(){
		if(manager == null) {
			synchronized (UserDataManager.class) {
				if(manager == null)
					manager = new UserDataManager();
			}
		}
		return manager;
	}

	/**
	 * 获取用户ID
	 * @return
	 */
	public long getUserId() {
		// Zero stands for no logged-in user; this reads only the cached field and, unlike
		// getUserSystem, never loads from the database.
		if(me == null)
			return 0;
		return me.getUserId();
	}

	/**
	 * 获取当前登录用户的信息
	 * @return
	 */
	public UserSystem getUserSystem() {
		// Locks the instance and then the class, so it serializes with setUserSystem, which locks
		// the instance, and with the class-locked lazy getters.
		synchronized (this) {
			if (me == null) {
				synchronized (UserDataManager.class) {
					if (me == null) {
						// If no row is stored, me stays null and every later call repeats the
						// database query.
						me = getLoginUserInfo();
					}
				}
			}

			return me;
		}
	}

	/**
	 * Settings are not read from storage here; the first caller creates a default SmSystemSetting
	 * that later callers share.
	 */
	public SmSystemSetting getUserSetting(){
		if(smSystemSetting == null){
			synchronized (UserDataManager.class) {
				if (smSystemSetting == null) {
					smSystemSetting = new SmSystemSetting();
				}
			}
		}
		return smSystemSetting;
	}

	/**
	 * 获得新手引导的单例
	 * @return
	 */
	public SmGuiding getSmGuiding() {
		// Same lazy pattern as getUserSetting: one default SmGuiding shared by all callers.
		if (smGuiding == null) {
			synchronized (UserDataManager.class) {
				if(smGuiding == null)
					smGuiding = new SmGuiding();
			}
		}
		return smGuiding;
	}

	/**
	 * 获得悬浮窗图标的数据
	 * @return
	 */
	public @Nullable FloatJson getFloatJson(){
		// Null until a successful balance check runs dealWithFloatInfo, the only place this field
		// is assigned.
		return floatJson;
	}

	/**
	 * 从缓存文件获取咨询分类
	 * @param callback
	 */
	public synchronized void getAskTypeJsons(final OnFromFileCallback<List<MainAskTypeJson>> callback){
		// The method lock covers only creating and starting the task, not the file read, which
		// happens in doSomethingBackground.
		new RxAsyncHandler<List<MainAskTypeJson>>(){

			@Override
			public List<MainAskTypeJson> doSomethingBackground() {
				try {
					// The TypeToken keeps the generic element type, so Gson builds MainAskTypeJson
					// objects instead of untyped maps.
					return (List<MainAskTypeJson>) SmDataProvider.getInstanceFromCacheFile(ASK_TYPE_JSONS, new TypeToken<List<MainAskTypeJson>>(){}.getType());
				} catch (IOException e) {
					// Exceptions.propagate wraps the checked IOException in an unchecked one so it
					// can leave doSomethingBackground and reach onError.
					throw Exceptions.propagate(e);
				}
			}

			@Override
			public void onNext(List<MainAskTypeJson> mainAskTypeJsons) {
				// A null callback is allowed; the result is then dropped.
				if(callback != null)
					callback.onSuccess(mainAskTypeJsons);
			}

			@Override
			public void onError(Throwable e) {
				if(callback != null)
					callback.onFailed(e);
			}
		}.execute();
	}

	/**
	 * 保存所有的的咨询分类到文件，如果有就进行覆盖
	 * @param askTypeJsons
	 * @param callback
	 */
	public synchronized void setAskTypeJsons(final List<MainAskTypeJson> askTypeJsons, final OnFileSaveCallback callback){
		new RxAsyncHandler<Boolean>(){

			@Override
			public Boolean doSomethingBackground() {
				try {
					// Serializes the whole list and writes it under ASK_TYPE_JSONS, replacing any
					// earlier file; Gson turns a null list into the JSON literal null.
					SmDataProvider.saveJsonToCacheFile(GsonSingleton.getInstance().toJson(askTypeJsons), ASK_TYPE_JSONS);
					// The value only exists so that onNext fires; it is never read.
					return true;
				} catch (IOException e) {
					throw Exceptions.propagate(e);
				}
			}

			@Override
			public void onNext(Boolean aBoolean) {
				if(callback != null)
					callback.onSuccess();
			}

			@Override
			public void onError(Throwable e) {
				if(callback != null)
					callback.onFailed(e);
			}
		}.execute();
	}

	/**
	 * 获取登录用户信息
	 * @return
	 */
	private UserSystem getLoginUserInfo(){
		// Declared outside try so that finally can release it even when the constructor or
		// selectAll throws.
		DBCommonSession<UserSystem> helper = null;
		try{
			helper = new DBCommonSession<>(SmApplication.getBaseContext(), UserSystem.class);
			//查找所有用户信息
			List<UserSystem> users = helper.selectAll();
			// A null list returns null; an empty list skips the loop and also returns null.
			if(users!= null){
				//保证只有一个用户处于登录状态
				UserSystem loginUser = null;
				// The first row counts as the logged-in user and each later row is saved with
				// isLoginUser 0; for rows A, B and C, A is returned while B and C are updated.
				for(int i = 0 ; i < users.size() ;i++){
					//第一个时登录用户
					if(i == 0){
						loginUser = users.get(i);
					}else{//后面的用户都设置为未登录状态
						UserSystem otherUser = users.get(i);
						otherUser.setIsLoginUser(0);
						helper.update(otherUser);
					}
				}
				//返回登录用户
				return loginUser;
			}else
				return null;
		} catch (SQLException e) {
			// A database failure is only printed; the method falls through and returns null, as if
			// no user were stored.
			e.printStackTrace();
		}finally{
			if(helper != null)
				helper.releaseHelper();
		}
		return null;
	}

	/**
	 * 登录成功调用，获取到用户对象
	 * @param user
	 */
	public void setUserSystem(UserSystem user){
		// Locks the instance so that getUserSystem cannot load from the database while me is being
		// replaced.
		synchronized (this) {
			// me is set before the null check, so setUserSystem(null) clears the cached user
			// without touching storage.
			me = user;

			if(user == null) return;

			//保存到前台登录信息
			SystemInfoUtil.getInstance(SmApplication.getBaseContext()).
					saveRegisterInfo(user.getLoginName(),user.getPassword());

			// The login name and password above are saved before this database write, so they are
			// kept even if the write fails.
			DBCommonSession<UserSystem> helper = null;
			try{

				helper = new DBCommonSession<>(SmApplication.getBaseContext(), UserSystem.class);

				// me becomes whatever insertOrUpdate returns; if the write throws, me keeps the
				// passed user.
				me = helper.insertOrUpdate(user);

			}catch(SQLException e){
				e.printStackTrace();
			}finally{
				if(helper != null)
					helper.releaseHelper();
			}
		}
	}

	/**
	 * 用户注销，并且删除本地数据库储存的数据
	 */
	public void logout(Runnable run){

		//清除所有通知
		NotificationManager notificationManager = (NotificationManager) SmApplication.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
		if(notificationManager != null)
			notificationManager.cancelAll();
		// The caller's Runnable runs before the user check, so it runs even when nobody is logged
		// in.
		if(run != null) run.run();
		// With no user, the push unbinding, database wipe and floating-window reset below are all
		// skipped.
		if(me == null) return;
		// Sends an empty push binding for this user id; the reply is only logged, and the steps
		// below do not depend on it.
		HttpManager.getGetModeImpl().savePushBindInfo(me.getUserId(), "", new ResultUICallback<String>(){

			@Override
			public void onNext(String s) {
				super.onNext(s);
				if(!TextUtils.isEmpty(s) && "1".equals(s)){
					DebugLog.log("帐号退出，帐号的推送cid设置为null");
				}
			}
		}.unShowDefaultMessage());
		
		DBCommonSession<UserSystem> helper = null;
		try{
			helper = new DBCommonSession<>(SmApplication.getBaseContext(), UserSystem.class);
			//清空用户信息
			helper.deleteAll();
			helper.releaseHelper();
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if(helper != null)
				helper.releaseHelper();
		}
		// With null, setUserSystem returns before saving login info or touching the database, so
		// this only clears the cache.
		getInstance().setUserSystem(null);
		
		//如果悬浮框还处于显示状态，就关闭它，并且还要清除保存过的数据
		if(getUserSetting().isFloat()){
			Intent intent = new Intent(SmApplication.getBaseContext(), FloatingService.class);
			//用户退出的时候重置浮动呢窗口状态
			SmApplication.getBaseContext().stopService(intent);
			
			getUserSetting().resetFloat();
			setUserSystem(null);
		}
	}

	/**
	 * 获取大神提问分类的数据
	 * @param callback
	 */
	public void getMasterQuestionTypes(final OnFromFileCallback<ArrayList<MasterQuestionType>> callback){
		new RxAsyncHandler<ArrayList<MasterQuestionType>>(){

			@Override
			public ArrayList<MasterQuestionType> doSomethingBackground() {
				try {
					return (ArrayList<MasterQuestionType>) SmDataProvider.getInstanceFromCacheFile(MASTER_QUES_TYPES, new TypeToken<ArrayList<MasterQuestionType>>(){}.getType());
				} catch (IOException e) {
					throw Exceptions.propagate(e);
				}
			}

			@Override
			public void onNext(ArrayList<MasterQuestionType> askTypeJsons) {
				if(callback != null)
					callback.onSuccess(askTypeJsons);
			}

			@Override
			public void onError(Throwable e) {
				// Any error from the file read, not only a missing file, triggers the network
				// request, and the callback then gets that request's result or error.
				getMasterQuestionTypesFromNetAndSaveCache(callback);
			}
		}.execute();
	}

	/**
	 * 获取大神的订单主题
	 * @param callback
	 */
	private void getMasterQuestionTypesFromNetAndSaveCache(final OnFromFileCallback<ArrayList<MasterQuestionType>> callback){
		// Without a logged-in user no request is sent and the callback gets a
		// ReturnJsonCodeException.
		if(me == null){
			if(callback != null)
				callback.onFailed(new ReturnJsonCodeException("请登陆"));
			return;
		}
		// The list requested depends on the user's appraise type.
		HttpManager.getGetModeImpl().getMyOrderTypeList(me.getAppraiseType(), new ResultUICallback<ArrayList<MasterQuestionType>>(){

			@Override
			public void onNext(ArrayList<MasterQuestionType> s) {
				super.onNext(s);
				if(callback != null)
					callback.onSuccess(s);
			}

			@Override
			public void onError(Throwable e) {
				if(callback != null)
					callback.onFailed(e);
			}
		}.unShowDefaultMessage());
	}

	/**
	 * onRemained gets the refreshed user on success and null on a request error; it is not called
	 * at all when no user is logged in.
	 */
	public interface OnCheckUserDataCountResult{
		/**
		 * 检查余额结束
		 * @param userData 返回剩余数据
		 */
		void onRemained(UserSystem userData);
	}

	/**
	 * 检查余额信息等
	 */
	public void checkUserRemainedData(final IView view, final OnCheckUserDataCountResult result){
		// Delegates with showDefaultMessge set to false.
		checkUserRemainedData(view, false, result);
	}

	/**
	 * 发送用户信息变化的广播,会从网络获取新数据
	 */
	public static void sendUserInfoChangeBroadcast(Context context){
		// A null context falls back to the application context; true means the user is fetched
		// from the network before the broadcast.
		sendUserInfoChangeBroadcast(context == null ? SmApplication.getBaseContext() : context, true);
	}

	/**
	 * 检查余额信息等
	 */
	public void checkUserRemainedData(IView view, boolean showDefaultMessge, final OnCheckUserDataCountResult result){
		// With no cached user this opens the login screen and never calls result.
		if(me == null) {
			ActivityRouter.goToLoginActivity(SmApplication.getBaseContext());
			return;
		}
		HttpManager.getGetModeImpl().getValueChanged(me.getUserId(), new ResultUICallback<SmValue>(view, showDefaultMessge, false){

			@Override
			public void onNext(SmValue s) {
				super.onNext(s);
				// Order matters: counts are copied into me, then persisted, then listeners are
				// told without a reload, and only then does result see the updated me.
				setupValue2UserSystem(s, me);
				setUserSystem(me);//更新数据库
				sendUserInfoChangeBroadcast(null, false);
				if(result != null)
					result.onRemained(me);
				// Float icon handling runs after the callback, on every successful balance check.
				dealWithFloatInfo(s);
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				if(result != null)
					result.onRemained(null);
			}
		});
	}

	/**
	 * 处理浮窗信息，判断浮框是否需要改变，如果需要，就改变
	 * @param s
	 */
	private void dealWithFloatInfo(SmValue s) {
		if(floatJson == null)
			floatJson= new FloatJson();
		// The previous url is kept to tell whether the update below changed it.
		String url = floatJson.getGodurl();
		//悬浮窗图标想要跳转到的url
		if(!TextUtils.isEmpty(s.getGodurl())
				&& me != null) {
			// String.replace swaps every occurrence of the text id, so "/god/id" for user 42
			// becomes "/god/42".
			floatJson.setGodurl(s.getGodurl().replace("id", me.getUserId()+""));
		}

		// The download is skipped only when the image url is non-empty and unchanged, a local copy
		// exists, and the click url was empty before or is unchanged; the same image with a url
		// going from "/god/1" to "/god/2" passes this check and downloads again.
		if(!TextUtils.isEmpty(floatJson.getGodimg())
				&& TextUtils.equals(floatJson.getGodimg(), s.getGodimg())
				&& !TextUtils.isEmpty(floatJson.getGodLocalImage())
				&& (TextUtils.isEmpty(url) || url.equals(floatJson.getGodurl()))) {
			return;
		}
		// Stored before the download starts, so the next comparison already uses the new image
		// url.
		floatJson.setGodimg(s.getGodimg());

		//剩下来的时候就是悬浮框的图片变了，或者因为其他原因响应到这里
		//先在后台执行这个网络图片下载
		BitmapUtil.saveBitmapLocal(HttpStringUtil.getImageRealUrl(s.getGodimg()), new
				SimpleSubscriber<String>() {
					@Override
					public void onNext(String s) {
						floatJson.setGodLocalImage(s);
						Intent intent = new Intent(FloatingService.FLOAT_URL_LOCAL_CHANGE);
						intent.putExtra("image", floatJson.getGodLocalImage());
						intent.putExtra("url", floatJson.getGodurl());
						SmApplication.getBaseContext().sendBroadcast(intent);
					}
				});
	}

	/**
	 * 设置用户信息
	 * @param s
	 * @param me
	 */
	private void setupValue2UserSystem(SmValue s, UserSystem me) {
		// Null input leaves the user unchanged; each null count from the server becomes 0.
		if(s == null || me == null)
			return;
		//谁看过我
		me.setLookCount(s.getLookcount() ==null?0:s.getLookcount().intValue());
		//可用测试点数
		me.setTotalPoints(s.getTotalpoint()==null? 0L:s.getTotalpoint().intValue());
		me.setHadUsePoints(s.getHadusepoint()==null? 0L : s.getHadusepoint().intValue());
		// Server field names differ from the setters: gzcount goes to fssl, mycount to hssl,
		// msgcount to unreadcount, msgusercount to unreadMysms and msgquescount to unreadsysmsg.
		me.setFssl(s.getGzcount()==null? 0 : s.getGzcount().intValue());
		me.setHssl(s.getMycount()==null? 0 : s.getMycount().intValue());
		me.setProgold(s.getProgold()==null? 0 : s.getProgold().intValue());
		me.setPoint(s.getPoint()==null? 0 : s.getPoint().intValue());
		me.setUnreadcount(s.getMsgcount() == null ? 0:s.getMsgcount().intValue());
		me.setUnreadMysms(s.getMsgusercount() == null ? 0: s.getMsgusercount().intValue());
		me.setUnreadsysmsg(s.getMsgquescount() == null? 0: s.getMsgquescount().intValue());
	}

	//////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////封装的方法////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////
	public interface OnResultCallback{
		/**
		 * Callback for followPresenter and unFollowPresenter; onFailed also receives the
		 * not-logged-in case.
		 */
		void onSuccess();//成功
		void onFailed(Throwable e);//失败
	}

	/**
	 * 取消关注一个大师
	 * @param who
	 * @param otherUid
	 * @param cb
	 */
	public void unFollowPresenter(Object who, long otherUid, final OnResultCallback cb){
		// Without a logged-in user no request is sent and cb gets a ReturnJsonCodeException.
		if(me == null){
			if(cb != null)
				cb.onFailed(new ReturnJsonCodeException("请登陆"));
			return;
		}
		HttpManager.getPostModelImpl().delFriend(me.getUserId(), otherUid, new ResultUICallback<String>(who, true, true){

			@Override
			public void onNext(String s) {
				super.onNext(s);
				// Only the exact reply "1" counts as success; any other reply goes through this
				// callback's own onError, so cb.onFailed gets a ReturnJsonCodeException.
				if(StringUtil.hasDatas(s) && "1".equals(s)){
					if(cb != null) cb.onSuccess();
				}else{
					onError(new ReturnJsonCodeException("操作失败"));
				}
			}

			@Override
			public void onError(Throwable e) {
				// super.onError runs first, so ResultUICallback's own error handling happens
				// before cb is told.
				super.onError(e);
				if(cb != null)
					cb.onFailed(e);
			}
		}.unShowDefaultMessage());
	}

	/**
	 * 关注一个大师
	 * @param who
	 * @param otherUserId
	 * @param cb
	 */
	public void followPresenter(Object who, long otherUserId, final OnResultCallback cb){
		if(me == null){
			if(cb != null)
				cb.onFailed(new ReturnJsonCodeException("请登陆"));
			return;
		}
		HttpManager.getPostModelImpl().makeFriend(me.getUserId(), otherUserId, new ResultUICallback<String>(who, true, true){

			@Override
			public void onNext(String s) {
				super.onNext(s);
				// Same success rule as unFollowPresenter: only the reply "1" succeeds.
				if(StringUtil.hasDatas(s) && "1".equals(s)){
					if(cb != null) cb.onSuccess();
				}else{
					onError(new ReturnJsonCodeException("操作失败"));
				}
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				if(cb != null)
					cb.onFailed(e);
			}
		}.unShowDefaultMessage());
	}

	/**
	 * 打赏接口
	 */
	public interface OnRewardResultCallback{
		/**
		 * onSuccess receives the raw server reply, which the check in rewardUser limits to "1".
		 */
		void onSuccess(String msg);//成功
		void onFailed(Throwable e);//失败
	}

	/**
	 * 打赏大师
	 * @param who
	 * @param otherUid
	 * @param coin
	 */
	public void rewardUser(@NotNull final IView who, final long otherUid, final int coin, final OnRewardResultCallback callback){
		// The balance is refreshed first with default messages shown; a failed refresh yields null
		// and the reward stops here without a callback.
		checkUserRemainedData(who, true, new OnCheckUserDataCountResult() {
			@Override
			public void onRemained(UserSystem userData) {
				if(userData == null) return;

				// The spendable balance is userPoints minus progold: with 100 points and 30
				// progold, a coin of 50 leaves 20 and is sent, while a coin of 80 gives -10 and
				// leads to the pay screen.
				if((userData.getUserPoints() - userData.getProgold() - coin) >= 0){
					//余额够直接消费
					HttpManager.getPostModelImpl().dsUser(userData.getUserId(), otherUid, coin, new
							ResultUICallback<String>(who, true){
								@Override
								public void onNext(String s) {
									super.onNext(s);
									if(!TextUtils.isEmpty(s) && "1".equals(s)){
										if(callback != null)
											callback.onSuccess(s);
									}else{
										onError(new ReturnJsonCodeException("打赏失败,请稍后重试"));
									}
								}

								@Override
								public void onError(Throwable e) {
									super.onError(e);
									if(callback != null)
										callback.onFailed(e);
								}
							}.setDialogMessage("打赏中..."));
				}else{
					//判断余额是否足够
					if((userData.getUserPoints() - userData.getProgold()) <= 0){
						Toast.makeText(DeviceConfig.context, "余额不足\n请充值完成打赏", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(DeviceConfig.context, "余额(非亲测金币)不足\n请充值完成打赏", Toast.LENGTH_SHORT).show();
					}

					// Opens the pay screen for the coin amount with request code 101; if who is
					// neither a Fragment nor a Context, only the toast shows.
					if(who instanceof Fragment)
						ActivityRouter.startPayActivity((Fragment) who, coin, coin, "打赏服务——"+coin+"元", 101);
					else if(who instanceof Context)
						ActivityRouter.startPayActivity((Context) who, coin, coin, "打赏服务——"+coin+"元", 101);
				}


			}
		});
	}

	public static void init(@NotNull Context context){
		// setPackage restricts the action-based intent to this app's package, so only a service
		// inside it can match.
		Intent intent = new Intent(SmApplication.ACTION_HEADER+".AppInitService");
		intent.setPackage(context.getPackageName());
		context.startService(intent);
	}

	/**
	 * 发送融云联接状态变化
	 * @param code 0 连接成功 ，1正在连接，3你的帐号别人登陆，其他所有连接错误
	 */
	public static void sendRongIMConnectionStatusChanged(int code){
		String msg = "";
		// Code 2 and any unlisted code fall to the default text.
		switch (code){
			case 0:
				msg = "连接成功";
				break;
			case 4://token错误
				msg = "token错误";
				break;
			case 1://正在连接
				msg = "正在连接";
				break;
			case 5://服务异常
				msg = "服务器异常";
				break;
			case 3://帐号在其他地方登录
				msg = "您的帐号在另一地方登录，您被迫下线。若不是您本人操作，请注意你的密码安全。";
				break;
			default:
				msg = "登录异常";
				break;
		}

		// Only code 3 has an effect; for the other codes the message is built and then left
		// unused.
		if(code == 3){//只有在别的地方登陆的时候才跳出对话框

			final Activity activity = ActivityManagerUtil.getScreenManager().currentActivity();

			// Without a live foreground activity there is no window for the dialog, so logout is
			// skipped as well.
			if (activity == null || activity.isFinishing())
				return;

			//注销
			BaseConfig.startLogoutService(activity);
			final String finalMsg = msg;
			// The dialog is built on the activity's UI thread because it creates and shows views.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new SmDefaultDialog.Builder(activity)
							.setTitle("下线通知")
							.setMessage(finalMsg)
							.cancelOutside(false)
							.setPositiveButton("登录", new SmDefaultDialog.OnClickListener() {
								@Override
								public void onClick(Dialog dialog, int which) {
									dialog.dismiss();
									ActivityRouter.goToLoginActivity(activity);
								}
							})
							.setNegativeButton("退出", new SmDefaultDialog.OnClickListener() {
								@Override
								public void onClick(Dialog dialog, int which) {
									dialog.dismiss();
									// Exit sends the logout request again and then finishes every
									// tracked activity.
									BaseConfig.startLogoutService(activity);
									ActivityManagerUtil.getScreenManager().popAllActivity();
								}
							}).show();
				}
			});
		}
	}

	/**
	 * 发送用户信息改变广播
	 * isLoad为true时先从网络获取最新的用户信息
	 */
	public static void sendUserInfoChangeBroadcast(Context context, boolean isLoad) {
		if(context == null)
			context = SmApplication.getBaseContext();
		UserSystem u = getInstance().getUserSystem();
		// Without a user, or with isLoad false, the broadcast goes out at once with the cached
		// data; otherwise it waits until the fetched user is saved.
		if(u == null || !isLoad) {
			Intent intent = new Intent("com.myinfo.fragment");
			if(context != null)
				context.sendBroadcast(intent);
			return;
		}
		//现在要到网络获取最新的用户信息
		final Context finalContext = context;
		HttpManager.getGetModeImpl().getUserById(u.getUserId(), new ResultUICallback<UserSystem>(){
			@Override
			public void onNext(UserSystem userSystem) {
				super.onNext(userSystem);
				// A null response sends no broadcast.
				if(userSystem != null){
					// setUserSystem also persists the fetched user and login info before listeners
					// are told.
					getInstance().setUserSystem(userSystem);
					Intent intent = new Intent("com.myinfo.fragment");
					if(finalContext != null)
						finalContext.sendBroadcast(intent);
				}
			}
		}.unShowDefaultMessage());
	}

	/**
	 * 检查用户是否有弹窗广告
	 */
	public void checkMainDialog() {
		UserSystem u = getInstance().getUserSystem();
		HttpManager.getGetModeImpl().getMainDialog(u.getUserId(), new ResultUICallback<List<SmMainDialogJson>>(){

			@Override
			public void onNext(List<SmMainDialogJson> smMainDialogJsons) {
				super.onNext(smMainDialogJsons);
				// Queues one dialog per entry; the queue manager later calls onShow with an
				// activity and a dismiss listener.
				for(final SmMainDialogJson json : smMainDialogJsons){
					SmDialogQueueManager.getInstance().put(new SmDialogQueueManager.OnShowDialogListener() {
						@Override
						public void onShow(Activity activity, SmDialogQueueManager.OnDialogDismissListener listener) {
							Intent i = new Intent(activity, WebViewDialogActivity.class);
							i.putExtra("URL", json.getUrl());
							i.putExtra("width", (int)json.getWidth());
							i.putExtra("height",(int)json.getHeight());
							// A new receiver for each dialog: when the dialog's broadcast arrives,
							// it tells the queue this dialog is done and unregisters from the
							// activity that registered it.
							MainDialogReceiver receiver = new MainDialogReceiver();
							receiver.setListener(listener);
							receiver.setActivity(activity);
							// Registered before the dialog activity starts, so its dismiss
							// broadcast cannot arrive unheard.
							activity.registerReceiver(receiver, new IntentFilter(MainDialogReceiver.ACTION));
							activity.startActivityForResult(i, 0);
							activity.overridePendingTransition(R.anim.transparency_enter_anim, R.anim.transparency_exit_anim);
						}

						@Override
						public void onShutDown() {

						}
					}, false);
				}

			}
		}.unShowDefaultMessage());
	}

	//主弹窗维护的广播
	public class MainDialogReceiver extends BroadcastReceiver{
		/**
		 * The same action is used to register in checkMainDialog and to filter in onReceive.
		 */
		public static final String ACTION = "com.galbedex.dialog.main";
		/**
		 * Both fields are set before registration; if either is null, onReceive skips that step.
		 */
		private SmDialogQueueManager.OnDialogDismissListener listener;
		private Activity activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			// After dismissal the receiver unregisters itself, so it reacts to one broadcast only.
			if(TextUtils.equals(ACTION, intent.getAction())){
				if(listener != null)
					listener.onDismiss();
				if(activity != null)
					activity.unregisterReceiver(this);
			}
		}

		public void setListener(SmDialogQueueManager.OnDialogDismissListener listener) {
			this.listener = listener;
		}

		public void setActivity(Activity activity) {
			this.activity = activity;
		}
	}

	//从文件读取
	public interface OnFromFileCallback<T>{
		/**
		 * Used by getAskTypeJsons and getMasterQuestionTypes; onFailed also receives network
		 * errors from the master-type fallback.
		 */
		void onSuccess(T t);
		void onFailed(Throwable t);
	}

	//保存到文件的回调
	public interface OnFileSaveCallback{
		/**
		 * Used by setAskTypeJsons; success carries no data.
		 */
		void onSuccess();
		void onFailed(Throwable t);
	}
}
