/*
 * Shows one message fetched from the server by its id. onCreate sets up the title bar, finishes at
 * once when the intent or its message_id extra is missing or empty, and otherwise registers a
 * packet listener and sends a MessageDetailPacket with the login token and the id. The reply,
 * matched by the token saved in tokenPacket, sets an icon chosen from the message type and fills
 * the title, time and content views. onDestroy detaches the listener.
 */
package jie.android.zjsx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jie.android.zjsx.R;
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.MessageDetail;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.MessageDetailPacket;
import jie.android.zjsx.utils.LocalPreference;

public class MessageDetailActivity extends BaseActivity {

	private static String Tag = MessageDetailActivity.class.getSimpleName();
	
	/**
	 * Extra that carries the message id; without a non-empty value the screen closes straight
	 * away.
	 */
	public static String INTENT_MESSAGE_ID = "message_id";

	private String id;
	private LocalPreference localPreference;

	private int tokenPacket = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_message_detail);

		// Created before initTitle because initTitle reads the skin color from it.
		localPreference = new LocalPreference(this);

		// The title bar is set up before the intent check, so it is built even when the screen
		// then closes.
		initTitle();

		Intent intent = getIntent();
		if(intent == null) {
			finish();
			return;
		}
		
		id = intent.getStringExtra(INTENT_MESSAGE_ID);
		if(id == null || id.isEmpty()) {
			finish();
			return;
		}
		
		initView();
		
		setJSONPacketListener(new OnPacketListener(this));
		
		sendRequest();
	}

	@Override
	protected void onDestroy() {
		// The listener is detached before the base teardown runs.
		setJSONPacketListener(null);
		super.onDestroy();
	}

	private void initView() {
		
		
		
	}

	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.tv_title_title);
		title.setText(getString(R.string.activity_message_detail_title));

		LinearLayout linear_title = (LinearLayout) findViewById(R.id.include_title);
		// A non-empty stored skin goes through Color.parseColor, which throws
		// IllegalArgumentException on text it cannot parse; a null or empty skin falls back to
		// R.color.c1.
		if (localPreference.getSkin() != null
				&& !localPreference.getSkin().equals("")) {
			linear_title.setBackgroundColor((Color.parseColor(localPreference
					.getSkin())));
		} else
			linear_title.setBackgroundColor(getResources().getColor(R.color.c1));

		ImageView back = (ImageView) findViewById(R.id.iv_title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	private void sendRequest() {
		MessageDetailPacket packet = new MessageDetailPacket();
		MessageDetailPacket.Request req = (MessageDetailPacket.Request)packet.makeRequest();
		// The request carries the global login token along with the message id.
		req.setToken(app.getGlobal().getLoginToken());
		req.setId(id);
		
		tokenPacket = sendJSONPacket(packet);
	}

	private void onPacketResult(int token, MessageDetailPacket packet) {
		
		Log.d(Tag, "get Respoonse.");
		
		MessageDetailPacket.Response resp = (MessageDetailPacket.Response)packet.getResponse();
		MessageDetail data = resp.getMessageDetail();
		// A null detail leaves the views as the layout defines them.
		if(data != null) {
			ImageView iv = (ImageView)findViewById(R.id.imageView36);
			// Types "1" to "4" each have their own icon, and any other value, such as "7", gets
			// the system icon. getType must not be null.
			if(data.getType().equals("1")) {
				iv.setImageResource(R.drawable.icon_msg_list_course);
			}
			else if(data.getType().equals("2")) {
				iv.setImageResource(R.drawable.icon_msg_list_comment);
			}
			else if(data.getType().equals("3")) {
				iv.setImageResource(R.drawable.icon_msg_list_cast);
			}
			else if(data.getType().equals("4")) {
				iv.setImageResource(R.drawable.icon_msg_list_recommand);
			}
			else {
				iv.setImageResource(R.drawable.icon_msg_list_system);
			}
			
			TextView title = (TextView)findViewById(R.id.textView46);
			title.setText(data.getMessageTitle());
			
			TextView date = (TextView)findViewById(R.id.textView47);
			date.setText(data.getTime());
			
			TextView content = (TextView)findViewById(R.id.textView48);
			content.setText(data.getMessageContent());
		}
		
	}
	
	private class OnPacketListener extends DefaultJSONPacketListener {

		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
			// Only the reply to the request sent from this screen is handled.
			if(token == tokenPacket) {
				onPacketResult(token, (MessageDetailPacket)packet);
			}
		}
	}

}
