package jie.android.zjsx.data;

import java.util.List;

/**
 * A node of the department tree. children is empty for a leaf.
 */
public class MDepartment {
	private String canClick;
	private List<MDepartment> children;
	private String id;
	private String label;
	
	public String getCanClick() {
		return canClick;
	}
	public List<MDepartment> getChildren() {
		return children;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLabel() {
		return label;
	}
}
