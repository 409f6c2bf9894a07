package jie.android.zjsx.activity.paging;

/**
 * One displayed line: its text and the char offset where it starts inside its paragraph.
 */
public class LineShowModel {
	private String content;
	private int position;

	public LineShowModel(String content, int position) {
		this.content = content;
		this.position = position;
	}

	public String getContent() {
		return content;
	}

	public int getPosition() {
		return position;
	}
}
