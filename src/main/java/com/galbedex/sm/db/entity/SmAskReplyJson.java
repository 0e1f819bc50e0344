/*
 * Holds one reply record, mapped by ORMLite to the db_smaskreplyjson table and also embedded
 * whole, through Java serialization, in the smAskReplyHot column of SmAskQuestionJson. Replies can
 * carry other SmAskReplyJson objects in subAskReplyJsons and displayedSubReplyJsons, which are not
 * columns and so exist only in memory or inside that serialized blob. Apart from getValueFromPar,
 * which pulls one value out of the pars text, every method is a plain accessor with no checks.
 */
package com.galbedex.sm.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("all")
@DatabaseTable(tableName = "db_smaskreplyjson")
public class SmAskReplyJson implements Serializable {
  /**
   * Whole instances are stored as serialized bytes inside SmAskQuestionJson rows, so changing this
   * value makes those stored replies fail to deserialize.
   */
  private static final long serialVersionUID = 5522442231343L;
  /**
   * _id is a primitive int, so it reads 0 until ORMLite assigns the generated id on create;
   * isAccept below starts at 0 rather than null.
   */
  @DatabaseField(generatedId = true)
  private int _id;
  //是否被采纳
  @DatabaseField
  protected Short isAccept = (short) 0;
  @DatabaseField
  protected String replyTime;
  @DatabaseField
  protected int smAskReplyId;
  @DatabaseField
  protected Integer status;
  @DatabaseField
  protected String imgUrl;

  /**
   * Not a column and null by default, not empty; nested replies here exist only in memory and in
   * serialized form, while childcount is a separate stored count that no code here computes from
   * this list.
   */
  protected List<SmAskReplyJson> subAskReplyJsons = null;
  @DatabaseField
  protected String sex;

  /**
   * Boxed Long, so unlike SmAskQuestionJson.appuserId it can be null.
   */
  @DatabaseField
  protected Long appuserId;
  @DatabaseField
  protected String userHeadUrl;

  @DatabaseField
  protected String replyDes;
  @DatabaseField
  private String tosex;

  @DatabaseField
  protected Integer voiceLength;

  @DatabaseField
  protected String voiceUrl;
  @DatabaseField
  protected String userName;
  @DatabaseField
  protected String askusername;
  @DatabaseField
  protected String askuserhead;
  @DatabaseField
  protected String askques;
  @DatabaseField
  protected Integer parentsId;

  @DatabaseField
  protected Integer smAskQuestionId;
  @DatabaseField
  protected int isCz;
  @DatabaseField
  protected Integer czCount;
  @DatabaseField
  protected Integer kind;
  @DatabaseField
  private String touserHeadUrl;
  /**
   * A second in-memory list of replies, independent of subAskReplyJsons; neither setter copies or
   * derives one from the other.
   */
  private List<SmAskReplyJson> displayedSubReplyJsons;

  public List<SmAskReplyJson> getSubAskReplyJsons() {
    return subAskReplyJsons;
  }

  public void setSubAskReplyJsons(List<SmAskReplyJson> subAskReplyJsons) {
    this.subAskReplyJsons = subAskReplyJsons;
  }

  /**
   * lc, typeName, askTitle, userKind, pars and url are not columns and keep their defaults after a
   * row is loaded.
   */
  protected int lc;
  protected String typeName;
  protected String askTitle;
  protected int userKind;
  @DatabaseField
  private int childcount;
  private String pars;
  private String url;
  @DatabaseField
  private long toappuser;
  /**
   * photos is not a column, nor is dstag below.
   */
  private List<SmPhotoJson> photos;
  @DatabaseField
  private String touserName;
  private Integer dstag;
  @DatabaseField
  private int touserKind;
  @DatabaseField
  private int istest;

  public int getIstest() {
    return istest;
  }

  public void setIstest(int istest) {
    this.istest = istest;
  }


  public Integer getCzCount() {
    return czCount;
  }

  public void setCzCount(Integer czCount) {
    this.czCount = czCount;
  }

  public int getLc() {
    return lc;
  }

  public void setLc(int lc) {
    this.lc = lc;
  }

  public String getTypeName() {
    return typeName;
  }

  public void setTypeName(String typeName) {
    this.typeName = typeName;
  }

  public String getAskTitle() {
    return askTitle;
  }

  public void setAskTitle(String askTitle) {
    this.askTitle = askTitle;
  }

  public Integer getKind() {
    return kind;
  }

  public void setKind(Integer kind) {
    this.kind = kind;
  }

  /**
   * Finds the first place the text column occurs anywhere in pars, possibly inside a longer key,
   * and returns what follows it up to the next '=' or, if none follows, to the end. For pars
   * "name=Tom&age=3" and column "name=", the text after the match is "Tom&age=3" and the result is
   * "Tom&age"; with column "age=" the result is "3". Returns null when pars is null or lacks
   * column; when pars is non-null, a null column throws NullPointerException.
   */
  public String getValueFromPar(String column) {
    if (pars != null && pars.contains(column)) {
      // indexOf finds the same first occurrence that contains just confirmed, so index is the
      // position right after the matched text.
      int index = pars.indexOf(column) + column.length();
      String rest = pars.substring(index);
      // Only '=' ends the value; when no later '=' exists, the whole remainder is returned.
      if (rest.contains("=")) {
        String value = rest.substring(0, rest.indexOf("="));
        return value;
      } else {
        return rest;
      }
    } else {
      return null;
    }
  }

  public Short getIsAccept() {
    return isAccept;
  }

  public void setIsAccept(Short isAccept) {
    this.isAccept = isAccept;
  }

  public int get_id() {
    return _id;
  }

  public void set_id(int _id) {
    this._id = _id;
  }


  public int getSmAskReplyId() {
    return smAskReplyId;
  }

  public void setSmAskReplyId(int smAskReplyId) {
    this.smAskReplyId = smAskReplyId;
  }

  public String getReplyDes() {
    return replyDes;
  }

  public String getPars() {
    return pars;
  }

  public void setPars(String pars) {
    this.pars = pars;
  }

  public void setReplyDes(String replyDes) {
    this.replyDes = replyDes;
  }

  public Long getAppuserId() {
    return appuserId;
  }

  public void setAppuserId(Long appuserId) {
    this.appuserId = appuserId;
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

  public String getReplyTime() {
    return replyTime;
  }

  public void setReplyTime(String replyTime) {
    this.replyTime = replyTime;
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

  public String getImgUrl() {
    return imgUrl;
  }

  public void setImgUrl(String imgUrl) {
    this.imgUrl = imgUrl;
  }

  public Integer getParentsId() {
    return parentsId;
  }

  public void setParentsId(Integer parentsId) {
    this.parentsId = parentsId;
  }

  public Integer getSmAskQuestionId() {
    return smAskQuestionId;
  }

  public void setSmAskQuestionId(Integer smAskQuestionId) {
    this.smAskQuestionId = smAskQuestionId;
  }

  public int getUserKind() {
    return userKind;
  }

  public void setUserKind(int userKind) {
    this.userKind = userKind;
  }

  public String getAskusername() {
    return askusername;
  }

  public void setAskusername(String _askusername) {
    this.askusername = _askusername;
  }

  public String getAskuserhead() {
    return askuserhead;
  }

  public void setAskuserhead(String askuserhead) {
    this.askuserhead = askuserhead;
  }

  public String getAskques() {
    return askques;
  }

  public void setAskques(String askques) {
    this.askques = askques;
  }

  public Integer getStatus() {
    return status;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

  public int getIsCz() {
    return isCz;
  }

  public void setIsCz(int isCz) {
    this.isCz = isCz;
  }

  public long getToappuser() {
    return toappuser;
  }

  public void setToappuser(long toappuser) {
    this.toappuser = toappuser;
  }

  public String getTouserHeadUrl() {
    return touserHeadUrl;
  }

  public void setTouserHeadUrl(String touserHeadUrl) {
    this.touserHeadUrl = touserHeadUrl;
  }

  public String getTouserName() {
    return touserName;
  }

  public void setTouserName(String touserName) {
    this.touserName = touserName;
  }

  public String getTosex() {
    return tosex;
  }

  public void setTosex(String tosex) {
    this.tosex = tosex;
  }

  public int getTouserKind() {
    return touserKind;
  }

  public void setTouserKind(int touserKind) {
    this.touserKind = touserKind;
  }

  public int getChildcount() {
    return childcount;
  }

  public void setChildcount(int childcount) {
    this.childcount = childcount;
  }

  public List<SmAskReplyJson> getDisplayedSubReplyJsons() {
    return displayedSubReplyJsons;
  }

  public void setDisplayedSubReplyJsons(List<SmAskReplyJson> displayedSubReplyJsons) {
    this.displayedSubReplyJsons = displayedSubReplyJsons;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public List<SmPhotoJson> getPhotos() {
    return photos;
  }

  public void setPhotos(List<SmPhotoJson> photos) {
    this.photos = photos;
  }

  public Integer getDstag() {
    return dstag;
  }

  public void setDstag(Integer dstag) {
    this.dstag = dstag;
  }

  /**
   * Both static methods return the same serialization constant.
   */
  public static long getSerialVersionUID() {
    return serialVersionUID;
  }

  public static long getSerialversionuid() {
    return serialVersionUID;
  }

}
