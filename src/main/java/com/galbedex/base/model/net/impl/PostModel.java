/*
 * Declares calls that take user ids, entities and form values and return nothing. Each reports its
 * outcome through its last argument, either a SimpleSubscriber or a ResultUICallback /
 * ResultListUICallback typed with the expected result. Results arrive either as parsed entities
 * such as ReturnJson or as raw String. The interface fixes no threading and no order between
 * calls. Many methods place several parameters of the same type side by side, so the compiler
 * cannot catch a swapped pair there.
 */
package com.galbedex.base.model.net.impl;

import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.model.net.callback.SimpleSubscriber;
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

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PostModel {

    /**
     * Takes the whole UserSystem entity rather than separate fields, and delivers the result
     * parsed as ReturnJson.
     */
    void postUserSaveToServer(UserSystem userSys, SimpleSubscriber<ReturnJson> simpleSubscriber);

    /**
     * dlname comes from the caller and is sent as given.
     */
    void register(String dlname, UserSystem user, SimpleSubscriber<String> simpleSubscriber);

    /**
     * Like register, plus an int qqLogin flag; the outcome arrives as a String rather than a
     * parsed entity.
     */
    void qqRegister(String dlname, int qqLogin, UserSystem user, SimpleSubscriber<String> simpleSubscriber);

    /**
     * The only input is a url string built by the caller; no user id is passed.
     */
    void loginOne(String url, SimpleSubscriber<String> simpleSubscriber);

    /**
     * phone and wx are adjacent Strings, so swapping them still compiles.
     */
    void appointmentService(long userId, int did, String phone, String wx, ResultUICallback<ReturnJson> callback);

    /**
     * smAskQuestionId and reply_id are int but master_UserId and reply_userId are long. Narrowing a
     * long id to int changes any id above 2,147,483,647.
     */
    void addMasterAppraise(int ma_level, String ma_content, int smAskQuestionId, long master_UserId, int reply_id, long reply_userId, int isDefault, SimpleSubscriber<String> simpleSubscriber);

    /**
     * Shares the (phone, code, callback) signature with loginMobile and backMobile, so only the
     * method chosen tells the three apart.
     */
    void registerMobile(String phone, String code, ResultUICallback<String> callback);

    void loginMobile(String phone, String code, ResultUICallback<String> callback);

    void backMobile(String phone, String code, ResultUICallback<String> callback);

    void setChapterHasLearn(int sId, int scId, long userId, @NotNull SimpleSubscriber<ReturnJson> simpleSubscriber);

    /**
     * Overloaded on stid: an int argument binds here and a String binds to the next method.
     */
    void setMyServiceStatus(long userId, int stid, int kind, ResultUICallback<ReturnJson> callback);

    void setMyServiceStatus(long userId, String stid, int kind, ResultUICallback<ReturnJson> callback);

    /**
     * The birth moment is split into five ints, and nothing in the types limits month to 1–12 or
     * hour to 0–23. sex is also an int next to the String addr.
     */
    void madefortune(long userId, String name, int year, int month,
                     int day, int hour, int minute, String addr, int sex, SimpleSubscriber<ReturnJson> simpleSubscriber);


    void findmingshu(long userId, ResultUICallback<String> callback);

    /**
     * mode and qid are adjacent ints that can be swapped without a compile error.
     */
    void addPointAfterShare(long userId, String url, int mode, int qid, ResultUICallback<ReturnJson> callback);

    void prepaidlist(long userId, int kind, ResultUICallback<PrepaidJsonA> simpleSubscriber);

    /**
     * Four ints (sum, count, type, sis) and two Strings (google, subject) are interleaved, so
     * argument order is the only guard. The result arrives as a WxPayEntity.
     */
    void getWeiXinPay(long userId, int sum, int count, int type, String google, int sis, String subject, SimpleSubscriber<WxPayEntity> callback);

    /**
     * cashaccountId, consumegold and type are three consecutive ints.
     */
    void addCashOrder(long userId, int cashaccountId, int consumegold, int type, SimpleSubscriber<ReturnJson> simpleSubscriber);

    /**
     * accounttypeId and banktypeId are adjacent ints, and the four Strings banknumber, name,
     * phonenumber and remarks can be reordered without a compile error.
     */
    void addCashAccount(long userId, int accounttypeId,
                        int banktypeId, String banknumber, String name, int isdefaul, String phonenumber, String remarks,
                        SimpleSubscriber<String> simpleSubscriber);

    void deleteCashAccount(long userId, int cashaccountId, SimpleSubscriber<String> simpleSubscriber);

    /**
     * final on interface parameters binds no implementation. payPoint and askType are boxed and
     * may be null.
     */
    void addQuesAsk(String queDes, long userId, String askUserName, String askUserRq, String askUserSex, String city,
                    String testuserid, String photoUrl, String photoUrls, Integer payPoint, String typeName, Integer askType,
                    String joinUsers, int isFree, final int ishide, final SimpleSubscriber<ReturnJson> simpleSubscriber);

    /**
     * The parameter order differs from addQuesAsk, since photoUrl and payPoint follow askUserSex
     * here. Most neighbours are String, so a swapped call still compiles.
     */
    void addAsk(String queDes, long userId, String askUserName, String askUserRq, String askUserSex, String photoUrl,
                Integer payPoint, String typeName, String photoUrls, String joinUsers, Integer askType,
                String city, int isFree, final int questionkindid, final String testuserid, int ishide, final SimpleSubscriber<String> simpleSubscriber);

    void editConfigStatus(long userId, int id, int status, SimpleSubscriber<ReturnJson> simpleSubscriber);

    /**
     * month travels as a String, and this signature fixes no format for it.
     */
    void getHuangLiData(long userId, String month, ResultListUICallback<List<HuangliJson>> callback);

    /**
     * The caller's own number is a long while the other numbers travel as one String; matches come
     * back as a list of SmContactJson.
     */
    void getHoroscopeWithPhone(long userId, long myphone, String phones, int replyStarSign,
                               SimpleSubscriber<List<SmContactJson>> simpleSubscriber);

    void inviteContactFriend(long userId, String phone, String toname, ResultUICallback<ReturnJson> callback);

    /**
     * makeFriend and delFriend share one shape of two longs, so userId and otherUserId can be
     * swapped without a compile error.
     */
    void makeFriend(long userId, long otherUserId,
                    SimpleSubscriber<String> simpleSubscriber);

    void delFriend(long userId, long otherUserId,
                   SimpleSubscriber<String> simpleSubscriber);

    /**
     * Overloaded: this form takes the user and reply entities, while the next takes both user ids
     * as longs; both carry point as an int.
     */
    void dsUser(UserSystem user, SmAskReplyJson replyJson, int point,
                SimpleSubscriber<String> simpleSubscriber);

    void dsUser(long fuser, long tuser, int point,
                SimpleSubscriber<String> simpleSubscriber);

    /**
     * qid and parentid are int, next to the int type and length, so a swapped call still
     * compiles.
     */
    void postVoiceReply(long userId, int type, long touid, final int length, String data, int qid, int parentid, final SimpleSubscriber<ReturnJson> simpleSubscriber);

    /**
     * Unlike addCashAccount, the account details travel in one Account entity rather than as
     * separate fields.
     */
    void updateCashAccount(long userId, int bankType, Account bankAccountBean, SimpleSubscriber<String> simpleSubscriber);

    /**
     * stid is sent from a String in addMyService (content) and deleteMyService (serviceIds) but
     * from an int in editMyService.
     */
    void addMyService(String content, long uid, int id, ResultUICallback<ReturnJson> callback);

    /**
     * price is a String next to servicecontent, so the two can be swapped without a compile error.
     */
    void editMyService(long userId, int stid, String price, String servicecontent, ResultUICallback<ReturnJson> callback);

    /**
     * serviceIds is a single String, and the signature fixes no format for it.
     */
    void deleteMyService(String serviceIds, long uid, ResultUICallback<ReturnJson> callback);

    /**
     * askKind and page are adjacent ints; results arrive through a list callback typed
     * List<SmAskQuestionJson>.
     */
    void getMyFavorites(long userId, int askKind, int page, ResultListUICallback<List<SmAskQuestionJson>> callback);

    /**
     * This add/delete pair takes int ids and a ResultUICallback, unlike the MyFavoriteManager
     * pair, which takes a Context, a raw OkHttp Callback and a String id on delete.
     */
    void addStarsignTarotFavorite(long userId, int smAskQuestionId, ResultUICallback<String> callback);

    void delStarsignTarotFavorite(long userId, int qIds, ResultUICallback<String> callback);

    /**
     * Every id here is boxed (Long, Integer), so any of them may be null. replyDes and imgUrl are
     * the only Strings.
     */
    void addStarsignTarotReply(String replyDes, Long userId, Integer parentsId, String imgUrl, Integer smAskQuestionId, Long toappuserId,
                               SimpleSubscriber<ReturnJson> simpleSubscriber);

    /**
     * mid is a boxed Integer and may be null; the answers travel together as one List<AnswerJson>.
     */
    void sendRingAnswer(long userId, Integer mid, List<AnswerJson> answer, ResultUICallback<ReturnJson> callback);

    void openRedPacket(long userId, ResultUICallback<ReturnJson> callback);

    //定制服务
    void upMasterService(long userId, String muid, String ordernum, SimpleSubscriber<ReturnJson> simpleSubscriber);

    void submitInvitedCode(long userId, String enterAgentCode, ResultUICallback<ReturnJson> callback);

    /**
     * Six Strings follow userId (masterName to masterDescription), so their order is the only
     * guard against a swapped argument.
     */
    void applyForForecaster(long userId, String masterName, String masterTel, String qq, String IDCard, String masterAddress, String masterDescription, SimpleSubscriber<String> simpleSubscriber);

    void addaskcz(long userId, int smAskQuestionId, ResultUICallback<String> callback);

    /**
     * Takes the same (userId, page) input as selfTestingForHomeData, but delivers a
     * List<SmAskQuestionJson> where that method delivers one HomeFunTestJson.
     */
    public void selfTestingForFiveData(long userId, int page, SimpleSubscriber<List<SmAskQuestionJson>> simpleSubscriber);

    public void selfTestingForHomeData(long userId, int page, SimpleSubscriber<HomeFunTestJson> simpleSubscriber);

    /**
     * productId is boxed and may be null.
     */
    public void pickupReword(long userId, Integer productId, ResultUICallback<ReturnJson> callback);

    /**
     * vlength is a long, while postVoiceReply takes its length as an int. content, photos and vurl
     * are adjacent Strings that can be swapped without a compile error.
     */
    public void addSocialAsk(long userId, int usertype, String content, String photos, String vurl, long vlength, String tag, ResultUICallback<ReturnJson> callback);

    public void getSignInInfo(long userId, ResultUICallback<SignInJson> callback);

    /**
     * did and parentid are int on either side of the long userId.
     */
    public void likeSocial(int did, long userId, int parentid, ResultUICallback<ReturnJson> callback);

    /**
     * fid and tid are adjacent longs. did and parentid are boxed Integers that may be null, unlike
     * likeSocial, which takes both as int.
     */
    public void addSocialReply(long fid, long tid, Integer did, String content, Integer parentid, ResultUICallback<ReturnJson> callback);


}
