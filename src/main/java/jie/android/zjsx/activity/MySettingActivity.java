/*
 * Settings screen: two switches store 1/0 flags in LocalPreference, three rows open the password,
 * about and video-format screens, and button2 logs the user out. onCreate builds the views and
 * title and routes button2 to onClick, which calls logout and so sendRequest. sendRequest keeps
 * the LogoutPacket token in tokenPacket. OnPacketListener, registered in initPacketListener,
 * passes only the matching successful response to onResponse. There code 0 sends the exit
 * broadcast and codes -1 to -3 show the server's message.
 */
package jie.android.zjsx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import jie.android.zjsx.R;
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.LogoutPacket;
import jie.android.zjsx.utils.LocalPreference;

public class MySettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * -1 until sendRequest stores the token from sendJSONPacket; OnPacketListener compares against
     * it to pick out the logout response.
     */
    int tokenPacket = -1;
    private LocalPreference lp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting);
        lp = new LocalPreference(this);
        initView();
        initTitle();

        findViewById(R.id.button2).setOnClickListener(this);
    }

    @Override
    protected void initPacketListener() {
        setJSONPacketListener(new OnPacketListener(this));
    }

    private void initView() {
        Switch wifi = (Switch) findViewById(R.id.switch1);
        Switch cache = (Switch) findViewById(R.id.switch2);

        // A switch is on only when the stored int is exactly 1; wifi is read with 1 and cache with
        // 0 as the second argument to getInt.
        wifi.setChecked(lp.getInt(LocalPreference.SETTING_WEIKE_WIFI, 1) == 1);
        cache.setChecked(lp.getInt(LocalPreference.SETTING_WEIKE_CACHE, 0) == 1);

        wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle writes the switch state straight back: on is 1, off is 0.
                lp.setInt(LocalPreference.SETTING_WEIKE_WIFI, isChecked ? 1 : 0);
            }
        });

        cache.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                lp.setInt(LocalPreference.SETTING_WEIKE_CACHE, isChecked ? 1 : 0);
            }
        });
        findViewById(R.id.ll_my_setting_passwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNextActivity(ChangePasswdActivity.class);
            }
        });
        findViewById(R.id.ll_my_setting_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNextActivity(MySettingAboutActivity.class);
            }
        });
        findViewById(R.id.ll_my_setting_weike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNextActivity(MySettingWeikeActivity.class);
            }
        });
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.tv_title_title);
        title.setText(getString(R.string.activity_my_setting_title));

        LinearLayout linear_title = (LinearLayout) findViewById(R.id.include15);
        if (lp.getSkin() != null && !lp.getSkin().equals("")) {
            linear_title.setBackgroundColor(Color.parseColor(lp.getSkin()));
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

    @Override
    public void onClick(View view) {
        // Only button2 is given this listener in onCreate; other ids pass through without effect.
        if (view.getId() == R.id.button2) {
            logout();
        }

    }

    /**
     * Logging out is only the server request; nothing local changes until onResponse sees code 0.
     */
    private void logout() {
        sendRequest();
    }

    private void startNextActivity(Class<? extends Activity> activity) {
        Intent intent = new Intent(this, activity);
        startActivity(intent);
    }

    private void sendRequest() {
        LogoutPacket packet = new LogoutPacket();
        LogoutPacket.Request req = (LogoutPacket.Request) packet.makeRequest();
        // The login token from the app's global state tells the server which session to end.
        req.setToken(app.getGlobal().getLoginToken());
        tokenPacket = sendJSONPacket(packet);
    }

    private void onResponse(LogoutPacket packet) {
        LogoutPacket.Response response = (LogoutPacket.Response) packet.getResponse();
        int result = response.getResultCode();
        // Codes -1, -2 and -3 all show the response's message as a long toast; any other nonzero
        // code does nothing visible.
        if (result == 0) {
            startLoginActivity();
        } else if (result == -1) {
            Toast.makeText(this, response.getMessage(), Toast.LENGTH_LONG).show();
        } else if (result == -2) {
            Toast.makeText(this, response.getMessage(), Toast.LENGTH_LONG).show();
        } else if (result == -3) {
            Toast.makeText(this, response.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void startLoginActivity() {
        // Sends a broadcast with only the exit action set; no activity is started here, and what
        // follows depends on receivers of that action.
        Intent intent = new Intent();
        intent.setAction("com.micen.exit_app");
        sendBroadcast(intent);
    }

    private class OnPacketListener extends DefaultJSONPacketListener {
        public OnPacketListener(Context context) {
            super(context);
        }

        @Override
        protected void onResultSucc(int token, JSONPacket packet) {
            // Other tokens are ignored.
            if (token == tokenPacket) {
                onResponse((LogoutPacket) packet);
            }
        }
    }
}
