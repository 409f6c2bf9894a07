/*
 * Holds a book's introduction and the user's last reading position, all as strings except
 * starList. coverPath, numbers, description and the three last-position fields have getters only,
 * with no setters.
 */
package jie.android.zjsx.data;

import java.util.List;

/**
 * Introduction of one book, with the user's last reading position (lastCharpterId is "" when
 * the book was never read).
 */
public class MBookBaseInfo {
	private String coverPath;
	private String name;
	private String commentScore;
	private String author;
	private String numbers;
	private String className;
	private String hits;
	private String commentNum;
	/**
	 * starList holds Float values, unlike the string fields, and stays null until it is set.
	 */
	private List<Float> starList;
	private String description;
	/**
	 * Writing "".equals(getLastCharpterId()) to test for an unread book gives false rather than
	 * throwing if the value is null.
	 */
	private String lastCharpterId;
	private String lastSubmitStartWord;
	private String lastSubmitEndWord;
	private String readBookRate;
	
	public String getCoverPath() {
		return coverPath;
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
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getNumbers() {
		return numbers;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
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
	public String getDescription() {
		return description;
	}
	public String getLastCharpterId() {
		return lastCharpterId;
	}
	public String getLastSubmitStartWord() {
		return lastSubmitStartWord;
	}
	public String getLastSubmitEndWord() {
		return lastSubmitEndWord;
	}
	public String getReadBookRate() {
		return readBookRate;
	}
	public void setReadBookRate(String readBookRate) {
		this.readBookRate = readBookRate;
	}

}
