/*
 * Holds one started book's id, name, cover and progress as strings with plain getters and setters.
 * processRate is kept as text, so any numeric use must parse it first.
 */
package jie.android.zjsx.data;

/**
 * A book the user has started, with its progress text such as "40%".
 */
public class LearnBookInfo {
	private String cover;
	private String id;
	private String name;
	private String processRate;
	
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	
}
