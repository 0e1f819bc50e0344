/*
 * Holds one question record, either as a row that ORMLite maps to the db_smaskquestionjson table
 * or as a Java-serializable object passed around in memory. Only fields marked @DatabaseField
 * become columns; the rest, including every List field, exam, sharetitle and sharecontent, live
 * only in the object and its serialized form, so after ORMLite loads a row they keep their default
 * values (null or 0). Every method is a plain getter or setter with no checks; the only
 * conversions are the boxing and unboxing in setPayPoint, getPointCount, setPointCount, get_id and
 * set_id. The one nested object kept in the table is smAskReplyHot, which ORMLite writes as a
 * serialized SmAskReplyJson.
 */
package com.galbedex.sm.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("all")
@DatabaseTable(tableName = "db_smaskquestionjson")
public class SmAskQuestionJson implements Serializable {
    /**
     * Not a column, so it is null after ORMLite loads a row; it lives only in memory and in the
     * serialized object.
     */
    private List<SmRingReturnJson> arenalist;
    /**
     * Public and not a column, so callers can read or write content directly as well as through
     * getContent and setContent, and it is never stored in the table.
     */
    public String content;
    /**
     * Java serialization checks this value when reading an object back; changing it makes
     * previously serialized SmAskQuestionJson objects fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 14774442231343L;
    /**
     * generatedId makes the database assign _id when ORMLite creates the row and write it back
     * into this field; it stays null until then, which is why get_id must not run on an unsaved
     * object.
     */
    @DatabaseField(generatedId = true)
    private Integer _id;
    @DatabaseField
    protected String typeName;
    @DatabaseField
    private String smAskType;
    @DatabaseField
    private String smAskTypeDescription;
    /**
     * Primitive int column, so a missing value is stored and read as 0 rather than null; the same
     * holds for payPoint, ptype, isFree, dataType, isMyFavorites, isShowImg and askTypeId.
     */
    @DatabaseField
    protected int kind;
    @DatabaseField
    protected String userHeadUrl;
    @DatabaseField
    protected String sex;
    /**
     * Boxed Float, unlike the primitive columns, so an unknown position can be kept as null in the
     * table.
     */
    @DatabaseField
    protected Float latitude;
    @DatabaseField
    protected Float longitude;
    @DatabaseField
    protected Integer replyCount;
    @DatabaseField
    protected Integer lookCount;
    @DatabaseField
    protected String userName;
    @DatabaseField
    protected String photoUrl;
    @DatabaseField
    private String photoUrls;
    @DatabaseField
    protected String voiceUrl;
    @DatabaseField
    protected Integer voiceLength;
    @DatabaseField
    protected String videoUrl;
    @DatabaseField
    protected Integer smAskQuestionId;

    /**
     * Primitive long column defaulting to 0; unlike appuserId in SmAskReplyJson, which is a
     * nullable Long, it can never be null.
     */
    @DatabaseField
    protected long appuserId;
    @DatabaseField
    protected String askTime;
    @DatabaseField
    protected String queDes;

    @DatabaseField
    protected Short status;

    @DatabaseField
    protected String askUserName;
    @DatabaseField
    protected String askUserRq;
    @DatabaseField
    protected String askUserSex;
    @DatabaseField
    protected int payPoint;
    @DatabaseField
    protected String joinUsers;
    @DatabaseField
    protected String joinInUsers;
    /**
     * pars, week and weekNum are not columns, so they are lost when a row is reloaded from the
     * table.
     */
    private String pars;
    private String week;
    private int weekNum;
    @DatabaseField
    protected int ptype;

    /**
     * Not a column even though voiceLength is, and held as a String where voiceLength is an
     * Integer.
     */
    protected String videoLength;
    @DatabaseField
    private long testuserid;
    /**
     * Not a column; reads 0 after a row is loaded.
     */
    private int scale;
    @DatabaseField
    private long myFavoritesDate;
    @DatabaseField
    private String shareimg;
    @DatabaseField
    private String shareurl;
    @DatabaseField
    private Integer answercount;
    private String url;
    @DatabaseField
    private String city;
    /**
     * isHot and isNew are not columns, so both read as null after a row is loaded.
     */
    private Integer isHot;
    @DatabaseField
    protected String askTitle;
    @DatabaseField
    private int isFree;
    @DatabaseField
    private int dataType;
    private Integer isNew;
    @DatabaseField
    private Integer ishide;
    @DatabaseField
    private int isMyFavorites;
    /**
     * From here to sharecontent only isShowImg is a column; the lists, exam, counters and flags in
     * between are kept only in memory and in serialized form.
     */
    protected List<ActivePackageJson> activepackagejsons;
    private List<Tarot> tarots;
    private Exam exam;
    private Integer czCount;
    private Integer shareCount;
    private Integer isCz;
    private Integer isvip;
    private Integer istop;
    private Integer questionkindid;
    private String tip;
    @DatabaseField
    private int isShowImg;
    private List<SmThirdTest> smThirdTests;
    private String sharetitle;
    private String sharecontent;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<SmThirdTest> getSmThirdTests() {
        return smThirdTests;
    }

    public void setSmThirdTests(List<SmThirdTest> smThirdTests) {
        this.smThirdTests = smThirdTests;
    }

    public String getSharecontent() {
        return sharecontent;
    }

    public void setSharecontent(String sharecontent) {
        this.sharecontent = sharecontent;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public List<SmRingReturnJson> getArenalist() {
        return arenalist;
    }

    public void setArenalist(List<SmRingReturnJson> arenalist) {
        this.arenalist = arenalist;
    }

    public Integer getIshide() {
        return ishide;
    }

    public void setIshide(Integer ishide) {
        this.ishide = ishide;
    }

    public Integer getIsHot() {
        return isHot;
    }

    public void setIsHot(Integer isHot) {
        this.isHot = isHot;
    }

    public Integer getIsNew() {
        return isNew;
    }

    public void setIsNew(Integer isNew) {
        this.isNew = isNew;
    }

    public long getTestuserid() {
        return testuserid;
    }

    public void setTestuserid(long testuserid) {
        this.testuserid = testuserid;
    }

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private SmAskReplyJson smAskReplyHot = null;


    public SmAskReplyJson getSmAskReplyHot() {
        return smAskReplyHot;
    }

    public void setSmAskReplyHot(SmAskReplyJson smAskReplyHot) {
        this.smAskReplyHot = smAskReplyHot;
    }

    public Integer getAnswercount() {
        return answercount;
    }

    public void setAnswercount(Integer answercount) {
        this.answercount = answercount;
    }

    public int getIsFree() {
        return isFree;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    /**
     * Reads the askTypeId column, which is declared after its accessors.
     */
    public int getAskTypeId() {
        return askTypeId;
    }

    public void setAskTypeId(int askTypeId) {
        this.askTypeId = askTypeId;
    }

    @DatabaseField
    private int askTypeId;



    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSmAskType() {
        return smAskType;
    }

    public void setSmAskType(String smAskType) {
        this.smAskType = smAskType;
    }

    public String getSmAskTypeDescription() {
        return smAskTypeDescription;
    }

    public void setSmAskTypeDescription(String smAskTypeDescription) {
        this.smAskTypeDescription = smAskTypeDescription;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getIsMyFavorites() {
        return isMyFavorites;
    }

    public void setIsMyFavorites(int isMyFavorites) {
        this.isMyFavorites = isMyFavorites;
    }

    public long getMyFavoritesDate() {
        return myFavoritesDate;
    }

    public void setMyFavoritesDate(long myFavoritesDate) {
        this.myFavoritesDate = myFavoritesDate;
    }

    public int getWeekNum() {
        return weekNum;
    }

    public void setWeekNum(int weekNum) {
        this.weekNum = weekNum;
    }

    /**
     * Unboxes the Integer _id, so it throws NullPointerException if called before ORMLite has
     * assigned an id on create or set_id has run.
     */
    public int get_id() {
        return _id;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    /**
     * Boxed Integer column, so a page that was never set is stored as null.
     */
    @DatabaseField
    private Integer page;

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public String getJoinUsers() {
        return joinUsers;
    }

    public void setJoinUsers(String joinUsers) {
        this.joinUsers = joinUsers;
    }

    public String getAskTitle() {
        return askTitle;
    }

    public void setAskTitle(String askTitle) {
        this.askTitle = askTitle;
    }

    /**
     * Autoboxes the argument into _id, so after this call _id is non-null and get_id no longer
     * throws.
     */
    public void set_id(int _id) {
        this._id = _id;
    }


    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getPhotoUrls() {
        return photoUrls;
    }

    public void setPhotoUrls(String photoUrls) {
        this.photoUrls = photoUrls;
    }

    public Integer getSmAskQuestionId() {
        return smAskQuestionId;
    }

    public void setSmAskQuestionId(Integer smAskQuestionId) {
        this.smAskQuestionId = smAskQuestionId;
    }

    public String getQueDes() {
        return queDes;
    }

    public void setQueDes(String queDes) {
        this.queDes = queDes;
    }

    public long getAppuserId() {
        return appuserId;
    }

    public String getPars() {
        return pars;
    }

    public void setPars(String pars) {
        this.pars = pars;
    }

    public void setAppuserId(long appuserId) {
        this.appuserId = appuserId;
    }

    public String getAskTime() {
        return askTime;
    }

    public void setAskTime(String askTime) {
        this.askTime = askTime;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public Integer getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(Integer voiceLength) {
        this.voiceLength = voiceLength;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(String videoLength) {
        this.videoLength = videoLength;
    }

    public Short getStatus() {
        return status;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    /**
     * Replies kept in memory only, starting as null rather than an empty list; the stored
     * counterpart is the single smAskReplyHot blob, and replyCount is an independent column that
     * no code here derives from this list.
     */
    protected List<SmAskReplyJson> smAskReplyJsons = null;

    public Integer getLookCount() {
        return lookCount;
    }

    public void setLookCount(Integer lookCount) {
        this.lookCount = lookCount;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public Integer getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(Integer replyCount) {
        this.replyCount = replyCount;
    }


    public String getAskUserName() {
        return askUserName;
    }

    public void setAskUserName(String askUserName) {
        this.askUserName = askUserName;
    }

    public String getAskUserRq() {
        return askUserRq;
    }

    public void setAskUserRq(String askUserRq) {
        this.askUserRq = askUserRq;
    }

    public String getAskUserSex() {
        return askUserSex;
    }

    public void setAskUserSex(String askUserSex) {
        this.askUserSex = askUserSex;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getPayPoint() {
        return payPoint;
    }

    /**
     * Takes an Integer but stores into the primitive payPoint, so the value is unboxed and a null
     * argument throws NullPointerException; getPayPoint returns the plain int.
     */
    public void setPayPoint(Integer payPoint) {
        this.payPoint = payPoint;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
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

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public List<SmAskReplyJson> getSmAskReplyJsons() {
        return smAskReplyJsons;
    }

    public void setSmAskReplyJsons(List<SmAskReplyJson> smAskReplyJsons) {
        this.smAskReplyJsons = smAskReplyJsons;
    }

    /**
     * Boxes the primitive pointCount, so the result is never null and is 0 when unset.
     */
    public Long getPointCount() {
        return pointCount;
    }

    /**
     * Unboxes the argument into the long field, so passing null throws NullPointerException.
     */
    public void setPointCount(Long pointCount) {
        this.pointCount = pointCount;
    }

    /**
     * Not a column; a primitive long behind a Long getter and setter.
     */
    private long pointCount;

    public int getPtype() {
        return ptype;
    }

    public void setPtype(int ptype) {
        this.ptype = ptype;
    }

    public String getJoinInUsers() {
        return joinInUsers;
    }

    public void setJoinInUsers(String joinInUsers) {
        this.joinInUsers = joinInUsers;
    }

    public List<ActivePackageJson> getActivepackagejsons() {
        return activepackagejsons;
    }

    public void setActivepackagejsons(List<ActivePackageJson> activepackagejsons) {
        this.activepackagejsons = activepackagejsons;
    }

    public int getIsShowImg() {
        return isShowImg;
    }

    public void setIsShowImg(int isShowImg) {
        this.isShowImg = isShowImg;
    }

    public List<Tarot> getTarots() {
        return tarots;
    }

    public void setTarots(List<Tarot> tarots) {
        this.tarots = tarots;
    }

    public Exam getExam() {
        return exam;
    }

    public void setExam(Exam exam) {
        this.exam = exam;
    }

    public Integer getCzCount() {
        return czCount;
    }

    public void setCzCount(Integer czCount) {
        this.czCount = czCount;
    }

    public Integer getShareCount() {
        return shareCount;
    }

    public void setShareCount(Integer shareCount) {
        this.shareCount = shareCount;
    }

    public Integer getIsCz() {
        return isCz;
    }

    public void setIsCz(Integer isCz) {
        this.isCz = isCz;
    }

    public Integer getIsvip() {
        return isvip;
    }

    public void setIsvip(Integer isvip) {
        this.isvip = isvip;
    }

    public Integer getIstop() {
        return istop;
    }

    public void setIstop(Integer istop) {
        this.istop = istop;
    }

    public Integer getQuestionkindid() {
        return questionkindid;
    }

    public void setQuestionkindid(Integer questionkindid) {
        this.questionkindid = questionkindid;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public String getShareimg() {
        return shareimg;
    }

    public void setShareimg(String shareimg) {
        this.shareimg = shareimg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    /**
     * photoJsons is not a column, so it is null after a row is loaded, unlike photoUrl and
     * photoUrls, which are columns.
     */
    public List<SmPhotoJson> getPhotoJsons() {
        return photoJsons;
    }

    public void setPhotoJsons(List<SmPhotoJson> photoJsons) {
        this.photoJsons = photoJsons;
    }

    private List<SmPhotoJson> photoJsons;

    public String getSharetitle() {
        return sharetitle;
    }

    public void setSharetitle(String sharetitle) {
        this.sharetitle = sharetitle;
    }

    /**
     * Static accessor for the serialization constant; getSerialversionuid below returns the same
     * value.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }


}
