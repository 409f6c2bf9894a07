/*
 * Stores a refer article's fields as strings, each with a getter and setter, so one class serves
 * both the search entry and the detail. Fields that a list entry does not fill stay null, so code
 * showing a detail field should not assume it is set.
 */
package jie.android.zjsx.data;

/**
 * A refer article: list entry of a search and, with from, publishTime and the HTML content, the
 * detail.
 */
public class MArticleInfo {
	/**
	 * commentNum and hits are counts kept as text.
	 */
	private String commentNum;
	private String content;
	private String from;
	private String hits;
	private String id;
	private String publishTime;
	private String title;
	
	public String getCommentNum() {
		return commentNum;
	}
	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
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
	public String getPublishTime() {
		return publishTime;
	}
	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
