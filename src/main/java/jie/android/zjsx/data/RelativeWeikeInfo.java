/*
 * Holds the id, name, cover and teacher of one related weike; teacher has no setter, so only
 * reflection, such as Gson mapping a JSON key of the same name, sets it.
 */
package jie.android.zjsx.data;

/**
 * A weike related to the one shown.
 */
public class RelativeWeikeInfo {
	private String weikeId;
	private String name;
	private String cover;
	private String teacher;
	
	public String getWeikeId() {
		return weikeId;
	}
	public void setWeikeId(String weikeId) {
		this.weikeId = weikeId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getTeacher() {
		return teacher;
	}
}
