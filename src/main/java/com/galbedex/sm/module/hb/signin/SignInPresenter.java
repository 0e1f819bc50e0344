/*
 * Drives the sign-in screen: it fetches sign-in state, submits a sign-in and then refetches,
 * claims a reward for a list position, and finds the almanac entry for a chosen day. Almanac
 * entries are kept in huangliList, which is read from the local database for the chosen month or
 * else fetched by month from the server. The view gets the matching entry together with the whole
 * list. Callbacks that reach the view check first that it is still bound.
 */
package com.galbedex.sm.module.hb.signin;

import android.text.TextUtils;
import android.util.Log;

import com.galbedex.base.SmApplication;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.presenter.BaseListPresenter;
import com.galbedex.comment.view.SmToast;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.HuangliJson;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SignInJson;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.module.hb.signin.view.SignInView;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 签到界面的presenter
 */
public class SignInPresenter extends BaseListPresenter<SignInView> {
	
	private DBCommonSession<HuangliJson> session = null;
	
	/**
	 * Once filled from the database or the network, it is searched for every later date without a
	 * new query, and it survives unBindView.
	 */
	private List<HuangliJson> huangliList = null;
	
	/**
	 * 加载当前的签到数据
	 */
	public void loadSignInInfo(long userId){
		// false tells the view that the data comes from a plain load, not from a sign-in just
		// made.
		fetchSignInInfo(userId, false);
	}
	
	/**
	 * 加载签到数据
	 */
	private void fetchSignInInfo(long userId,final boolean bySignIn){
		HttpManager.getPostModelImpl().getSignInInfo(userId, new ResultUICallback(getView()){
			@Override
			public void onNext(Object o) {
				super.onNext(o);
				SignInJson data = (SignInJson) o;
				if(SignInPresenter.this.getView() != null)
					SignInPresenter.this.getView().onGetSignInDataResult(data, bySignIn);
			}
		}.unShowDefaultMessage());
	}
	
	/**
	 * 签到
	 */
	public void signIn(final long userId){
		HttpManager.getGetModeImpl().signIn(userId, new ResultUICallback(getView(),true){
			@Override
			public void onNext(Object o) {
				super.onNext(o);
				String result = (String )o;
				// The server reports failure as an empty string or "-1"; any other value counts as
				// success.
				if(TextUtils.isEmpty(result) || "-1".equals(result)){
					SmToast.showToast(SmApplication.getBaseContext(), "签到失败，请重试！");
				}else{
					// The sign-in is recorded locally with the current time before the state is
					// refetched with bySignIn true.
					UserDataManager.getInstance().getUserSetting().setCheckSignIn(System.currentTimeMillis(),true);
					fetchSignInInfo(userId, true);
				}
			}
		});
	}
	
	/**
	 * 领取奖励
	 */
	public void pickupReward(long userId, Integer rewardId, final int position){
		HttpManager.getPostModelImpl().pickupReword(userId, rewardId, 
				new ResultUICallback(getView(),true) {
					@Override
					public void onNext(Object o) {
						super.onNext(o);
						ReturnJson data = (ReturnJson) o;
						if(SignInPresenter.this.getView() != null)
							SignInPresenter.this.getView().onPickupSuccess(data.getContent(),position);
					}
		});
	}
	
	
	/**
	 * 加载对应月份的黄历数据
	 */
	public void loadHuangliMonth(long userId,final Date date){
		//定义查询数据库的最小日期和最大日期
		Calendar minCalendar = Calendar.getInstance();
		minCalendar.setTime(date);
		minCalendar.set(Calendar.DAY_OF_MONTH, 1);
		minCalendar.set(Calendar.HOUR_OF_DAY, 0);
		minCalendar.set(Calendar.MINUTE, 0);
		minCalendar.set(Calendar.SECOND, 0);
		Date minDate = minCalendar.getTime();
		
		Calendar maxCalendar = Calendar.getInstance();
		maxCalendar.setTime(date);
		maxCalendar.add(Calendar.MONTH, 1);
		maxCalendar.set(Calendar.DAY_OF_MONTH, 1);
		// Moving to the first of the next month and stepping back one day gives the last day of
		// the date's month; a date in a 30-day month yields day 30 at midnight.
		maxCalendar.add(Calendar.DAY_OF_MONTH, -1);
		maxCalendar.set(Calendar.HOUR_OF_DAY, 0);
		maxCalendar.set(Calendar.MINUTE, 0);
		maxCalendar.set(Calendar.SECOND, 0);
		Date maxDate = maxCalendar.getTime();
		
		
		//拿到目标日期
		Calendar targetCalendar = Calendar.getInstance();
		targetCalendar.setTime(date);
		
		// The database is queried only while no list is held. A SQLException leaves the list null,
		// so the month is then requested from the server.
		if(huangliList == null ){
			try {
				if(session == null || session.isRelease()){
					session = new DBCommonSession<HuangliJson>(SmApplication.getBaseContext(), HuangliJson.class);
				}
				huangliList = session.select("date", minDate.getTime(), maxDate.getTime(), "date ASC");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		//如果有缓存的
		if(showCachedHuangli(date)){
			return;
		}
		//没有缓存的，
		SimpleDateFormat simpleDateFormat=(SimpleDateFormat) DateFormat.getDateInstance();//日期格式化
	    // The server request names only the month, as year and month digits.
	    simpleDateFormat.applyPattern("yyyy-MM");
	    String dataTime = simpleDateFormat.format(date.getTime());
		HttpManager.getPostModelImpl().getHuangLiData(userId, dataTime, new ResultListUICallback(getView()){

			@Override
			public void onError(Throwable e) {
				// Does not call super, so instead of the callback's default error handling the
				// view gets a null entry plus whatever list is held.
				if(SignInPresenter.this.getView()!=null)
					SignInPresenter.this.getView().onGetHuangliResult(null,huangliList);
				Log.d("111", String.valueOf(e.getLocalizedMessage()));
			}

			@Override
			public void onNext(Object o) {
				super.onNext(o);
				List<HuangliJson>  list = (List<HuangliJson> )o;
				huangliList = list;
				
				// The response replaces the held list; if it has no entry for the target day, the
				// view is told so through onError with a null entry.
				if(!showCachedHuangli(date)){
					onError(new ReturnJsonCodeException("获取失败"));
				}
			}
		});
	}
	
	/**
	 * 显示缓存的黄历数据
	 * @return 是否找到了目标日期的数据
	 */
	private boolean showCachedHuangli(Date date){
		if(huangliList == null){
			return false;
		}
		Calendar targetCalendar = Calendar.getInstance();
		targetCalendar.setTime(date);
		targetCalendar.set(Calendar.HOUR_OF_DAY, 0);
		targetCalendar.set(Calendar.MINUTE, 0);
		targetCalendar.set(Calendar.SECOND, 0);
		Date targetDate = targetCalendar.getTime();
		for (HuangliJson json : huangliList) {
			//只认天的部分
			if(json.getDate() / 1000 == targetDate.getTime() / 1000 ){
				if(getView()!=null)
					getView().onGetHuangliResult(json,huangliList);
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void unBindView() {
		super.unBindView();
		if(session!=null){
			// Cleared so the next load opens a new session.
			session.releaseHelper();
			session = null;
		}
	}
}
