/*
 * Holds one of the user's exchange articles as strings with getters and setters. type stays text,
 * so code branching on it compares strings such as "1" rather than numbers, and nothing here
 * checks its range.
 */
package jie.android.zjsx.data;

/**
 * An exchange article written by the user. type is "1" to "6".
 */
public class MMyArticle {
	private String content;
	private String id;
	private String time;
	private String title;
	private String type;
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
}
