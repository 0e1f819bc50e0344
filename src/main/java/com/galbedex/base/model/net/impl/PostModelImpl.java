/*
 * Implements PostModel by turning each call into a string-keyed parameter map and sending it
 * through the matching PostService endpoint with RxJava. Every method starts from the map that
 * SmHttpClient.getInitParamsMap returns and adds its own keys, all values as strings. Most methods
 * then pass the request through RetrofitManager.rxTransformer, giving it the subscriber's or
 * callback's bound life object and the type to read the response as, and subscribe that
 * SimpleSubscriber or ResultUICallback. A few list queries hand the unstarted request to
 * SmDataProvider along with their page or key values, and getHuangLiData rewrites a local table
 * before delivering. Optional values that match a sentinel such as -1, 0, null or an empty string
 * are left out of the map rather than sent.
 */
package com.galbedex.base.model.net.impl;

import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.google.gson.reflect.TypeToken;
import com.galbedex.base.SmApplication;
import com.galbedex.base.config.NetConfig;
import com.galbedex.base.model.cacheproviders.SmDataProvider;
import com.galbedex.base.model.net.SmHttpClient;
import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.base.model.net.retrofitapi.PostService;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.common.GsonSingleton;
import com.galbedex.net.retrofit.RetrofitManager;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.Account;
import com.galbedex.sm.db.entity.AnswerJson;
import com.galbedex.sm.db.entity.HomeFunTestJson;
import com.galbedex.sm.db.entity.HuangliJson;
import com.galbedex.sm.db.entity.PrepaidJsonA;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SignInJson;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.entity.SmAskReplyJson;
import com.galbedex.sm.db.entity.SmContactJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.db.entity.WxPayEntity;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Has no fields, so calls share no state here; each result depends only on the arguments and on
 * the static helpers and singletons it calls.
 */
public class PostModelImpl implements PostModel {

    /**
     * Sends each birth detail as its own text field, e.g. year 1990 and month 3 become year="1990"
     * and month="3". Nothing is optional here: String.valueOf turns a null addr or name into the
     * text "null" instead of dropping the key.
     */
    @Override
    public void madefortune(long uid, String name, int year, int month, int day, int hour, int minute, String addr, int sex, SimpleSubscriber<ReturnJson> subscriber) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid",String.valueOf(uid));
        paramsMap.put("year",String.valueOf(year));
        paramsMap.put("month",String.valueOf(month));
        paramsMap.put("day",String.valueOf(day));
        paramsMap.put("hour",String.valueOf(hour));
        paramsMap.put("minute",String.valueOf(minute));
        paramsMap.put("addr",String.valueOf(addr));
        paramsMap.put("sex",String.valueOf(sex));
        paramsMap.put("name",String.valueOf(name));
        // The request starts only at subscribe; rxTransformer receives the subscriber's life
        // object and ReturnJson.class, so the body reaches the subscriber as a ReturnJson.
        RetrofitManager.createApi(PostService.class).madefortune(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), ReturnJson.class)
        ).subscribe(subscriber);
    }

    /**
     * Uses -1 as "not given" for line and trial. For example, editConfigStatus(5, -1, 1, s) sends
     * uid="5" and trial="1" with no line key, so only the provided settings reach the server.
     */
    @Override
    public void editConfigStatus(long uid,int line,int trial, SimpleSubscriber<ReturnJson> subscriber) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid",String.valueOf(uid));
        if(line != -1){
            paramsMap.put("line",String.valueOf(line));
        }
        if(trial != -1){
            paramsMap.put("trial",String.valueOf(trial));
        }
        RetrofitManager.createApi(PostService.class).editConfigStatus(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), ReturnJson.class)
        ).subscribe(subscriber);
    }

    /**
     * Both muid and ordernum are strings already; String.valueOf only matters for null, which is
     * sent as the text "null".
     */
    @Override
    public void upMasterService(long uid, String muid, String ordernum, SimpleSubscriber<ReturnJson> subscriber) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid",String.valueOf(uid));
        paramsMap.put("muid",String.valueOf(muid));
        paramsMap.put("ordernum", String.valueOf(ordernum));
        RetrofitManager.createApi(PostService.class).upMasterService(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), ReturnJson.class)
        ).subscribe(subscriber);
    }

    /**
     * The whole UserSystem travels as one Gson JSON string under the key "userJosn", with
     * perfectInfo also copied out as its own field. A null userSystem throws at getPerfectInfo
     * before any request is made.
     */
    @Override
    public void postUserSaveToServer(UserSystem userSystem,
                                 SimpleSubscriber<ReturnJson> subscriber) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        String json = GsonSingleton.getInstance().toJson(userSystem);
        paramsMap.put("doAction", "updateappuser");
        paramsMap.put("perfectInfo",String.valueOf(userSystem.getPerfectInfo()));
        paramsMap.put("userJosn",json);
        RetrofitManager.createApi(PostService.class).postUserSaveToServer(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(subscriber.getBindLifeObject(),ReturnJson.class)
        ).subscribe(subscriber);
    }

    /**
     * Registers with the serialized UserSystem and the device identifier from AppUtil.getIMEI;
     * appending "" means a null identifier is sent as "null". The reply is read as a plain String.
     */
    @Override
    public void register(String dlname, UserSystem userSystem, SimpleSubscriber<String> subscriber) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        String json = GsonSingleton.getInstance().toJson(userSystem);
        paramsMap.put("doAction", "register_user_dl");
        paramsMap.put("dlname", dlname);
        paramsMap.put("userSystem", json);
        paramsMap.put("uniqueIdentifier", AppUtil.getIMEI(SmApplication.getBaseContext())+"");
        RetrofitManager.createApi(PostService.class).register(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(subscriber.getBindLifeObject(),String.class)
        ).subscribe(subscriber);
    }

    /**
     * Builds the same fields and doAction as register, adds qqlogin, and calls the qqRegister
     * endpoint; keep the two in step when changing the shared keys.
     */
    @Override
    public void qqRegister(String dlname, int qqLogin, UserSystem userSystem, SimpleSubscriber<String> subscriber) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        String json = GsonSingleton.getInstance().toJson(userSystem);
        paramsMap.put("doAction", "register_user_dl");
        paramsMap.put("dlname", dlname);
        paramsMap.put("userSystem", json);
        paramsMap.put("uniqueIdentifier", AppUtil.getIMEI(SmApplication.getBaseContext())+"");
        paramsMap.put("qqlogin",qqLogin+"");
        RetrofitManager.createApi(PostService.class).qqRegister(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(subscriber.getBindLifeObject(),String.class)
        ).subscribe(subscriber);
    }

    /**
     * Sends the application under doAction saveCheckMaster. The qq argument goes under the
     * upper-case key "QQ"; every other value keeps its parameter name as its key.
     */
    @Override
    public void applyForForecaster(long uid, String masterName, String masterTel, String qq, String IDCard, String masterAddress,String masterDescription, SimpleSubscriber<String> subscriber) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("doAction", "saveCheckMaster");
        paramsMap.put("uid",String.valueOf(uid));
        paramsMap.put("masterName",masterName);
        paramsMap.put("masterTel",masterTel);
        paramsMap.put("QQ",qq);
        paramsMap.put("IDCard",IDCard);
        paramsMap.put("masterAddress",masterAddress);
        paramsMap.put("masterDescription",masterDescription);
        RetrofitManager.createApi(PostService.class).applyForForecaster(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(subscriber.getBindLifeObject(),String.class)
        ).subscribe(subscriber);
    }

    /**
     * Note the argument order: appuserId comes first in the signature but is put second in the
     * map, and both ids are always sent.
     */
    @Override
    public void delFriend(long appuserId, long userId, SimpleSubscriber<String> subscriber) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("doAction", "delFriend");
        paramsMap.put("userId",String.valueOf(userId));
        paramsMap.put("appuserId",String.valueOf(appuserId));
        RetrofitManager.createApi(PostService.class).delFriend(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(subscriber.getBindLifeObject(),String.class)
        ).subscribe(subscriber);
    }

    /**
     * Sends both ids unconditionally under doAction makeFriend and reads the reply as a String.
     */
    @Override
    public void makeFriend(long uid, long aid, SimpleSubscriber<String> subscriber) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("doAction", "makeFriend");
        paramsMap.put("uid",String.valueOf(uid));
        paramsMap.put("aid",String.valueOf(aid));
        RetrofitManager.createApi(PostService.class).makeFriend(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(subscriber.getBindLifeObject(),String.class)
        ).subscribe(subscriber);
    }

    /**
     * All seven rating fields are sent every time; a null ma_content is sent as the text "null"
     * through String.valueOf.
     */
    @Override
    public void addMasterAppraise(int ma_level, String ma_content, int smAskQuestionId, long master_UserId, int reply_id, long reply_userId, int isDefault, SimpleSubscriber<String> subscriber) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("doAction", "addMasterAppraise");
        paramsMap.put("ma_level", String.valueOf(ma_level));
        paramsMap.put("ma_content", String.valueOf(ma_content));
        paramsMap.put("smAskQuestionId", String.valueOf(smAskQuestionId));
        paramsMap.put("master_UserId", String.valueOf(master_UserId));
        paramsMap.put("reply_id", String.valueOf(reply_id));
        paramsMap.put("reply_userId", String.valueOf(reply_userId));
        paramsMap.put("isDefault", String.valueOf(isDefault));
        RetrofitManager.createApi(PostService.class).addMasterAppraise(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(subscriber.getBindLifeObject(),String.class)
        ).subscribe(subscriber);
    }

    /**
     * Every account field is required by this call; the default flag goes under the key "isdefaul"
     * as spelled, and null strings become "null".
     */
    @Override
    public void addCashAccount(long appuserId, int accounttypeId, int banktypeId, String banknumber, String name, int isdefaul, String phonenumber, String remarks, SimpleSubscriber<String> subscriber) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("doAction", "addCashAccount");
        paramsMap.put("appuserId", String.valueOf(appuserId));
        paramsMap.put("accounttypeId", String.valueOf(accounttypeId));
        paramsMap.put("banktypeId", String.valueOf(banktypeId));
        paramsMap.put("banknumber", String.valueOf(banknumber));
        paramsMap.put("name", String.valueOf(name));
        paramsMap.put("isdefaul", String.valueOf(isdefaul));
        paramsMap.put("phonenumber", String.valueOf(phonenumber));
        paramsMap.put("remarks", String.valueOf(remarks));
        RetrofitManager.createApi(PostService.class).addCashAccount(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(subscriber.getBindLifeObject(),String.class)
        ).subscribe(subscriber);
    }

    /**
     * The doAction is insertCashOrder, not the method name, and unlike the cash-account calls the
     * reply is parsed as ReturnJson rather than String.
     */
    @Override
    public void addCashOrder(long appuserId, int cashaccountId, int consumegold, int type, SimpleSubscriber<ReturnJson> subscriber) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("doAction", "insertCashOrder");
        paramsMap.put("appuserId", String.valueOf(appuserId));
        paramsMap.put("cashaccountId", String.valueOf(cashaccountId));
        paramsMap.put("consumegold", String.valueOf(consumegold));
        paramsMap.put("type", String.valueOf(type));
        RetrofitManager.createApi(PostService.class).addCashOrder(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(subscriber.getBindLifeObject(),ReturnJson.class)
        ).subscribe(subscriber);
    }

    /**
     * Most values are read from account, so account must not be null; cashaccountId taken from it
     * identifies which stored account the server updates.
     */
    @Override
    public void updateCashAccount(long appuserId, int accounttypeId, Account account, SimpleSubscriber<String> subscriber) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("doAction", "updateCashAccount");
        paramsMap.put("appuserId", String.valueOf(appuserId));
        paramsMap.put("cashaccountId", String.valueOf(account.getCashaccountId()));
        paramsMap.put("accounttypeId", String.valueOf(account.getAccountType()));
        paramsMap.put("banktypeId", String.valueOf(accounttypeId));
        paramsMap.put("banknumber", String.valueOf(account.getBanknumber()));
        paramsMap.put("name", String.valueOf(account.getName()));
        paramsMap.put("isdefaul", String.valueOf(account.getIsdefault()));
        paramsMap.put("phonenumber", String.valueOf(account.getPhonenumber()));
        paramsMap.put("remarks", String.valueOf(account.getRemarks()));
        RetrofitManager.createApi(PostService.class).updateCashAccount(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(subscriber.getBindLifeObject(),String.class)
        ).subscribe(subscriber);
    }

    /**
     * Identifies the account by both the owner and the account id; nothing is optional.
     */
    @Override
    public void deleteCashAccount(long appuserId, int cashaccountId, SimpleSubscriber<String> subscriber) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("doAction", "deleteCashAccount");
        paramsMap.put("appuserId", String.valueOf(appuserId));
        paramsMap.put("cashaccountId", String.valueOf(cashaccountId));
        RetrofitManager.createApi(PostService.class).deleteCashAccount(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(subscriber.getBindLifeObject(),String.class)
        ).subscribe(subscriber);
    }

    /**
     * Builds the question post under doAction add_editAsk. Two kinds of optional checks are mixed:
     * plain null checks, so an empty string is still sent, and TextUtils.isEmpty checks, so null
     * and "" are both dropped.
     */
    @Override
    public void addAsk(String queDes, long appuserId, String askUserName,String askUserRq,String askUserSex, String photoUrl, Integer payPoint, String typeName, String photoUrls, String joinUsers, Integer askType,String city,int isFree,int questionkindid,String testuserid,int ishide, SimpleSubscriber<String> subscriber) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("doAction", "add_editAsk");
        // queDes, typeName, photoUrls, photoUrl and payPoint use null checks only; for example
        // queDes "" is still sent as an empty field, while askUserName "" below is omitted.
        if (queDes != null) {
            paramsMap.put("queDes", queDes);
        }
        // appuserId 0 counts as "no user", so the key is left out rather than sent as "0".
        if (appuserId != 0) {
            paramsMap.put("appuserId", String.valueOf(appuserId));
        }
        if (typeName != null) {
            paramsMap.put("typeName", String.valueOf(typeName));
        }
        if (photoUrls != null) {
            paramsMap.put("photoUrls", photoUrls);
        }
        // kind is fixed to "1" on every call regardless of the arguments.
        paramsMap.put("kind", String.valueOf(1));
        if (photoUrl != null) {
            paramsMap.put("photoUrl", photoUrl);
        }
        if (payPoint != null) {
            paramsMap.put("payPoint", String.valueOf(payPoint));
        }
        // askUserName, askUserRq, askUserSex, joinUsers, city and testuserid are omitted when null
        // or empty.
        if (!TextUtils.isEmpty(askUserName)){
            paramsMap.put("askUserName",askUserName);
        }

        if (!TextUtils.isEmpty(askUserRq)){
            paramsMap.put("askUserRq",askUserRq);
        }
        if (!TextUtils.isEmpty(askUserSex)){
            paramsMap.put("askUserSex",askUserSex);
        }

        if (!TextUtils.isEmpty(joinUsers)){
            paramsMap.put("joinUsers",joinUsers);
        }
        // askType is an Integer that is always sent; a null value goes out as the text "null".
        paramsMap.put("askType",String.valueOf(askType));
        if (!TextUtils.isEmpty(city)){
            paramsMap.put("city", city);
        }
        if (!TextUtils.isEmpty(testuserid)){
            paramsMap.put("testuserid",testuserid);
        }
        // isFree, questionkindid and ishide are primitives and always sent, so 0 is a real value
        // here, not an omitted one.
        paramsMap.put("isFree",String.valueOf(isFree));
        paramsMap.put("questionkindid",String.valueOf(questionkindid));
        paramsMap.put("ishide",String.valueOf(ishide));
        // Logs the full map at debug level before the request is made, so every field above,
        // including user names, appears in the log.
        Logger.d("发布参数：",paramsMap.toString());
        RetrofitManager.createApi(PostService.class).addAsk(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), String.class)
        ).subscribe(subscriber);
    }

    /**
     * Follows the same optional rules as addAsk but with doAction addeditAsk, no questionkindid
     * key and no log line, and the reply is parsed as ReturnJson instead of String.
     */
    @Override
    public void addQuesAsk(String queDes, long appuserId, String askUserName, String askUserRq, String askUserSex, String city, String testuserid, String photoUrl, String photoUrls, Integer payPoint, String typeName, Integer askType, String joinUsers, int isFree,int ishide,SimpleSubscriber<ReturnJson> subscriber) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("doAction", "addeditAsk");
        if (queDes != null) {
            paramsMap.put("queDes", queDes);
        }
        if (appuserId != 0) {
            paramsMap.put("appuserId", String.valueOf(appuserId));
        }
        if (typeName != null) {
            paramsMap.put("typeName", String.valueOf(typeName));
        }
        if (photoUrls != null) {
            paramsMap.put("photoUrls", photoUrls);
        }
        paramsMap.put("kind", String.valueOf(1));
        if (photoUrl != null) {
            paramsMap.put("photoUrl", photoUrl);
        }
        if (payPoint != null) {
            paramsMap.put("payPoint", String.valueOf(payPoint));
        }
        if (!TextUtils.isEmpty(askUserName)){
            paramsMap.put("askUserName",askUserName);
        }

        if (!TextUtils.isEmpty(askUserRq)){
            paramsMap.put("askUserRq",askUserRq);
        }
        if (!TextUtils.isEmpty(askUserSex)){
            paramsMap.put("askUserSex",askUserSex);
        }

        if (!TextUtils.isEmpty(joinUsers)){
            paramsMap.put("joinUsers",joinUsers);
        }
        paramsMap.put("askType",String.valueOf(askType));
        if (!TextUtils.isEmpty(city)){
            paramsMap.put("city", city);
        }
        if (!TextUtils.isEmpty(testuserid)){
            paramsMap.put("testuserid",testuserid);
        }
        paramsMap.put("isFree",String.valueOf(isFree));
        paramsMap.put("ishide",String.valueOf(ishide));
        RetrofitManager.createApi(PostService.class).addQuesAsk(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), ReturnJson.class)
        ).subscribe(subscriber);
    }

    /**
     * Sends the single ldf62sing value under doAction loginOne and reads the reply as a String.
     */
    @Override
    public void loginOne(String ldf62sing, SimpleSubscriber<String> subscriber) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("doAction", "loginOne");
        paramsMap.put("ldf62sing",ldf62sing);
        RetrofitManager.createApi(PostService.class).loginOne(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), String.class)
        ).subscribe(subscriber);
    }

    /**
     * Validates the two user ids first; a missing one is reported straight to subscriber.onError
     * as a ReturnJsonCodeException and the method returns, so no request is made.
     */
    @Override
    public void addStarsignTarotReply(String replyDes, Long appuserId, Integer parentsId, String imgUrl, Integer smAskQuestionId, Long toappuserId, SimpleSubscriber<ReturnJson> subscriber) {
        Map<String, String> paramsMap = SmHttpClient.getInitParamsMap();
        if (appuserId == null) {
            subscriber.onError(new ReturnJsonCodeException("用户信息错误"));
            return;
        }
        if (toappuserId == null) {
            subscriber.onError(new ReturnJsonCodeException("回复用户信息错误"));
            return;
        }
        // parentsId and smAskQuestionId are not checked, so a null one is sent as "null";
        // toappuserId is sent under the key "toappuser".
        paramsMap.put("appuserId", String.valueOf(appuserId));
        paramsMap.put("parentsId", String.valueOf(parentsId));
        paramsMap.put("smAskQuestionId", String.valueOf(smAskQuestionId));
        paramsMap.put("toappuser", String.valueOf(toappuserId));
        if (!TextUtils.isEmpty(imgUrl)) {
            paramsMap.put("imgUrl", String.valueOf(imgUrl));
        }
        // replyDes is put as given after the optional image URL, which is added only when
        // non-empty.
        paramsMap.put("replyDes", replyDes);
        RetrofitManager.createApi(PostService.class).addStarsignTarotReply(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), ReturnJson.class)
        ).subscribe(subscriber);
    }

    /**
     * Both dsUser overloads share doAction dsYhBy30. This one takes the receiver (tiudu), question
     * id (qid) and reply id (rid) from replyJson, which must not be null; the sender key fiudu is
     * added only when tuser is non-null.
     */
    @Override
    public void dsUser(UserSystem tuser, SmAskReplyJson replyJson, int point, SimpleSubscriber<String> subscriber) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("doAction", "dsYhBy30");
        paramsMap.put("tiudu", String.valueOf(replyJson.getAppuserId()));
        paramsMap.put("point", point+"");
        paramsMap.put("qid", String.valueOf(replyJson.getSmAskQuestionId()));
        paramsMap.put("rid", String.valueOf(replyJson.getSmAskReplyId()));
        if(tuser != null) {
            paramsMap.put("fiudu", String.valueOf(tuser.getUserId()));
        }
        RetrofitManager.createApi(PostService.class).dsUser(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), String.class)
        ).subscribe(subscriber);
    }

    /**
     * Sends no qid or rid, only receiver, sender and points. fuser -1 means no sender, e.g.
     * dsUser(-1, 42, 30, s) sends tiudu="42" and point="30" with no fiudu.
     */
    @Override
    public void dsUser(long fuser, long tuser, int point, SimpleSubscriber<String> subscriber) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("doAction", "dsYhBy30");
        paramsMap.put("tiudu", String.valueOf(tuser));
        paramsMap.put("point", point+"");
        if(fuser != -1){
        paramsMap.put("fiudu", String.valueOf(fuser));
        }
        RetrofitManager.createApi(PostService.class).dsUser(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), String.class)
        ).subscribe(subscriber);
    }

    /**
     * Sends no doAction; the endpoint alone selects the action. data is put as given, and parentid
     * -1 means a top-level reply, so the key is dropped.
     */
    @Override
    public void postVoiceReply(long uid, int type, long touid, int length, String data, int qid, int parentid, SimpleSubscriber<ReturnJson> subscriber) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid",String.valueOf(uid));
        paramsMap.put("length",String.valueOf(length));
        paramsMap.put("data", data);

        paramsMap.put("qid",String.valueOf(qid));
        paramsMap.put("type",String.valueOf(type));
        paramsMap.put("touid", String.valueOf(touid));
        if(parentid != -1){
            paramsMap.put("parentid",String.valueOf(parentid));
        }
        RetrofitManager.createApi(PostService.class).postVoiceReply(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), ReturnJson.class)
        ).subscribe(subscriber);
    }

    /**
     * money, gold and freegold are always sent. buqiandate and lid are dropped when null or empty,
     * and paytestid when 0; for example paytestid 0 with lid "" sends only the four required
     * fields. The reply is parsed as WxPayEntity.
     */
    @Override
    public void getWeiXinPay(long appuserId, int money, int gold, int freegold, String buqiandate, int paytestid, String lid, SimpleSubscriber<WxPayEntity> subscriber) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("doAction","getWeiXinPay");
        paramsMap.put("appuserId",String.valueOf(appuserId));
        paramsMap.put("money",String.valueOf(money));
        paramsMap.put("gold",String.valueOf(gold));
        paramsMap.put("freegold",String.valueOf(freegold));
        if(!TextUtils.isEmpty(buqiandate)){
            paramsMap.put("buqiandate",String.valueOf(buqiandate));
        }
        if(paytestid != 0){
            paramsMap.put("paytestid",String.valueOf(paytestid));
        }
        if(!TextUtils.isEmpty(lid)){
            paramsMap.put("lid",lid);
        }
        RetrofitManager.createApi(PostService.class).getWeiXinPay(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), WxPayEntity.class)
        ).subscribe(subscriber);
    }

    /**
     * Does not subscribe itself: the unstarted request is passed with page to SmDataProvider,
     * which decides how it runs and how results reach the subscriber.
     */
    @Override
    public void selfTestingForFiveData(long appuserId, int page, SimpleSubscriber<List<SmAskQuestionJson>> subscriber) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("appuserId",String.valueOf(appuserId));
        paramsMap.put("page",String.valueOf(page));
        SmDataProvider.getInstance().selfTestingForFiveData(
                RetrofitManager.createApi(PostService.class).selfTestingForFiveData(
                        paramsMap
                ),page,subscriber);
    }

    /**
     * Same hand-off as selfTestingForFiveData, with uid sent in the map and page passed separately
     * to SmDataProvider.
     */
    @Override
    public void selfTestingForHomeData(long uid,int page, SimpleSubscriber<HomeFunTestJson> subscriber) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid",String.valueOf(uid));
        paramsMap.put("page",String.valueOf(page));
        SmDataProvider.getInstance().selfTestingForHomeData(RetrofitManager.createApi(PostService.class).selfTestingForHomeData(
                paramsMap
        ),page,subscriber);
    }

    /**
     * Photos, video and tag are optional. vlength is sent only together with a non-empty vurl, so
     * vurl "" with vlength 30 sends neither key. usertype and content are always sent.
     */
    @Override
    public void addSocialAsk(long uid, int usertype, String content, String photos, String vurl,long vlength, String tag, ResultUICallback<ReturnJson> callback) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid",uid + "");
        paramsMap.put("content",content);
        if(!TextUtils.isEmpty(photos)){
            paramsMap.put("photos",photos);
        }
        if(!TextUtils.isEmpty(vurl)){
            paramsMap.put("vurl",vurl);
            paramsMap.put("vlength",String.valueOf(vlength));
        }
        if(!TextUtils.isEmpty(tag)){
            paramsMap.put("tag",tag);
        }
        paramsMap.put("usertype",usertype+"");

        RetrofitManager.createApi(PostService.class).addSocialAsk(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(callback.getBindLifeObject(), ReturnJson.class)
        ).subscribe(callback);
    }

    /**
     * fid, tid and did are always sent; a null did is concatenated as "null".
     */
    @Override
    public void addSocialReply(long fid, long tid, Integer did, String content, Integer parentid, ResultUICallback<ReturnJson> callback) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("fid",""+ fid);
        paramsMap.put("tid",""+ tid);
        paramsMap.put("did",""+ did);
        paramsMap.put("content",content);
        // The null test runs first so the unboxing in parentid != 0 never sees null; null and 0
        // both mean no parent, so the key is dropped.
        if(parentid != null && parentid != 0){
            paramsMap.put("parentid",""+ parentid);
        }
        RetrofitManager.createApi(PostService.class).addSocialReply(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(callback.getBindLifeObject(), ReturnJson.class)
        ).subscribe(callback);
    }

    /**
     * uid 0 means no user and is omitted. The answers are sent as one Gson JSON array string under
     * "answer"; a null mid becomes "null".
     */
    @Override
    public void sendRingAnswer(long uid, Integer mid, List<AnswerJson> answer, ResultUICallback<ReturnJson> callback) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        if(uid != 0L){
            paramsMap.put("uid",""+ uid);
        }
        paramsMap.put("mid",""+ mid);
        paramsMap.put("answer", GsonSingleton.getInstance().toJson(answer));
        RetrofitManager.createApi(PostService.class).sendRingAnswer(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(callback.getBindLifeObject(), ReturnJson.class)
        ).subscribe(callback);
    }

    /**
     * uid, qid and mode are always sent; the shared url is added only when non-empty.
     */
    @Override
    public void addPointAfterShare(long uid, String url, int mode, int qid, ResultUICallback<ReturnJson> callback) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid",""+ uid);
        paramsMap.put("qid",""+ qid);
        paramsMap.put("mode",""+ mode);
        if(!TextUtils.isEmpty(url)){
            paramsMap.put("url",""+ url);
        }
        RetrofitManager.createApi(PostService.class).addPointAfterShare(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(callback.getBindLifeObject(), ReturnJson.class)
        ).subscribe(callback);
    }


    /**
     * Sends the user and question id and reads the reply as a String.
     */
    @Override
    public void addStarsignTarotFavorite(long appuserId, int smAskQuestionId, ResultUICallback<String> callback) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("appuserId",appuserId  + "");
        paramsMap.put("smAskQuestionId",smAskQuestionId + "");
        RetrofitManager.createApi(PostService.class).addStarsignTarotFavorite(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(callback.getBindLifeObject(), String.class)
        ).subscribe(callback);
    }

    /**
     * Removes a favorite; the single question id is sent under the key "qIds".
     */
    @Override
    public void delStarsignTarotFavorite(long appuserId, int qIds, ResultUICallback<String> callback) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("appuserId",appuserId  + "");
        paramsMap.put("qIds",qIds + "");
        RetrofitManager.createApi(PostService.class).delStarsignTarotFavorite(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(callback.getBindLifeObject(), String.class)
        ).subscribe(callback);
    }

    /**
     * Sends the same two fields as addStarsignTarotFavorite to the addaskcz endpoint.
     */
    @Override
    public void addaskcz(long appuserId, int smAskQuestionId, ResultUICallback<String> callback) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("appuserId",appuserId  + "");
        paramsMap.put("smAskQuestionId",smAskQuestionId+"");
        RetrofitManager.createApi(PostService.class).addaskcz(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(callback.getBindLifeObject(), String.class)
        ).subscribe(callback);
    }

    /**
     * did and parentid use -1 or below as "not given". For example likeSocial(-1, 7, 3, cb) sends
     * parentid="3" and uid="7" with no did; uid is always sent.
     */
    @Override
    public void likeSocial(int did, long uid, int parentid, ResultUICallback<ReturnJson> callback) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        if(did > -1){
            paramsMap.put("did",did + "");
        }
        if(parentid > -1){
            paramsMap.put("parentid",parentid + "");
        }
            paramsMap.put("uid",uid + "");
        RetrofitManager.createApi(PostService.class).likeSocial(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(callback.getBindLifeObject(), ReturnJson.class)
        ).subscribe(callback);
    }

    /**
     * The request is not subscribed here; SmDataProvider receives it together with appuserId, page
     * and askKind, the same values that go into the map.
     */
    @Override
    public void getMyFavorites(long appuserId, int askKind, int page, ResultListUICallback<List<SmAskQuestionJson>> callback) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
            paramsMap.put("appuserId",appuserId + "");
        paramsMap.put("page",page + "");
            paramsMap.put("askKind",askKind + "");
        SmDataProvider.getInstance().getMyFavorites(RetrofitManager.createApi(PostService.class).getMyFavorites(
                paramsMap
        ),appuserId,page,askKind,callback);
    }

    /**
     * Besides the user and kind, adds the NetConfig.prepaidlist value under the key "prepaidlist"
     * and a fixed debug="1" on every call; the reply is parsed as PrepaidJsonA.
     */
    @Override
    public void prepaidlist(long appuserId, int kind, ResultUICallback<PrepaidJsonA> callback) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("appuserId",appuserId + "");
        paramsMap.put("kind",kind+"");
        paramsMap.put("prepaidlist", NetConfig.prepaidlist);
        paramsMap.put("debug","1");
        RetrofitManager.createApi(PostService.class).prepaidlist(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(callback.getBindLifeObject(),PrepaidJsonA.class)
        ).subscribe(callback);
    }

    /**
     * Uses the rxTransformer overload that takes only the life object, with no target class; the
     * callback is typed for a String.
     */
    @Override
    public void findmingshu(long uid, ResultUICallback<String> callback) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid",uid+"");
        RetrofitManager.createApi(PostService.class).findmingshu(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(callback.getBindLifeObject())
        ).subscribe(callback);
    }

    /**
     * The invitee's name goes under the key "name", not "toname".
     */
    @Override
    public void inviteContactFriend(long uid, String phone, String toname, ResultUICallback<ReturnJson> callback) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid",uid+"");
        paramsMap.put("phone",phone);
        paramsMap.put("name",toname);
        RetrofitManager.createApi(PostService.class).inviteContactFriend(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(callback.getBindLifeObject(),ReturnJson.class)
        ).subscribe(callback);
    }

    /**
     * Sends the phone as username and the code as password; appending "" means a null phone or
     * code is sent as "null".
     */
    @Override
    public void registerMobile(String phone, String code, ResultUICallback<String> callback) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("username",phone+"");
        paramsMap.put("password",code+"");
        RetrofitManager.createApi(PostService.class).registerMobile(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(callback.getBindLifeObject())
        ).subscribe(callback);
    }

    /**
     * Same keys and reply handling as registerMobile, sent to the loginMobile endpoint.
     */
    @Override
    public void loginMobile(String phone, String code, ResultUICallback<String> callback) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("username",phone+"");
        paramsMap.put("password",code+"");
        RetrofitManager.createApi(PostService.class).loginMobile(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(callback.getBindLifeObject())
        ).subscribe(callback);
    }

    /**
     * Same keys and reply handling as registerMobile, sent to the backMobile endpoint.
     */
    @Override
    public void backMobile(String phone, String code, ResultUICallback<String> callback) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("username",phone+"");
        paramsMap.put("password",code+"");
        RetrofitManager.createApi(PostService.class).backMobile(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(callback.getBindLifeObject())
        ).subscribe(callback);
    }

    /**
     * uid is sent under the key "appuserId" and the reply is parsed as SignInJson.
     */
    @Override
    public void getSignInInfo(long uid, ResultUICallback<SignInJson> callback) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("appuserId",uid+"");
        RetrofitManager.createApi(PostService.class).getSignInInfo(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(callback.getBindLifeObject(),SignInJson.class)
        ).subscribe(callback);
    }

    /**
     * Sends uid as appuserId and month as dateyue, then stores the fetched list locally before the
     * callback sees it.
     */
    @Override
    public void getHuangLiData(long uid,String month, ResultListUICallback<List<HuangliJson>> callback) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("appuserId",uid+"");
        paramsMap.put("dateyue",month+"");
        // A TypeToken supplies the full List<HuangliJson> type, which a class literal cannot
        // express, so each element is read as a HuangliJson.
        RetrofitManager.createApi(PostService.class).getHuangLiData(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(callback.getBindLifeObject(),new TypeToken<List<HuangliJson>>(){}.getType())
        ).subscribeOn(Schedulers.io()).map(new Function<List<HuangliJson>, List<HuangliJson>>() {
            // subscribeOn(Schedulers.io()) starts the chain on the IO scheduler, and
            // observeOn(mainThread) after this step makes the callback run on the Android main
            // thread.
            @Override
            public List<HuangliJson> apply(List<HuangliJson> huangliJsonList) throws Exception {
                // This step caches what was just fetched. It deletes every stored HuangliJson row
                // and then inserts the new list, so the table only holds the last month requested.
                // If deleteAll or insertList throws, the error goes to the callback and the
                // deleted rows stay gone.
                DBCommonSession<HuangliJson> dbc = new DBCommonSession<HuangliJson>(SmApplication.getBaseContext(), HuangliJson.class);
                try {
                    dbc.deleteAll();
                    dbc.insertList(huangliJsonList);
                } finally {
                    // Runs in finally so the session's helper is released whether the delete and
                    // insert succeed or throw.
                    dbc.releaseHelper();
                }
                // Returns the same list so the callback receives exactly what was stored.
                return huangliJsonList;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    /**
     * Sends the invitation code with the user id; a null code becomes "null".
     */
    @Override
    public void submitInvitedCode(long uid, String code, ResultUICallback<ReturnJson> callback) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid",uid+"");
        paramsMap.put("code",code+"");
        RetrofitManager.createApi(PostService.class).submitInvitedCode(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(callback.getBindLifeObject(),ReturnJson.class)
        ).subscribe(callback);
    }

    /**
     * Sends only the user id and reads the reply as ReturnJson.
     */
    @Override
    public void openRedPacket(long uid, ResultUICallback<ReturnJson> callback) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid",uid+"");
        RetrofitManager.createApi(PostService.class).openRedPacket(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(callback.getBindLifeObject(),ReturnJson.class)
        ).subscribe(callback);
    }

    /**
     * id is sent under the key "tid"; a null id is concatenated as "null".
     */
    @Override
    public void pickupReword(long uid, Integer id, ResultUICallback<ReturnJson> callback) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid",uid+"");
        paramsMap.put("tid",id+"");
        RetrofitManager.createApi(PostService.class).pickupReword(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(callback.getBindLifeObject(),ReturnJson.class)
        ).subscribe(callback);
    }

    /**
     * content is sent under "stid" and id under "kind", so the argument names do not match the
     * keys.
     */
    @Override
    public void addMyService(String content, long uid, int id, ResultUICallback<ReturnJson> callback) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid",uid+"");
        paramsMap.put("stid",content);
        paramsMap.put("kind", id+"");
        RetrofitManager.createApi(PostService.class).addMyService(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(callback.getBindLifeObject(),ReturnJson.class)
        ).subscribe(callback);
    }

    /**
     * serviceIds is sent as given under "stid" together with the user id.
     */
    @Override
    public void deleteMyService(String serviceIds, long uid, ResultUICallback<ReturnJson> callback) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid",uid+"");
        paramsMap.put("stid",serviceIds);
        RetrofitManager.createApi(PostService.class).deleteMyService(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(callback.getBindLifeObject(),ReturnJson.class)
        ).subscribe(callback);
    }

    /**
     * stid and uid are always sent; price and servicecontent (sent as "content") are dropped when
     * null or empty, so only the changed values go out.
     */
    @Override
    public void editMyService(long uid, int stid, String price, String servicecontent, ResultUICallback<ReturnJson> callback) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid",uid+"");
        paramsMap.put("stid", stid+"");
        if(!TextUtils.isEmpty(price)) {
            paramsMap.put("price", price + "");
        }
        if(!TextUtils.isEmpty(servicecontent)) {
            paramsMap.put("content", servicecontent + "");
        }
        RetrofitManager.createApi(PostService.class).editMyService(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(callback.getBindLifeObject(),ReturnJson.class)
        ).subscribe(callback);
    }

    /**
     * Sends stid, kind and uid as given, with an int stid.
     */
    @Override
    public void setMyServiceStatus(long uid, int stid, int kind, ResultUICallback<ReturnJson> callback) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid",uid+"");
        paramsMap.put("stid",stid+"");
        paramsMap.put("kind",kind+"");
        RetrofitManager.createApi(PostService.class).setMyServiceStatus(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(callback.getBindLifeObject(),ReturnJson.class)
        ).subscribe(callback);
    }

    /**
     * Same keys and endpoint as the int overload but takes stid as a String; a null stid is sent
     * as "null".
     */
    @Override
    public void setMyServiceStatus(long uid, String stid, int kind, ResultUICallback<ReturnJson> callback) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid",uid+"");
        paramsMap.put("stid",stid+"");
        paramsMap.put("kind",kind+"");
        RetrofitManager.createApi(PostService.class).setMyServiceStatus(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(callback.getBindLifeObject(),ReturnJson.class)
        ).subscribe(callback);
    }

    /**
     * phone and wx are concatenated with "", so null values are sent as "null" rather than
     * omitted.
     */
    @Override
    public void appointmentService(long uid, int did, String phone, String wx, ResultUICallback<ReturnJson> callback) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid",uid+"");
        paramsMap.put("did",did+"");
        paramsMap.put("phone",phone+"");
        paramsMap.put("wx",wx+"");
        RetrofitManager.createApi(PostService.class).appointmentService(
                paramsMap
        ).compose(
                RetrofitManager.rxTransformer(callback.getBindLifeObject(),ReturnJson.class)
        ).subscribe(callback);
    }

    /**
     * replyStarSign goes under "sign". The unstarted request is handed to SmDataProvider together
     * with uid, myphone and replyStarSign rather than subscribed here.
     */
    @Override
    public void getHoroscopeWithPhone(long uid, long myphone, String phones, int replyStarSign, SimpleSubscriber<List<SmContactJson>> subscriber) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("uid",uid+"");
        paramsMap.put("myphone", myphone+"");
        paramsMap.put("phones",phones+"");
        paramsMap.put("sign", replyStarSign+"");
        SmDataProvider.getInstance().getHoroscopeWithPhone(RetrofitManager.createApi(PostService.class).getHoroscopeWithPhone(
                paramsMap
        ),uid,myphone,replyStarSign,subscriber);
    }

    @Override
    public void setChapterHasLearn(int sId, int scId, long uid, @NotNull SimpleSubscriber<ReturnJson> subscriber) {
        Map<String,String> paramsMap = SmHttpClient.getInitParamsMap();
        paramsMap.put("sid", sId + "");
        paramsMap.put("scid", scId + "");
        paramsMap.put("uid", uid + "");
        RetrofitManager.createApi(PostService.class).setChapterHasLearn(paramsMap).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject(), ReturnJson.class)).subscribe(subscriber);
    }
}
