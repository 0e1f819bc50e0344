/*
 * Declares cached data sources in the form RxCache reads, where each method stands for one cached
 * stream of strings that is picked out by a key and refreshed on demand. A caller passes the
 * Observable that loads fresh data as notification, a key that selects the stored entry, and an
 * evict flag. When the flag is false and an entry exists for that key, the stored string is
 * emitted. Otherwise notification is subscribed and its result is saved under the key.
 */
package com.galbedex.base.model.cacheproviders;

import io.reactivex.Observable;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.DynamicKeyGroup;
import io.rx_cache2.EvictDynamicKey;
import io.rx_cache2.EvictDynamicKeyGroup;
import io.rx_cache2.Migration;
import io.rx_cache2.SchemeMigration;

/**
 * The version 2 migration lists no classes to evict, so reaching it keeps every stored entry. If a
 * method's cached type ever changes from String, entries saved under the old type are removed only
 * by naming that class in evictClasses of a migration with a higher version.
 */
@SchemeMigration(@Migration(version = 2, evictClasses = {}))
public interface CacheInterface {

    // Every method takes a Observable<String> named notification and returns Observable<String>. The other two
    // parameters always come as the pair DynamicKeyGroup with EvictDynamicKeyGroup, or DynamicKey with
    // EvictDynamicKey; no method mixes them.
    Observable<String> getUserPointlist(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    // RxCache files each entry under the method's name. Renaming a method such as this one leaves
    // its stored data unreachable, and the renamed method starts with no cached data.
    Observable<String> getHoroscopeWithPhone(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    // With DynamicKeyGroup, data sits under a key and then a group. For key 1 with groups a and b,
    // EvictDynamicKeyGroup(true) on key 1, group a drops and reloads only that entry, while key 1,
    // group b stays cached.
    Observable<String> getMessages(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    Observable<String> getProductionList(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    Observable<String> getRedPacketRecordList(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    Observable<String> loadOtherUserData(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    Observable<String> getMyQuesMessage(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    Observable<String> getSystemMessage(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    // This is the first method that uses the DynamicKey and EvictDynamicKey pair. A new method
    // should keep one of the two pairings exactly as they are written in this file.
    Observable<String> getHoroscopeFriendHistoryContent(Observable<String> notification, DynamicKey key, EvictDynamicKey evict);

    Observable<String> getTestUserList(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    // With DynamicKey there is one entry per key value, and EvictDynamicKey(true) discards it. A
    // call with key 2 and evict true skips the stored entry for 2, subscribes to notification and
    // saves the new string for 2.
    Observable<String> getMainFreeTest(Observable<String> notification, DynamicKey key, EvictDynamicKey evict);

    Observable<String> getMyMasterService(Observable<String> notification, DynamicKey key, EvictDynamicKey evict);

    Observable<String> getMainFreeTestList(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    Observable<String> getMyMessage(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    // getMyMessage and getMyMessages differ by one letter but are separate entries under RxCache.
    // Evicting through one leaves the other's cached data untouched, even for the same key and
    // group.
    Observable<String> getMyMessages(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    // No method here carries @LifeCache, so under RxCache entries do not expire by age. They are
    // replaced only through an evicting call, or when no entry exists yet for the key.
    Observable<String> getTotalRankings(Observable<String> notification, DynamicKey key, EvictDynamicKey evict);

    Observable<String> selfTestingForFiveData(Observable<String> notification, DynamicKey key, EvictDynamicKey evict);

    Observable<String> getSessionDetail(Observable<String> notification, DynamicKey key, EvictDynamicKey evict);

    Observable<String> getMainSelfTestData(Observable<String> notification, DynamicKey key, EvictDynamicKey evict);

    Observable<String> getWeekRankings(Observable<String> notification, DynamicKey key, EvictDynamicKey evict);

    Observable<String> getMyCollectionData(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    Observable<String> getHomeSm8MainData(Observable<String> notification, DynamicKey key, EvictDynamicKey evict);

    Observable<String> getMorePayTest(Observable<String> notification, DynamicKey key, EvictDynamicKey evict);

    Observable<String> getLiveMainList(Observable<String> notification, DynamicKey key, EvictDynamicKey evict);

    Observable<String> getMoreSessionList(Observable<String> notification, DynamicKey key, EvictDynamicKey evict);

    Observable<String> getSelectionTest(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    Observable<String> getMainInfoList(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    Observable<String> getMyFavorites(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    Observable<String> getMyBoughtSessions(Observable<String> notification, DynamicKey key, EvictDynamicKey evict);

    Observable<String> getMainSelectionTest(Observable<String> notification, DynamicKey key, EvictDynamicKey evict);

    Observable<String> getMainRingList(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    Observable<String> getMainViewData(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    Observable<String> getLiveRoomInfo(Observable<String> notification, DynamicKey key, EvictDynamicKey evict);

    Observable<String> getSessionHomeData(Observable<String> notification, DynamicKey key, EvictDynamicKey evict);

    Observable<String> getQuestionAndAd(Observable<String> notification, DynamicKey key, EvictDynamicKey evict);

    Observable<String> getOtherUser(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    Observable<String> getRelaxFunHomeData(Observable<String> notification, DynamicKey key, EvictDynamicKey evict);

    Observable<String> getHBLamapData(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    Observable<String> getPointHistory(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    Observable<String> getAllLiveData(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    Observable<String> getSocialMainList(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    Observable<String> getDynamicsWordList(Observable<String> notification, DynamicKey key, EvictDynamicKey evict);

    Observable<String> getSocialDetail(Observable<String> notification, DynamicKey key, EvictDynamicKey evict);

    Observable<String> getStarsignTarotDetailAndReplys(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    Observable<String> getDynamicsReplylist(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    Observable<String> contactsList(Observable<String> notification, DynamicKey key, EvictDynamicKey evict);

    Observable<String> getStarsignTarotReplys(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    Observable<String> getFootList(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    Observable<String> getUserFollowLiveList(Observable<String> notification, DynamicKey key, EvictDynamicKey evict);

    Observable<String> getOtherUserLiveInfoDetail(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    Observable<String> getMyHoroscopeMessage(Observable<String> notification, DynamicKeyGroup key, EvictDynamicKeyGroup evict);

    // An evict flag reaches only the method it is passed to. Data that must be refreshed
    // everywhere needs an evicting call on each method that caches it.
    Observable<String> getDynamicsWordDetail(Observable<String> notification, DynamicKey key, EvictDynamicKey evict);

}
