/*
 * Makes three check boxes act as a single choice and saves the chosen one as a string preference.
 * initContentView sets the layout, wires all three boxes to onCheckedChanged and ticks the box for
 * the stored value, then builds the title bar. Each change rewrites the preference when a box is
 * checked, then clears all three and re-ticks the box for the resulting value.
 */
package jie.android.zjsx.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jie.android.zjsx.R;
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.utils.LocalPreference;

/**
 * Lets the user pick one of three formats, stored under LocalPreference.WEIKE_FORMAT as "0" for mp, "1" for mu
 * and "2" for flv.
 */
public class MySettingWeikeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String Tag = MySettingWeikeActivity.class.getSimpleName();
    private ViewHolder viewHolder;
    private LocalPreference localPreference;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_my_setting_weike);
        localPreference = new LocalPreference(this);
        initView();
        initTitle();
    }

    private void initView() {
        viewHolder = new ViewHolder();
        viewHolder.flv = (CheckBox)findViewById(R.id.checkBox7);
        viewHolder.mu = (CheckBox) findViewById(R.id.checkBox8);
        viewHolder.mp = (CheckBox) findViewById(R.id.checkBox9);

        viewHolder.flv.setOnCheckedChangeListener(this);
        viewHolder.mu.setOnCheckedChangeListener(this);
        viewHolder.mp.setOnCheckedChangeListener(this);
        // Runs after the listeners are attached, so ticking a box that starts unchecked also runs
        // onCheckedChanged and writes the same value back.
        initCheckBox();
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.tv_title_title);
        title.setText(getString(R.string.activity_my_setting_weike_title));

        LinearLayout linear_title = (LinearLayout) findViewById(R.id.include20);
        if (localPreference.getSkin() != null && !localPreference.getSkin().equals("")) {
            linear_title.setBackgroundColor(Color.parseColor(localPreference.getSkin()));
        } else {
            linear_title.setBackgroundColor(this.getResources().getColor(R.color.c1));
        }

        ImageView back = (ImageView) findViewById(R.id.iv_title_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initCheckBox() {
        LocalPreference lp = new LocalPreference(this);
        String val = lp.getString(LocalPreference.WEIKE_FORMAT);
        // With no stored value the default is "1", the mu box; a value other than "0", "1" or "2"
        // ticks nothing.
        if (val == null) {
            val = "1";
        }
        if (val.equals("0")) {
            viewHolder.mp.setChecked(true);
        } else if (val.equals("1")) {
            viewHolder.mu.setChecked(true);
        } else if (val.equals("2")) {
            viewHolder.flv.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LocalPreference lp = new LocalPreference(this);
        String val = lp.getString(LocalPreference.WEIKE_FORMAT);
        if (val == null) {
            val = "1";
        }
        // Only a newly checked box changes the value. Unchecking leaves val at the stored value,
        // so the tick is restored below and the current choice cannot be cleared.
        if (isChecked) {
            if (buttonView.getId() == viewHolder.flv.getId()) {
                val = "2";
            } else if (buttonView.getId() == viewHolder.mu.getId()) {
                val = "1";
            } else if (buttonView.getId() == viewHolder.mp.getId()) {
                val = "0";
            }
            lp.setString(LocalPreference.WEIKE_FORMAT, val);
        }

        // Clearing all three and then setting one leaves at most one box ticked. Example: stored
        // "1", user checks flv, val becomes "2" and is saved, then mu and mp are cleared and flv
        // is re-ticked.
        viewHolder.flv.setChecked(false);
        viewHolder.mu.setChecked(false);
        viewHolder.mp.setChecked(false);

        if (val.equals("0")) {
            viewHolder.mp.setChecked(true);
        } else if (val.equals("1")) {
            viewHolder.mu.setChecked(true);
        } else if (val.equals("2")) {
            viewHolder.flv.setChecked(true);
        }
    }

    private class ViewHolder {

        public CheckBox mp;
        public CheckBox mu;
        public CheckBox flv;
    }
}
