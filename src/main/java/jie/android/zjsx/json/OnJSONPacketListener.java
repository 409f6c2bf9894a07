/*
 * Reports a packet call's result, exception or failing return code, each tagged with an index.
 */
package jie.android.zjsx.json;

public interface OnJSONPacketListener {

    public void onResult(int index, JSONPacket data);

    public void onException(int index, Exception e, JSONPacket originData);

    public void onFail(int index, int returnCode, JSONPacket
            originData);

}
