/*
 * Shows one managed user's profile, taken from the launching intent, and loads that user's study,
 * history and training records from the server. initContentView lays out the header rows, then
 * sends a detail request keyed by the login token and the user's name. The two token fields let
 * the packet listener send each reply to its handler. Tapping the phone row asks for confirmation
 * before dialling, and a long press opens the phone menu activity. The title's right icon opens a
 * popup whose one item, once confirmed, sends a password reset request for the same name.
 */
package jie.android.zjsx.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import jie.android.zjsx.R;
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.UserStudyInfo;
import jie.android.zjsx.data.UserTrainInfo;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.MyManageResetPasswordPacket;
import jie.android.zjsx.json.MyManageUserDetailInfoPacket;
import jie.android.zjsx.utils.DialogHelper;
import jie.android.zjsx.utils.LocalPreference;
import jie.android.zjsx.utils.StringUtils;
import jie.android.zjsx.utils.ToastHelper;

public class MyManagementDetailActivity extends BaseActivity {
	
	/**
	 * Token of the pending detail request. It stays -1 until sendDetailRequest stores the token
	 * returned by sendJSONPacket, and the listener compares incoming tokens against it.
	 */
	private int tokenDetailPacket = -1;
	private int tokenPassPacket = -1;
	
	/**
	 * Intent extra keys read by initIntent. A caller must put the user's fields under these keys,
	 * or the matching field stays null.
	 */
	public static final String INTENT_CN = "cn";
	public static final String INTENT_NAME = "name";
	public static final String INTENT_DUTY = "duty";
	public static final String INTENT_IDCARD = "idcard";
	public static final String INTENT_PHONE = "phone";
	public static final String INTENT_DEPARTMENT = "department";
	
	/**
	 * Filled by initIntent and used for the header rows. The name field also identifies the user
	 * in both server requests.
	 */
	public String cn;
	public String name;
	public String duty;
	public String idcard;
	public String phone;
	public String department;
	
	private PopupWindow popupWindow;
	private LocalPreference localPreference;
	
	private ViewHolder viewHolder;

	@Override
	protected void initContentView() {
		// localPreference must exist before initTitle reads the skin colour. viewHolder must be
		// built before the request goes out, because the response handler adds rows to its
		// layouts.
		setContentView(R.layout.activity_my_management_detail_2);
		
		localPreference = new LocalPreference(this);
		
		initTitle();
		initViewHolder();
		sendDetailRequest();
	}
	
	/**
	 * Relies on initIntent having already set the six fields. Each header row shows its format
	 * string filled with one field.
	 */
	private void initViewHolder() {
		((TextView)findViewById(R.id.textView230)).setText(
				StringUtils.formatString(this, R.string.activity_my_management_detail_cn, cn));
		((TextView)findViewById(R.id.textView231)).setText(
				StringUtils.formatString(this, R.string.activity_my_management_detail_name, name));
		((TextView)findViewById(R.id.textView232)).setText(
				StringUtils.formatString(this, R.string.activity_my_management_detail_duty, duty));
		((TextView)findViewById(R.id.textView233)).setText(
				StringUtils.formatString(this, R.string.activity_my_management_detail_idcard, idcard));
		((TextView)findViewById(R.id.textView234)).setText(
				StringUtils.formatString(this, R.string.activity_my_management_detail_phone1, phone));
		((TextView)findViewById(R.id.textView235)).setText(
				StringUtils.formatString(this, R.string.activity_my_management_detail_department, department));
		
		//加下划线
		TextView tv_phone = (TextView)findViewById(R.id.textView234);
		// The link movement method and the underline flag make the phone row look and behave like
		// a link.
		tv_phone.setMovementMethod(LinkMovementMethod.getInstance());
		tv_phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); 
		//设置颜色
		tv_phone.setTextColor(Color.BLUE);
		//响应拨号
		tv_phone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the reset popup first, so only the call dialog is left on screen.
				v.setSelected(true);
				MyManagementDetailActivity.this.showExtMenu(false, null);
				// The formatted text is the dialog title. The tel: URI takes the bare phone.
				final String title_phone = StringUtils.formatString(MyManagementDetailActivity.this, R.string.activity_my_management_detail_phone1, phone);
				Dialog dlg = DialogHelper.createAlertDialog(
						MyManagementDetailActivity.this, 
						title_phone, 
						R.string.activity_my_management_detail_phone_call, 
						new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The call is placed only when there is a phone that is not blank.
						if (phone != null && phone.trim().length() != 0) {
							// Only the plain phone field goes into the tel: URI. The formatted
							// label text is never used here.
							Intent phoneIntent = new Intent(
			                Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			                MyManagementDetailActivity.this.startActivity(phoneIntent);
						}
					}
				}, R.string.title_cancel, 
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					
					}
				});
				dlg.show();
			}
		});
		
		//响应长点击
		tv_phone.setLongClickable(true);
		tv_phone.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				MyManagementDetailActivity.this.startMenuActivity();
				// Returning true consumes the long press, so releasing the finger does not also
				// fire the click listener above.
				return true;
			}
		});

		
		// Keeps the three list containers that the response handlers append rows to.
		viewHolder = new ViewHolder();
		viewHolder.studyLayout = (LinearLayout)findViewById(R.id.ll_item_1);
		viewHolder.historyLayout = (LinearLayout)findViewById(R.id.ll_item_2);
		viewHolder.trainingLayout = (LinearLayout)findViewById(R.id.ll_item_3);
	}

	@Override
	protected boolean initIntent() {
		Intent intent = getIntent();
		// Returns false when there is no intent. If the intent simply lacks an extra, the matching
		// field stays null and true is still returned.
		if (intent == null) return false;
		
		cn = intent.getStringExtra(INTENT_CN);
		name = intent.getStringExtra(INTENT_NAME);
		duty = intent.getStringExtra(INTENT_DUTY);
		idcard = intent.getStringExtra(INTENT_IDCARD);
		phone = intent.getStringExtra(INTENT_PHONE);
		department = intent.getStringExtra(INTENT_DEPARTMENT);
		
		return true;
	}

	@Override
	protected void initPacketListener() {
		setJSONPacketListener(new OnPacketListener(this));
	}

	private void initTitle() {
		((TextView)findViewById(R.id.tv_title_title)).setText(R.string.activity_my_management_title_detail);
		
		LinearLayout linear_title = (LinearLayout)findViewById(R.id.include_title);
		// The skin preference must be a string Color.parseColor accepts, such as "#3366CC". When
		// it is null or empty the bar uses colour c1.
		if (localPreference.getSkin() != null && !localPreference.getSkin().equals("")) {
			linear_title.setBackgroundColor(Color.parseColor(localPreference.getSkin()));
		}
		else {
			linear_title.setBackgroundColor(getResources().getColor(R.color.c1));
		}
		 
		
		ImageView back = (ImageView)findViewById(R.id.iv_title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		final ImageView search = (ImageView)findViewById(R.id.iv_title_right_1);
		search.setImageResource(R.drawable.icon_my_management_reset_passwd);
		search.setVisibility(View.VISIBLE);
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the icon as the anchor, so the popup drops down below it.
				MyManagementDetailActivity.this.showExtMenu(true, search);
			}
		});
	}
	
	/**
	 * Asks for the user's details by name, not by cn. The returned token is kept so the reply can
	 * be told apart from a reset reply.
	 */
	private void sendDetailRequest() {
		MyManageUserDetailInfoPacket packet = new MyManageUserDetailInfoPacket();
		MyManageUserDetailInfoPacket.Request request = (MyManageUserDetailInfoPacket.Request) packet.makeRequest();
		request.setToken(app.getGlobal().getLoginToken());
		request.setUserName(name);
		tokenDetailPacket = this.sendJSONPacket(packet);
	}
	
	/**
	 * Each entry in the three lists adds one inflated row to the matching layout. The layouts are
	 * never cleared first, so rows pile up for each response handled.
	 */
	private void onDetailResponse(MyManageUserDetailInfoPacket packet) {
		MyManageUserDetailInfoPacket.Response response = (MyManageUserDetailInfoPacket.Response) packet.getResponse();
		for (UserStudyInfo study : response.getUserStudyInfoList()) {
			addStudyItem(study);
		}
		for (UserStudyInfo history : response.getUserHisInfoList()) {
			addHistoryItem(history);
		}
		for (UserTrainInfo training : response.getUserTrainInfoList()) {
			addTrainingItem(training);
		}
	}
	
	private void addStudyItem(UserStudyInfo study) {
		View convertView = getLayoutInflater().inflate(R.layout.list_item_my_management_detail_study, null);
		((TextView)convertView.findViewById(R.id.textView239)).setText(
				StringUtils.formatString(this, R.string.activity_my_management_detail_credit, String.valueOf(study.getCredit())));
		((TextView)convertView.findViewById(R.id.textView240)).setText(
				StringUtils.formatString(this, R.string.activity_my_management_detail_passcredit, String.valueOf(study.getPassCredit())));
		((TextView)convertView.findViewById(R.id.textView241)).setText(
				StringUtils.formatString(this, R.string.activity_my_management_detail_duty, study.getDuty()));
		((TextView)convertView.findViewById(R.id.textView242)).setText(
				StringUtils.formatString(this, R.string.activity_my_management_detail_department, study.getAcademyName()));
		// The row is inflated without a parent, so addView attaches it with the LinearLayout's
		// default layout parameters.
		viewHolder.studyLayout.addView(convertView);
	}
	
	private void addHistoryItem(UserStudyInfo history) {
		View convertView = getLayoutInflater().inflate(R.layout.list_item_my_management_detail_history, null);
		((TextView)convertView.findViewById(R.id.textView243)).setText(
				StringUtils.formatString(this, R.string.activity_my_management_detail_year, history.getYear()));
		((TextView)convertView.findViewById(R.id.textView244)).setText(
				StringUtils.formatString(this, R.string.activity_my_management_detail_duty, history.getDuty()));
		((TextView)convertView.findViewById(R.id.textView245)).setText(
				StringUtils.formatString(this, R.string.activity_my_management_detail_credit, String.valueOf(history.getCredit())));
		((TextView)convertView.findViewById(R.id.textView246)).setText(
				StringUtils.formatString(this, R.string.activity_my_management_detail_passcredit, String.valueOf(history.getPassCredit())));
		((TextView)convertView.findViewById(R.id.textView247)).setText(
				StringUtils.formatString(this, R.string.activity_my_management_detail_ispass, (history.getIsPass().equals("1") ? "是" : "否")));
		((TextView)convertView.findViewById(R.id.textView248)).setText(
				StringUtils.formatString(this, R.string.activity_my_management_detail_department, history.getAcademyName()));
		viewHolder.historyLayout.addView(convertView);
	}
	
	private void addTrainingItem(UserTrainInfo training) {
		View convertView = getLayoutInflater().inflate(R.layout.list_item_my_management_detail_training, null);
		((TextView)convertView.findViewById(R.id.textView249)).setText(
				StringUtils.formatString(this, R.string.activity_my_management_detail_class, training.getClassName()));
		((TextView)convertView.findViewById(R.id.textView250)).setText(
				StringUtils.formatString(this, R.string.activity_my_management_detail_duty, training.getDuty()));
		((TextView)convertView.findViewById(R.id.textView251)).setText(
				StringUtils.formatString(this, R.string.activity_my_management_detail_time, training.getTrainBeginTime()));
		((TextView)convertView.findViewById(R.id.textView252)).setText(
				StringUtils.formatString(this, R.string.activity_my_management_detail_days, training.getTrainDays()));
		viewHolder.trainingLayout.addView(convertView);
	}
	
	/**
	 * Sends a reset for the user in the name field. It runs only after the confirmation dialog's
	 * OK button.
	 */
	private void sendPassRequest() {
		MyManageResetPasswordPacket packet = new MyManageResetPasswordPacket();
		MyManageResetPasswordPacket.Request request = (MyManageResetPasswordPacket.Request) packet.makeRequest();
		request.setToken(app.getGlobal().getLoginToken());
		request.setUserName(name);
		tokenPassPacket = this.sendJSONPacket(packet);
	}
	
	/**
	 * The reply's content is not read. Reaching this handler means the listener reported success,
	 * and the toast says so.
	 */
	private void onPassResponse(MyManageResetPasswordPacket packet) {
		ToastHelper.show(this, R.string.activity_my_managment_pass_succ);
	}
	
	private void initPopupWindow() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.popwindow_my_manangement_detail_menu, null);
		// The popup's one item hides the popup, then asks for confirmation in a dialog titled with
		// the user's name.
		view.findViewById(R.id.textView253).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setSelected(true);
				MyManagementDetailActivity.this.showExtMenu(false, null);
				String title = StringUtils.formatString(MyManagementDetailActivity.this, R.string.activity_my_management_title_reset_pass, MyManagementDetailActivity.this.name);
				Dialog dlg = DialogHelper.createAlertDialog(
						MyManagementDetailActivity.this, 
						title, 
						R.string.title_ok, 
						new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MyManagementDetailActivity.this.sendPassRequest();
					}
				}, R.string.title_cancel, 
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					
					}
				});
				dlg.show();
			}
		});
		
		// Created focusable and wrapped to its content. The background drawable, together with
		// setOutsideTouchable, lets a touch outside the popup dismiss it.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Builds the popup on first use, even when called only to hide it. When show is true, root
	 * must be a view to anchor the drop-down.
	 */
	public void showExtMenu(boolean show, View root) {
		if (popupWindow == null) {
			initPopupWindow();
		}
		if (show) {
			popupWindow.showAsDropDown(root);
		} else {
			popupWindow.dismiss();
		}
	}

	private class OnPacketListener extends DefaultJSONPacketListener {

		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
			// Only successful results reach this method. A token matching neither request is
			// ignored.
			if (token == tokenDetailPacket) {
				onDetailResponse((MyManageUserDetailInfoPacket)packet);
			} else if (token == tokenPassPacket) {
				onPassResponse((MyManageResetPasswordPacket)packet);
			}
		}
	}
	
	private class ViewHolder {
		public LinearLayout studyLayout;
		public LinearLayout historyLayout;
		public LinearLayout trainingLayout;
	}
	
	/**
	 * Hands the phone menu two strings read back from the header rows rather than from the fields.
	 */
	private void startMenuActivity() {
		Intent intent = new Intent(this, MyManagementDetailPhoneMenuActivity.class);
		
		TextView tv_namecn = (TextView)findViewById(R.id.textView230);	
		String name_cn = "";
		if( tv_namecn.getText() != null && tv_namecn.getText() != "" )
		{
			// Drops the first three characters of the cn row's text, so it assumes the formatted
			// label puts exactly three characters before the value. For example, a label of three
			// characters followed by "12345" yields "12345".
			name_cn = tv_namecn.getText().subSequence(3, tv_namecn.getText().length()).toString();
		}
		
		TextView tv_phone = (TextView)findViewById(R.id.textView234);
		String phone_num = "";
		if( tv_phone.getText() != null && tv_phone.getText() != "" )
		{
			// Takes the whole formatted text of the phone row, label included, not just the phone
			// field.
			phone_num = tv_phone.getText().toString();
		}
		
		intent.putExtra("userNameCn", name_cn);
		intent.putExtra("userPhoneNum", phone_num);
		
		startActivity(intent);
	}
}
