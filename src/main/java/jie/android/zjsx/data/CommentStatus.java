/*
 * Holds whether an item can be commented on and the score already given, both as strings.
 */
package jie.android.zjsx.data;

public class CommentStatus {
	private String canBeComment;//是否可以评论
	private String score;//已评分数
	
	public String getCanBeComment() {
		return canBeComment;
	}
	public void setCanBeComment(String canBeComment) {
		this.canBeComment = canBeComment;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	
	
}
