/*
 * Profile menu screen that shows the user's name and credit and opens other screens from five
 * rows. Four rows start their screen directly. The settings row is started for a result with the
 * logout request code, and onActivityResult finishes the host activity when that request comes
 * back with the logout result.
 */
package jie.android.zjsx.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jie.android.zjsx.Constants;
import jie.android.zjsx.R;
import jie.android.zjsx.activity.ExchangeActivity;
import jie.android.zjsx.activity.MyHistoryActivity;
import jie.android.zjsx.activity.MyLearningActivity;
import jie.android.zjsx.activity.MyScoreActivity;
import jie.android.zjsx.activity.MySettingActivity;
import jie.android.zjsx.base.BasePageFragment;
import jie.android.zjsx.data.UserInfo;

public class MyListFragment extends BasePageFragment implements View.OnClickListener {
	public static final String Tag = MyListFragment.class.getSimpleName();
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_my_list, container, false);
		initView(view);
	    return view;
	}

	private void initView(View view) {
		// User info is read from global state once, when the view is created, and must be
		// non-null. Later changes to the name or credit are not shown until the view is rebuilt.
		UserInfo userInfo = app.getGlobal().getUserInfo();
		TextView textName = (TextView) view.findViewById(R.id.textView4);
		textName.setText(userInfo.getNameCn());
		TextView textInfo = (TextView) view.findViewById(R.id.textView5);
		// The credit value is appended directly after the label string.
		textInfo.setText(getString(R.string.fragment_my_list_get_score) + userInfo.getCredit());
		view.findViewById(R.id.lo_my_list_score).setOnClickListener(this);
		view.findViewById(R.id.lo_my_list_learning).setOnClickListener(this);
		view.findViewById(R.id.lo_my_list_comment).setOnClickListener(this);
		view.findViewById(R.id.lo_my_list_history).setOnClickListener(this);
		view.findViewById(R.id.lo_my_list_setting).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		// Clicks on views whose ids are not listed do nothing.
		switch (view.getId()) {
		case R.id.lo_my_list_score:
			startNextActivity(MyScoreActivity.class);
			break;
		case R.id.lo_my_list_learning:
			startNextActivity(MyLearningActivity.class);
			break;
		case R.id.lo_my_list_comment:
			// The comment row opens ExchangeActivity.
			startNextActivity(ExchangeActivity.class);
			break;
		case R.id.lo_my_list_history:
			startNextActivity(MyHistoryActivity.class);
			break;
		case R.id.lo_my_list_setting:
			startSettingActivity(MySettingActivity.class);
			break;
		}
	}
	
	private void startNextActivity(Class<? extends Activity> cls) {
		Intent intent = new Intent(getActivity(), cls);
		getActivity().startActivity(intent);
	}
	
	private void startSettingActivity(Class<? extends Activity> cls) {
		Intent intent = new Intent(getActivity(), cls);
		// Started on the host activity with a request code, so the settings result comes back
		// tagged ACTIVITY_REQUEST_LOGOUT.
		getActivity().startActivityForResult(intent, Constants.ACTIVITY_REQUEST_LOGOUT);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The settings screen returns result code 1 when the host activity should close
		if (requestCode == Constants.ACTIVITY_REQUEST_LOGOUT && resultCode == Constants.ACTIVITY_RESULT_LOGOUT) {
			// Every other combination of request code and result code is ignored.
			getActivity().finish();
		}
	}
}
