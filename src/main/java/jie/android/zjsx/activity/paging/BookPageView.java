package jie.android.zjsx.activity.paging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the current page bitmap. When the other bitmap is handed over during a drag, the page
 * turns by sliding: paging forward (finger to the left) the current page slides off and uncovers
 * the next one, paging back (finger to the right) the other page slides in over it. Lifting the
 * finger ends the turn; the page then shown is whatever setBitmaps last set as current.
 */
public class BookPageView extends View {
	private static final int EDGE_WIDTH = 6;
	private static final int EDGE_COLOR = 0x40000000;

	private int mWidth;
	private int mHeight;
	private Bitmap mCurPageBitmap;
	private Bitmap mNextPageBitmap;

	private float mStartX;
	private float mTouchX;
	/**
	 * True from DOWN to UP.
	 */
	private boolean mTracking = false;
	/**
	 * True when a different target bitmap was set during the current drag.
	 */
	private boolean mTurning = false;
	/**
	 * -1 forward, 1 back, 0 not known yet; taken from the first move of a turn.
	 */
	private int mDirection = 0;

	private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Paint mEdgePaint = new Paint();
	private Rect mRect = new Rect();

	public BookPageView(Context context, int width, int height) {
		super(context);
		mWidth = width;
		mHeight = height;
		mEdgePaint.setColor(EDGE_COLOR);
	}

	public void setBitmaps(Bitmap current, Bitmap next) {
		mCurPageBitmap = current;
		mNextPageBitmap = next;
		mTurning = mTracking && current != next;
		mDirection = 0;
		invalidate();
	}

	/**
	 * Ends a turn in progress; the current page is shown again.
	 */
	public void abortAnimation() {
		mTracking = false;
		mTurning = false;
		mDirection = 0;
		invalidate();
	}

	/**
	 * Records the point the turn starts from; the slide follows the finger's horizontal distance
	 * from it.
	 */
	public void calcCornerXY(float x, float y) {
		mStartX = x;
		mTouchX = x;
	}

	/**
	 * Tracks the gesture and returns true for each of its events. The second argument is not used.
	 */
	public boolean doTouchEvent(MotionEvent event, boolean animate) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			calcCornerXY(event.getX(), event.getY());
			mTracking = true;
			mTurning = false;
			mDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTracking) {
				mTouchX = event.getX();
				if (mTurning) {
					if (mDirection == 0 && mTouchX != mStartX) {
						mDirection = mTouchX < mStartX ? -1 : 1;
					}
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			mTurning = false;
			mDirection = 0;
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(mWidth, widthMeasureSpec),
				resolveSize(mHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCurPageBitmap == null) {
			return;
		}
		int w = getWidth();
		int h = getHeight();
		if (!mTurning || mDirection == 0 || mNextPageBitmap == null) {
			drawPage(canvas, mCurPageBitmap, 0, w, h);
			return;
		}
		int dx = (int) (mTouchX - mStartX);
		if (mDirection < 0) {
			dx = Math.max(-w, Math.min(0, dx));
			drawPage(canvas, mNextPageBitmap, 0, w, h);
			drawPage(canvas, mCurPageBitmap, dx, w, h);
			canvas.drawRect(w + dx, 0, w + dx + EDGE_WIDTH, h, mEdgePaint);
		} else {
			dx = Math.max(0, Math.min(w, dx));
			drawPage(canvas, mCurPageBitmap, 0, w, h);
			drawPage(canvas, mNextPageBitmap, dx - w, w, h);
			canvas.drawRect(dx, 0, dx + EDGE_WIDTH, h, mEdgePaint);
		}
	}

	private void drawPage(Canvas canvas, Bitmap bitmap, int left, int w, int h) {
		mRect.set(left, 0, left + w, h);
		canvas.drawBitmap(bitmap, null, mRect, mPaint);
	}
}
