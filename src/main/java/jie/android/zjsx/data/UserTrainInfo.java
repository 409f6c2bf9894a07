/*
 * Holds one training class a user attended as four String properties with plain getters and
 * setters.
 */
package jie.android.zjsx.data;

public class UserTrainInfo {
	
	private String className;
	private String duty;
	/**
	 * The begin time and day count are stored as the text they were given; nothing here parses or
	 * checks them.
	 */
	private String trainBeginTime;
	private String trainDays;
	
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getDuty() {
		return duty;
	}
	public void setDuty(String duty) {
		this.duty = duty;
	}
	public String getTrainBeginTime() {
		return trainBeginTime;
	}
	public void setTrainBeginTime(String trainBeginTime) {
		this.trainBeginTime = trainBeginTime;
	}
	public String getTrainDays() {
		return trainDays;
	}
	public void setTrainDays(String trainDays) {
		this.trainDays = trainDays;
	}
	
	
}
