// Stand-in for de.hdodenhof.circleimageview.CircleImageView: the served library extends ImageView
// and lacks the NetworkImageView calls the app makes. A small working replacement written from the
// app's callers, not from the library's source: a Volley NetworkImageView drawn inside a circle.
package de.hdodenhof.circleimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView whose image is clipped to the largest circle centred in its padded area.
 */
public class CircleImageView extends NetworkImageView {

	private final Path circle = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float width = getWidth() - left - getPaddingRight();
		float height = getHeight() - top - getPaddingBottom();
		circle.reset();
		circle.addCircle(left + width / 2, top + height / 2, Math.min(width, height) / 2, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
