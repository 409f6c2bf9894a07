package jie.android.zjsx.data;

/**
 * One period of a refer category. The id getter is spelled Peroid, the name getter Period.
 */
public class MPeroidInfo {
	private String peroidId;
	private String periodName;
	
	public String getPeroidId() {
		return peroidId;
	}
	public String getPeriodName() {
		return periodName;
	}
	public void setPeriodName(String periodName) {
		this.periodName = periodName;
	}
	
}
