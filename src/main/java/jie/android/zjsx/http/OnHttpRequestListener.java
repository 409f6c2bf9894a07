/*
 * Receives each request's reply text or failure code, keyed by its token and id.
 */
package jie.android.zjsx.http;

public interface OnHttpRequestListener {

	void onResult(int token, int id, String message);
	
	void onFail(int token, int id, int ret);
	
}
