/*
 * Declares the horoscope operations the screens call: loading match history, friend history, saved
 * records and share info, and changing records by saving, matching, setting a default, deleting,
 * collecting or uncollecting. Results come back asynchronously through the passed
 * SimpleSubscriber, ResultUICallback or ResultListUICallback, never as return values. Several
 * methods are aliases, and their comments name the method each maps to.
 */
package com.galbedex.sm.module.quesnews.horoscope;

import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.sm.db.entity.HoroscopeHistory;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmShare;
import com.galbedex.sm.db.entity.SmUserData;

import java.util.List;

public interface HoroscopeRepository {
    /**
     * Loads match history for userId's friends.
     */
    void getFriendHistory(long userId, SimpleSubscriber<List<HoroscopeHistory>> subscriber);

    /**
     * In the shown implementation, userhead, fusername and phone are sent only when non-empty, and
     * orc is sent under the key "or".
     */
    void getShareInfo(long userId, int orc, String username, String bir1, String bir2,
                      Integer sex, String userhead, String fusername, String phone, ResultUICallback<SmShare> callback);

    /**
     * orc is sent under the key "or".
     */
    void getHoroscopeHistory(long appUserId, int orc, ResultListUICallback<List<HoroscopeHistory>> callback);

    /**
     * Parameters starting with f describe the second person in the match.
     */
    void submitMatch(long sUid, Integer sex, String name, Integer dateType, String bir1,
                     String bir2, Integer fsex, Integer fdateType, String fbir1, String fbir2, String fname, ResultUICallback<ReturnJson> callback);

    void getHoroscopeRecordList(long uid, int page, ResultUICallback<List<SmUserData>> callback);

    /**
     * scid identifies the item to remove from the user's collection.
     */
    void uncollectHoroscope(long uid, int scid, final SimpleSubscriber<ReturnJson> subscriber);

    void collectHoroscope(long uid, int scid, final SimpleSubscriber<ReturnJson> subscriber);

    /**
     * 保存(修改)用户星座基本信息
     */
    void saveUserData(long uid, String username, int sex, int datetype, String bir1, int bir2, String addr,
                      String phone, SimpleSubscriber<ReturnJson> subscriber);

    /**
     * 用户主动添加档案 (the same save as saveUserData; address and phone last)
     */
    void submitInfo(long uid, String username, int sex, int datetype, String bir1, int bir2, String addr,
                    String phone, SimpleSubscriber<ReturnJson> subscriber);

    /**
     * The saved records of uid, by page (getHoroscopeRecordList).
     */
    void loadHoroscopeList(long uid, int page, ResultUICallback<List<SmUserData>> callback);

    /**
     * Matches the user's record with the friend's (submitMatch).
     */
    void testHoroscope(long uid, Integer sex, String name, Integer dateType, String bir1, String bir2,
                       Integer fsex, Integer fdateType, String fbir1, String fbir2, String fname, ResultUICallback<ReturnJson> callback);

    /**
     * sdataid identifies the record and uid its owner.
     */
    void setDefaultRecord(long sdataid, long uid, SimpleSubscriber<ReturnJson> subscriber);

    /**
     * Takes the same identifiers as setDefaultRecord.
     */
    void deleteRecord(long sdataid, long uid, SimpleSubscriber<ReturnJson> subscriber);

    /**
     * uid's matching history; page goes out as "or" (getHoroscopeHistory).
     */
    void loadMyHoroscopeHistory(long uid, int page, ResultListUICallback<List<HoroscopeHistory>> callback);
}
