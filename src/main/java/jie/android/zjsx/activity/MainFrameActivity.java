/*
 * Hosts the main screen: five page fragments in a view pager with swiping turned off, a matching
 * row of five tab indicators, and a left side drawer into which a page can install its own menu.
 * The overridden init hooks supply the layout, fragments and indicators that
 * BasePageFragmentActivity works with. A receiver registered in initContentView and unregistered
 * in onDestroy swaps the first tab's icon for one with a dot when a "flush" broadcast carries a
 * message count of one or more. A logout result from a child activity sends the user back to
 * LoginActivity.
 */
package jie.android.zjsx.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.navdrawer.SimpleSideDrawer;

import jie.android.zjsx.Constants;
import jie.android.zjsx.R;
import jie.android.zjsx.activity.fragment.BookListFragment;
import jie.android.zjsx.activity.fragment.ExchangeFragment;
import jie.android.zjsx.activity.fragment.ReferListFragment;
import jie.android.zjsx.activity.fragment.SelfFragment;
import jie.android.zjsx.activity.fragment.WeikeListFragment;
import jie.android.zjsx.base.BaseLeftMenuFragment;
import jie.android.zjsx.base.BasePageFragment;
import jie.android.zjsx.base.BasePageFragmentActivity;
import jie.android.zjsx.data.MCateroryInfo;
import jie.android.zjsx.data.WeikeClassInfo;

public class MainFrameActivity extends BasePageFragmentActivity {

	private static final String Tag = MainFrameActivity.class.getSimpleName();
	
	static MainFrameActivity mainFrameActivity;

	private SimpleSideDrawer slidingMenu;
	private View fog;
	private ImageView myIndicatorIcon;

	/**
	 * Stays null until a page installs a menu; toggleLeftMenu and setLeftTouchEvent do nothing
	 * while it is null.
	 */
	private BaseLeftMenuFragment leftMenuFragment = null;
	
	@Override
	protected void initContentView() {
		
		setContentView(R.layout.activity_main_frame);

		mainFrameActivity = this;
		
		// The drawer is built after setContentView and puts side_menu_main_frame behind the
		// content.
		slidingMenu = new SimpleSideDrawer(this);
		slidingMenu.setLeftBehindContentView(R.layout.side_menu_main_frame);
		
		// This is the first tab's icon (also passed to indicator i1), which the broadcast receiver
		// swaps.
		myIndicatorIcon  = (ImageView)findViewById(R.id.imageView22);
		fog = findViewById(R.id.fl_main_fog);
		
		registerBoradcastReceiver();
	}

	@Override
	protected void initPagerAdapter() {
		super.initPagerAdapter();
		// Pages cannot be changed by swiping in the pager.
		viewPager.setSwipingEnabled(false);
	}
	
	@Override
	protected void initFragments() {
		// Building is skipped when the array is already set. Each fragment's FRAGMENT_ARG_INDEX
		// equals its array slot 0–4, and sendCmdToFragment relies on slot 1 being
		// WeikeListFragment and slot 2 BookListFragment.
		if(fragments == null) {
			SelfFragment f1 = new SelfFragment();
			Bundle arg1 = new Bundle();
			arg1.putInt(BasePageFragment.FRAGMENT_ARG_INDEX, 0);
			f1.setArguments(arg1);
			
			WeikeListFragment f2 = new WeikeListFragment();
			Bundle arg2 = new Bundle();
			arg2.putInt(BasePageFragment.FRAGMENT_ARG_INDEX, 1);
			f2.setArguments(arg2);

			BookListFragment f3 = new BookListFragment();
			Bundle arg3 = new Bundle();
			arg3.putInt(BasePageFragment.FRAGMENT_ARG_INDEX, 2);
			f3.setArguments(arg3);

			ReferListFragment f4 = new ReferListFragment();
			Bundle arg4 = new Bundle();
			arg4.putInt(BasePageFragment.FRAGMENT_ARG_INDEX, 3);
			f4.setArguments(arg4);

			ExchangeFragment f5 = new ExchangeFragment();
			Bundle arg5 = new Bundle();
			arg5.putInt(BasePageFragment.FRAGMENT_ARG_INDEX, 4);
			f5.setArguments(arg5);
			
			fragments = new BasePageFragment[] {
					f1, f2, f3, f4, f5 
			};
		}
	}

	@Override
	protected void initIndicators() {
		
		// Each indicator gets its position, its container and three views; setSelected toggles
		// only the first and third of these.
		Indicator i1 = new Indicator(0, findViewById(R.id.ll_indicator_1), findViewById(R.id.imageView22), findViewById(R.id.imageView23), findViewById(R.id.textView41));
		Indicator i2 = new Indicator(1, findViewById(R.id.ll_indicator_2), findViewById(R.id.imageView25), findViewById(R.id.imageView26), findViewById(R.id.textView42));
		Indicator i3 = new Indicator(2, findViewById(R.id.ll_indicator_3), findViewById(R.id.imageView28), findViewById(R.id.imageView29), findViewById(R.id.textView43));
		Indicator i4 = new Indicator(3, findViewById(R.id.ll_indicator_4), findViewById(R.id.imageView31), findViewById(R.id.imageView32), findViewById(R.id.textView44));
		Indicator i5 = new Indicator(4, findViewById(R.id.ll_indicator_5), findViewById(R.id.imageView34), findViewById(R.id.imageView35), findViewById(R.id.textView45));
		indicators = new Indicator[] {
				i1, i2, i3, i4, i5,
		};
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The login screen reopens only when both the request code and the result code are the
		// logout constants.
		if(requestCode == Constants.ACTIVITY_REQUEST_LOGOUT && resultCode == Constants.ACTIVITY_RESULT_LOGOUT) {
			startActivity(new Intent(this, LoginActivity.class));
			this.finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The handler is handed to the application on every start, not just on creation.
		app.setActivityHandler(handler);
	}
	
	/**
	 * A non-null fragment replaces the container's contents and drives the drawer listener; null
	 * removes the installed fragment and detaches the listener.
	 */
	public void setLeftMenu(BaseLeftMenuFragment fragment) {
		if(fragment != null) {
			leftMenuFragment = fragment;
			getSupportFragmentManager().beginTransaction().replace(R.id.ll_main_frame_left_menu, leftMenuFragment, "leftMenu").commit();
			slidingMenu.setOnChangedListener(leftMenuFragment.getDrawerChangedListener());
		}
		else {
			getSupportFragmentManager().beginTransaction().remove(leftMenuFragment).commit();
			leftMenuFragment = null;
			slidingMenu.setOnChangedListener(null);
		}
	}
	
	public void setLeftTouchEvent(MotionEvent ev) {
		if(leftMenuFragment != null) {
			slidingMenu.onTouchEvent(ev);
		}
	}
	
	public View getLeftMenu() {
		return slidingMenu;
	}

	public void toggleLeftMenu() {
		if(leftMenuFragment != null) {
			slidingMenu.toggleLeftDrawer();
		}
	}
	
	/**
	 * Only indexes 1 and 2 act; other values are ignored. The item must be a WeikeClassInfo for 1
	 * or an MCateroryInfo for 2, or the cast throws.
	 */
	public void sendCmdToFragment(int index, Object item) {
		if(index == 1) {
			WeikeListFragment course = (WeikeListFragment)fragments[index];
			course.loadWeikeList((WeikeClassInfo)item, null, null);
		}
		else if(index == 2) {
			BookListFragment info = (BookListFragment)fragments[2];
			info.loadBookList((MCateroryInfo)item, null, null);
		}
	}
	
	private class Indicator extends BasePageFragmentActivity.Indicator {
		
		private final View iv1;
		private final View iv2;
		private final View iv3;

		public Indicator(int pos, View indicator, View iv1, View iv2, View iv3) {
			super(pos, indicator);
			this.iv1 = iv1;
			this.iv2 = iv2;
			this.iv3 = iv3;
		}

		@Override
		public void setSelected(boolean selected) {
			iv1.setSelected(selected);
			iv3.setSelected(selected);
		}

	}
	public void registerBoradcastReceiver() {

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	final String  ACTION_NAME ="flush";
	final String  ACTION_UPDATE ="update";

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_NAME)) {
				Bundle mbundle = intent.getExtras();
				if (mbundle != null) {
					// The "msgcount" extra must be present. An empty string leaves the icon as it
					// is; for example "0" shows the plain icon and "3" the dotted one. Non-numeric
					// text makes Integer.parseInt throw.
					String msgCount =  mbundle.getString("msgcount");
					if (!msgCount.equals("")) {
						int countsize=Integer.parseInt(msgCount);
						if (countsize < 1) {
							myIndicatorIcon.setImageResource(R.drawable.frame_indicator_my_list);
						} else {
							myIndicatorIcon
									.setImageResource(R.drawable.frame_indicator_my_list_with_point);
						}
					}
				}
				if (action.equals(ACTION_UPDATE)) {
				}
			}
		}

		;
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in initContentView.
		unregisterReceiver(mBroadcastReceiver);
	}

}
