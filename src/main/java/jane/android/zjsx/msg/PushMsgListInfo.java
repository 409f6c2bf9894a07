package jane.android.zjsx.msg;

import java.io.Serializable;

/**
 * A pushed message; it travels in notification intents, hence Serializable.
 */
public class PushMsgListInfo implements Serializable {
	private String content;

	public String getContent() {
		return content;
	}
}
