/*
 * Builds a three-page learning screen on top of BasePageFragmentActivity. initFragments creates
 * three page fragments, and initIndicators creates three indicators with the matching positions 0
 * to 2. The third fragment also receives an ImageView from this activity's layout through
 * setMenuIcon. initContentView sets the layout and colours the title bar from the stored skin, and
 * the back button returns to the main frame screen.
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
import jie.android.zjsx.activity.fragment.MyLearningBookFragment;
import jie.android.zjsx.activity.fragment.MyLearningCourseFragment;
import jie.android.zjsx.activity.fragment.MyLearningFinishedFragment;
import jie.android.zjsx.base.BasePageFragment;
import jie.android.zjsx.base.BasePageFragmentActivity;
import jie.android.zjsx.utils.LocalPreference;

public class MyLearningActivity extends BasePageFragmentActivity {

    private static final String Tag = MyLearningActivity.class.getSimpleName();

    private LocalPreference localPreference;
    
    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_my_learning);
        
        localPreference = new LocalPreference(this);

        initTitle();
    }

    @Override
    protected void initFragments() {
        MyLearningCourseFragment f1 = new MyLearningCourseFragment();
        Bundle arg1 = new Bundle();
        // The index put under FRAGMENT_ARG_INDEX matches this fragment's place in the fragments
        // array and the position of its indicator.
        arg1.putInt(BasePageFragment.FRAGMENT_ARG_INDEX, 0);
        f1.setArguments(arg1);

        MyLearningBookFragment f2 = new MyLearningBookFragment();
        Bundle arg2 = new Bundle();
        arg2.putInt(BasePageFragment.FRAGMENT_ARG_INDEX, 1);
        f2.setArguments(arg2);

        MyLearningFinishedFragment f3 = new MyLearningFinishedFragment();
        Bundle arg3 = new Bundle();
        arg3.putInt(BasePageFragment.FRAGMENT_ARG_INDEX, 2);
        f3.setArguments(arg3);
        // This lookup works only because initContentView has already set the layout that contains
        // the view.
        ImageView iv_edit = (ImageView) findViewById(R.id.imageView103);
        // The third fragment is given this view from the activity's layout, not one of its own.
        f3.setMenuIcon(iv_edit);

        // Array order 0, 1, 2 matches the argument indexes above.
        this.fragments = new BasePageFragment[] {
                f1, f2, f3
        };
    }

    @Override
    protected void initIndicators() {
        // Indicator positions 0 to 2 pair with the fragments of the same index, each built from a
        // container, an icon and a label view.
        this.indicators = new Indicator[] {
                new Indicator(0,
                        findViewById(R.id.ll_my_learning_indicator_1),
                        findViewById(R.id.imageView1),
                        findViewById(R.id.textView14)),

                new Indicator(1,
                        findViewById(R.id.ll_my_learning_indicator_2),
                        findViewById(R.id.imageView2),
                        findViewById(R.id.textView15)),

                new Indicator(2,
                        findViewById(R.id.ll_my_learning_indicator_3),
                        findViewById(R.id.imageView3),
                        findViewById(R.id.textView16))
        };
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.tv_title_title);
        title.setText(getString(R.string.activity_my_learning_title));
        LinearLayout linear_title= (LinearLayout) findViewById(R.id.include);	
        
        // A null or empty skin uses colour c1; any other stored value goes through
        // Color.parseColor, which throws if it cannot parse the string.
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
            	// Back starts the main frame screen and then finishes this activity, instead of
            	// only finishing.
            	Intent intent=new Intent(MyLearningActivity.this, MainFrameActivity.class );
         		   startActivity(intent);
         		   finish();
            }
        });
    }

    /**
     * Extends the base indicator, which holds the position and the container view, with an icon
     * view and a label view.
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
