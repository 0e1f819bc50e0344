/*
 * ORMLite row in db_user_system for one user's full profile, keyed by userId, which the app
 * supplies rather than the database. Besides account and contact fields it stores a location,
 * several int flags, opinion, message and order counters, and two long point totals whose
 * difference gives the spendable balance in getUserPoints. The two List fields carry no
 * @DatabaseField, so ORMLite neither writes nor reads them. Many counters have only a getter or
 * only a setter, so the app writes some of them and only reads back others.
 */
package com.galbedex.sm.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

@DatabaseTable(tableName = "db_user_system")
public class UserSystem implements Serializable {

    /**
     * id = true makes userId the primary key and ORMLite does not generate it, so two saves with
     * the same userId address the same row, and createOrUpdate replaces that row instead of adding
     * one. The field has no setter, so its value comes from the loaded row or from however the
     * object was filled.
     */
    @DatabaseField(id = true)
    private long userId;
    @DatabaseField
    private String userName;
    @DatabaseField
    private String userHeadUrl;
    @DatabaseField
    private String loginName;
    /**
     * Stored in the column exactly as the string set here; this class does no transformation.
     */
    @DatabaseField
    private String password;
    @DatabaseField
    private String telephone;
    @DatabaseField
    private String email;
    /**
     * An int here while TestUser keeps sex as a string, so values cannot be copied between the two
     * without conversion.
     */
    @DatabaseField
    private int sex;
    /**
     * Free text; no date format is checked.
     */
    @DatabaseField
    private String birthday;
    @DatabaseField
    private String city;
    @DatabaseField
    private String constellation;
    @DatabaseField
    private String frameOfMind;
    @DatabaseField
    private String note;
    /**
     * One string column, not a list; any splitting into several urls is left to the caller.
     */
    @DatabaseField
    private String photos;
    @DatabaseField
    private String getuiId;
    @DatabaseField
    private String goodOdds;
    /**
     * Latitude and longitude are doubles with no range check; if never set they stay 0.0.
     */
    @DatabaseField
    private double latitude;
    @DatabaseField
    private double longitude;
    /**
     * isLoginUser and isFilledInfo have setters but no getters here, so they can only be read
     * through database queries on their columns.
     */
    @DatabaseField
    private int isLoginUser;
    @DatabaseField
    private int isFilledInfo;
    @DatabaseField
    private int perfectInfo;
    /**
     * From appraiseType through normalopinion the fields have getters only, so this class never
     * changes them; their values come from the stored row or the filled object.
     */
    @DatabaseField
    private int appraiseType;
    @DatabaseField
    private int userLevel;
    @DatabaseField
    private int acceptCount;
    @DatabaseField
    private int askCount;
    @DatabaseField
    private int replyCount;
    @DatabaseField
    private int buycount;
    @DatabaseField
    private int rewardcount;
    @DatabaseField
    private int badopinion;
    @DatabaseField
    private int goodopinion;
    @DatabaseField
    private int normalopinion;
    @DatabaseField
    private int fssl;
    @DatabaseField
    private int hssl;
    @DatabaseField
    private int gxWme;
    @DatabaseField
    private int ischat;
    @DatabaseField
    private int online;
    @DatabaseField
    private int trial;
    /**
     * point and progold are ints with both accessors and are kept apart from the long point totals
     * below.
     */
    @DatabaseField
    private int point;
    @DatabaseField
    private int progold;
    @DatabaseField
    private long totalPoints;
    @DatabaseField
    private long hadUsePoints;
    @DatabaseField
    private int lookCount;
    /**
     * The unread counters are plain ints that default to 0; unreadcount can be read and written,
     * while unreadMysms and unreadsysmsg have only setters.
     */
    @DatabaseField
    private int unreadcount;
    @DatabaseField
    private int unreadMysms;
    @DatabaseField
    private int unreadsysmsg;
    @DatabaseField
    private int unpaidcount;
    @DatabaseField
    private int paidcount;
    @DatabaseField
    private int dycount;
    @DatabaseField
    private int billcount;
    @DatabaseField
    private int footcount;
    @DatabaseField
    private int zts;
    @DatabaseField
    private int collectionCount;
    /**
     * Not annotated, so ORMLite leaves it out of the table, and after a load from the database it
     * is null.
     */
    private List<SmMasterType> smMasterTypeList;
    /**
     * Like the list above, this is kept only in memory and is null after a database load.
     */
    private List<MasterAppraisedJson> masterappraiseList;

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserHeadUrl() {
        return userHeadUrl;
    }

    public void setUserHeadUrl(String userHeadUrl) {
        this.userHeadUrl = userHeadUrl;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getFrameOfMind() {
        return frameOfMind;
    }

    public void setFrameOfMind(String frameOfMind) {
        this.frameOfMind = frameOfMind;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPhotos() {
        return photos;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

    public String getGetuiId() {
        return getuiId;
    }

    public void setGetuiId(String getuiId) {
        this.getuiId = getuiId;
    }

    public String getGoodOdds() {
        return goodOdds;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setIsLoginUser(int isLoginUser) {
        this.isLoginUser = isLoginUser;
    }

    public void setIsFilledInfo(int isFilledInfo) {
        this.isFilledInfo = isFilledInfo;
    }

    public int getPerfectInfo() {
        return perfectInfo;
    }

    public void setPerfectInfo(int perfectInfo) {
        this.perfectInfo = perfectInfo;
    }

    public int getAppraiseType() {
        return appraiseType;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public int getAcceptCount() {
        return acceptCount;
    }

    public int getAskCount() {
        return askCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getBuycount() {
        return buycount;
    }

    public int getRewardcount() {
        return rewardcount;
    }

    public int getBadopinion() {
        return badopinion;
    }

    public int getGoodopinion() {
        return goodopinion;
    }

    public int getNormalopinion() {
        return normalopinion;
    }

    public int getFssl() {
        return fssl;
    }

    public void setFssl(int fssl) {
        this.fssl = fssl;
    }

    public int getHssl() {
        return hssl;
    }

    public void setHssl(int hssl) {
        this.hssl = hssl;
    }

    public int getGxWme() {
        return gxWme;
    }

    public void setGxWme(int gxWme) {
        this.gxWme = gxWme;
    }

    public int getIschat() {
        return ischat;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getTrial() {
        return trial;
    }

    public void setTrial(int trial) {
        this.trial = trial;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getProgold() {
        return progold;
    }

    public void setProgold(int progold) {
        this.progold = progold;
    }

    /**
     * The balance is derived on each call rather than stored: a total of 500 with 120 used gives
     * 380. Nothing clamps it, so used points above the total give a negative result, for example
     * 100 − 150 = −50.
     */
    public long getUserPoints() {
        return totalPoints - hadUsePoints;
    }

    public long getTotalPoints() {
        return totalPoints;
    }

    /**
     * Setting either total changes getUserPoints at once, because the balance is not cached.
     */
    public void setTotalPoints(long totalPoints) {
        this.totalPoints = totalPoints;
    }

    public long getHadUsePoints() {
        return hadUsePoints;
    }

    public void setHadUsePoints(long hadUsePoints) {
        this.hadUsePoints = hadUsePoints;
    }

    public void setLookCount(int lookCount) {
        this.lookCount = lookCount;
    }

    public int getUnreadcount() {
        return unreadcount;
    }

    public void setUnreadcount(int unreadcount) {
        this.unreadcount = unreadcount;
    }

    public void setUnreadMysms(int unreadMysms) {
        this.unreadMysms = unreadMysms;
    }

    public void setUnreadsysmsg(int unreadsysmsg) {
        this.unreadsysmsg = unreadsysmsg;
    }

    public int getUnpaidcount() {
        return unpaidcount;
    }

    public int getPaidcount() {
        return paidcount;
    }

    public int getZts() {
        return zts;
    }

    public int getCollectionCount() {
        return collectionCount;
    }

    public void setCollectionCount(int collectionCount) {
        this.collectionCount = collectionCount;
    }

    /**
     * Returns the field's own list, not a copy, or null when the object came from the database.
     */
    public List<SmMasterType> getSmMasterTypeList() {
        return smMasterTypeList;
    }

    public List<MasterAppraisedJson> getMasterappraiseList() {
        return masterappraiseList;
    }
}
