/*
 * Turns the app's read requests into HTTP calls. Most methods start from the shared parameter map
 * returned by SmHttpClient.getInitParamsMap, add their own keys, and get the matching call from a
 * GetService proxy built by RetrofitManager.createApi. From there a request takes one of two
 * paths. The direct path composes the Observable with RetrofitManager.rxTransformer, passing the
 * caller's bind-life object and, for parsed results, a Class or Gson TypeToken type, then
 * subscribes the caller's subscriber or callback. The cached path hands the unsubscribed
 * Observable<String> to the SmDataProvider singleton, along with the ids and page numbers passed
 * to it, and leaves subscription to the provider.
 */
package com.galbedex.base.model.net.impl;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.SmApplication;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.cacheproviders.SmDataProvider;
import com.galbedex.base.model.net.SmHttpClient;
import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.base.model.net.retrofitapi.GetService;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.common.GsonSingleton;
import com.galbedex.net.retrofit.RetrofitManager;
import com.galbedex.sm.db.entity.ContactMainJson;
import com.galbedex.sm.db.entity.HomeFunTestJson;
import com.galbedex.sm.db.entity.HomeMainData;
import com.galbedex.sm.db.entity.HomeQuesAndAdJson;
import com.galbedex.sm.db.entity.MainTestViewJson;
import com.galbedex.sm.db.entity.MainViewJson;
import com.galbedex.sm.db.entity.MasterEvaluation;
import com.galbedex.sm.db.entity.MasterQuestionType;
import com.galbedex.sm.db.entity.PointHistory;
import com.galbedex.sm.db.entity.RedPacketJson;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SelfTestMainJson;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.entity.SmAskReplyJson;
import com.galbedex.sm.db.entity.SmCartoon;
import com.galbedex.sm.db.entity.SmCartoonContent;
import com.galbedex.sm.db.entity.SmCashJson;
import com.galbedex.sm.db.entity.SmMainDialogJson;
import com.galbedex.sm.db.entity.SmMasterType;
import com.galbedex.sm.db.entity.SmMessage;
import com.galbedex.sm.db.entity.SmPayTest;
import com.galbedex.sm.db.entity.SmPayTestResult;
import com.galbedex.sm.db.entity.SmPayTestUserValue;
import com.galbedex.sm.db.entity.SmProduceList;
import com.galbedex.sm.db.entity.SmScreenAdvert;
import com.galbedex.sm.db.entity.SmSelfTestingValuesJson;
import com.galbedex.sm.db.entity.SmShare;
import com.galbedex.sm.db.entity.SmSocialDetailJson;
import com.galbedex.sm.db.entity.SmSocialTopicItemJson;
import com.galbedex.sm.db.entity.SmSocialTopicJson;
import com.galbedex.sm.db.entity.SmUpdateJson;
import com.galbedex.sm.db.entity.SmUserPointJson;
import com.galbedex.sm.db.entity.SmValue;
import com.galbedex.sm.db.entity.Smliveotheruserjson;
import com.galbedex.sm.db.entity.Smliveroomjson;
import com.galbedex.sm.db.entity.SocialJson;
import com.galbedex.sm.db.entity.SocialMainJson;
import com.galbedex.sm.db.entity.TestUser;
import com.galbedex.sm.db.entity.TotalRank;
import com.galbedex.sm.db.entity.UserAppraiseJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements GetMode without any fields of its own, so nothing in this class links one call to the
 * next. Every call creates a new GetService proxy through RetrofitManager.createApi instead of
 * holding one.
 */
public class GetModelImpl implements GetMode {

	/**
	 * The caller's map is sent as the whole parameter set, without the shared base map, so the
	 * caller must supply every key the server needs. channelId is only forwarded to SmDataProvider
	 * and is not added to the request.
	 */
	@Override
	public void getQuestionAndAd(Map<String, String> params, final int channelId, final SimpleSubscriber<HomeQuesAndAdJson> subscriber) {
		GetService dataApi = RetrofitManager.createApi(GetService.class);
		Observable<String> observable = dataApi.getQuestionAndAd(params);
		SmDataProvider.getInstance().getQuestionAndAd(observable,channelId, subscriber);
	}

	@Override
	public void savePushBindInfo(long uid, String gtuid, SimpleSubscriber<String> subscriber) {
		// Binds the push id gtuid to the user: doAction selects the server operation, auid carries
		// the user id and gtid the push id. The reply is handed to the subscriber with
		// String.class as its target type.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("doAction", "saveGtPushId");
		params.put("auid", String.valueOf(uid));
		params.put("gtid", gtuid);
		RetrofitManager.createApi(GetService.class).savePushBindInfo(params).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), String.class)).subscribe(subscriber);
	}

	@Override
	public void getStarsignTarotDetailAndReplys(Map<String, String> map, long uid, int smAskQuestionId, SimpleSubscriber<SmAskQuestionJson> subscriber) {
		// Sends the caller-built map unchanged and parses the reply into one SmAskQuestionJson on
		// the direct path. The other overload, getStarsignTarotDetailAndReply, goes through
		// SmDataProvider instead.
		RetrofitManager.createApi(GetService.class).getStarsignTarotDetailAndReplys(map).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), SmAskQuestionJson.class)).subscribe(subscriber);
	}

	@Override
	public void getStarsignTarotDetailAndReply(long appuserId, int smAskQuestionId, final SimpleSubscriber<SmAskQuestionJson> subscriber) {
		// A raw Map is used here, so the string values are put without generic checks. isShowImg
		// is set to 1 on every call of this method.
		Map params = SmHttpClient.getInitParamsMap();
		params.put("appuserId", appuserId + "");
		params.put("smAskQuestionId", smAskQuestionId + "");
		params.put("isShowImg", "1");
		Observable<String> observable = RetrofitManager.createApi(GetService.class).getStarsignTarotDetailAndReplys(params);
		// The provider is given page 0 because this request carries no page key. The question id
		// and user id are both in the request and in the provider call.
		SmDataProvider.getInstance().getStarsignTarotDetailAndReplys(observable, appuserId, smAskQuestionId, 0, subscriber);
	}

	@Override
	public void getStarsignTarotReplys(long appuserId, int smAskQuestionId, final int page, final SimpleSubscriber<List<SmAskReplyJson>> subscriber) {
		// Pages through the replies of one question. The same page number goes into the page key
		// and into the provider call, so page 2 sends page=2 and is passed as 2 to
		// getStarsignTarotReplys.
		Map params = SmHttpClient.getInitParamsMap();
		params.put("appuserId", appuserId + "");
		params.put("smAskQuestionId", smAskQuestionId + "");
		params.put("page", page + "");
		Observable<String> observable = RetrofitManager.createApi(GetService.class).getStarsignTarotReplys(params);
		SmDataProvider.getInstance().getStarsignTarotReplys(observable, appuserId, smAskQuestionId, page, subscriber);
	}

	@Override
	public void getUserById(long userId, final SimpleSubscriber<UserSystem> subscriber) {
		// Looks up a single user by uid on the direct path and parses the result as UserSystem.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("uid", String.valueOf(userId));
		RetrofitManager.createApi(GetService.class).getUserById(params).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), UserSystem.class)).subscribe(subscriber);
	}

	@Override
	public void getOtherUserById(long userId, long showUid, final SimpleSubscriber<UserSystem> subscriber) {
		// Reuses the getUserById endpoint, but also sends the shown user's id twice, under both
		// getuid and suid, while uid holds the viewer.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("uid", String.valueOf(userId));
		params.put("getuid", String.valueOf(showUid));
		params.put("suid", String.valueOf(showUid));
		// Unlike getUserById, the result goes through SmDataProvider, keyed by the viewer id and
		// shown-user id converted to strings.
		SmDataProvider.getInstance().getOtherUserInfo(String.valueOf(userId), String.valueOf(showUid),
				RetrofitManager.createApi(GetService.class).getUserById(params), subscriber);
	}

	@Override
	public void isUpgradeApps(String versionCode, final SimpleSubscriber<SmUpdateJson> subscriber) {
		// The version string is sent exactly as given, under doAction updateapp, and the reply is
		// parsed as SmUpdateJson.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("doAction", "updateapp");
		params.put("version", versionCode);
		RetrofitManager.createApi(GetService.class).isUpgradeApps(params).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), SmUpdateJson.class)).subscribe(subscriber);
	}

	@Override
	public void getPointHistorys(long userId, int type, int page, SimpleSubscriber<List<PointHistory>> subscriber) {
		// The page number is sent under pageId, not page, and type selects the kind of history.
		// userId, type and page are also passed to the provider.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("doAction", "getHs");
		params.put("appuserId", String.valueOf(userId));
		params.put("pageId", String.valueOf(page));
		params.put("type", String.valueOf(type));
		SmDataProvider.getInstance().getPointHistory(RetrofitManager.createApi(GetService.class).getPointHistorys(params), userId
				, type, page, subscriber);
	}

	@Override
	public void getMyAsks(long userId, int page, int type, final SimpleSubscriber<String> subscriber) {
		// The type argument is sent under the key status. The one-argument rxTransformer applies
		// no target type, and the subscriber receives the reply as a String.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("doAction", "getMyAsks");
		params.put("status", String.valueOf(type));
		params.put("page", String.valueOf(page));
		params.put("uid", String.valueOf(userId));
		RetrofitManager.createApi(GetService.class).getMyAsks(params).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject())).subscribe(subscriber);
	}

	@Override
	public void getSmSelfTestingValuesJson(UserSystem userSystem, Integer smSelfTestingId,
										   String inputMsg, final SimpleSubscriber<List<SmSelfTestingValuesJson>> subscriber) {
		// Uses the generic Map<String,String>, so every value must already be a string, hence the
		// String.valueOf wrappers around ids.
		Map<String,String> params = SmHttpClient.getInitParamsMap();
		params.put("doAction", "getValues");
		params.put("smSelfTestingId", String.valueOf(smSelfTestingId));
		// Null or empty text adds no inputMsg key at all, rather than an empty value.
		if (!TextUtils.isEmpty(inputMsg)) {
			try {
				// The text is URL-encoded as UTF-8 before it is put, so a space becomes + and
				// non-ASCII characters become percent escapes. UTF-8 is a charset every Java
				// platform must support, so the catch branch only logs; if reached, inputMsg would
				// simply be absent.
				params.put("inputMsg", String.valueOf(URLEncoder.encode(inputMsg, "UTF-8")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Without a user the request goes out with no ausdid key. The unbraced if guards only the
		// single put below it.
		if (userSystem != null)
		params.put("ausdid", String.valueOf(userSystem.getUserId()));
		// The anonymous TypeToken subclass keeps the List element type at runtime, so Gson can
		// build SmSelfTestingValuesJson items rather than generic maps.
		RetrofitManager.createApi(GetService.class).getSmSelfTestingValuesJson(params).compose(RetrofitManager
				.rxTransformer(subscriber.getBindLifeObject(), new TypeToken<List<SmSelfTestingValuesJson>>
						(){}.getType()))
				.subscribe(subscriber);
	}

	@Override
	public void getMyOrderTypeList(int type, final SimpleSubscriber<ArrayList<MasterQuestionType>> subscriber) {
		// The type argument is the only key added to the base map.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("type", String.valueOf(type));
		// After parsing, observeOn switches to an io thread so the cache-file write in map runs
		// off the main thread. The list then passes through unchanged.
		RetrofitManager.createApi(GetService.class).getMyOrderTypeList(params).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(),
				new TypeToken<ArrayList<MasterQuestionType>>(){}.getType())).observeOn(io.reactivex.schedulers.Schedulers.io()).map(new Function<ArrayList<MasterQuestionType>, ArrayList<MasterQuestionType>>() {

					// Writes the parsed list back out as JSON under
					// UserDataManager.MASTER_QUES_TYPES and returns the same instance, so the
					// subscriber gets exactly what was cached. An exception thrown here ends the
					// stream with onError instead of delivering the list.
					@Override
					public ArrayList<MasterQuestionType> apply(ArrayList<MasterQuestionType> value) throws Exception {
						SmDataProvider.saveJsonToCacheFile(GsonSingleton.getInstance().toJson(value), UserDataManager.MASTER_QUES_TYPES);
						return value;
					}
				}).observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	@Override
	public void getCashAccount(long uid, final SimpleSubscriber<String> subscriber) {
		// The account is requested for appuserId; the one-argument rxTransformer delivers the
		// reply as a String with no target type.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("doAction", "getCashAccount");
		params.put("appuserId", String.valueOf(uid));
		RetrofitManager.createApi(GetService.class).getCashAccount(params).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject()))
				.subscribe(subscriber);
	}

	@Override
	public void getBankType(long uid, final SimpleSubscriber<String> subscriber) {
		// Same shape as getCashAccount, differing only in doAction and endpoint; the reply also
		// arrives as a String.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("doAction", "getBankType");
		params.put("appuserId", String.valueOf(uid));
		RetrofitManager.createApi(GetService.class).getBankType(params).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject()))
				.subscribe(subscriber);
	}

	@Override
	public void getCashRecords(long uid, final SimpleSubscriber<String> subscriber) {
		// Same shape as getCashAccount with doAction getCashRecords; the subscriber parses the
		// String reply itself.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("doAction", "getCashRecords");
		params.put("appuserId", String.valueOf(uid));
		RetrofitManager.createApi(GetService.class).getCashRecords(params).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject()))
				.subscribe(subscriber);
	}

	@Override
	public void getTotalRankings(int pop, SimpleSubscriber<List<TotalRank>> subscriber) {
		// The pop argument is sent as type and also passed to the provider, so each pop value is a
		// separate provider call.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("type", String.valueOf(pop));
		SmDataProvider.getInstance().getTotalRankings(RetrofitManager.createApi(GetService.class).getTotalRankings(params)
				, pop, subscriber);
	}

	@Override
	public void getWeekRankings(SimpleSubscriber<List<TotalRank>> subscriber) {
		// Sends no user or page key, only doAction on top of the base map, and leaves subscription
		// to SmDataProvider.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("doAction", "getWeekRankings");
		SmDataProvider.getInstance().getWeekRankings(RetrofitManager.createApi(GetService.class).getWeekRankings(params),
				subscriber);
	}

	@Override
	public void getMyGoldNotes(long userId, int page, SimpleSubscriber<String> subscriber) {
		// Three keys are added on top of the base map: doAction, appuserId and type. The page
		// argument is the value sent under type.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("doAction", "getMyGoldNotes");
		params.put("appuserId", String.valueOf(userId));
		params.put("type", String.valueOf(page));
		RetrofitManager.createApi(GetService.class).getMyGoldNotes(params).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject()))
				.subscribe(subscriber);
	}

	@Override
	public void getDefaultValues(SimpleSubscriber<String> subscriber) {
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		// doAction and a fixed pmky value are the only keys added; the reply stays a String.
		params.put("doAction", "getDefaultValue");
		params.put("pmky", "gz");
		RetrofitManager.createApi(GetService.class).getDefaultValues(params).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject()))
				.subscribe(subscriber);
	}

	@Override
	public void getMyReplys30(int page, long userId, int status, SimpleSubscriber<String> subscriber) {
		// page goes to pageId, userId to appuserId and status to kind, so for example page 1, user
		// 5 and status 2 send pageId=1, appuserId=5, kind=2.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("doAction", "getMyReplys30");
		params.put("pageId", String.valueOf(page));
		params.put("appuserId", String.valueOf(userId));
		params.put("kind", String.valueOf(status));
		RetrofitManager.createApi(GetService.class).getMyReplys30(params).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject()))
				.subscribe(subscriber);
	}

	@Override
	public void getOrder(SimpleSubscriber<String> subscriber) {
		// Sends only the base parameters, with nothing specific to a user or an order.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		RetrofitManager.createApi(GetService.class).getOrder(params).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject())).subscribe(subscriber);
	}
	@Override
	public void getValues(int questionId, String productName,
			final SimpleSubscriber<String> subscriber) {
		// questionId is sent as id, and the result is delivered as an unparsed String.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("id", String.valueOf(questionId));
		// tag is added only when productName has text; null or empty omits the key.
		if (!TextUtils.isEmpty(productName)) {
			params.put("tag", String.valueOf(productName));
		}
		RetrofitManager.createApi(GetService.class).getValues(params).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject())).subscribe(subscriber);
	}

	@Override
	public void publicSearch(long uid, int page, int size, String kword, int kind, SimpleSubscriber<String> subscriber) {
		// Search paging: uid goes to appuserId, kword to search, and page, size and kind under
		// their own names.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("appuserId", String.valueOf(uid));
		params.put("page", String.valueOf(page));
		params.put("size", String.valueOf(size));
		params.put("search", String.valueOf(kword));
		params.put("kind", String.valueOf(kind));
		RetrofitManager.createApi(GetService.class).publicSearch(params).compose(RetrofitManager.rxTransformer
				(subscriber.getBindLifeObject())).subscribe(subscriber);
	}

	@Override
	public void reward_list(long uid, int typeId,
			SimpleSubscriber<String> subscriber) {
		// typeId is sent under the lowercase key typeid, and the reply is left as a String.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("appuserId", String.valueOf(uid));
		params.put("typeid", String.valueOf(typeId));
		RetrofitManager.createApi(GetService.class).reward_list(params).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject())).subscribe(subscriber);
	}

	@Override
	public void getQuestion(long uid, int id, int kind, int state, int teachmode, int sorttype, int isyc,
			SimpleSubscriber<List<SmAskQuestionJson>> subscriber) {
		// Maps arguments to server keys by position: id to page, state to size, teachmode to isvip
		// and isyc to status. For example getQuestion(0, 1, 3, 20, 1, 2, 0) sends page=1, kind=3,
		// size=20, isvip=1, sorttype=2, status=0.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("page", String.valueOf(id));
		params.put("kind", String.valueOf(kind));
		params.put("size", String.valueOf(state));
		params.put("isvip", String.valueOf(teachmode));
		params.put("sorttype", String.valueOf(sorttype));
		params.put("status", String.valueOf(isyc));
		// A uid of 0 leaves appuserId out entirely, as in the example above; any other value,
		// negative included, is sent.
		if (uid != 0) {
			params.put("appuserId", String.valueOf(uid));
		}
		// Parsed into List<SmAskQuestionJson> through a TypeToken so Gson keeps the element type.
		RetrofitManager.createApi(GetService.class).getQuestion(params).compose(RetrofitManager.rxTransformer(
				subscriber.getBindLifeObject(), new TypeToken<List<SmAskQuestionJson>>() {}.getType()))
				.subscribe(subscriber);
	}

	@Override
	public void getCheckDepositAd(int ver,
			SimpleSubscriber<String> subscriber) {
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		// The ver argument is sent under kind, and the reply stays a String.
		params.put("kind", String.valueOf(ver));
		RetrofitManager.createApi(GetService.class).getCheckDepositAd(params).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject()))
				.subscribe(subscriber);
	}

	@Override
	public void getMessage(long os, int ver, SimpleSubscriber<List<SmMessage>> subscriber) {
		// os is sent as userid and ver as pageid; the provider gets the same two values plus the
		// unsubscribed observable.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("userid", String.valueOf(os));
		params.put("pageid", String.valueOf(ver));
		SmDataProvider.getInstance().getMessages(os, ver,
				RetrofitManager.createApi(GetService.class).getMessage(params),
				subscriber);
	}

	@Override
	public void getSystemMessage(long userid, int page, final SimpleSubscriber<List<SmMessage>> subscriber) {
		// Same keys and provider pattern as getMessage, but on the system-message endpoint and
		// SmDataProvider.getSystemMessage.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("userid", String.valueOf(userid));
		params.put("pageid", String.valueOf(page));
		SmDataProvider.getInstance().getSystemMessage(userid, page,
				RetrofitManager.createApi(GetService.class).getSystemMessage(params),
				subscriber);
	}

	@Override
	public void getShareContent(int sourceType,
			final SimpleSubscriber<SmShare> subscriber) {
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		// sourceType is sent under kind and the reply is parsed into one SmShare.
		params.put("kind", String.valueOf(sourceType));
		RetrofitManager.createApi(GetService.class).getShareContent(params).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), SmShare.class)).subscribe(subscriber);
	}

	@Override
	public void getSelfTestMainViewData(long uid,
			SimpleSubscriber<SelfTestMainJson> subscriber) {
		// The uid is both sent and passed to getMainSelfTestData.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("uid", String.valueOf(uid));
		SmDataProvider.getInstance().getMainSelfTestData(RetrofitManager.createApi(GetService.class).getSelfTestMainViewData(params)
				,uid,subscriber);
	}

	@Override
	public void getMorePayTest(int page,
			SimpleSubscriber<List<SmPayTest>> subscriber) {
		// Only page is added; it is also forwarded to the provider.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("page", String.valueOf(page));
		SmDataProvider.getInstance().getMorePayTest(RetrofitManager.createApi(GetService.class).getMorePayTest(params), page, subscriber);
	}

	@Override
	public void getMainRelaxCartoon(int page,
			final SimpleSubscriber<List<SmCartoon>> subscriber) {
		// Direct path with a TypeToken for List<SmCartoon>; page is the only key added.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("page", String.valueOf(page));
		RetrofitManager.createApi(GetService.class).getMainRelaxCartoon(params).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(),
				new TypeToken<List<SmCartoon>>(){}.getType())).subscribe(subscriber);
	}

	@Override
	public void getMainFreeTest(long uid, int page, SimpleSubscriber<MainTestViewJson> subscriber) {
		// Both page and uid are sent and both are forwarded to the provider, uid first.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("page", String.valueOf(page));
		params.put("uid", String.valueOf(uid));
		SmDataProvider.getInstance().getMainFreeTest(uid, page,
				RetrofitManager.createApi(GetService.class).getMainFreeTest(params),
				subscriber);
	}

	@Override
	public void comicDetail(int cartoonId,
			SimpleSubscriber<List<SmCartoonContent>> subscriber) {
		// cartoonId is sent as cid, and the pages come back as List<SmCartoonContent>.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("cid", String.valueOf(cartoonId));
		RetrofitManager.createApi(GetService.class).comicDetail(params).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(),
				new TypeToken<List<SmCartoonContent>>() {}.getType())).subscribe(subscriber);
	}

	@Override
	public void getFreeTestContent(Map<String,String> map,
			SimpleSubscriber<ReturnJson> subscriber) {

		// Starts from the base map and layers the caller's entries on top.
		Map<String, String> params = SmHttpClient.getInitParamsMap();

		// Copies each caller entry whose value is not null or empty. Map.put replaces a base key
		// of the same name, so caller values win. For example {"a":"1","b":""} adds only a=1.
		Set<String> keys = map.keySet();
		for (String key : keys){
			String value = map.get(key);
			if (!TextUtils.isEmpty(value)){
				params.put(key,value);
			}
		}
		// The merged map is the only input; the reply is parsed into one ReturnJson.
		RetrofitManager.createApi(GetService.class).getFreeTestContent(params).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(),
				ReturnJson.class)).subscribe(subscriber);
	}

	@Override
	public void getFreeTestList(Map<String,String>map,
			SimpleSubscriber<SmPayTestResult> subscriber) {
		// Merges the caller's entries exactly as getFreeTestContent does, but parses the reply
		// into SmPayTestResult.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		Set<String> keys = map.keySet();
		for (String key : keys){
			String value = map.get(key);
			if (!TextUtils.isEmpty(value)){
				params.put(key,value);
			}
		}
		RetrofitManager.createApi(GetService.class).getFreeTestList(params).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(),
				SmPayTestResult.class)).subscribe(subscriber);
	}

	@Override
	public void getPayTestInputData(int payTypeId,
			SimpleSubscriber<SmPayTest> subscriber) {
		// payTypeId is sent under the lowercase key paytypeid, and the reply is parsed into one
		// SmPayTest.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("paytypeid", String.valueOf(payTypeId));
		RetrofitManager.createApi(GetService.class).getPayTestInputData(params).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), SmPayTest.class)).subscribe(subscriber);
	}

	@Override
	public void getPaytestShare(int paytypeId,
			final SimpleSubscriber<SmShare> subscriber) {
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		// Same key as getPayTestInputData; the reply is parsed into SmShare for sharing a paid
		// test.
		params.put("paytypeid", String.valueOf(paytypeId));
		RetrofitManager.createApi(GetService.class).getPaytestShare(params).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), SmShare.class)).subscribe(subscriber);
	}

	@Override
	public void getPayTestHistory(long uid, int page,
			SimpleSubscriber<List<SmPayTestUserValue>> subscriber) {
		// uid and page are sent, and the history arrives as List<SmPayTestUserValue>.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("uid", String.valueOf(uid));
		params.put("page", String.valueOf(page));
		RetrofitManager.createApi(GetService.class).getPayTestHistory(params).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(),
				new TypeToken<List<SmPayTestUserValue>>() {}.getType())).subscribe(subscriber);
	}

	@Override
	public void getPayTestDetail(int mid,
			SimpleSubscriber<SmPayTestResult> subscriber) {
		// The record id is sent under mid, and one SmPayTestResult is returned.
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		params.put("mid", String.valueOf(mid));
		 RetrofitManager.createApi(GetService.class).getPayTestDetail(params).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(),
				SmPayTestResult.class)).subscribe(subscriber);
	}

	@Override
	public void getMasterAppraise(int page, long uid, int leve,
								  SimpleSubscriber<List<MasterEvaluation>> subscriber) {
		// uid is sent as masterId, page as pageId and leve as leveltype. The + "" concatenation
		// turns each number into its decimal string.
		Map m = SmHttpClient.getInitParamsMap();
		m.put("doAction", "getMasterAppraise");
		m.put("pageId", page + "");
		m.put("masterId", uid + "");
		m.put("leveltype", leve + "");
		RetrofitManager.createApi(GetService.class).getMasterAppraise(m).compose(RetrofitManager.rxTransformer
				(subscriber.getBindLifeObject(), new TypeToken<List<MasterEvaluation>>() {}.getType()))
				.subscribe(subscriber);
	}

	@Override
	public void getMyFriendsFromNet(long fuid, final SimpleSubscriber<String> subscriber) {
		// is15 is always 1 here, and fuid is the user whose friends are requested; the reply stays
		// a String.
		Map m = SmHttpClient.getInitParamsMap();
		m.put("doAction", "friends");
		m.put("is15", String.valueOf(1));
		m.put("fuid", String.valueOf(fuid));
		RetrofitManager.createApi(GetService.class).getMyFriendsFromNet(m).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), String.class)).subscribe(subscriber);
	}

	@Override
	public void getMyChangeValue(UserSystem us, final SimpleSubscriber<String> subscriber) {
		// Without a user, or with user id 0, no request is made. The subscriber gets onError at
		// once on the calling thread, without the transformer's processing.
		if (us == null || us.getUserId() == 0) {
			subscriber.onError(new ReturnJsonCodeException("请登录"));
		} else {
			Map m = SmHttpClient.getInitParamsMap();
			m.put("doAction", "getMyChangeValue");
			m.put("uid", us.getUserId() + "");
			RetrofitManager.createApi(GetService.class).getMyChangeValue(m).compose(RetrofitManager.rxTransformer(
					subscriber.getBindLifeObject(), String.class))
					.subscribe(subscriber);
		}
	}

	@Override
	public void getValueChanged(long uid,
			SimpleSubscriber<SmValue> subscriber) {
		// Only uid is added, and the reply is parsed into SmValue.
		Map m = SmHttpClient.getInitParamsMap();
		m.put("uid", uid + "");
		RetrofitManager.createApi(GetService.class).getValueChanged(m).compose(RetrofitManager.rxTransformer
				(subscriber.getBindLifeObject(), SmValue.class)).subscribe(subscriber);
	}

	@Override
	public void getMyFs(long fuid, int start, UserSystem us, final SimpleSubscriber<String> subscriber) {
		// pageId takes the start argument directly, so start is a page number rather than an item
		// offset.
		Map m = SmHttpClient.getInitParamsMap();
		m.put("doAction", "getJoinMe");
		m.put("pageId", start + "");
		// A fuid of 0 falls back to the given user's id. If there is no user either, the
		// subscriber gets the login error and the method returns before building the request.
		if (fuid == 0) {
			if (us != null) {
				m.put("fuid", String.valueOf(us.getUserId()));
			} else {
				subscriber.onError(new ReturnJsonCodeException("请登录"));
				return;
			}
		} else {
			m.put("fuid", String.valueOf(fuid));
		}
		RetrofitManager.createApi(GetService.class).getMyFs(m).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject()
				, String.class)).subscribe(subscriber);
	}

	@Override
	public void acceptReply(String ask, Integer id, UserSystem us, final SimpleSubscriber<String> subscriber) {
		// Same login guard as getMyChangeValue: a null user or user id 0 yields onError and no
		// request.
		if (us == null || us.getUserId() == 0) {
			subscriber.onError(new ReturnJsonCodeException("请登录"));
		} else {
			Map m = SmHttpClient.getInitParamsMap();
			m.put("doAction", "acceptReplyBy30");
			m.put("uid", us.getUserId() + "");
			// The question id arrives as a String and the reply id as an Integer; both are turned
			// into text by concatenation.
			m.put("smAskQuestionId", ask + "");
			m.put("smAskReplyId", id + "");
			RetrofitManager.createApi(GetService.class).acceptReply(m).compose(RetrofitManager.rxTransformer
					(subscriber.getBindLifeObject(), String.class)).subscribe(subscriber);
		}
	}

	@Override
	public void czReply(String id, UserSystem us, final SimpleSubscriber<String> subscriber) {
		// Guarded by the same login check, then sends the user id and the reply id under doAction
		// czReply.
		if (us == null || us.getUserId() == 0) {
			subscriber.onError(new ReturnJsonCodeException("请登录"));
		} else {
			Map m = SmHttpClient.getInitParamsMap();
			m.put("doAction", "czReply");
			m.put("uid", us.getUserId() + "");
			m.put("smAskReplyId", id + "");
			RetrofitManager.createApi(GetService.class).czReply(m).compose(RetrofitManager.rxTransformer(subscriber
					.getBindLifeObject(), String.class)).subscribe(subscriber);
		}
	}

	@Override
	public void signIn(long uid, final SimpleSubscriber<String> subscriber) {
		// The user id is the only key added, under appuserId.
		Map m = SmHttpClient.getInitParamsMap();
		m.put("appuserId", uid + "");
		RetrofitManager.createApi(GetService.class).signIn(m).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), String.class))
				.subscribe(subscriber);
	}

	@Override
	public void getCashSumMonth(long uid, final SimpleSubscriber<String> subscriber) {
		// Sends doAction getCashSumMonth with appuserId and delivers the reply as a String.
		Map m = SmHttpClient.getInitParamsMap();
		m.put("doAction", "getCashSumMonth");
		m.put("appuserId", uid + "");
		RetrofitManager.createApi(GetService.class).getCashSumMonth(m).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), String
				.class)).subscribe(subscriber);
	}

	@Override
	public void checkInfoIsFilled(long uid,
			SimpleSubscriber<ReturnJson> subscriber) {
		// Note the lowercase key userid here, where other methods use uid or appuserId.
		Map m = SmHttpClient.getInitParamsMap();
		m.put("userid", uid+"");
		RetrofitManager.createApi(GetService.class).checkInfoIsFilled(m).compose(RetrofitManager.rxTransformer(
				subscriber.getBindLifeObject(), ReturnJson.class)).subscribe(subscriber);
	}

	@Override
	public void getLaunchADImage(SimpleSubscriber<SmScreenAdvert> subscriber) {
		// Sends only the base parameters and parses the reply into SmScreenAdvert.
		Map m = SmHttpClient.getInitParamsMap();
		RetrofitManager.createApi(GetService.class).getLaunchADImage(m).compose(RetrofitManager.rxTransformer(
				subscriber.getBindLifeObject(), SmScreenAdvert.class)).subscribe(subscriber);
	}

	@Override
	public void baibao_chongzhi(long uid, int num, SimpleSubscriber<String> subscriber) {
		// num is sent under gold and uid under uid.
		Map m = SmHttpClient.getInitParamsMap();
		m.put("uid", uid+"");
		m.put("gold", num+"");
		RetrofitManager.createApi(GetService.class).baibao_chongzhi(m).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(),
				String.class)).subscribe(subscriber);
	}

	@Override
	public void getRongIMToken(long uid, SimpleSubscriber<ReturnJson> subscriber) {
		// uid is the only key added, and the token reply is parsed into ReturnJson.
		Map m = SmHttpClient.getInitParamsMap();
		m.put("uid", uid+"");
		RetrofitManager.createApi(GetService.class).getRongIMToken(m).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(),
				ReturnJson.class)).subscribe(subscriber);
	}

	@Override
	public void getLzzj(UserSystem us, SimpleSubscriber<String> subscriber) {
		Map m = SmHttpClient.getInitParamsMap();
		m.put("doAction", "getLzds");
		if (us != null) m.put("fuid", us.getUserId()+"");
		RetrofitManager.createApi(GetService.class).getLzzj(m).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(),
				String.class)).subscribe(subscriber);
	}

	/**
	 * Overload taking a long muid and a SimpleSubscriber; the int overload with a ResultUICallback
	 * further down sends the same keys to the same endpoint.
	 */
	@Override
	public void checkChatOrOrder(long uid, long muid, SimpleSubscriber<ReturnJson> subscriber) {
		Map m = SmHttpClient.getInitParamsMap();
		m.put("uid", uid+"");
		m.put("muid", muid+"");
		RetrofitManager.createApi(GetService.class).checkChatOrOrder(m).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(),
				ReturnJson.class)).subscribe(subscriber);
	}

	@Override
	public void checkSm(long uid, SimpleSubscriber<ReturnJson> subscriber) {
		Map m = SmHttpClient.getInitParamsMap();
		m.put("uid", String.valueOf(uid));
		RetrofitManager.createApi(GetService.class).checkSm(m).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), ReturnJson.class))
				.subscribe(subscriber);
	}

	@Override
	public void getMainInfoList(long uid, int start, SimpleSubscriber<List<SmAskQuestionJson>> subscriber) {
		Map m = SmHttpClient.getInitParamsMap();
		m.put("uid", String.valueOf(uid));
		m.put("page", start + "");
		SmDataProvider.getInstance().getMainInfoList(RetrofitManager.createApi(GetService.class).getMainInfoList(m), uid, start, subscriber);
	}

	@Override
	public void getSocialMainList(long uid, int apId, int start, ResultUICallback<SocialMainJson> subscriber) {
		Map params = SmHttpClient.getInitParamsMap();
		if (uid > 0)
			params.put("uid", String.valueOf(uid));
		params.put("page", String.valueOf(start));
		params.put("usertype", String.valueOf(apId));
		SmDataProvider.getInstance().getSocialMainList(RetrofitManager.createApi(GetService.class).getSocialMainList(params), uid, apId, start, subscriber);
	}

	@Override
	public void getSocialPageList(long uid, int apId, int start, ResultListUICallback<List<SocialJson>> subscriber) {
		Map params = SmHttpClient.getInitParamsMap();
		if (uid > 0)
			params.put("uid", String.valueOf(uid));
		params.put("page", String.valueOf(start));
		if (apId != -1) {
			params.put("usertype", String.valueOf(apId));
		}
		SmDataProvider.getInstance().getSocialPageList(RetrofitManager.createApi(GetService.class).getSocialPageList(params), uid, start, subscriber);
	}

	@Override
	public void getDynamicsReplylist(int did, int page,
									 long os, ResultListUICallback<SmSocialDetailJson> callback) {
		Map params = SmHttpClient.getInitParamsMap();
		params.put("did", String.valueOf(did));
		params.put("page", String.valueOf(page));
		params.put("uid", os + "");
		SmDataProvider.getInstance().getDynamicsReplylist(RetrofitManager.createApi(GetService.class).getDynamicsReplylist(params),
				did, page, callback);
	}

	@Override
	public void getDynamicsWordDetail(String wtid, final int page, ResultUICallback<SmSocialTopicJson> callback) {
		Map params = SmHttpClient.getInitParamsMap();
		params.put("title", wtid);
		params.put("page", String.valueOf(page));
		SmDataProvider.getInstance().getDynamicsWordDetail(RetrofitManager.createApi(GetService.class).getDynamicsWordDetail(params),
				wtid, callback);
	}

	@Override
	public void getDynamicsWordList(ResultListUICallback<List<SmSocialTopicItemJson>> callback) {
		Map params = SmHttpClient.getInitParamsMap();
		SmDataProvider.getInstance().getDynamicsWordList(RetrofitManager.createApi(GetService.class).getDynamicsWordList(params), callback);
	}

	@Override
	public void getSelectionTest(long uid, int start, @Nullable ResultUICallback<SelfTestMainJson> callback) {
		Map params = SmHttpClient.getInitParamsMap();
		if (uid != 0) {
			params.put("uid", String.valueOf(uid));
		}
		params.put("page", String.valueOf(start));
		SmDataProvider.getInstance().getSelectionTest(RetrofitManager.createApi(GetService.class).getSelectionTest(params), uid, start, callback);
	}

	@Override
	public void getMainFreeTestList(int page, long uid, ResultUICallback<MainTestViewJson> callback) {
		Map params = SmHttpClient.getInitParamsMap();
		if (uid != 0) {
			params.put("uid", String.valueOf(uid));
		}
		params.put("page", String.valueOf(page));
		SmDataProvider.getInstance().getMainFreeTestList(RetrofitManager.createApi(GetService.class).getMainFreeTestList(params), uid, page, callback);
	}

	@Override
	public void getMainRingList(long uid, int start, @Nullable ResultListUICallback<List<SmAskQuestionJson>> callback) {
		Map params = SmHttpClient.getInitParamsMap();
		if (uid != 0) {
			params.put("uid", String.valueOf(uid));
		}
		params.put("page", String.valueOf(start));
		SmDataProvider.getInstance().getMainRingList(RetrofitManager.createApi(GetService.class).getMainRingList(params), uid, start, callback);
	}

	@Override
	public void getUserPointlist(long uid, int page, @Nullable ResultListUICallback<List<SmUserPointJson>> callback) {
		Map params = SmHttpClient.getInitParamsMap();
		params.put("uid", String.valueOf(uid));
		params.put("page", String.valueOf(page));
		SmDataProvider.getInstance().getUserPointlist(RetrofitManager.createApi(GetService.class).getUserPointlist(params), uid, page, callback);
	}

	@Override
	public void getSocialDetail(int did, ResultUICallback<SocialJson> callback) {
		Map params = SmHttpClient.getInitParamsMap();
		params.put("did", String.valueOf(did));
		SmDataProvider.getInstance().getSocialDetail(RetrofitManager.createApi(GetService.class).getSocialDetail(params), did, callback);
	}

	@Override
	public void getFootList(long uid, int start, ResultListUICallback<List<SmAskQuestionJson>> callback) {
		Map params = SmHttpClient.getInitParamsMap();
		params.put("uid", String.valueOf(uid));
		params.put("page", String.valueOf(start));
		SmDataProvider.getInstance().getFootList(RetrofitManager.createApi(GetService.class).getFootList(params), uid, start, callback);
	}

	@Override
	public void addGoldMiguVip(long uid, int vip, ResultUICallback<String> callback) {
		Map params = SmHttpClient.getInitParamsMap();
		params.put("uid", String.valueOf(uid));
		params.put("gold", String.valueOf(vip));
		RetrofitManager.createApi(GetService.class).addGoldMiguVip(params).compose(RetrofitManager.rxTransformer(callback.getBindLifeObject(), String.class)).subscribe(callback);
	}

	@Override
	public void checkNeedInitRongIM(long uid, ResultUICallback<ReturnJson> callback) {
		Map params = SmHttpClient.getInitParamsMap();
		params.put("uid", String.valueOf(uid));
		RetrofitManager.createApi(GetService.class).checkNeedInitRongIM(params).compose(RetrofitManager.rxTransformer(callback.getBindLifeObject(), ReturnJson.class)).subscribe(callback);
	}

	@Override
	public void contactsList(long uid, ResultUICallback<ContactMainJson> callback) {
		Map params = SmHttpClient.getInitParamsMap();
		params.put("uid", String.valueOf(uid));
		SmDataProvider.getInstance().contactsList(RetrofitManager.createApi(GetService.class).contactsList(params), uid, callback);
	}

	@Override
	public void getMyMessage(long appuserId, int page, ResultListUICallback<List<SmMessage>> callback) {
		Map params = SmHttpClient.getInitParamsMap();
		params.put("userid", String.valueOf(appuserId));
		params.put("pageid", String.valueOf(page));
		SmDataProvider.getInstance().getMyMessage(appuserId, page, RetrofitManager.createApi(GetService.class).getMyMessage(params), callback);
	}

	@Override
	public void getMyHoroscopeMessage(long uid, int page, ResultListUICallback<List<SmMessage>> callback) {
		Map params = SmHttpClient.getInitParamsMap();
		params.put("uid", String.valueOf(uid));
		params.put("page", String.valueOf(page));
		SmDataProvider.getInstance().getMyHoroscopeMessage(uid, page, RetrofitManager.createApi(GetService.class).getMyHoroscopeMessage(params), callback);
	}

	@Override
	public void giveGold(long uid, int did, ResultUICallback<ReturnJson> callback) {
		Map params = SmHttpClient.getInitParamsMap();
		params.put("uid", String.valueOf(uid));
		params.put("did", String.valueOf(did));
		RetrofitManager.createApi(GetService.class).giveGold(params).compose(RetrofitManager.rxTransformer(callback.getBindLifeObject(), ReturnJson.class)).subscribe(callback);
	}

	@Override
	public void getMasterAppraiseNews(ResultUICallback<String> callback) {
		Map params = SmHttpClient.getInitParamsMap();
		params.put("doAction", "getMasterAppraiseNews");
		RetrofitManager.createApi(GetService.class).getMasterAppraiseNews(params).compose(RetrofitManager.rxTransformer(callback.getBindLifeObject())).subscribe(callback);
	}

	@Override
	public void getCrashList(ResultUICallback<List<SmCashJson>> callback) {
		Map params = SmHttpClient.getInitParamsMap();
		RetrofitManager.createApi(GetService.class).getCrashList(params).compose(RetrofitManager.rxTransformer(callback.getBindLifeObject(),
				new TypeToken<List<SmCashJson>>() {}.getType())).subscribe(callback);
	}

	@Override
	public void getRedPacketRecordList(long uid, int page, ResultListUICallback<RedPacketJson> callback) {
		Map params = SmHttpClient.getInitParamsMap();
		params.put("uid", uid + "");
		params.put("page", page + "");
		SmDataProvider.getInstance().getRedPacketRecordList(RetrofitManager.createApi(GetService.class)
				.getRedPacketRecordList(params), uid, page, callback);
	}

	@Override
	public void getHBLamapData(long uid, int page, ResultListUICallback<List<SmCashJson>> callback) {
		Map params = SmHttpClient.getInitParamsMap();
		params.put("uid", uid + "");
		params.put("page", page + "");
		SmDataProvider.getInstance().getHBLamapData(RetrofitManager.createApi(GetService.class).getHBLamapData(params), uid, page, callback);
	}

	@Override
	public void checkIsSignIn(long uid, ResultUICallback<ReturnJson> callback) {
		Map params = SmHttpClient.getInitParamsMap();
		params.put("uid", uid + "");
		RetrofitManager.createApi(GetService.class).checkIsSignIn(params).compose(RetrofitManager.rxTransformer(callback.getBindLifeObject(), ReturnJson.class)).subscribe(callback);
	}

	@Override
	public void checkChatOrOrder(long uid, int muid, ResultUICallback<ReturnJson> callback) {
		Map params = SmHttpClient.getInitParamsMap();
		params.put("uid", uid + "");
		params.put("muid", muid + "");
		RetrofitManager.createApi(GetService.class).checkChatOrOrder(params).compose(RetrofitManager.rxTransformer(callback.getBindLifeObject(), ReturnJson.class)).subscribe(callback);
	}

	@Override
	public void getMainDialog(long uid, ResultUICallback<List<SmMainDialogJson>> callback) {
		// Along with uid, the screen width and height from ScreenUtils, read through the
		// application's base context, go with every request.
		Map params = SmHttpClient.getInitParamsMap();
		params.put("uid", uid + "");
		params.put("width", ScreenUtils.getWidth(SmApplication.getBaseContext()) + "");
		params.put("height", ScreenUtils.getHeight(SmApplication.getBaseContext()) + "");
		RetrofitManager.createApi(GetService.class).getMainDialog(params).compose(RetrofitManager.rxTransformer(callback.getBindLifeObject(), new TypeToken<List<SmMainDialogJson>>() {}.getType()))
				.subscribe(callback);
	}

	@Override
	public void getMyMasterService(long uid, ResultListUICallback<List<SmMasterType>> callback) {
		Map params = SmHttpClient.getInitParamsMap();
		params.put("uid", uid + "");
		SmDataProvider.getInstance().getMyMasterService(RetrofitManager.createApi(GetService.class).getMyMasterService(params), uid, callback);
	}

	@Override
	public void getAddService(SimpleSubscriber<List<SmMasterType>> subscriber) {
		Map params = SmHttpClient.getInitParamsMap();
		RetrofitManager.createApi(GetService.class).getAddService(params).compose(RetrofitManager.rxTransformer(
				subscriber.getBindLifeObject(), new TypeToken<List<SmMasterType>>(){}.getType()))
				.subscribe(subscriber);
	}

	@Override
	public void getMoreGoodPraiseData(int page, ResultListUICallback<List<UserAppraiseJson>> callback) {
		Map params = SmHttpClient.getInitParamsMap();
		params.put("page", page + "");
		RetrofitManager.createApi(GetService.class).getMorePraise(params).compose(RetrofitManager.rxTransformer(
				callback.getBindLifeObject(), new TypeToken<List<UserAppraiseJson>>(){}.getType())).subscribe(callback);
	}

	@Override
	public void getSingleMasterData(int mid, ResultUICallback<TotalRank> callback) {
		Map params = SmHttpClient.getInitParamsMap();
		params.put("mid", mid + "");
		RetrofitManager.createApi(GetService.class).getSingleMasterData(params).compose(RetrofitManager.rxTransformer(
				callback.getBindLifeObject(), TotalRank.class)).subscribe(callback);
	}

	@Override
	public void getTestUserList(long uid, final int page, final SimpleSubscriber<List<TestUser>> subscriber) {
		// uid is sent as appuserId and page as page; both go to the provider as well.
		Map parms = SmHttpClient.getInitParamsMap();
		parms.put("appuserId", uid + "");
		parms.put("page", page + "");
		SmDataProvider.getInstance().getTestUserList(RetrofitManager.createApi(GetService.class).getTestUserList(parms), uid, page, subscriber);
	}

	@Override
	public void getMainViewData(long uid, int page, int result, @NotNull final SimpleSubscriber<MainViewJson> subscriber) {
		Map params = SmHttpClient.getInitParamsMap();
		params.put("uid", uid + "");
		params.put("page", page + "");
		params.put("sort", result + "");
		SmDataProvider.getInstance().getMainViewData(RetrofitManager.createApi(GetService.class).getMainViewData(params), uid, page, result, subscriber);
	}

	@Override
	public void getMainSelectionTest(long uid, @NotNull SimpleSubscriber<SelfTestMainJson> subscriber) {
		// uid is the only key added and the only value forwarded with the observable.
		Map params = SmHttpClient.getInitParamsMap();
		params.put("uid", uid + "");
		SmDataProvider.getInstance().getMainSelectionTest(RetrofitManager.createApi(GetService.class).getMainSelectionTest(params), uid, subscriber);
	}

	@Override
	public void getProductionList(long uid, int page, int top, SimpleSubscriber<List<SmProduceList>> subscriber) {
		Map params = SmHttpClient.getInitParamsMap();
		params.put("uid", uid + "");
		params.put("page", page + "");
		params.put("tid", top + "");
		SmDataProvider.getInstance().getProductionList(RetrofitManager.createApi(GetService.class).getProductionList(params), uid, page, top, subscriber);
	}

	@Override
	public void getRelaxFunHomeData(long uid, int page, final ResultUICallback<HomeFunTestJson> callback) {
		Map params = SmHttpClient.getInitParamsMap();
		params.put("uid", String.valueOf(uid));
		params.put("page", String.valueOf(page));
		SmDataProvider.getInstance().getRelaxFunHomeData(RetrofitManager.createApi(GetService.class).getTestingForHomeData(params), page,callback);
	}

	@Override
	public void getMyLiveListData(long uid, int page, ResultListUICallback<List<Smliveroomjson>> callback) {
		Map m = SmHttpClient.getInitParamsMap();
		m.put("uid", uid + "");
		m.put("page", page + "");
		RetrofitManager.createApi(GetService.class).getMyLiveData(m).compose(RetrofitManager.rxTransformer(callback.getBindLifeObject(),
				new TypeToken<List<Smliveroomjson>>() {}.getType())).subscribe(callback);
	}

	@Override
	public void getDeleteLiveData(long uid, String lid, ResultUICallback<ReturnJson> callback) {
		Map m = SmHttpClient.getInitParamsMap();
		m.put("uid", uid + "");
		m.put("lids", lid);
		RetrofitManager.createApi(GetService.class).getDeleteLiveDataState(m).compose(RetrofitManager.rxTransformer(callback.getBindLifeObject(),
				ReturnJson.class)).subscribe(callback);
	}

	@Override
	public void getOtherUserData(long uid, long tuid, ResultUICallback<Smliveotheruserjson> callback) {
		// uid and tuid are sent and both forwarded to loadOtherUserData.
		Map params = SmHttpClient.getInitParamsMap();
		params.put("uid", String.valueOf(uid));
		params.put("tuid", String.valueOf(tuid));
		SmDataProvider.getInstance().loadOtherUserData(RetrofitManager.createApi(GetService.class).getOtherUserData(params), uid, tuid, callback);
	}

	@Override
	public void getServerSystemTime(SimpleSubscriber<String> subscriber) {
		Map<String, String> params = SmHttpClient.getInitParamsMap();
		RetrofitManager.createApi(GetService.class).getServerSystemTime(params).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), String.class)).subscribe(subscriber);
	}

	@Override
	public void getHomeMainData(ResultUICallback<HomeMainData> callback) {
		Map params = SmHttpClient.getInitParamsMap();
		SmDataProvider.getInstance().getHomeSm8MainData(RetrofitManager.createApi(GetService.class).getHomaMainData(params), 0, callback);
	}

	@Override
	public void getMasterRankingData(String type, ResultListUICallback<List<TotalRank>> callback) {
		// The type string is put as given, and the list is parsed into List<TotalRank> on the
		// direct path.
		Map m = SmHttpClient.getInitParamsMap();
		m.put("type", type);
		RetrofitManager.createApi(GetService.class).getMasterRankingData(m).compose(RetrofitManager
				.rxTransformer(callback.getBindLifeObject(), new TypeToken<List<TotalRank>>() {}.getType())).subscribe(callback);
	}

}
