/*
 * Forwards each message it receives to the listeners set on it, in a fixed order.
 * handlerMessageListener gets every message's code first. For the three JSON codes, the main
 * listener is then called, followed by the phone listener. arg1 is passed as the packet ID, arg2
 * as the error code for failures, and obj is cast to JSONPacket.
 */
package jie.android.zjsx.base;

import android.os.Handler;
import android.os.Message;

import jie.android.zjsx.json.JSONPacket;

public class BaseHandler extends Handler {

    /**
     * Message codes for a result, an error and an exception; any other code only reaches
     * handlerMessageListener.
     */
    public static final int MSG_JSON_RESULT = 0x800010;
    public static final int MSG_JSON_ERROR = 0x800011;
    public static final int MSG_JSON_EXCEPTION = 0x800012;

    /**
     * Main listener; the owning activity or fragment replaces it or sets it to null.
     */
    private BaseJSONPacketListener jsonPacketListener = null;
    /**
     * Second listener, called after the main one for the same message.
     */
    private BaseJSONPacketListener jsonPhonePacketListener = null;
    /**
     * Gets the code of every message before any JSON dispatch.
     */
    private HandlerMessageListener handlerMessageListener = null;

    public void setJSONPacketListener(BaseJSONPacketListener listener) {
        this.jsonPacketListener = listener;
    }

    public BaseJSONPacketListener getJsonPhonePacketListener() {
        return jsonPhonePacketListener;
    }

    public void setJsonPhonePacketListener(BaseJSONPacketListener jsonPhonePacketListener) {
        this.jsonPhonePacketListener = jsonPhonePacketListener;
    }

    public void setHandlerMessageListener(HandlerMessageListener listener) {
        this.handlerMessageListener = listener;
    }

    public final BaseJSONPacketListener getJSONPacketListener() {
        return this.jsonPacketListener;
    }


    @Override
    public void handleMessage(Message msg) {

        if (handlerMessageListener != null) {
            handlerMessageListener.onMessage(msg.what);
        }

        if (msg.what == MSG_JSON_RESULT) {
            if (jsonPacketListener != null) {
                // A message with this code whose obj is not a JSONPacket throws ClassCastException
                // here.
                jsonPacketListener.onResult(msg.arg1, (JSONPacket) msg.obj);
            }
            if (jsonPhonePacketListener != null) {
                jsonPhonePacketListener.onResult(msg.arg1, (JSONPacket) msg.obj);
            }
        }

        else if (msg.what == MSG_JSON_ERROR) {
            if (jsonPacketListener != null) {
                // Only error messages pass arg2, as the error code.
                jsonPacketListener.onFail(msg.arg1, msg.arg2, (JSONPacket) msg.obj);
            }
            if (jsonPhonePacketListener != null) {
                jsonPhonePacketListener.onFail(msg.arg1, msg.arg2, (JSONPacket) msg.obj);
            }
        }

        else if (msg.what == MSG_JSON_EXCEPTION) {
            if (jsonPacketListener != null) {
                jsonPacketListener.onException(msg.arg1, (JSONPacket) msg.obj);
            }
            if (jsonPhonePacketListener != null) {
                jsonPhonePacketListener.onException(msg.arg1, (JSONPacket) msg.obj);
            }
        }
    }

}
