// Stand-in for com.navdrawer.SimpleSideDrawer (a side-drawer library no registry serves). A small
// working replacement written from the app's callers, not from the library's source: the left view
// is laid over the window and shown or hidden at once, with no animation.
package com.navdrawer;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Left drawer over the activity's window. It opens by {@link #toggleLeftDrawer()} or by a drag to
 * the right passed to {@link #onTouchEvent(MotionEvent)}, and closes the same ways (a drag to the
 * left).
 */
public class SimpleSideDrawer extends FrameLayout {

	private final int touchSlop;

	private OnChangedListener listener;

	private boolean open = false;

	private float downX;

	public SimpleSideDrawer(Activity activity) {
		super(activity);
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		setBackgroundColor(Color.WHITE);
		setVisibility(GONE);
		// The drawer covers the left four fifths of the window while open.
		int width = activity.getResources().getDisplayMetrics().widthPixels * 4 / 5;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		decor.addView(this, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
	}

	/**
	 * Inflates the left view into the drawer, so its views are found through the activity.
	 */
	public void setLeftBehindContentView(int layoutRes) {
		removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, this, true);
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public void toggleLeftDrawer() {
		if (open) {
			close();
		} else {
			open();
		}
	}

	private void open() {
		if (listener != null) {
			listener.onBeginLeftOpen();
		}
		open = true;
		setVisibility(VISIBLE);
		if (listener != null) {
			listener.onEndLeftOpen();
		}
	}

	private void close() {
		if (listener != null) {
			listener.onBeginLeftClose();
		}
		open = false;
		setVisibility(GONE);
		if (listener != null) {
			listener.onEndLeftClose();
		}
	}

	/**
	 * A drag to the right opens the closed drawer, a drag to the left closes the open one; the
	 * drag is judged when it ends.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			if (!open && dx > touchSlop) {
				open();
			} else if (open && dx < -touchSlop) {
				close();
			}
			break;
		}
		return true;
	}

	public interface OnChangedListener {
		void onBeginLeftOpen();

		void onEndLeftOpen();

		void onBeginLeftClose();

		void onEndLeftClose();

		void onScroll(boolean isOpen);
	}
}
