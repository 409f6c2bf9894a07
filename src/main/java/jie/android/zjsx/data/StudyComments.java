/*
 * Serves as the list element of ExchangeGetStudyCommentsPacket's reply, so Gson fills each field
 * from the JSON key of the same name, and renaming a field breaks parsing.
 */
package jie.android.zjsx.data;

/**
 * One study comment of any user: the commenter, the commented item (type code and sourceId) and
 * the text.
 */
public class StudyComments {
	private String author;
	private String content;
	private String sourceId;
	private String time;
	private String title;
	private String type;
	/**
	 * Has no setter, so only the parsed reply sets it.
	 */
	private String url;
	
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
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
	public String getUrl() {
		return url;
	}
}
