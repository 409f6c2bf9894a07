package jie.android.zjsx.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jie.android.zjsx.R;
import jie.android.zjsx.view.EnabledSwipingViewPager;

/**
 * A page that hosts its own nested pager with indicators and passes its activation down to the
 * current inner page.
 */
public abstract class BasePageFragmentFragment extends BasePageFragment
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The init steps below all read from this view, and initPagerAdapter looks up R.id.pager
        // in it.
        View view = createView(inflater, container, savedInstanceState);
        initFragments(view);
        initIndicators(view);
        setIndicatorListener();
        initPagerAdapter(view);

        ((BasePageFragmentActivity) activity).onFragmentAttached(pos);

        return view;
    }

    /**
     * create a corresponding set of parallel pages of the ViewPager on the fly.
     */
    abstract protected void initFragments(View view);

    /**
     * create a corresponding set of indicators on the fly which extends Indicator.
     */
    abstract protected void initIndicators(View view);

    private void setIndicatorListener(){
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
    private void initPagerAdapter(View view) {
        // Create the adapter that will return a fragment for each page.
        pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), fragments);

        // The adapter uses this page's child fragment manager, and each inner page gets onAttach with
        // the hosting activity before the pager builds it.
        for (int i = 0; i < fragments.length; i ++) {
            fragments[i].onAttach(activity);
        }

        // Set up the ViewPager with the sections adapter.
        viewPager = (EnabledSwipingViewPager) view.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(current);
    }

    @Override
    public void onActivated() {
        // super installs this page's listener. Activating the inner page afterwards replaces it,
        // so the inner page's listener is the one that stays.
        super.onActivated();
        activateFragment(current);
    }

    private void activateFragment(int pos) {
        // selected current indicator.
        indicators[pos].setSelected(true);
        fragments[pos].onActivated();
    }

    private void deactivateFragment(int pos) {
        // dis-selected current indicator.
        indicators[pos].setSelected(false);
        // Nulls the activity's listener, so the next activateFragment must follow it.
        fragments[pos].onDeactivated();
    }

    @Override
    public void onClick(View v) {
        // There is no reselect handling here, so tapping the selected indicator just selects the
        // same item again.
        for (int i = 0; i < indicators.length; i ++) {
            if (v.getId() == indicators[i].getIndicator().getId()) {
                viewPager.setCurrentItem(indicators[i].getPos());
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
        // Deactivate first, because the null it sets would otherwise wipe the newly activated
        // page's listener.
        deactivateFragment(current);
        current = position;
        activateFragment(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // nothing to do...
    }

    /**
     * A {@link android.support.v4.app.FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the pages.
     */
    protected class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Shares the outer array, so adapter positions equal indicator and fragment indexes.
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

}
