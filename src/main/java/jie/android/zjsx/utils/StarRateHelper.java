/*
 * Sets star ImageViews to empty, half or full drawables, either from a single float score or from
 * one value per star.
 */
package jie.android.zjsx.utils;

import android.widget.ImageView;

import java.util.List;

import jie.android.zjsx.R;

/**
 * 星评帮助类
 * 
 * 
 */

public class StarRateHelper {
	/**
	 * 根据float渲染n个ImageView - 单个
	 * 
	 * @param score
	 * @param stars
	 */
	public static void render(float score, ImageView[] stars) {
		// Splits the score by tenths: 3.5 gives 35, so 3 full stars and a remainder of 5.
		int num_full = (int) (score * 10) / 10;
		// Any nonzero tenth adds a half star, so 4.2 gives 4 full stars and one half; float
		// rounding can lower the tenth, for example 3.7 may give 36.
		int num_half = (int) (score * 10 - num_full * 10);

		int i = 0;
		// Every star is reset to empty first, so stars from an earlier render do not remain.
		for (i = 0; i < stars.length; i++)
			stars[i].setImageResource(R.drawable.icon_rating_empty);
		
		for (i = 0; i < num_full; i++) 
			stars[i].setImageResource(R.drawable.icon_rating_full);
			
		// After the loop, i points at the first star past the full ones, and that star becomes the
		// half.
		if (num_half != 0)
			stars[i].setImageResource(R.drawable.icon_rating_half);

	}

	public static void render(float score, ImageView star) {
		
		
	}
	
	/**
	 * 根据Float[]渲染n个ImageView - 数组型
	 * 
	 * @param scores
	 *            为n
	 * @param stars
	 */
	public static void render(Float[] scores, ImageView[] stars) {
		for (int i = 0; i < scores.length; i++) {
			// Exactly 0 gives an empty star and exactly 0.5 a half; any other value, such as 0.3,
			// gives a full star.
			if (scores[i] == 0)
				stars[i].setImageResource(R.drawable.icon_rating_empty);
			else if (scores[i] == 0.5)
				stars[i].setImageResource(R.drawable.icon_rating_half);
			else
				stars[i].setImageResource(R.drawable.icon_rating_full);
		}
	}

	/**
	 * 根据List<Float>渲染ImageView - 列表型
	 * 
	 * @param scores
	 * @param stars
	 */
	public static void render(List<Float> scores, ImageView[] stars) {
		int i = 0;
		// Same rule as the array version, with stars filled in list order.
		for (Float score : scores) {
			if (score == 0)
				stars[i].setImageResource(R.drawable.icon_rating_empty);
			else if (score == 0.5)
				stars[i].setImageResource(R.drawable.icon_rating_half);
			else
				stars[i].setImageResource(R.drawable.icon_rating_full);
			i++;
		}
	}

}
