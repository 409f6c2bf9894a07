package jie.android.zjsx.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import jie.android.zjsx.R;
import jie.android.zjsx.view.EnabledSwipingViewPager;

/**
 * Hosts swipeable pages with indicators. Only the current page's listener sits in the activity's
 * single packet listener slot.
 */
public abstract class BasePageFragmentActivity extends BaseFragmentActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener {

    abstract protected class Indicator {

        private int pos;
        private View indicator;

        public Indicator(int pos, View indicator) {
            this.pos = pos;
            this.indicator = indicator;
        }

        /** Get the position that the indicator corresponds to. */
        public int getPos() {
            return pos;
        }

        public View getIndicator() {
            return indicator;
        }

        public abstract void setSelected(boolean isSelected);
    }

    // create concrete indicators on the fly which extends Indicator.
    protected Indicator[] indicators;

    /** Create a corresponding set of parallel pages of the ViewPager on the fly which extends BasePageFragment. */
    protected BasePageFragment[] fragments;

    // Our custom ViewPager.
    protected EnabledSwipingViewPager viewPager;

    /** The ViewPager's PagerAdapter for swiping between sections. */
    protected SectionsPagerAdapter pagerAdapter;

    protected boolean initDone = false;

    protected int current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!initIntent()) {
            finish();
        }
        // Order matters. The content view must hold R.id.pager before initPagerAdapter looks it
        // up, and fragments and indicators must exist before they get click listeners and the
        // adapter.
        initContentView();
        initFragments();
        initIndicators();
        setIndicatorListener();
        initPagerAdapter();
    }

    protected boolean initIntent() {
        return true;
    }

    /**
     * create a corresponding set of parallel pages of the ViewPager on the fly.
     */
    abstract protected void initFragments();

    /**
     * create concrete indicators on the fly which extends Indicator.
     */
    abstract protected void initIndicators();

    private void setIndicatorListener(){
        // A null array only skips click wiring. Activation still indexes indicators, so it needs
        // one entry per page.
        if (indicators != null) {
            for (int i = 0; i < indicators.length; i ++) {
                indicators[i].getIndicator().setOnClickListener(this);
            }
        }
    }

    /**
     * initialize our custom ViewPager.
     * Call the FragmentActivity's getSupportFragmentManager()
     * in order to handle Fragments in an activity compatibly.
     */
    protected void initPagerAdapter() {
        // Create the adapter that will return a fragment for each page of the activity.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), fragments);

        // Set up the ViewPager with the sections adapter.
        viewPager = (EnabledSwipingViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // The start page is activated through onFragmentAttached once its view exists, guarded by
        // initDone.
        viewPager.setCurrentItem(current);
    }

    /**
     * indicators and fragments are parallel arrays indexed by page position.
     */
    private void activateFragment(int pos) {
        // selected current indicator.
        indicators[pos].setSelected(true);
        fragments[pos].onActivated();
    }

    private void deactivateFragment(int pos) {
        // dis-selected current indicator.
        indicators[pos].setSelected(false);
        fragments[pos].onDeactivated();
    }

    @Override
    public void onClick(View v) {
        // Indicators are matched by view ID, so each indicator view needs a distinct ID.
        for (int i = 0; i < indicators.length; i ++) {
            if (v.getId() == indicators[i].getIndicator().getId()) {
                // Tapping the selected indicator would not change the page, so it goes to
                // onPageReselected instead.
                if (indicators[i].getPos() != current) {
                    viewPager.setCurrentItem(indicators[i].getPos());
                }
                else {
                    onPageReselected(indicators[i].getPos());
                }
                break;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // nothing to do...
    }

    @Override
    public void onPageSelected(int position) {
        // Deactivate before activate. Deactivation nulls the shared listener, so the reverse order
        // would leave the new page without one.
        deactivateFragment(current);
        current = position;
        activateFragment(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // nothing to do...
    }

    public void onPageReselected(int position) {
        fragments[position].onReactivatedByIndicatorClicked();
    }

    /**
     * The method would be called in onCreateView of each page Fragment.
     * The first time the current page reports in, it gets activated.
     */
    public void onFragmentAttached(int pos) {
        // Only the first report from the current page activates it. Later view re-creations do not
        // activate it again.
        if (!initDone && pos == current) {
            initDone = true;
            activateFragment(pos);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super may already have started LoginActivity and finished this activity, but the current
        // page is still notified.
        super.onActivityResult(requestCode, resultCode, data);

        // let the current page handle the result
        fragments[current].onReactivatedByActivityResult(requestCode, resultCode, data);
    }

    /**
     * A {@link android.support.v4.app.FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the pages.
     */
    protected class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * The same array the activity indexes, so adapter positions match indicator and fragment
         * indexes.
         */
        private final BasePageFragment[] fragments;

        public SectionsPagerAdapter(FragmentManager fm, BasePageFragment[] fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    /**
     * call this to initialize the content view.
     */
    abstract protected void initContentView();
}
