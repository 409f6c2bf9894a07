package jie.android.zjsx.view.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Custom {@link android.widget.RelativeLayout} that supports dragging.
 *
 * Description:
 *      - Only supports dragging from the left edge towards the right side.
 *      - A drag starts with MotionEvent#ACTION_DOWN near the left edge; all following events are
 *        passed to the listener until MotionEvent#ACTION_UP ends the drag.
 */
public class SimpleDrawerLayout extends RelativeLayout{

    private static final String Tag = SimpleDrawerLayout.class.getSimpleName();

    private OnTouchEventListener listener;

    private boolean drag = false;

    public SimpleDrawerLayout(Context context) {
        super(context);
    }

    public SimpleDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchEventListener(OnTouchEventListener listener){
        this.listener = listener;
    }

    /**
     *
     * @param ev the touch event
     * @return true to mark this event is consumed, which means super.dispatchTouchEvent()
     *         wouldn't be invoked and then children of {@link SimpleDrawerLayout} would not
     *         receive the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Starts true so every event of a drag, including the opening ACTION_DOWN, is swallowed
        // and children never receive it.
        boolean consumed = true;
        // Masking strips the pointer index bits, leaving only the action code to compare.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;

        if (!drag){
            // The 160 is compared with getX(), which is in pixels relative to this view, so the
            // edge zone does not scale with screen density.
            if(action == MotionEvent.ACTION_DOWN && ev.getX() < 160){
                drag = true;
                if (listener != null){
                    listener.onTouch(ev);
                }
            } else {
                consumed = super.dispatchTouchEvent(ev);
            }

        } else {
            if (listener != null){
                listener.onTouch(ev);
            }

            // The listener receives this ACTION_UP or ACTION_CANCEL before the drag ends.
            if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
                drag = false;
            }

        }
        return consumed;

    }


    public interface OnTouchEventListener{
        void onTouch(MotionEvent event);
    }
}
