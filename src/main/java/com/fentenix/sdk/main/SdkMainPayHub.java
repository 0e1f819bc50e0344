/*
 * Runs a payment or recharge order from placement to final result. startPay or startCharge saves
 * the order for retries and checks that a required client app is installed. startOrder then posts
 * the order through HttpReqTask and, based on the response's Invoke and RetCode, either queries
 * the result at once, opens WebActivity, or hands off to a channel plugin built by HubFactory.
 * Channel outcomes return through OrderPayCallback, web outcomes through onWebPayCallback, and
 * server result queries through PayOrderQuery or ChargeOrderQuery, which post Messages on the
 * handler from setHandler. The singleton keeps the last order response, order bean, pay mode and
 * web callback across these asynchronous steps.
 */
package com.fentenix.sdk.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fentenix.log.Logger;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.callback.QueryResultCallback;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.request.QueryChargeListRequest;
import com.fentenix.interfaces.network.protocol.response.ErrorRsp;
import com.fentenix.interfaces.network.protocol.response.PayOrderRsp;
import com.fentenix.interfaces.network.protocol.response.QueryRsp;
import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;
import com.fentenix.interfaces.paycode.PaySdkCode;
import com.fentenix.interfaces.task.QueryChargeResult;
import com.fentenix.interfaces.task.QueryPayResult;
import com.fentenix.network.IHttpReqTaskListener;
import com.fentenix.ui.resource.ResourceUtil;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.ui.widget.IpayCommonDialog;
import com.fentenix.utils.AppUtil;
import com.fentenix.utils.EventTracker;
import com.fentenix.utils.PayTypeUtil;
import com.fentenix.utils.PromptUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SdkMainPayHub {
	/**
	 * Receives the result Messages built by MessageCreater. It stays null until setHandler is
	 * called, so setHandler must come before any flow that posts a result.
	 */
	protected Handler handler;
	/**
	 * Set only by callWebPay, so onWebPayCallback can report the outcome once WebActivity is done.
	 */
	PayCallback payCallback;
	private static SdkMainPayHub instance;
	final String logTag = SdkMainPayHub.class.getSimpleName();
	/**
	 * Last order response with RetCode 0. It supplies TT and OT to later result queries and to the
	 * 5513 and 5512 paths, and it is not cleared between orders.
	 */
	PayOrderRsp payOrderRsp;

	/**
	 * Pay mode passed to the last startPay, replayed by restartPay.
	 */
	private int lastPayMode;
	/**
	 * Bean from the most recent startPay or startCharge. The restart methods reuse it, and
	 * getPayChannelId reads it for event data.
	 */
	public OrderBean orderBeanRestart;

	/**
	 * Created lazily under the class lock. After onDestroy the next call builds a fresh hub with
	 * no handler or saved state.
	 */
	public static synchronized SdkMainPayHub getInstance() {

		if (instance == null) {
			instance = new SdkMainPayHub();
		}
		return instance;
	}

	private void startOrder(final Activity activity,
			final OrderBean orderBeanTmp, final PayCallback callback) {
		if (orderBeanTmp == null) {
			return;
		}
		
		// The loading text is formatted with the channel's Name, so getPayChannel() must not be
		// null here.
		String showText=String.format(ResourceUtil.getString(activity, "ipay_common_loading"), orderBeanTmp.getPayChannel().Name);
		// Keys "tc" and "gc" replace the channel-specific loading text with a fixed charge text.
		if("tc".equals(orderBeanTmp.getPayTypeKey())|| "gc".equals(orderBeanTmp.getPayTypeKey())){
			showText=ResourceUtil.getString(activity, "ipay_common_loading_charge");
		}
		IPayLoadingDialog.showDialog(activity,showText);

		HttpReqTask.getInstance().order(orderBeanTmp,
				new IHttpReqTaskListener() {
					@Override
					public void dismissPD() {
						IPayLoadingDialog.dismissDialog();
					}

					@Override
					public void onError(JSONObject jsonErr) {
						IPayLoadingDialog.dismissDialog();
						Logger.error(logTag, "订单请求响应onError回调!!!");
						// An error only shows a toast, and only when the decoded ErrorRsp has a
						// message; no callback or handler Message follows on this path.
						ErrorRsp error= (ErrorRsp)Response.decodeJson(ErrorRsp.class, jsonErr);
						if (error != null) {
							if(!TextUtils.isEmpty(error.getErrorMsg())){
							    PromptUtil.showToast(activity, error.getErrorMsg());
							}
						}
					}

					@Override
					public void onPostExeute(JSONObject jsonRsp) {
						Logger.info(logTag, "下单响应结果", jsonRsp.toString());
						IPayLoadingDialog.dismissDialog();
						// A null decode falls through to the network-error toast at the end.
						PayOrderRsp orderRsp = (PayOrderRsp) Response
								.decodeJson(PayOrderRsp.class, jsonRsp);
						if (orderRsp != null) {
							int retCode = orderRsp.getmHeader().RetCode;
								// Every decoded response, whatever its code, is tracked with its
								// pay type and RetCode, under the recharge or pay event name
								// chosen by isCharge.
								Map<String,String> data = new HashMap<String,String>();
								data.put("paytype", String.valueOf(orderBeanTmp.getPayType()));
								data.put("code", String.valueOf(retCode));
								EventTracker.onEvent(orderBeanTmp.isCharge()?"recharge_pay_interface":"pay_interface", data);
							if (retCode == 0) {
								// Saved before dispatch, so OrderPayCallback and the result
								// queries use this order's TT and OT.
								payOrderRsp = orderRsp;
								// Invoke "NO" skips the client step and queries the result
								// directly. Any other value needs a non-empty PayParam: "WEB"
								// opens the web page and everything else goes to a channel plugin.
								if (orderRsp.Invoke.equals("NO")) {
									queryOrder(activity,
											orderBeanTmp.isCharge(),
											orderRsp.TT, orderRsp.OT);
								} else if (!TextUtils
										.isEmpty(orderRsp.PayParam)) {
									orderBeanTmp.setPayParam(orderRsp.PayParam);
									orderBeanTmp.setHidden(orderRsp.isHidden);
									if (orderRsp.Invoke
											.equals("WEB")) {
										callWebPay(activity, orderBeanTmp,
												callback);
									} else {
										callSdkPay(activity, orderBeanTmp,
												callback);
									}
								} else {
									// An empty PayParam with Invoke other than "NO" is reported as
									// a failure through the callback.
									if (callback != null)
										callback.onPayFail("支付通道维护中，请使用其他方式支付");
								}

							} else if (retCode == 5513) {
								// For 5513 the bean's own TT is paired with OT from the saved
								// payOrderRsp, which may belong to an earlier order or be absent.
								// queryOrder falls back to CashierPricing's TT when tt is empty.
								String tt=orderBeanTmp.getTT();
								String ot="";
								if(payOrderRsp!=null){
									ot=payOrderRsp.OT;
								}
								queryOrder(activity, orderBeanTmp.isCharge(), tt, ot);
								return;

							}else if (retCode == 5512){
								// 5512 lets the user choose between retrying and querying again.
								on512Call(activity, orderBeanTmp.isCharge(), orderRsp.getmHeader().ErrMsg);
							}
							else if (retCode == 5515
									|| retCode == 5521
									|| retCode == 6201) {
								// These three codes go to the handler with the server's message
								// instead of a prompt here.
								Message message = MessageCreater
										.creatMessage(
												retCode,
												orderRsp.getmHeader().ErrMsg,
												"");
								handler.sendMessage(message);
								return;
							} else {
								// Any other RetCode shows the server message in a dialog.
								PromptUtil.showMessage(activity, orderRsp.getmHeader().ErrMsg);
							}
						} else {
						    PromptUtil.showToast(activity, "网络异常，请重试");
							Logger.error(logTag, "订单请求响应为空或者CmdID不对!!!");
						}
					}

					@Override
					public void onPreExecute() {
					}
				});
	}

	/**
	 * 下单预处理：如果是微信或QQ支付，判断是否安装了客户端
	 *
	 *
	 */
	public boolean onOrderPre(final Activity activity, String payTypekey) {
		// Only the two checked pay types need an installed client. Any other key falls through to
		// true at the end.
		if (PayTypeUtil.isWeChatPay(payTypekey)) {// weixin
			if (AppUtil.isAppInstalled(activity,
					"com.tencent.mm")) {
				return true;
			} else {
				new IpayCommonDialog.Builder(activity)
						.setMessageCenter(true)
						.setMessage(
								"微信支付仅支持6.0.2 及以上版本，请更新安装最新版本微信.")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									// The button only closes the dialog; the order is not placed
									// because false is returned.
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
									}
								}).show();
				return false;
			}
		} else if (PayTypeUtil.isQQPay(payTypekey)) {// QQ
			if (AppUtil.isAppInstalled(activity,
					"com.tencent.mobileqq")) {
				return true;

			} else {
				new IpayCommonDialog.Builder(activity)
						.setMessageCenter(true)
						.setMessage("请安装最新版本QQ客户端.")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
									}
								}).show();
				return false;
			}

		}
		return true;
	}

	/**
	 * Marks the bean as a payment before saving it, so restartPay replays it with the same flag
	 * and mode.
	 */
	public void startPay(Activity activity, OrderBean orderBeanTmpT, int payMode) {
		this.lastPayMode = payMode;
		orderBeanTmpT.setCharge(false);
		orderBeanRestart = orderBeanTmpT;
		if (onOrderPre(activity, orderBeanTmpT.getPayTypeKey())) {
			startOrder(activity, orderBeanTmpT,
					new OrderPayCallback(activity, false));
		}
	}

	/**
	 * Marks the bean as a recharge, so a later result query goes through ChargeOrderQuery.
	 */
	public void startCharge(Activity activity, OrderBean orderBeanTmpT) {
		orderBeanTmpT.setCharge(true);
		orderBeanRestart = orderBeanTmpT;
		if (onOrderPre(activity, orderBeanTmpT.getPayTypeKey())) {
			startOrder(activity, orderBeanTmpT, new OrderPayCallback(activity,
					true));
		}
	}

	/**
	 * The positive button replays the saved order from the start. The negative button queries
	 * again with the saved response's TT (or CashierPricing's when there is none) and a null OT.
	 */
	public void on512Call(final Activity activity, final boolean isCharge, final String message){
		new IpayCommonDialog.Builder(activity)
		.setMessageCenter(true)
		.setMessage(message)
		.setPositiveButton("重新支付",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						if (isCharge) {
							restartCharge(activity);
						} else {
							restartPay(activity);
						}
					}
				})
		.setNegativeButton("继续查询",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						String tt="";
						if(payOrderRsp!=null){
							tt=payOrderRsp.TT;
						}
						queryOrder(activity, isCharge, tt, null);
					}
				}).show();
	}

	/**
	 * Replays the bean and mode saved by the last startPay; orderBeanRestart must be set first.
	 */
	public void restartPay(Activity activity) {
		startPay(activity, orderBeanRestart, lastPayMode);
	}

	public void restartCharge(Activity activity) {
		startCharge(activity, orderBeanRestart);
	}

	/**
	 * The plugin is looked up by channel name and entry. A null plugin posts 90502 to the handler
	 * instead of calling the callback.
	 */
	public void callSdkPay(Activity activity, OrderBean orderBean,
			PayCallback callback) {
		HubFactory hubFactory = HubFactory.getInstance();
		PayChannelInterface payChannelInterface = hubFactory.creatPayChannel(
				orderBean.getPayChannelName(), orderBean.getPayChannelEntry());
		if (payChannelInterface != null) {
			payChannelInterface.startPay(activity, orderBean, callback);
		} else {
			// 支付方式加载失败
			Message message = MessageCreater.creatMessage(
					90502, "支付方式加载失败", "");
			handler.sendMessage(message);
		}
	}

	public void callWebPay(Activity activity, OrderBean orderBean,
			PayCallback callback) {
		// Stored before launch, because WebActivity reports back through onWebPayCallback rather
		// than through the callback directly.
		this.payCallback = callback;
		try {
			Intent intent = new Intent(activity, WebActivity.class);
			intent.putExtra("PARAM_URL", orderBean.getPayParam());
			intent.putExtra("PARAM_ORDERBEAN", orderBean);
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// A missing WebActivity declaration is reported through the callback as a failure.
			callback.onPayFail("请检测AndroidManifest清单文件");
		}
	}

	/**
	 * Maps web result codes: 0 is success, 2 cancel, 3 a maintenance failure, 4 and 5 post 90601
	 * and 90602 to the handler, and any other value a generic failure. Nothing happens if no web
	 * pay stored a callback.
	 */
	public void onWebPayCallback(int messageWhat) {
		if (payCallback != null) {
			if (messageWhat == 0)
				payCallback.onPaySuccess();
			else if (messageWhat == 2)
				payCallback.onPayCancel(-1);
			else if (messageWhat == 3)
				payCallback.onPayFail("支付通道维护中，请使用其他方式支付");
			else if (messageWhat == 4) {
				Message message = MessageCreater.creatMessage(
						90601, "请安装最新版本QQ客户端.", "");
				handler.sendMessage(message);// 请安装最新版本QQ客户端.
			} else if (messageWhat == 5) {
				Message message = MessageCreater.creatMessage(
						90602,
						"微信支付仅支持6.0.2 及以上版本，请更新安装最新版本微信.", "");
				handler.sendMessage(message);// 微信支付仅支持6.0.2 及以上版本，请更新安装最新版本微信.
			} else
				payCallback.onPayFail("支付失败");
		}
	}

	/**
	 * Feeds channel results back into the hub. isCharge picks the charge or pay result query after
	 * a reported success.
	 */
	class OrderPayCallback implements PayCallback {
		Activity activity;
		boolean isCharge = false;

		public OrderPayCallback(Activity activity, boolean isCharge) {
			this.activity = activity;
			this.isCharge = isCharge;
		}

		@Override
		public void onPaySuccess() {
			Logger.debug(logTag, "---this is pay succ---");
			IPayLoadingDialog.dismissDialog();
			// A channel success is confirmed by a server query using the saved order response. No
			// query runs if payOrderRsp is null.
			queryOrder(activity, isCharge, payOrderRsp);
		}

		@Override
		public void onPayFail(String error) {
			Logger.debug(logTag, "---this is pay fail---");
			IPayLoadingDialog.dismissDialog();
			Map<String, String> data = new HashMap<String,String>();
			// An empty channel id leaves paytype out of the event data.
			String channelid=getPayChannelId(); 
			if(!TextUtils.isEmpty(channelid)){
				data.put("paytype", channelid);
		    }
			EventTracker.onEvent("pay_fail", data);
			
			Message message = MessageCreater.creatMessage(
					90502, error, "");
			handler.sendMessage(message);
		}
		
		@Override
		public void onPayCancel(int type) {
			Logger.debug(logTag, "---this is pay cancel---");
			IPayLoadingDialog.dismissDialog();
			// Game and phone card types end quietly on cancel. Other non-WeChat types track
			// pay_cancel and post 90504.
			if (orderBeanRestart != null
					&& (PayTypeUtil.isGameCard(orderBeanRestart.getPayTypeKey()) || PayTypeUtil.isPhoneCard(orderBeanRestart.getPayTypeKey()))) {// 游戏卡、话费充值卡 、点击返回
				Logger.debug(logTag, "游戏卡、话费充值卡 、点击返回");
			} else if (PayTypeUtil.isWeChatPay(orderBeanRestart.getPayTypeKey())) {// WeChat: query the real result of the order
				queryOrder(activity, isCharge, payOrderRsp);
			} else {
				Map<String, String> data = new HashMap<String,String>();
				String channelid=getPayChannelId();
				if (!TextUtils.isEmpty(channelid)) {
					data.put("paytype", channelid);
				}
				EventTracker.onEvent("pay_cancel", data);
				Logger.debug(logTag, "支付取消 ---> payType = " + channelid);
				Message message = MessageCreater.creatMessage(
						90504, "支付取消", "");
				handler.sendMessage(message);
			}
		}

	}

	public void gotoCharge(final Activity activity) {
		IPayLoadingDialog.showDialog(activity, "加载中...");
		QueryChargeListRequest req = new QueryChargeListRequest();
		HttpReqTask.getInstance().queryChargeList(req,
				new IHttpReqTaskListener() {
					@Override
					public void onPreExecute() {
					}

					@Override
					public void onPostExeute(JSONObject json) {
						IPayLoadingDialog.dismissDialog();
					}

					@Override
					public void onError(JSONObject json) {
						// Only the error path reads the response; a toast appears when the decoded
						// error has a message.
						IPayLoadingDialog.dismissDialog();
						ErrorRsp err = (ErrorRsp) Response.decodeJson(
								ErrorRsp.class, json);
						if (err != null && !TextUtils.isEmpty(err.getErrorMsg())) {
							PromptUtil.showToast(activity, err.getErrorMsg());
						}
					}

					@Override
					public void dismissPD() {
						IPayLoadingDialog.dismissDialog();
					}
				});

	}

	public void queryChargeOrder(Activity activity, String tt, String ot) {
		// Each query uses a new QueryChargeResult, and its result arrives at ChargeOrderQuery.
		QueryChargeResult queryChargeResult = new QueryChargeResult(activity);
		queryChargeResult.queryResult(tt,
				ot, new ChargeOrderQuery(activity));
	}

	public void onDestroy() {
		// Only the static reference is dropped. A later getInstance returns a new hub that needs
		// setHandler again.
		instance = null;
	}

	public void queryPayOrder(Activity activity, String tt, String ot) {
		// Each query uses a new QueryPayResult, and its result arrives at PayOrderQuery.
		QueryPayResult queryPayResult = new QueryPayResult(activity);
		queryPayResult.queryResult(tt, ot, new PayOrderQuery(activity));
	}

	/**
	 * Turns payment query results into handler Messages and tracked events.
	 */
	class PayOrderQuery implements QueryResultCallback {
		Activity activity;

		public PayOrderQuery(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onCancleQuery() {

		}
		
		private void trackEvent(String eventId) {
			Map<String, String> data = new HashMap<String,String>();
			String channelid=getPayChannelId(); 
			if(!TextUtils.isEmpty(channelid)){
				data.put("paytype", channelid);
			}
			EventTracker.onEvent(eventId, data);
		}


		@Override
		public void onFail(QueryRsp err) {
			IPayLoadingDialog.dismissDialog();
			Message message;
			String errMsg = "支付失败";

			// A failed query can still carry fresh account info and pay types, which are pushed to
			// CashierPricing before reporting.
			if (err != null) {
				if (err.getAccountInfo() != null) {
					CashierPricing.getInstance().notifyAccountSchema(
							err.getAccountInfo());
				}
				if (err.getPayTypesSchemaList() != null) {
					CashierPricing.getInstance().notifyPayTypeSchema(
							err.getPayTypesSchemaList());
				}
                String retCode=err.getPayResult();
				errMsg = err.getErrMsg();
				Logger.debug(logTag, "支付失败onQueryPayResultFail(retCode:["
						+ PaySdkCode.getCode(err.getPayResult()) + "],errMsg:[" + errMsg + "])");
				// PAY_CANCEL is tracked as a cancel event but still posted as 90502 with the
				// server message.
				if("PAY_CANCEL".equals(retCode)){
					trackEvent("pay_cancel");
				}else{
					trackEvent("pay_fail");
				}
			}
			// errMsg stays the default failure text when err is null; otherwise it is the server's
			// message.
			message = MessageCreater.creatMessage(90502,
					errMsg, "");
			handler.sendMessage(message);
		}

		@Override
		public void onSuccess(QueryRsp queryRsp) {
			Logger.debug("", "---this is pay query succ---");
			IPayLoadingDialog.dismissDialog();
			if (queryRsp != null) {
				// The app response sign travels as the Message's third argument.
				Message message = MessageCreater.creatMessage(
						90500, "支付成功",
						queryRsp.getAppRespSign());
				handler.sendMessage(message);
				trackEvent("pay_success");
			} else {
				Message message = MessageCreater.creatMessage(
						90502, "支付失败", "");
				handler.sendMessage(message);
			}
		}

	}

	/**
	 * Unlike PayOrderQuery, a failure here is posted as 90504, and the schemas are refreshed only
	 * on success.
	 */
	class ChargeOrderQuery implements QueryResultCallback {
		Activity activity;

		public ChargeOrderQuery(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onCancleQuery() {

		}

		@Override
		public void onFail(QueryRsp err) {
			IPayLoadingDialog.dismissDialog();
			String errMsg = "充值失败";
			if (err != null) {
				errMsg = err.getErrMsg();
			}

			Message message = MessageCreater.creatMessage(
					90504, errMsg, "");
			handler.sendMessage(message);
		}

		@Override
		public void onSuccess(QueryRsp queryRsp) {
			Logger.debug("", "---this is pay query succ---");
			IPayLoadingDialog.dismissDialog();
			if (queryRsp != null) {
				if (queryRsp.getAccountInfo() != null) {
					CashierPricing.getInstance().notifyAccountSchema(
							queryRsp.getAccountInfo());
				}
				if (queryRsp.getPayTypesSchemaList() != null) {
					CashierPricing.getInstance().notifyPayTypeSchema(
							queryRsp.getPayTypesSchemaList());
				}
			}
			// 90300 is posted even when queryRsp is null.
			Message message = MessageCreater.creatMessage(
					90300, "充值成功", "");
			handler.sendMessage(message);
		}

	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void queryOrder(Activity activity, boolean isCharge,
			PayOrderRsp rsp) {
		// A null response is ignored, so no result Message is posted.
		if (rsp != null)
			queryOrder(activity, isCharge, rsp.TT, rsp.OT);
	}

	public void queryOrder(Activity activity, boolean isCharge, String tt,
			String ot) {
		// A null or empty tt falls back to CashierPricing's TT. ot is passed on as given and may
		// be null.
		if (TextUtils.isEmpty(tt)) {
			tt = CashierPricing.getInstance().getTT();
		}
		if (isCharge) {
			queryChargeOrder(activity, tt, ot);
		} else {
			queryPayOrder(activity, tt, ot);
		}
	}

	/**
	 * Returns the channel ID of the last saved bean as text, or "" when the bean or its channel is
	 * missing.
	 */
	private String getPayChannelId(){
		String channelid="";
		if(orderBeanRestart!=null){
			PayTypesSchema p=orderBeanRestart.getPayChannel();
				if(p!=null)
		            channelid=String.valueOf(p.ID);	
		     }
		return channelid;
	}
	
}
