/*
 * Carries the summary of one weike item for a list: name, cover, teacher, counts, scores and a
 * Float star list, each stored as given behind a getter and setter.
 */
package jie.android.zjsx.data;

import java.util.List;

public class WeikeInfo {
	
	private String commentCount;
	private String commentScore;
	private String desc;
	private String hits;
	/**
	 * The detail type names this identifier weikeId instead of id.
	 */
	private String id;
	private List<Float> starList;
	private String teacherName;
	private String weikeCover;
	private String weikeName;
	/**
	 * isShowNew is text, not a boolean, so a caller must compare its string value; when unset it
	 * is null.
	 */
	private String isShowNew;
	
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
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Returns the stored list itself, so callers share it and can modify it.
	 */
	public List<Float> getStarList() {
		return starList;
	}
	public void setStarList(List<Float> starList) {
		this.starList = starList;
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
	public String getWeikeName() {
		return weikeName;
	}
	public void setWeikeName(String weikeName) {
		this.weikeName = weikeName;
	}
	public void setIsShowNew(String isShowNew) {
		this.isShowNew = isShowNew;
	}
	public String getIsShowNew() {
		return isShowNew;
	}

	
	
    
	
	

}
