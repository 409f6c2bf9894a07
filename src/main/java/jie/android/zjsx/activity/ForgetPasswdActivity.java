/*
 * Sends a password-reset request with the name and mobile number typed by the user. A text watcher
 * on each field copies the text into name or mobile and re-checks the submit button, which is
 * enabled only while both fields are non-empty. A click sends a ForgetPasswordPacket and keeps its
 * token, so only that request's success reply shows the confirmation toast. The back image closes
 * the screen.
 */
package jie.android.zjsx.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import jie.android.zjsx.R;
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.json.ForgetPasswordPacket;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.utils.ToastHelper;

public class ForgetPasswdActivity extends BaseActivity {
    private static final String Tag = ForgetPasswdActivity.class.getSimpleName();

    private ViewHolder viewHolder;
    /**
     * Token of the latest reset request, -1 until one is sent. Each submit overwrites it, so only
     * the reply to the newest request is acted on.
     */
    private int tokenPacket = -1;
    /**
     * Both stay null until their field is first edited. onInputChanged treats null the same as
     * empty.
     */
    private String name;
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_passwd);

        viewHolder = new ViewHolder();
        viewHolder.name = (EditText) findViewById(R.id.editText4);
        viewHolder.name.setSingleLine();
        viewHolder.mobile = (EditText) findViewById(R.id.editText5);
        viewHolder.submit = (Button) findViewById(R.id.button12);

        viewHolder.submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick();
            }
        });

        // Submit starts disabled because both fields start empty and the watchers run only when
        // the text changes.
        viewHolder.submit.setEnabled(false);
        viewHolder.name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                name = s.toString();
                onInputChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        viewHolder.mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mobile = s.toString();
                onInputChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.imageView113).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setJSONPacketListener(new OnPacketListener(this));
    }

    private void onInputChanged() {
        // For example, name "a" with an empty mobile keeps submit disabled, and typing one digit
        // in mobile enables it.
        if (name == null || name.isEmpty() || mobile == null || mobile.isEmpty()) {
            viewHolder.submit.setEnabled(false);
        } else {
            viewHolder.submit.setEnabled(true);
        }

    }

    private void onButtonClick() {
        sendRequest();
    }

    /**
     * Sends the values last captured by the watchers. The mobile number is not checked for format
     * before sending.
     */
    private void sendRequest() {
        ForgetPasswordPacket packet = new ForgetPasswordPacket();
        ForgetPasswordPacket.Request request = (ForgetPasswordPacket.Request) packet.makeRequest();
        request.setNameCn(name);
        request.setMobile(mobile);

        tokenPacket = sendJSONPacket(packet);
    }

    /**
     * Only shows a confirmation toast. The screen stays open, and the contents of the reply are
     * not read.
     */
    private void onForgetResult(int token, ForgetPasswordPacket packet) {
        ToastHelper.show(this, R.string.activity_forget_passwd_submit_succ);
    }

    private class ViewHolder {
        public EditText name;
        public EditText mobile;
        public Button submit;
    }

    private class OnPacketListener extends DefaultJSONPacketListener {
        public OnPacketListener(Context context) {
            super(context);
        }

        @Override
        protected void onResultSucc(int token, JSONPacket packet) {
            if (token == tokenPacket) {
                onForgetResult(token, (ForgetPasswordPacket) packet);
            }
        }
    }
}
