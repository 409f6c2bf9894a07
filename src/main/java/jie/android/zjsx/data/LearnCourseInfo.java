/*
 * Holds one started course's name, cover and progress as strings with plain getters and setters.
 * The only identifier field is weikeId; there is no id field as in the book entries.
 */
package jie.android.zjsx.data;

/**
 * A course the user has started, with its progress text such as "40%".
 */
public class LearnCourseInfo {
	private String cover;
	private String name;
	private String processRate;
	private String weikeId;
	
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getProcessRate() {
		return processRate;
	}
	public void setProcessRate(String processRate) {
		this.processRate = processRate;
	}
	public String getWeikeId() {
		return weikeId;
	}
	public void setWeikeId(String weikeId) {
		this.weikeId = weikeId;
	}
	
}
