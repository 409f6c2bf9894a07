/*
 * Holds one finished item's id, name, cover and type as strings with plain getters and setters;
 * type tells whether id names a course or a book, and it is compared as text.
 */
package jie.android.zjsx.data;

/**
 * A finished course (type "1") or book (type "2").
 */
public class LearnFinishedInfo {
	private String cover;
	private String id;
	private String name;
	private String type;
	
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
}
