/*
 * Holds one article's id, title and counts as strings, read and written only through plain getters
 * and setters; commentNum and hits are text, so a caller must parse them before any arithmetic.
 */
package jie.android.zjsx.data;

/**
 * A refer article entry inside a TopicResInfo.
 */
public class ArticleResInfo {
	private String articleId;
	private String commentNum;
	private String hits;
	private String title;
	
	public String getArticleId() {
		return articleId;
	}
	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}
	public String getCommentNum() {
		return commentNum;
	}
	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}
	public String getHits() {
		return hits;
	}
	public void setHits(String hits) {
		this.hits = hits;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
