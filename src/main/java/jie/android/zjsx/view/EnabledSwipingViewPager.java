/*
 * A ViewPager whose swiping can be turned off: while the flag is false, touch interception and
 * touch handling both return false, so the pager ignores drags and touches go to other views.
 */
package jie.android.zjsx.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class EnabledSwipingViewPager extends ViewPager {
    /**
     * Defaults to true, so the pager behaves as a plain ViewPager until setSwipingEnabled(false).
     */
    private boolean enabled = true;

    public EnabledSwipingViewPager(Context context) {
        super(context);
    }

    public EnabledSwipingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enabled ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enabled ? super.onTouchEvent(ev) : false;
    }

    public void setSwipingEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSwipingEnabled() {
        return enabled;
    }
}
