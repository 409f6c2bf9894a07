package jie.android.zjsx.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jie.android.zjsx.json.JSONPacket;

/**
 * A page of a BasePageFragmentActivity that receives packet results only while it is the current
 * page.
 */
public abstract class BasePageFragment extends BaseFragment {

    private static final String Tag = BasePageFragment.class.getSimpleName();

    public static final String FRAGMENT_ARG_INDEX = "arg_index";

    protected int pos = -1;

    /** the listener set into the activity when this page is activated */
    protected DefaultJSONPacketListener listener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without the index argument pos stays -1. Such a page never matches the activity's
            // current index, so onFragmentAttached never activates it.
            pos = args.getInt(FRAGMENT_ARG_INDEX, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built before the host is told. The host must be a BasePageFragmentActivity
        // for the cast that follows.
        View view = createView(inflater, container, savedInstanceState);

        ((BasePageFragmentActivity) activity).onFragmentAttached(pos);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Creates the view hierarchy of this page.
     */
    abstract protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Use this method to initialize the packet listener
     * of this page.
     */
    protected void initListener() {
        // nothing to do...
    }

    /**
     * This would be called when this page becomes the current one.
     * Here we set this page's listener into the activity,
     * so that packet results are delivered to this fragment.
     */
    public void onActivated() {

        // The listener is built on the first activation and reused afterwards.
        if (listener == null) {
            initListener();
        }

        if (activity != null) {
            activity.setJSONPacketListener(listener);
        }
        else {
            // With no activity yet, the listener is not installed and only the class is logged.
            Log.e(Tag, "class = " + this.getClass().getSimpleName());
        }
    }

    public void onDeactivated() {
        // Must run before the next page's onActivated, or this null would overwrite that page's
        // listener.
        activity.setJSONPacketListener(null);
    }

    /**
     * This method will be called on the current page
     * when the hosting activity receives an activity result.
     */
    public void onReactivatedByActivityResult(int requestCode, int resultCode, Intent data) {
        // nothing to do...
    }

    /**
     * This method will be called when the indicator of
     * the already selected page is clicked again.
     */
    public void onReactivatedByIndicatorClicked() {
        // nothing to do...
    }

    /**
     * Send JSON packet through the hosting activity, showing the progress dialog.
     * @param packet
     */
    protected int sendJSONPacket(JSONPacket packet) {
        return activity.sendJSONPacket(packet);
    }

    /**
     * Send JSON packet through the hosting activity without showing the progress dialog.
     * @param packet
     */
    public int sendJSONPacketWithoutProgress(JSONPacket packet) {
        return activity.sendJSONPacketWithoutProgress(packet);
    }
}
