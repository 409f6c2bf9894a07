/*
 * One comment floor with its author, author sex, content, id, avatar, publish time and reply
 * count, all as strings. Replies are nested as a list of the same type, so floors form a tree of
 * any depth.
 */
package jie.android.zjsx.data;

import java.util.List;

public class FrmInfo {
	private String fmAuthor;//String (楼层作者)
	private String fmAuthorSex;//String (作者性别)
	private String fmContent;//String (楼层内容)
	private String fmId;//String (楼层ID)
	private String headPic;//String (楼层作者头像)
	private String publishTime;//String (评论发表时间)
	/**
	 * The reply count is a plain string and is never checked against the size of subFrmInfo.
	 */
	private String subCommentNum;//String (评论回复数量)
	/**
	 * Null until set. Each child's own subFrmInfo can hold further levels of replies.
	 */
	private List<FrmInfo> subFrmInfo;//子楼层
	
	public String getFmAuthor() {
		return fmAuthor;
	}
	public void setFmAuthor(String fmAuthor) {
		this.fmAuthor = fmAuthor;
	}
	public String getFmAuthorSex() {
		return fmAuthorSex;
	}
	public void setFmAuthorSex(String fmAuthorSex) {
		this.fmAuthorSex = fmAuthorSex;
	}
	public String getFmContent() {
		return fmContent;
	}
	public void setFmContent(String fmContent) {
		this.fmContent = fmContent;
	}
	public String getFmId() {
		return fmId;
	}
	public void setFmId(String fmId) {
		this.fmId = fmId;
	}
	public String getHeadPic() {
		return headPic;
	}
	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}
	public String getPublishTime() {
		return publishTime;
	}
	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}
	public String getSubCommentNum() {
		return subCommentNum;
	}
	public void setSubCommentNum(String subCommentNum) {
		this.subCommentNum = subCommentNum;
	}
	public List<FrmInfo> getSubFrmInfo() {
		return subFrmInfo;
	}
	public void setSubFrmInfo(List<FrmInfo> subFrmInfo) {
		this.subFrmInfo = subFrmInfo;
	}
	
	
	
}
