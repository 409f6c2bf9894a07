/*
 * Shows a paged list of users from MyManageUserInfoPacket that loads more when the user pulls past
 * the end, filtered by the condition, college, status and department strings taken from the
 * launching Intent. initIntent copies the filters into fields. initContentView builds the title
 * bar and the list, then sends the first page request, and each later pull asks for the next page.
 * OnPacketListener passes on only a reply whose token matches the latest request, and
 * onStudentResponse appends its rows, stops paging after a short page and shows or hides the empty
 * hint. Tapping a row opens MyManagementDetailActivity with that user's fields as extras.
 */
package jie.android.zjsx.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jie.android.zjsx.R;
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.base.BaseListViewAdapter;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.ManageUserInfo;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.MyManageUserInfoPacket;
import jie.android.zjsx.utils.StringUtils;
import jie.android.zjsx.utils.VolleyUtils;

public class MyManagementListActivity extends BaseActivity
{
	// Public Define.
	public static final String INTENT_CONDITON = "condition";
	/**
	 * Extra keys that initIntent reads; sendRequest puts each value, as read, into every page
	 * request as a filter.
	 */
	public static final String INTENT_COLLEGE = "college";
	public static final String INTENT_STATUS = "status";
	public static final String INTENT_DEPARTMENT = "department";

	// Private Define.
	private static final String Tag = MyManagementListActivity.class.getSimpleName();
	/**
	 * Rows asked for per page; a reply with fewer rows than this is taken as the last page.
	 */
	private static int MAX_PAGE_SIZE = 12;
	
	private ViewHolder viewHolder;
	private ImageLoader imageLoader;

	/**
	 * Token of the most recent page request; OnPacketListener ignores replies that carry any other
	 * token.
	 */
	private int tokenStudentPacket = -1;
	/**
	 * Last page number requested; sendRequest increments it before use, so the first request asks
	 * for page 1.
	 */
	private int currentPage = 0;
	
	/**
	 * These empty defaults only last until initIntent, which overwrites them with getStringExtra;
	 * that call gives null for an extra that was not supplied.
	 */
	private String condition = "";
	private String college = "";
	private String status = "";
	private String department = "";
	
	// Override Functions.
	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_my_management_list);
		initTitle();
		initViewHolder();
		// Shared Volley image loader that StudentAdapter uses to fetch avatars.
		imageLoader = VolleyUtils.instance(this).getImageLoader();
		// Must come after initViewHolder, because the reply handler writes into viewHolder's list
		// and adapter.
		sendRequest();
	}

	@Override
	protected boolean initIntent() {
		Intent intent = getIntent();
		// With no Intent the method reports failure, and the filters keep their empty defaults.
		if (intent == null)
			return false;

		condition = intent.getStringExtra(INTENT_CONDITON);
		college = intent.getStringExtra(INTENT_COLLEGE);
		status = intent.getStringExtra(INTENT_STATUS);
		department = intent.getStringExtra(INTENT_DEPARTMENT);
		
		return true;
	}

	@Override
	protected void initPacketListener() {
		setJSONPacketListener(new OnPacketListener(this));
	}
	
	// Private Functions.
	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.tv_title_title);
		title.setText(R.string.activity_my_management_list_title);

		ImageView back = (ImageView) findViewById(R.id.iv_title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initViewHolder() {
		viewHolder = new ViewHolder();
		viewHolder.hint = (TextView) findViewById(R.id.textView261);
		viewHolder.hint.setVisibility(View.GONE);
		viewHolder.studentAdapter = new StudentAdapter(this);
		viewHolder.studentList = (PullToRefreshListView) findViewById(R.id.view29);
		viewHolder.studentList.setAdapter(viewHolder.studentAdapter);
		// Only the pull past the last row is enabled; it loads the next page and does not reload
		// the list.
		viewHolder.studentList.setMode(Mode.PULL_FROM_END);
		viewHolder.studentList.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				onPullFromEnd();
			}
		});
		viewHolder.studentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ManageUserInfo info = (ManageUserInfo) parent.getAdapter().getItem(position);
				onStudentClick(info);
			}
		});
	}

	private void sendRequest() {
		// Incrementing first means the request goes out for the page after the last one asked for.
		currentPage++;
		MyManageUserInfoPacket packet = new MyManageUserInfoPacket();
		MyManageUserInfoPacket.Request req = (MyManageUserInfoPacket.Request) packet.makeRequest();
		req.setToken(app.getGlobal().getLoginToken());
		req.setCondition(condition);
		req.setCurrentAcademyName(college);
		req.setDepartment(department);
		req.setStatus(status);
		req.setPageSize(MAX_PAGE_SIZE);
		req.setPageNo(currentPage);
		tokenStudentPacket = sendJSONPacket(packet);
	}
	
	private void onStudentResponse(MyManageUserInfoPacket packet) {
		Log.d(Tag, "get Respoonse.");
		// The pull indicator is cleared before the rows are added, for the first page as well as
		// later ones.
		viewHolder.studentList.onRefreshComplete();
		
		MyManageUserInfoPacket.Response resp = (MyManageUserInfoPacket.Response) packet.getResponse();
		for (ManageUserInfo info : resp.getManageUserInfoList()) {
			viewHolder.studentAdapter.add(info);
		}
		viewHolder.studentAdapter.update();
		
		// Example: with 12 per page, a reply of 7 rows disables pulling, so no further page is
		// requested. A reply of exactly 12 leaves pulling on, and a following empty page then
		// turns it off.
		if (resp.getManageUserInfoList().size() < MAX_PAGE_SIZE) {
			viewHolder.studentList.setMode(Mode.DISABLED);
		}
		
		// The count covers every page loaded so far, so the hint appears only when the first page
		// came back empty.
		if (viewHolder.studentAdapter.getCount() == 0) {
			viewHolder.hint.setText(R.string.activity_my_managment_list_hint_empty);
			viewHolder.hint.setVisibility(View.VISIBLE);
		} else {
			viewHolder.hint.setVisibility(View.GONE);
		}
	}
	
	private void onPullFromEnd() {
		sendRequest();
	}

	private void onStudentClick(ManageUserInfo info) {
		// Only these six fields go to the detail screen, each as its own extra.
		Intent intent = new Intent(this, MyManagementDetailActivity.class);
		intent.putExtra(MyManagementDetailActivity.INTENT_CN, info.getNameCn());
		intent.putExtra(MyManagementDetailActivity.INTENT_NAME, info.getName());
		intent.putExtra(MyManagementDetailActivity.INTENT_DUTY, info.getDuty());
		intent.putExtra(MyManagementDetailActivity.INTENT_IDCARD, info.getIdentityCardNo());
		intent.putExtra(MyManagementDetailActivity.INTENT_PHONE, info.getPhone());
		intent.putExtra(MyManagementDetailActivity.INTENT_DEPARTMENT, info.getAcademyName());
		
		startActivity(intent);
	}
	
	// Private Class.
	private class ViewHolder {
		/**
		 * Text shown in place of the list when nothing was returned; hidden until a reply arrives.
		 */
		public TextView hint;
		public PullToRefreshListView studentList;
		public StudentAdapter studentAdapter;
	}

	private class OnPacketListener extends DefaultJSONPacketListener {

		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
			if (token == tokenStudentPacket) {
				onStudentResponse((MyManageUserInfoPacket)packet);
			}
		}

		@Override
		public void onFail(int token, int error, JSONPacket packet) {
			// The base class handles the failure first; the page bookkeeping below applies only to
			// this list's own request.
			super.onFail(token, error, packet);
			// A failed page ends the pull, and the next pull asks for the same page again.
			if (token == tokenStudentPacket) {
				viewHolder.studentList.onRefreshComplete();
				currentPage--;
			}
		}
	}
	
	private class StudentAdapter extends BaseListViewAdapter<ManageUserInfo> {
		public StudentAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				// A row is inflated only when there is no recycled view; the ViewHolder stored as
				// its tag caches the child views, so reused rows skip findViewById.
				convertView = inflater.inflate(R.layout.list_item_my_management_student, null);
				vh = new ViewHolder();
				vh.layout = convertView.findViewById(R.id.ll_frame);
				vh.avatar = (NetworkImageView) convertView.findViewById(R.id.view28);
				vh.cn = (TextView) convertView.findViewById(R.id.textView222);
				vh.name = (TextView) convertView.findViewById(R.id.textView223);
				vh.phone = (TextView) convertView.findViewById(R.id.textView224);
				vh.title = (TextView) convertView.findViewById(R.id.textView225);
				vh.credit = (TextView) convertView.findViewById(R.id.textView226);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			ManageUserInfo info = getItem(position);
			
			// The default and error images cover rows whose picture is still loading or could not
			// be fetched.
			vh.avatar.setImageUrl(info.getHeadPic(), imageLoader);
			vh.avatar.setDefaultImageResId(R.drawable.icon_default_man);
			vh.avatar.setErrorImageResId(R.drawable.icon_default_man);
			vh.cn.setText(info.getNameCn());
			vh.name.setText(info.getName());
			vh.phone.setText(StringUtils.formatString(context, R.string.activity_my_management_student_format_phone, info.getPhone()));
			vh.title.setText(StringUtils.formatString(context, R.string.activity_my_management_student_format_duty, info.getDuty()));
			vh.credit.setText(StringUtils.formatString(context, R.string.activity_my_management_student_format_credit, info.getCredit()));
			
			// getLearnStatus must be non-null here, since equals is called on it. Status "2" gets
			// an opaque light grey.
			if (!info.getLearnStatus().equals("2")){
				vh.layout.setBackgroundResource(R.color.white);
			} else {
				vh.layout.setBackgroundColor(0XFFF5F5F5);
			}
			return convertView;
		}
		
		private class ViewHolder {
			public View layout;
			public NetworkImageView avatar;
			public TextView cn;
			public TextView name;
			public TextView phone;
			public TextView title;
			public TextView credit;
		}
	}
}
