/*
 * Shows two paged fragments under a title bar tinted from the stored skin colour: a comment list
 * at index 0 and an article list at index 1. Each fragment is paired with a tab indicator of the
 * same index. The overridden init hooks fill the fragments and indicators arrays that the base
 * activity declares. The back arrow closes the screen.
 */
package jie.android.zjsx.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jie.android.zjsx.R;
import jie.android.zjsx.activity.fragment.MyExchangeArticleFragment;
import jie.android.zjsx.activity.fragment.MyExchangeCommentFragment;
import jie.android.zjsx.base.BasePageFragment;
import jie.android.zjsx.base.BasePageFragmentActivity;
import jie.android.zjsx.utils.LocalPreference;

public class ExchangeActivity extends BasePageFragmentActivity{

	private static final String Tag = ExchangeActivity.class.getSimpleName();
	private LocalPreference localPreference;

	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_my_exchange);

		// localPreference must be set before initTitle runs, because initTitle reads the skin
		// colour from it.
		localPreference = new LocalPreference(this);
		initTitle();
	}

	@Override
	protected void initFragments() {
		MyExchangeCommentFragment fragmentComment = new MyExchangeCommentFragment();
		Bundle args = new Bundle();

		// The index stored in each fragment's arguments matches its slot in the fragments array
		// and the index of its Indicator.
		args.putInt(BasePageFragment.FRAGMENT_ARG_INDEX, 0);

		fragmentComment.setArguments(args);

		MyExchangeArticleFragment fragmentArticle = new MyExchangeArticleFragment();
		Bundle argsArticle = new Bundle();

		argsArticle.putInt(BasePageFragment.FRAGMENT_ARG_INDEX, 1);

		fragmentArticle.setArguments(argsArticle);

		fragments = new BasePageFragment[2];
		fragments[0] = fragmentComment;
		fragments[1] = fragmentArticle;
	}

	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.tv_title_title);
		title.setText(getString(R.string.activity_my_comment_title));
		LinearLayout linear_title = (LinearLayout) findViewById(R.id.include_title);
		// A non-empty skin string is handed to Color.parseColor, so it must be in a form that
		// method accepts, such as "#RRGGBB". A null or empty skin falls back to colour c1.
		if (!(localPreference.getSkin() == null)
				&& !(localPreference.getSkin().equals(""))) {
			linear_title.setBackgroundColor(Color.parseColor(localPreference
					.getSkin()));
		} else {
			linear_title.setBackgroundColor(getResources().getColor(R.color.c1));// 默认颜色
		}

		ImageView back = (ImageView) findViewById(R.id.iv_title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initIndicators() {
		indicators = new Indicator[] {
				new Indicator(0,
						findViewById(R.id.ll_my_exchange_indicator_1),
						findViewById(R.id.imageView1)),
				new Indicator(1,
						findViewById(R.id.ll_my_exchange_indicator_2),
						findViewById(R.id.imageView2))

		};
	}

	/**
	 * Besides the tab view given to the base Indicator, this keeps a second view, here an image,
	 * whose selected state follows the tab. This override only sets the selected state of that
	 * second view.
	 */
	private class Indicator extends BasePageFragmentActivity.Indicator{
		private View view;

		public Indicator(int index, View indicator, View view) {
			super(index, indicator);
			this.view = view;
		}
		@Override
		public void setSelected(boolean selected) {
			view.setSelected(selected);
		}
	}
}
