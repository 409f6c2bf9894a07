package jie.android.zjsx.data;

/**
 * A label and its value, such as a college and its id.
 */
public class SysCommon {
	private String label;
	private String value;

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}
}
