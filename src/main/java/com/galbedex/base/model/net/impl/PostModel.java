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

/**
 * Same shape as GetMode: void methods whose result arrives only through the last parameter.
 */
public interface PostModel {

    void postUserSaveToServer(UserSystem userSys, SimpleSubscriber<ReturnJson> simpleSubscriber);

    /**
     * The endpoint url comes from the caller rather than from this interface.
     */
    void register(String url, UserSystem user, SimpleSubscriber<String> simpleSubscriber);

    void qqRegister(String url, int type, UserSystem user, SimpleSubscriber<String> simpleSubscriber);

    void loginOne(String url, SimpleSubscriber<String> simpleSubscriber);

    void appointmentService(long userId, int serviceId, String time, String name, ResultUICallback<ReturnJson> callback);

    /**
     * userId is int but senderId and masterId are long. Narrowing a long user id to int changes
     * any id above 2,147,483,647.
     */
    void addMasterAppraise(int userId, String content, int stars, long senderId, int isOnlineSelect, long masterId, int canAddScore, SimpleSubscriber<String> simpleSubscriber);

    void registerMobile(String loginCode, String port, ResultUICallback<String> callback);

    void loginMobile(String loginCode, String port, ResultUICallback<String> callback);

    void backMobile(String loginCode, String port, ResultUICallback<String> callback);

    void setChapterHasLearn(int chapterId, int curpage, long userId, @NotNull SimpleSubscriber<ReturnJson> simpleSubscriber);

    /**
     * Overloaded on otherUserId: an int argument binds here and a String binds to the next method.
     */
    void setMyServiceStatus(long userId, int otherUserId, int wef, ResultUICallback<ReturnJson> callback);

    void setMyServiceStatus(long userId, String otherUserId, int wef, ResultUICallback<ReturnJson> callback);

    void madefortune(long userId, String name, int sex, int year,
                     int month, int day, int hour, String placeAddress, int type, SimpleSubscriber<ReturnJson> simpleSubscriber);


    void findmingshu(long userId, ResultUICallback<String> callback);

    void addPointAfterShare(long userId, String sm_share_add, int id, int userValue1, ResultUICallback<ReturnJson> callback);

    void prepaidlist(long userId, int protectL, ResultUICallback<PrepaidJsonA> simpleSubscriber);

    void getWeiXinPay(long userId, int sum, int count, int type, String google, int sis, String subject, SimpleSubscriber<WxPayEntity> callback);

    void addCashOrder(long userId, int aled, int value, int orderstatus, SimpleSubscriber<ReturnJson> simpleSubscriber);

    void addCashAccount(long userId, int bankid,
                        int alipaytid, String alipaysocial, String bankamounetl, int orderstatus, String alipd, String banktypename,
                        SimpleSubscriber<String> simpleSubscriber);

    void deleteCashAccount(long userId, int id, SimpleSubscriber<String> simpleSubscriber);

    /**
     * final on interface parameters binds no implementation. value and queType are boxed and may
     * be null.
     */
    void addQuesAsk(String url, long userId, String myId, String title, String text, String product,
                    String remark, String tag, String label, Integer value, String note, Integer queType,
                    String image, int freeAsk, final int answerMyself, final SimpleSubscriber<ReturnJson> simpleSubscriber);

    /**
     * The parameter order differs from addQuesAsk, since value follows product here. Most
     * neighbours are String, so a swapped call still compiles.
     */
    void addAsk(String thirdType, long userId, String myId, String title, String text, String product,
                Integer value, String remark, String tag, String note, Integer queType,
                String image, int freeAsk, final int answerMyself, final String thirdTypeName, int askType, final SimpleSubscriber<String> simpleSubscriber);

    void editConfigStatus(long userId, int id, int status, SimpleSubscriber<ReturnJson> simpleSubscriber);

    void getHuangLiData(long userId, String formatDate, ResultListUICallback<List<HuangliJson>> callback);

    void getHoroscopeWithPhone(long userId, long toUserId, String numbers, int typeAll,
                               SimpleSubscriber<List<SmContactJson>> simpleSubscriber);

    void inviteContactFriend(long userId, String mobile, String url, ResultUICallback<ReturnJson> callback);

    void makeFriend(long userId, long otherUserId,
                    SimpleSubscriber<String> simpleSubscriber);

    void delFriend(long userId, long otherUserId,
                   SimpleSubscriber<String> simpleSubscriber);

    /**
     * Overloads of dsUser: one takes user and reply objects, the other takes two ids.
     */
    void dsUser(UserSystem user, SmAskReplyJson smaskReplyJson, int yOrN,
                SimpleSubscriber<String> simpleSubscriber);

    void dsUser(long userId, long userId2, int yOrN,
                SimpleSubscriber<String> simpleSubscriber);

    /**
     * An implementation that keeps the parameter name Integer obscures java.lang.Integer inside
     * its body, where the simple name then means this int.
     */
    void postVoiceReply(long userId, int productId, long rewId, final int yOrN, String url, int reason1, int Integer, final SimpleSubscriber<ReturnJson> simpleSubscriber);

    void updateCashAccount(long userId, int bankType, Account bankAccountBean, SimpleSubscriber<String> simpleSubscriber);

    /**
     * userId is a String in addMyService and deleteMyService but long in the other methods.
     */
    void addMyService(String userId, long serviceId, int serviceId1, ResultUICallback<ReturnJson> callback);

    void editMyService(long userId, int serviceId, String title, String content, ResultUICallback<ReturnJson> callback);

    void deleteMyService(String userId, long serviceId1, ResultUICallback<ReturnJson> callback);

    void getMyFavorites(long userId, int page, int pageSize, ResultListUICallback<List<SmAskQuestionJson>> callback);

    void addStarsignTarotFavorite(long userId, int id, ResultUICallback<String> callback);

    void delStarsignTarotFavorite(long userId, int id, ResultUICallback<String> callback);

    /**
     * The boxed Long and Integer parameters accept null.
     */
    void addStarsignTarotReply(String url, Long userId, Integer replyId, String content, Integer type, Long targetId,
                               SimpleSubscriber<ReturnJson> simpleSubscriber);

    void sendRingAnswer(long userId, Integer id, List<AnswerJson> ansArr, ResultUICallback<ReturnJson> callback);

    void openRedPacket(long userId, ResultUICallback<ReturnJson> callback);

    //定制服务
    void upMasterService(long userId, String name, String content, SimpleSubscriber<ReturnJson> simpleSubscriber);

    void submitInvitedCode(long userId, String enterAgentCode, ResultUICallback<ReturnJson> callback);

    void applyForForecaster(long userId, String name, String mobile, String credentials, String bank, String accountNumber, String area, SimpleSubscriber<String> simpleSubscriber);

    void addaskcz(long userId, int fwtype, ResultUICallback<String> callback);

    public void selfTestingForFiveData(long userId, int puserSytemId, SimpleSubscriber<List<SmAskQuestionJson>> simpleSubscriber);

    public void selfTestingForHomeData(long userId, int page, SimpleSubscriber<HomeFunTestJson> simpleSubscriber);

    public void pickupReword(long userId, Integer productId, ResultUICallback<ReturnJson> callback);

    public void addSocialAsk(long userId, int mask, String content, String image, String type, long idCard, String detailedAddress, ResultUICallback<ReturnJson> callback);

    public void getSignInInfo(long userId, ResultUICallback<SignInJson> callback);

    /**
     * Has the same Integer-named int parameter as postVoiceReply.
     */
    public void likeSocial(int reason1, long userId, int Integer, ResultUICallback<ReturnJson> callback);

    public void addSocialReply(long status, long userId, Integer reason1, String reason2, Integer status2, ResultUICallback<ReturnJson> callback);


}
