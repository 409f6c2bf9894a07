package jie.android.zjsx.activity;

import android.os.Bundle;
import android.view.View;

import jie.android.zjsx.R;
import jie.android.zjsx.activity.fragment.MessageListFragment;
import jie.android.zjsx.base.BasePageFragment;
import jie.android.zjsx.base.BasePageFragmentActivity;

/**
 * The user's messages: one page holding MessageListFragment.
 */
public class MyMessageActivity extends BasePageFragmentActivity {

	private static final String Tag = MyMessageActivity.class.getSimpleName();

	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_my_message);
	}

	@Override
	protected void initFragments() {
		MessageListFragment f1 = new MessageListFragment();
		Bundle arg1 = new Bundle();
		arg1.putInt(BasePageFragment.FRAGMENT_ARG_INDEX, 0);
		f1.setArguments(arg1);

		this.fragments = new BasePageFragment[] {
				f1
		};
	}

	/**
	 * The only page still needs an indicator, because activation indexes the array. The pager
	 * stands in for it; the page has its own title bar.
	 */
	@Override
	protected void initIndicators() {
		this.indicators = new Indicator[] {
				new Indicator(0, findViewById(R.id.pager))
		};
	}

	private class Indicator extends BasePageFragmentActivity.Indicator {

		public Indicator(int pos, View indicator) {
			super(pos, indicator);
		}

		@Override
		public void setSelected(boolean selected) {
			getIndicator().setSelected(selected);
		}
	}
}
