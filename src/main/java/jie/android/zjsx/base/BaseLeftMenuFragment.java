package jie.android.zjsx.base;

import com.navdrawer.SimpleSideDrawer;

import jie.android.zjsx.json.JSONPacket;

/**
 * Side-drawer menu that takes over the activity's packet listener while open and hands a cached
 * one back when closed.
 */
public abstract class BaseLeftMenuFragment extends BaseFragment {

    /**
     * Forwards drawer events to the overridable hooks below.
     */
    protected final SimpleSideDrawer.OnChangedListener drawerListener = new SimpleSideDrawer.OnChangedListener() {
        @Override
        public void onBeginLeftOpen() {
            onBeginOpen();
        }

        @Override
        public void onEndLeftOpen() {
            onEndOpen();
        }

        @Override
        public void onBeginLeftClose() {
            onBeginClose();
        }

        @Override
        public void onEndLeftClose() {
            onEndClose();
        }

        @Override
        public void onScroll(boolean isOpen) {
            onMenuScroll(isOpen);
        }
    };

    // this listener will be set back into the hosting activity each time the menu finishes closing.
    private BaseJSONPacketListener listenerCache = null;

    // the listener set into the activity while the menu is open.
    protected DefaultJSONPacketListener listener = null;

    /**
     * Use this method to initialize the packet listener
     * of current fragment.
     */
    protected void initListener() {
        // nothing to do...
    }

    /**
     * Send JSON packet through the hosting activity, showing the progress dialog.
     * @param packet
     */
    protected int sendPacket(JSONPacket packet) {
        // Goes through the activity, so the progress dialog is shown. Returns whatever the app's
        // send returns.
        return activity.sendJSONPacket(packet);
    }

    /**
     * Returns the listener to attach to the side drawer.
     * @return
     */
    public final SimpleSideDrawer.OnChangedListener getDrawerChangedListener() {
        return drawerListener;
    }

    /**
     * Cache the activity's listener so it is restored when the menu closes.
     */
    public void setActivityJSONPacketListener(BaseJSONPacketListener listener) {
        this.listenerCache = listener;
    }

    /**
     * This will be called after the menu begin opening.
     */
    protected void onBeginOpen() {
        // nothing to do...
    }

    /**
     * This will be called after the menu end opening.
     */
    protected void onEndOpen() {
        if (listener == null) {
            // initListener is expected to assign listener. If it stays null, the activity gets
            // null and packet results are skipped until closing.
            initListener();
        }
        activity.setJSONPacketListener(listener);
    }

    /**
     * This will be called after the menu begin closing.
     */
    protected void onBeginClose() {
        // Nulling at the start of closing means no listener receives results during the close
        // animation.
        activity.setJSONPacketListener(null);
    }

    /**
     * This will be called after the menu end closing.
     */
    protected void onEndClose() {
        // With nothing cached, the activity keeps no listener after the menu closes.
        if (listenerCache != null) {
            activity.setJSONPacketListener(listenerCache);
        }
    }

    /**
     * This will be called while the menu is scrolling.
     */
    protected void onMenuScroll(boolean fullyOpen) {
        // nothing to do...
    }
}
