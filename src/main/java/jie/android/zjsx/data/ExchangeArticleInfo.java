/*
 * Carries one exchange article's id, author, title, time and summary as plain strings with getters
 * and setters. summary has a getter but no setter, so the methods here cannot change it once the
 * object exists.
 */
package jie.android.zjsx.data;

/**
 * List entry of an exchange article.
 */
public class ExchangeArticleInfo {
	private String author;
	private String id;
	private String summary;
	private String time;
	private String title;
	
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSummary() {
		return summary;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
