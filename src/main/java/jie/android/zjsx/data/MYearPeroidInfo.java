/*
 * Pairs a year string with that year's list of MPeroidInfo entries, stored and returned as given.
 */
package jie.android.zjsx.data;

import java.util.List;

public class MYearPeroidInfo {
	private List<MPeroidInfo> MPeriodInfoList;
	private String year;
	
	public List<MPeroidInfo> getMPeriodInfoList() {
		return MPeriodInfoList;
	}
	public void setMPeriodInfoList(List<MPeroidInfo> mPeriodInfoList) {
		MPeriodInfoList = mPeriodInfoList;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	
	
	
}
