/*
 * Sends the current version, without a token, to the global path and reads back the ip and port of
 * the mobile interface server.
 */
package jie.android.zjsx.json;

/**
 * Asks for the address of the interface server.
 */
public class GetItfAddressPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/global/getItfAddress";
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

	/**
	 * Static, so Gson can build it without an enclosing packet; the inner Response, by contrast,
	 * needs parseResponse's custom constructor.
	 */
	public static class ItfAddress {
		private String ip;
		private String port;

		public String getIp() {
			return ip;
		}

		public String getPort() {
			return port;
		}
	}

	public class Response extends BaseResponse {
		private ItfAddress mobileItfAddress;

		public ItfAddress getMobileItfAddress() {
			return mobileItfAddress;
		}
	}

	public class Request extends BaseRequest {
		private String curversion;

		public void setCurversion(String curversion) {
			this.curversion = curversion;
		}
	}
}
