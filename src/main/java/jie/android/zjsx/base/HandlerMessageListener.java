/*
 * Callback that receives a single integer message code.
 */
package jie.android.zjsx.base;

public interface HandlerMessageListener {
	//消息响应接口
	public void onMessage(int what) ;

}
