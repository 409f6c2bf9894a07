/*
 * Carries the title, content, time and type of one message; content and title have no setters, so
 * only reflection such as Gson parsing sets them.
 */
package jie.android.zjsx.data;

/**
 * Detail of one message.
 */
public class MessageDetail {
	private String messageContent;
	private String messageTitle;
	private String time;
	private String type;
	
	public String getMessageContent() {
		return messageContent;
	}
	public String getMessageTitle() {
		return messageTitle;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
}
