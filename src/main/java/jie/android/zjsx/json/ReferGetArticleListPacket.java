/*
 * Defines the article-list call: its path, a token request whose one field is categoryId, and a
 * Response carrying periodName and topicResInfoList. Only periodName has a setter; the list is
 * read through its getter.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.TopicResInfo;

/**
 * Topics with their articles of a category or a period, and the period name.
 */
public class ReferGetArticleListPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/refermng/getArticleList";
	}

	@Override
	public BaseRequest makeRequest() {
		// Kept in the inherited request field and returned, so setCategoryId on the result fills
		// the packet's request.
		request = this.new Request();
		return request;
	}

	@Override
	protected Class<? extends BaseResponse> getResponseClass() {
		return Response.class;
	}

	public class Request extends BaseTokenRequest {

		private String categoryId;

		public String getCategoryId() {
			return categoryId;
		}

		public void setCategoryId(String categoryId) {
			this.categoryId = categoryId;
		}

	}

	public class Response extends BaseResponse {

		private String periodName;
		private List<TopicResInfo> topicResInfoList;

		public String getPeriodName() {
			return periodName;
		}

		public void setPeriodName(String periodName) {
			this.periodName = periodName;
		}

		public List<TopicResInfo> getTopicResInfoList() {
			return topicResInfoList;
		}

	}

}
