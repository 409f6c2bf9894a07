/*
 * Shows the app version, shows an e-mail hint on a long press of an image, and asks the server
 * whether that version is current. initContentView lays out the screen, fills in the version and
 * title bar, then sends a CheckVersionPacket whose token is kept in tokenPacket.
 * initPacketListener registers OnPacketListener, which forwards only the matching successful
 * response to onCheckResult. A "0" code there shows the up-to-date text; any other code shows the
 * outdated text and makes the version row open the returned update URL in a browser.
 */
package jie.android.zjsx.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jie.android.zjsx.R;
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.json.CheckVersionPacket;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.utils.LocalPreference;
import jie.android.zjsx.utils.ToastHelper;
import jie.android.zjsx.utils.UrlHelper;

public class MySettingAboutActivity extends BaseActivity {

    private LocalPreference localPreference;
    private int tokenPacket = -1;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_my_setting_about);
        localPreference = new LocalPreference(this);
        // localPreference must exist before initTitle reads the skin, and the views must be set up
        // before a response writes into textView274.
        initView();
        initTitle();
        sendCheckVersion();
    }

    @Override
    protected void initPacketListener() {
        setJSONPacketListener(new OnPacketListener(this));
    }

    private void initView() {
        ((TextView)findViewById(R.id.textView272)).setText("1.5.171013");
        findViewById(R.id.imageView145).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ToastHelper.show(MySettingAboutActivity.this, R.string.title_email);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.tv_title_title);
        title.setText(getString(R.string.activity_my_setting_about_title));

        LinearLayout linear_title = (LinearLayout) findViewById(R.id.include19);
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

    private void sendCheckVersion() {

        CheckVersionPacket packet = new CheckVersionPacket();
        CheckVersionPacket.Request req = (CheckVersionPacket.Request)packet.makeRequest();
        // The same version string shown in initView, so the check compares the version the user
        // sees.
        req.setCurversion("1.5.171013");
        tokenPacket = sendJSONPacket(packet);
    }

    private void onCheckResult(int token, CheckVersionPacket packet) {
        // final so the click listener below can capture it and read the update URL later.
        final CheckVersionPacket.Response resp = (CheckVersionPacket.Response)packet.getResponse();
        // Compared as a string: only exactly "0" counts as up to date.
        if(resp.getStrcode().equals("0")) {
            ((TextView)findViewById(R.id.textView274)).setText(R.string.activity_my_setting_about_version_match);
        } else {
            ((TextView)findViewById(R.id.textView274)).setText(R.string.activity_my_setting_about_version_not_match);
            // The row becomes clickable only in the outdated case; no listener is set here in the
            // up-to-date case.
            findViewById(R.id.ll_about_version).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlHelper.browserOpenUrl(MySettingAboutActivity.this, resp.getUpdateUrl());
                }
            });
        }
    }

    private class OnPacketListener extends DefaultJSONPacketListener {
        public OnPacketListener(Context context) {
            super(context);
        }

        @Override
        protected void onResultSucc(int token, JSONPacket packet) {
            if (token == tokenPacket) {
                onCheckResult(token, (CheckVersionPacket) packet);
            }
        }
    }
}
