package com.galbedex.base.model.cacheproviders;

import io.reactivex.w;
import io.rx_cache2.d;
import io.rx_cache2.e;
import io.rx_cache2.h;
import io.rx_cache2.i;
import io.rx_cache2.m;
import io.rx_cache2.r;

/**
 * All methods share this one type-level annotation; none of them carries its own.
 */
@r(a = @m(a = 2, b = {}))
public interface CacheInterface {

    // Every method takes a w<String> named notification and returns w<String>. The other two
    // parameters always come as the pair e with i, or d with h; no method mixes them.
    w<String> getUserPointlist(w<String> notification, e evictProvider, i key);

    w<String> getHoroscopeWithPhone(w<String> notification, e evictProvider, i key);

    w<String> getMessages(w<String> notification, e evictProvider, i key);

    w<String> getProductionList(w<String> notification, e evictProvider, i key);

    w<String> getRedPacketRecordList(w<String> notification, e evictProvider, i key);

    w<String> loadOtherUserData(w<String> notification, e evictProvider, i key);

    w<String> getMyQuesMessage(w<String> notification, e evictProvider, i key);

    w<String> getSystemMessage(w<String> notification, e evictProvider, i key);

    // This is the first method that uses the d and h pair. A new method should keep one of the two
    // pairings exactly as they are written in this file.
    w<String> getHoroscopeFriendHistoryContent(w<String> notification, d evictProvider, h key);

    w<String> getTestUserList(w<String> notification, e evictProvider, i key);

    w<String> getMainFreeTest(w<String> notification, d evictProvider, h key);

    w<String> getMyMasterService(w<String> notification, d evictProvider, h key);

    w<String> getMainFreeTestList(w<String> notification, e evictProvider, i key);

    w<String> getMyMessage(w<String> notification, e evictProvider, i key);

    w<String> getMyMessages(w<String> notification, e evictProvider, i key);

    w<String> getTotalRankings(w<String> notification, d evictProvider, h key);

    w<String> selfTestingForFiveData(w<String> notification, d evictProvider, h key);

    w<String> getSessionDetail(w<String> notification, d evictProvider, h key);

    w<String> getMainSelfTestData(w<String> notification, d evictProvider, h key);

    w<String> getWeekRankings(w<String> notification, d evictProvider, h key);

    w<String> getMyCollectionData(w<String> notification, e evictProvider, i key);

    w<String> getHomeSm8MainData(w<String> notification, d evictProvider, h key);

    w<String> getMorePayTest(w<String> notification, d evictProvider, h key);

    w<String> getLiveMainList(w<String> notification, d evictProvider, h key);

    w<String> getMoreSessionList(w<String> notification, d evictProvider, h key);

    w<String> getSelectionTest(w<String> notification, e evictProvider, i key);

    w<String> getMainInfoList(w<String> notification, e evictProvider, i key);

    w<String> getMyFavorites(w<String> notification, e evictProvider, i key);

    w<String> getMyBoughtSessions(w<String> notification, d evictProvider, h key);

    w<String> getMainSelectionTest(w<String> notification, d evictProvider, h key);

    w<String> getMainRingList(w<String> notification, e evictProvider, i key);

    w<String> getMainViewData(w<String> notification, e evictProvider, i key);

    w<String> getLiveRoomInfo(w<String> notification, d evictProvider, h key);

    w<String> getSessionHomeData(w<String> notification, d evictProvider, h key);

    w<String> getQuestionAndAd(w<String> notification, d evictProvider, h key);

    w<String> getOtherUser(w<String> notification, e evictProvider, i key);

    w<String> getRelaxFunHomeData(w<String> notification, d evictProvider, h key);

    w<String> getHBLamapData(w<String> notification, e evictProvider, i key);

    w<String> getPointHistory(w<String> notification, e evictProvider, i key);

    w<String> getAllLiveData(w<String> notification, e evictProvider, i key);

    w<String> getSocialMainList(w<String> notification, e evictProvider, i key);

    w<String> getDynamicsWordList(w<String> notification, d evictProvider, h key);

    w<String> getSocialDetail(w<String> notification, d evictProvider, h key);

    w<String> getStarsignTarotDetailAndReplys(w<String> notification, e evictProvider, i key);

    w<String> getDynamicsReplylist(w<String> notification, e evictProvider, i key);

    w<String> contactsList(w<String> notification, d evictProvider, h key);

    w<String> getStarsignTarotReplys(w<String> notification, e evictProvider, i key);

    w<String> getFootList(w<String> notification, e evictProvider, i key);

    w<String> getUserFollowLiveList(w<String> notification, d evictProvider, h key);

    w<String> getOtherUserLiveInfoDetail(w<String> notification, e evictProvider, i key);

    w<String> getMyHoroscopeMessage(w<String> notification, e evictProvider, i key);

    w<String> getDynamicsWordDetail(w<String> notification, d evictProvider, h key);

}
