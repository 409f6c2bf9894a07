/*
 * Shows a full-screen menu of actions for one phone number: call, send a text, add as a contact,
 * or copy. The name and number come from intent extras set by the detail screen. Each choice
 * closes the menu and then starts the matching system activity or clipboard write. Calling and
 * texting go ahead only when PhoneNumberUtils accepts the number as a global phone number.
 */
package jie.android.zjsx.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import jie.android.zjsx.R;
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.UploadUserPicturePacket;

public class MyManagementDetailPhoneMenuActivity extends BaseActivity implements OnClickListener {
	
	private int tokenPacket = -1;
	private String userNameCn = "";
	private String userPhoneNum = "";

	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_my_management_detail_phone_menu);
		// Stretches the window to fill the screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		Intent intent = getIntent();
		userNameCn = intent.getStringExtra("userNameCn");
		userPhoneNum =intent.getStringExtra("userPhoneNum");
		
		TextView tv = (TextView) findViewById(R.id.textView_phone_call);
		// Adds the number to the call item's label only when one was passed.
		if (!userPhoneNum.isEmpty()) {tv.setText(tv.getText().toString()+" "+userPhoneNum);}
		
		findViewById(R.id.textView_phone_call).setOnClickListener(this);
		findViewById(R.id.textView_phone_sendMessage).setOnClickListener(this);
		findViewById(R.id.textView_phone_addTo).setOnClickListener(this);
		findViewById(R.id.textView_phone_copy).setOnClickListener(this);
		findViewById(R.id.textView_phone_cancel).setOnClickListener(this);
	
		TextView tv2 = (TextView) findViewById(R.id.textView_phone_cancel);
		tv2.getPaint().setFakeBoldText(true);
	}

	@Override
	public void onClick(View v) {
		
		// Each item calls finish before its action, so the menu closes whatever is chosen. The
		// follow-up activity is then started from this closing activity.
		switch (v.getId()) {
		case R.id.textView_phone_cancel:
			finish();
			break;
		case R.id.textView_phone_call:
			finish();
			if(!userPhoneNum.isEmpty()) doCall(userPhoneNum);
			break;
		case R.id.textView_phone_sendMessage:
			finish();
			if(!userPhoneNum.isEmpty()) doSendSMSTo(userPhoneNum,"");
			break;
		case R.id.textView_phone_addTo:
			finish();
			// Adding a contact needs both a number and a name. The other actions need only the
			// number.
			if(!userPhoneNum.isEmpty() && !userNameCn.isEmpty() ){
				doInsertContact(userPhoneNum,userNameCn);
			}
			break;
		case R.id.textView_phone_copy:
			finish();
			if(!userPhoneNum.isEmpty()) doCopy(userPhoneNum);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gives the app this activity's handler again after returning from another activity.
		app.setActivityHandler(handler);
	}

	private class OnPacketListener extends DefaultJSONPacketListener {

		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
			if (token == tokenPacket) {
				onRequestResult(token, (UploadUserPicturePacket) packet);
			}
		}
	}

	private void onRequestResult(int token,
			UploadUserPicturePacket packet) {
			finish();
	}
	
	public void doCall(String phoneNumber)
	{
		// A number that PhoneNumberUtils does not accept as a global phone number is silently
		// skipped.
		if(PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
		    Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
		    startActivity(phoneIntent);
		}
	}
	
	
	public void doSendSMSTo(String phoneNumber,String message){
		if(PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)){
		    // Opens a text-message composer addressed through the smsto: URI, with the given text
		    // as the starting body.
		    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+phoneNumber));   
		    intent.putExtra("sms_body", message);  
		    startActivity(intent); 
		}   
	}
	
	public void doInsertContact(String phoneNumber, String userNameCn)
	{
		// Opens the system contact-insert screen prefilled with the name and phone extras. Unlike
		// calling and texting, the number is not checked first.
		Intent it = new Intent(Intent.ACTION_INSERT,Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));   
	    it.setType("vnd.android.cursor.dir/person");   
	    it.putExtra("name", userNameCn);   
	    it.putExtra("phone",phoneNumber);   
	    startActivity(it);   
	}
	
	public void doCopy(String phoneNumber)
	{
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);  
		clipboard.setText(phoneNumber);
	}
	
}
