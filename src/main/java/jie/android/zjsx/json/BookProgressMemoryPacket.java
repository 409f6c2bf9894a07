/*
 * Defines the reading-progress upload. Unlike the other book calls, the Request sends a list of
 * MBookProgressMemory entries rather than one id, and the Response returns a list of
 * ProgressStatInfo.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.MBookProgressMemory;
import jie.android.zjsx.data.ProgressStatInfo;

public class BookProgressMemoryPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/book/progressMemory";
	}

	@Override
	public BaseRequest makeRequest() {
		request = new Request();
		return request;
	}

	@Override
	protected Class<? extends BaseResponse> getResponseClass() {
		return Response.class;
	}
	
	public class Response extends BaseResponse {
		private List<ProgressStatInfo> list;

		public List<ProgressStatInfo> getList() {
			return list;
		}

		public void setList(List<ProgressStatInfo> list) {
			this.list = list;
		}

	}
	
	public class Request extends BaseTokenRequest {
		/**
		 * The list is kept as passed, not copied, so later changes the caller makes to it show
		 * through getProgressList.
		 */
		private List<MBookProgressMemory> progressList;

		public List<MBookProgressMemory> getProgressList() {
			return progressList;
		}

		public void setProgressList(List<MBookProgressMemory> progressList) {
			this.progressList = progressList;
		}
		
	}

}
