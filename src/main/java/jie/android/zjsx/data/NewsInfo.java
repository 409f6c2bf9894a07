package jie.android.zjsx.data;

/**
 * One entry of the user's news. time is "yyyy-MM-dd HH:mm:ss"; an empty from means the web.
 */
public class NewsInfo {
	private String author;
	private String from;
	private String time;
	private String title;
	private String type;
	
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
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
