/*
 * Holds one book's list entry fields with getters and setters, except longDesc, which has only a
 * getter. The score and counts stay text, so sorting or summing them needs parsing first.
 */
package jie.android.zjsx.data;

import java.util.List;

/**
 * Book list entry. All values are strings except starList, the five star parts.
 */
public class MBookInfo {
	private String id;
	private String cover;
	private String name;
	private String commentScore;
	private String longDesc;
	private String author;
	private String hits;
	private String commentNum;
	/**
	 * The setter stores the caller's list itself, so later changes to that list show through the
	 * getter.
	 */
	private List<Float> starList;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCommentScore() {
		return commentScore;
	}
	public void setCommentScore(String commentScore) {
		this.commentScore = commentScore;
	}
	public String getLongDesc() {
		return longDesc;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getHits() {
		return hits;
	}
	public void setHits(String hits) {
		this.hits = hits;
	}
	public String getCommentNum() {
		return commentNum;
	}
	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}
	public List<Float> getStarList() {
		return starList;
	}
	public void setStarList(List<Float> starList) {
		this.starList = starList;
	}

}
