/*
 * Holds a refer category's id, name and cover as strings with getters and setters; the object
 * keeps no other state and checks no values.
 */
package jie.android.zjsx.data;

/**
 * A refer category with its cover image URL.
 */
public class MInfoCategory {
	private String cover;
	private String id;
	private String name;
	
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
	
}
