/*
 * Sends lesson and video-length data for one weike to the progress endpoint: makeRequest creates
 * and stores a token Request with the weikeId, the lesson numbers and the video length, and
 * Response returns a single processRate value.
 */
package jie.android.zjsx.json;

public class WeikeProgressMemoryPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/weike/progressMemory";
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

	public class Request extends BaseTokenRequest {

		/**
		 * lessonNos is a single string, not a list; videoLength is an int that starts at zero
		 * until setVideoLength is called.
		 */
		private String lessonNos;
		private int videoLength;
		private String weikeId;

		public String getLessonNos() {
			return lessonNos;
		}

		public int getVideoLength() {
			return videoLength;
		}

		public String getWeikeId() {
			return weikeId;
		}

		public void setLessonNos(String lessonNos) {
			this.lessonNos = lessonNos;
		}

		public void setVideoLength(int videoLength) {
			this.videoLength = videoLength;
		}

		public void setWeikeId(String weikeId) {
			this.weikeId = weikeId;
		}

	}

	public class Response extends BaseResponse {

		/**
		 * A double that stays 0.0 until setProcessRate is called.
		 */
		private double processRate;

		public double getProcessRate() {
			return processRate;
		}

		public void setProcessRate(double processRate) {
			this.processRate = processRate;
		}

	}

}
