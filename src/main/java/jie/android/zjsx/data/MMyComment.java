/*
 * Holds one comment by the user, with its title, content and time, as strings with getters and
 * setters. Code opening the commented item needs both type and sourceId; neither is checked here,
 * so either may be null.
 */
package jie.android.zjsx.data;

/**
 * A comment written by the user. type and sourceId name the commented item.
 */
public class MMyComment {
	private String content;
	private String sourceId;
	private String time;
	private String title;
	private String type;
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getSourceId() {
		return sourceId;
	}
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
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
