/*
 * Holds one training record as seven String properties, each read and written through a plain
 * getter and setter with no checks or conversions.
 */
package jie.android.zjsx.data;

public class TrainInfo {
	
	/**
	 * Every field is kept as text, including the day counts and the time, so a caller must parse
	 * leaveDays or trainDays before doing arithmetic on them; an unset field reads as null.
	 */
	private String leaveDays;
	private String organizers;
	private String trainAddress;
	private String trainContent;
	private String trainDays;
	private String trainTime;
	private String trainType;
	
	public String getLeaveDays() {
		return leaveDays;
	}
	public void setLeaveDays(String leaveDays) {
		this.leaveDays = leaveDays;
	}
	public String getOrganizers() {
		return organizers;
	}
	public void setOrganizers(String organizers) {
		this.organizers = organizers;
	}
	public String getTrainAddress() {
		return trainAddress;
	}
	public void setTrainAddress(String trainAddress) {
		this.trainAddress = trainAddress;
	}
	public String getTrainContent() {
		return trainContent;
	}
	public void setTrainContent(String trainContent) {
		this.trainContent = trainContent;
	}
	public String getTrainDays() {
		return trainDays;
	}
	public void setTrainDays(String trainDays) {
		this.trainDays = trainDays;
	}
	public String getTrainTime() {
		return trainTime;
	}
	public void setTrainTime(String trainTime) {
		this.trainTime = trainTime;
	}
	public String getTrainType() {
		return trainType;
	}
	public void setTrainType(String trainType) {
		this.trainType = trainType;
	}
	
	

}
