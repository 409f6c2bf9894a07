/*
 * Holds one message list row with an id, content, time and a type code; messageType has no setter,
 * so only reflection such as Gson parsing fills it.
 */
package jie.android.zjsx.data;

/**
 * List entry of a message. messageType picks the icon.
 */
public class MessageInfo {
	private String content;
	private String id;
	private String messageType;
	private String time;
	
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
	public String getMessageType() {
		return messageType;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
}
