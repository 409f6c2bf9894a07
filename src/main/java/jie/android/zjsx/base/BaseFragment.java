package jie.android.zjsx.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

import jie.android.zjsx.WLApplication;

/**
 * Base of the app's fragments: keeps the host activity and the application.
 */
public abstract class BaseFragment extends Fragment {

    protected BaseFragmentActivity activity = null;

    protected WLApplication app = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseFragmentActivity) activity;
        this.app = (WLApplication) activity.getApplication();
    }
}
