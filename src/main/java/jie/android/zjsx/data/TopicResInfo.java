/*
 * A topic name and the list of ArticleResInfo entries under it. The list is stored and returned as
 * the same reference, not a copy, so changes made through either side show through.
 */
package jie.android.zjsx.data;

import java.util.List;

public class TopicResInfo {
	private List<ArticleResInfo> articleResInfoList;
	private String topicName;
	
	public List<ArticleResInfo> getArticleResInfoList() {
		return articleResInfoList;
	}
	public void setArticleResInfoList(List<ArticleResInfo> articleResInfoList) {
		this.articleResInfoList = articleResInfoList;
	}
	public String getTopicName() {
		return topicName;
	}
	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}
	
	
}
