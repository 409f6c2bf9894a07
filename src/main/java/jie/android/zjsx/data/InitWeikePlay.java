/*
 * Playback start data: a begin time and two video addresses, one for each carrier, kept as
 * separate strings for the caller to choose from.
 */
package jie.android.zjsx.data;

public class InitWeikePlay {
	private String beginTime;//String (开始时间)
	private String videoUrlDX;//String (中国电信播放地址)
	private String videoUrlYD;//String (中国移动播放地址)
	
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getVideoUrlDX() {
		return videoUrlDX;
	}
	public void setVideoUrlDX(String videoUrlDX) {
		this.videoUrlDX = videoUrlDX;
	}
	public String getVideoUrlYD() {
		return videoUrlYD;
	}
	public void setVideoUrlYD(String videoUrlYD) {
		this.videoUrlYD = videoUrlYD;
	}
	
	
}
