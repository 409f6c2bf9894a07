/*
 * Checks the app's start under Robolectric in two ways. Without a stored login, MainActivity must
 * lead to LoginActivity, and entering credentials there must lead to MainFrameActivity. With a
 * stored login, each tab indicator of the main frame must move the pager to its page and show that
 * page's fragment.
 */
package jie.android.zjsx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import jie.android.zjsx.activity.LoginActivity;
import jie.android.zjsx.activity.MainFrameActivity;
import jie.android.zjsx.view.EnabledSwipingViewPager;

/**
 * The start: MainActivity leads to the login screen or, with a stored login, to the main frame.
 */
public class AppStartTest extends StandInTest {

	@Test
	public void withoutStoredLoginTheLoginScreenLogsIn() throws Exception {
		Activity login = next(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertTrue(login instanceof LoginActivity);

		((EditText) login.findViewById(R.id.et_login)).setText("zhangwei");
		((EditText) login.findViewById(R.id.editText2)).setText("123456");
		login.findViewById(R.id.button).performClick();
		assertTrue(next(login) instanceof MainFrameActivity);
	}

	@Test
	public void withStoredLoginEveryTabShowsItsPage() throws Exception {
		final MainFrameActivity frame = (MainFrameActivity) startWithStoredLogin("zhangwei", "123456");
		final EnabledSwipingViewPager pager = (EnabledSwipingViewPager) frame.findViewById(R.id.pager);
		// The tabs and pages arrays are parallel, so a click on tabs[i] must land on pages[i], for
		// example ll_indicator_3 on page 2. The first indicator comes last so the loop ends back
		// on page 0, which the check after the loop relies on.
		int[] tabs = { R.id.ll_indicator_2, R.id.ll_indicator_3, R.id.ll_indicator_4, R.id.ll_indicator_5, R.id.ll_indicator_1 };
		int[] pages = { 1, 2, 3, 4, 0 };
		for (int i = 0; i < tabs.length; i++) {
			frame.findViewById(tabs[i]).performClick();
			final int page = pages[i];
			// Both conditions are awaited because the pager moves before the page's fragment has
			// created its view.
			waitUntil(() -> pager.getCurrentItem() == page && fragment(frame, page).getView() != null);
			assertTrue(fragment(frame, page).getView().isShown());
		}
		assertEquals(0, pager.getCurrentItem());
	}

	private static Fragment fragment(MainFrameActivity frame, int page) {
		// FragmentPagerAdapter tags each page fragment in this form, with the pager's id and the
		// page index. The result is null until that page has been instantiated.
		return frame.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
	}
}
