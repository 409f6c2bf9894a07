package jie.android.zjsx.json;

import java.lang.reflect.Constructor;
import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

/**
 * Base of every packet: a path, a request that travels as JSON (its field names are the keys) and
 * a response that the reply's JSON body fills.
 */
public abstract class JSONPacket {

	protected BaseRequest request = null;

	private BaseResponse response = null;

	public abstract String getMethod();

	public abstract BaseRequest makeRequest();

	protected abstract Class<? extends BaseResponse> getResponseClass();

	public BaseRequest getRequest() {
		return request;
	}

	public BaseResponse getResponse() {
		return response;
	}

	/**
	 * Serialized at each send, so a resent packet carries its current token.
	 */
	public String toRequestJson() {
		return new Gson().toJson(request);
	}

	/**
	 * Replaces any earlier response; an empty body leaves it null.
	 */
	public void parseResponse(String body) throws Exception {
		final Constructor<? extends BaseResponse> ctor = getResponseClass().getDeclaredConstructor(getClass());
		ctor.setAccessible(true);
		Gson gson = new GsonBuilder().registerTypeAdapter(getResponseClass(), new InstanceCreator<BaseResponse>() {
			@Override
			public BaseResponse createInstance(Type type) {
				try {
					return ctor.newInstance(JSONPacket.this);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}).create();
		response = gson.fromJson(body, getResponseClass());
	}

	public class BaseRequest {
	}

	public class BaseTokenRequest extends BaseRequest {
		private String token;

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}
	}

	public class BaseResponse {
		private int resultCode;
		private String message;

		public int getResultCode() {
			return resultCode;
		}

		public String getMessage() {
			return message;
		}
	}
}
