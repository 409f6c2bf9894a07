package jie.android.zjsx.data;

/**
 * One bookmark: id is the mark's own id, chapterId the chapter it points into, startWords the
 * character index inside that chapter.
 */
public class MBookMarkInfo {
	private String id;
	private String chapterId;
	private String name;
	private String desc;
	private String startWords;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getChapterId() {
		return chapterId;
	}
	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getStartWords() {
		return startWords;
	}
}
