/*
 * Sends only the session token to the learn-info path and reads one MLearnInfo object from the
 * reply.
 */
package jie.android.zjsx.json;

import jie.android.zjsx.data.MLearnInfo;

/**
 * Counts and credits of the user's learning, per category.
 */
public class LearnInfoPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/myspace/learnInfo";
	}

	@Override
	public BaseRequest makeRequest() {
		request = this.new Request();
		return request;
	}

	@Override
	protected Class<? extends BaseResponse> getResponseClass() {
		return Response.class;
	}

	/**
	 * Empty, so the token from BaseTokenRequest is the whole request.
	 */
	public class Request extends BaseTokenRequest {

	}

	public class Response extends BaseResponse {

		private MLearnInfo MLearnInfo;

		public MLearnInfo getMLearnInfo() {
			return MLearnInfo;
		}

	}

}
