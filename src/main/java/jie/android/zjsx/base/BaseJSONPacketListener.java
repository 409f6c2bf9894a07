/*
 * Callbacks BaseHandler makes for each JSON reply, keyed by the packet ID.
 */
package jie.android.zjsx.base;

import jie.android.zjsx.json.JSONPacket;

public interface BaseJSONPacketListener {

    void onResult(int packetID, JSONPacket packet);

    void onException(int packetID, JSONPacket packet);

    void onFail(int packetID, int error, JSONPacket packet);

}
