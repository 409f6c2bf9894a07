/*
 * Builds a three-page history screen on top of BasePageFragmentActivity. initFragments creates
 * three page fragments and initIndicators creates three indicators, both indexed 0 to 2. The index
 * stored under FRAGMENT_ARG_INDEX in each fragment's arguments equals the position of the
 * indicator built with the same number. initContentView sets the layout and colours the title bar
 * from the stored skin, and the back button returns to the main frame screen.
 */
package jie.android.zjsx.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jie.android.zjsx.R;
import jie.android.zjsx.activity.fragment.MyHistoryLearnCreditFragment;
import jie.android.zjsx.activity.fragment.MyHistoryLearnInfoFragment;
import jie.android.zjsx.activity.fragment.MyHistoryTrainFragment;
import jie.android.zjsx.base.BasePageFragment;
import jie.android.zjsx.base.BasePageFragmentActivity;
import jie.android.zjsx.utils.LocalPreference;

public class MyHistoryActivity extends BasePageFragmentActivity {

    private static final String Tag = MyHistoryActivity.class.getSimpleName();

    private LocalPreference localPreference;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_my_histoy);

        localPreference = new LocalPreference(this);
        
        initTitle();
    }

    @Override
    protected void initFragments() {
        MyHistoryLearnCreditFragment f1 = new MyHistoryLearnCreditFragment();
        Bundle arg1 = new Bundle();
        // Each fragment's argument index matches its place in the fragments array below.
        arg1.putInt(BasePageFragment.FRAGMENT_ARG_INDEX, 0);
        f1.setArguments(arg1);

        MyHistoryLearnInfoFragment f2 = new MyHistoryLearnInfoFragment();
        Bundle arg2 = new Bundle();
        arg2.putInt(BasePageFragment.FRAGMENT_ARG_INDEX, 1);
        f2.setArguments(arg2);

        MyHistoryTrainFragment f3 = new MyHistoryTrainFragment();
        Bundle arg3 = new Bundle();
        arg3.putInt(BasePageFragment.FRAGMENT_ARG_INDEX, 2);
        f3.setArguments(arg3);

        // Array order is 0, 1, 2, the same as the indexes stored in the arguments.
        this.fragments = new BasePageFragment[] {
                f1, f2, f3
        };
    }

    @Override
    protected void initIndicators() {
        // findViewById here depends on the layout that initContentView has already set, and each
        // position matches the fragment with the same index.
        this.indicators = new Indicator[] {
                new Indicator(0,
                        findViewById(R.id.ll_my_history_indicator_0),
                        findViewById(R.id.imageView91),
                        findViewById(R.id.textView150)),

                new Indicator(1,
                        findViewById(R.id.ll_my_history_indicator_1),
                        findViewById(R.id.imageView1),
                        findViewById(R.id.textView14)),

                new Indicator(2,
                        findViewById(R.id.ll_my_history_indicator_2),
                        findViewById(R.id.imageView2),
                        findViewById(R.id.textView15))
        };
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.tv_title_title);
        title.setText(getString(R.string.activity_my_history_title));
        LinearLayout linear_title= (LinearLayout) findViewById(R.id.include);	
        // A missing or empty skin uses colour c1; any other value is read by Color.parseColor,
        // which throws on a string it cannot parse.
        if (localPreference.getSkin() == null||localPreference.getSkin().equals(""))
        {
        	linear_title.setBackgroundColor(getResources().getColor(R.color.c1));
		}
        else {
        	linear_title.setBackgroundColor(Color.parseColor(localPreference.getSkin()));
		}
        

        ImageView back = (ImageView) findViewById(R.id.iv_title_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	// Back opens the main frame screen and finishes this one, instead of only
            	// finishing.
            	Intent intent=new Intent(MyHistoryActivity.this, MainFrameActivity.class);
     		   startActivity(intent);
     		   finish();
            }
        });
    }

    /**
     * Adds an icon view and a label view to the base indicator, which itself gets the position and
     * the container view.
     */
    private class Indicator extends BasePageFragmentActivity.Indicator {

        private View view;
        private View title;

        public Indicator(int pos, View indicator, View view, View title) {
            super(pos, indicator);
            this.view = view;
            this.title = title;
        }

        @Override
        public void setSelected(boolean selected) {
            this.view.setSelected(selected);
            this.title.setSelected(selected);
        }
    }
}
