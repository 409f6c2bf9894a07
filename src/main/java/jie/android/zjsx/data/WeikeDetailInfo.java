/*
 * Carries the full detail of one weike item: counts, scores, credits and status as Strings, plus a
 * list of Float star values. Each property is a private field behind a getter and setter that
 * store and return the value as passed, with no validation. It shares most field names with
 * WeikeInfo, but names its identifier weikeId instead of id and adds credit, learn-status,
 * online-time and time fields.
 */
package jie.android.zjsx.data;

import java.util.List;

public class WeikeDetailInfo {
	
	/**
	 * Number-like values such as commentCount, commentScore and hits are held as Strings, so they
	 * must be parsed before sorting or summing.
	 */
	private String commentCount;
	private String commentScore;
	private String desc;
	private String hits;
	private String onlineTime;
	/**
	 * starList is the only collection field; getStarList returns the same list object that was
	 * set, so changes made through it show up in this object.
	 */
	private List<Float> starList;
	private String supportType;
	private String teacherName;
	private String weikeCover;
	private String weikeCredit;
	private String weikeId;
	private String weikeLearnStatus;
	private String weikeName;
	/**
	 * The three credit parts are kept as separate text values; nothing here adds them up or
	 * compares them with weikeCredit.
	 */
	private String creditLearn;
	private String creditComment;
	private String creditEaxm;
	
	private String time;
	
	public String getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
	public String getCommentScore() {
		return commentScore;
	}
	public void setCommentScore(String commentScore) {
		this.commentScore = commentScore;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getHits() {
		return hits;
	}
	public void setHits(String hits) {
		this.hits = hits;
	}
	public String getOnlineTime() {
		return onlineTime;
	}
	public void setOnlineTime(String onlineTime) {
		this.onlineTime = onlineTime;
	}
	public List<Float> getStarList() {
		return starList;
	}
	public void setStarList(List<Float> starList) {
		this.starList = starList;
	}
	public String getSupportType() {
		return supportType;
	}
	public void setSupportType(String supportType) {
		this.supportType = supportType;
	}
	public String getTeacherName() {
		return teacherName;
	}
	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
	public String getWeikeCover() {
		return weikeCover;
	}
	public void setWeikeCover(String weikeCover) {
		this.weikeCover = weikeCover;
	}
	public String getWeikeCredit() {
		return weikeCredit;
	}
	public void setWeikeCredit(String weikeCredit) {
		this.weikeCredit = weikeCredit;
	}
	public String getWeikeId() {
		return weikeId;
	}
	public void setWeikeId(String weikeId) {
		this.weikeId = weikeId;
	}
	public String getWeikeLearnStatus() {
		return weikeLearnStatus;
	}
	public void setWeikeLearnStatus(String weikeLearnStatus) {
		this.weikeLearnStatus = weikeLearnStatus;
	}
	public String getWeikeName() {
		return weikeName;
	}
	public void setWeikeName(String weikeName) {
		this.weikeName = weikeName;
	}
	public String getCreditLearn() {
		return creditLearn;
	}
	public void setCreditLearn(String creditLearn) {
		this.creditLearn = creditLearn;
	}
	public String getCreditComment() {
		return creditComment;
	}
	public void setCreditComment(String creditComment) {
		this.creditComment = creditComment;
	}
	public String getCreditEaxm() {
		return creditEaxm;
	}
	public void setCreditEaxm(String creditEaxm) {
		this.creditEaxm = creditEaxm;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
	
	
}
