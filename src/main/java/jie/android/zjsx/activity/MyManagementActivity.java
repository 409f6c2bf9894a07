/*
 * Loads a menu of colleges or departments from the server and lists it. Tapping an entry, or
 * submitting a search, opens MyManagementListActivity with the chosen filters as extras. A user
 * level of "3" selects a flat college list (MenuItemAdapter); any other level selects an
 * expandable department tree (DepartmentAdapter), whose child rows are inserted or removed on
 * click. sendDepartmentRequest records the packet token, and the listener acts on a successful
 * result only when the token matches. The filter fields are shared state that each click or search
 * partly resets before reloadStudentList copies them into the intent.
 */
package jie.android.zjsx.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jie.android.zjsx.R;
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.base.BaseListViewAdapter;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.MDepartment;
import jie.android.zjsx.data.SysCommon;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.MyManageGetDepartmentsPacket;

public class MyManagementActivity extends BaseActivity {

	private static final String Tag = MyManagementActivity.class.getSimpleName();
	private ViewHolder viewHolder;
	/**
	 * Branches on useCollege, which is fixed once in initContentView, so the adapter casts in both
	 * handlers match the adapter installed by initViewHolder.
	 */
	private AdapterView.OnItemClickListener onMenuItemClickListener = 
		new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (useCollege) {
				onCollegeClick(position);
			} else {
				onDepartmentClick(position);
			}
		}
	};
	
	/**
	 * Token returned by sendJSONPacket for the department request; at -1 no response token can
	 * match it.
	 */
	private int tokenPacket = -1;
	private boolean useCollege = false;
	/**
	 * Department tree from the last response, kept so findDepartment can look up a row's children
	 * by id when it is expanded or collapsed.
	 */
	private List<MDepartment> departmentList = null;
	/**
	 * Filters copied into the list intent by reloadStudentList; each action sets its own filter
	 * and clears some of the others.
	 */
	private String condition = "";
	private String college = "";
	private String status = "";
	private String department = "";
	
	@Override
	protected void initContentView() {
		
		// Must run before initViewHolder, because the adapter type and the click branch both
		// depend on it.
		useCollege = app.getGlobal().getUserInfo().getUserLevel().equals("3");
		setContentView(R.layout.activity_my_management2);
		
		initTitle();
		initViewHolder();
		// Sent after the adapter exists, since the response handler casts and fills
		// viewHolder.adapter.
		sendDepartmentRequest();
	}

	@Override
	protected boolean initIntent() {
		
		return super.initIntent();
	}

	@Override
	protected void initPacketListener() {

		setJSONPacketListener(new OnPacketListener(this));
	}

	private void initTitle() {
		
		TextView titleTextView = (TextView)findViewById(R.id.tv_title_title);
		titleTextView.setText(R.string.activity_my_management_title);
		ImageView iv = (ImageView)findViewById(R.id.iv_title_back);
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Back starts MainFrameActivity explicitly and finishes this screen instead of
				// only popping it.
				Intent intent = new Intent(MyManagementActivity.this, MainFrameActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	private void initViewHolder() {
		
		viewHolder = new ViewHolder();
		viewHolder.searchInput = (EditText)findViewById(R.id.editText10);
		viewHolder.menuList = (ListView)findViewById(R.id.listView9);
		viewHolder.menuList.setOnItemClickListener(onMenuItemClickListener);
		if (useCollege) {
			//学院不分层
			viewHolder.adapter = new MenuItemAdapter(this);
		} else {
			//系有树形结构
			viewHolder.adapter = new DepartmentAdapter(this);
		}
		viewHolder.menuList.setAdapter(viewHolder.adapter);
		// A keyword search replaces the college, department and status filters, so only the typed
		// text reaches the list screen.
		viewHolder.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				condition = v.getText().toString();
				//搜索关键字需要清空其他条件
				college = "";
				department = "";
				status = "";
				reloadStudentList();
				// Returning true marks the editor action as handled.
				return true;
			}
		});
	}

	private void sendDepartmentRequest() {
		
		MyManageGetDepartmentsPacket packet = new MyManageGetDepartmentsPacket();
		MyManageGetDepartmentsPacket.Request req = (MyManageGetDepartmentsPacket.Request)packet.makeRequest();
		req.setToken(app.getGlobal().getLoginToken());
		// On the initial call department is still "", so the request carries an empty department
		// name.
		req.setDepartmentName(department);
		tokenPacket = sendJSONPacket(packet);
	}
	
	private void onDepartmentResponse(MyManageGetDepartmentsPacket packet) {
		
		// College mode adds every academy entry as a flat row; otherwise only the top-level
		// departments are added at level 0, and their children appear later on expand.
		if (useCollege) {
			
			MenuItemAdapter adapter = (MenuItemAdapter)viewHolder.adapter;
			MyManageGetDepartmentsPacket.Response rsp = (MyManageGetDepartmentsPacket.Response)packet.getResponse();
			for (SysCommon item : rsp.getAcademyList()) {
				adapter.add(item);
			}
			adapter.update();
		} else {
			DepartmentAdapter adapter = (DepartmentAdapter)viewHolder.adapter;
			MyManageGetDepartmentsPacket.Response rsp = (MyManageGetDepartmentsPacket.Response)packet.getResponse();
			// Kept for findDepartment; the adapter itself holds only flattened rows.
			departmentList = rsp.getmDepartmentList();
			for (MDepartment item : departmentList) {
				adapter.add(item);
			}
			adapter.update();
		}
	}
	
	private void onCollegeClick(int position) {
		
		MenuItemAdapter adapter = (MenuItemAdapter)viewHolder.adapter;
		adapter.setSelected(position, true);
		MenuItem item = adapter.getItem(position);
		college = item.sys.getValue();
		condition = "";
		reloadStudentList();
	}
	
	private void onDepartmentClick(int position) {
		
		DepartmentAdapter adapter = (DepartmentAdapter)viewHolder.adapter;
		DepartmentItem item = adapter.getItem(position);
		// Rows with children only expand or collapse and clear the department filter. Only
		// clickable leaf rows select a department and open the student list.
		if (item.hasChild) {
			// Each child is inserted at ++position, right after the previous one, so order is
			// kept: a parent at row 2 with three children yields rows 3, 4 and 5 at the parent's
			// level plus one.
			if (!item.isExpand) {
				
				MDepartment dep = findDepartment(departmentList, item.id);
				if (dep != null) {
					for (MDepartment ch : dep.getChildren()) {
						adapter.add(item.level + 1, ++position, ch);
						Log.d(Tag, "add label=" + ch.getLabel() + " id=" + ch.getId());
					}
				}
				adapter.update();
				item.isExpand = true;
			} else {

				MDepartment dep = findDepartment(departmentList, item.id);
				// Collapsing removes every descendant row by id, and expanding builds fresh rows,
				// so nested branches reappear collapsed.
				if (dep != null && dep.getChildren().size() > 0) {
					removeDepartmentChild(adapter, dep);
				}
				adapter.update();
				item.isExpand = false;
			}
			// Toggling a branch clears the department filter but does not open the list.
			department = "";
		} else if (item.canClick) {
			//点击的是叶节点 
			department = item.id;
			condition = "";
			adapter.setSelected(position);
			reloadStudentList();
		}
	}
	
	/**
	 * Depth-first search over the tree that returns the first department with a matching id at any
	 * depth, or null when none matches. For example, an id found only under the second top-level
	 * entry is reached after the first entry's subtree has been searched.
	 */
	private MDepartment findDepartment(List<MDepartment> departments, String id) {
		Log.d(Tag, "find:id = " + id);
		MDepartment ret = null;
		for (MDepartment dep : departments) {
			if (dep.getId().equals(id)) {
				Log.d(Tag, "find:label = " + dep.getLabel() + " id=" + dep.getId());
				ret = dep;
				break;
			}
			List<MDepartment> children = dep.getChildren();
			if (children.size() > 0) {
				ret = findDepartment(children, id);
				if (ret != null) {
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Removes each child's own descendants before the child itself; rows that were never inserted
	 * (collapsed grandchildren) simply match nothing in adapter.remove.
	 */
	private void removeDepartmentChild(DepartmentAdapter adapter, MDepartment item) {
		for (MDepartment ch : item.getChildren()) {
			if (ch.getChildren().size() > 0) {
				removeDepartmentChild(adapter, ch);
			}
			adapter.remove(ch.getId());
		}
	}
	
	/**
	 * Starts a new list screen on every call and leaves this menu on the back stack.
	 */
	private void reloadStudentList() {
		
		Intent intent = new Intent(this, MyManagementListActivity.class);
		intent.putExtra(MyManagementListActivity.INTENT_COLLEGE, college);
		intent.putExtra(MyManagementListActivity.INTENT_CONDITON, condition);
		intent.putExtra(MyManagementListActivity.INTENT_STATUS, status);
		intent.putExtra(MyManagementListActivity.INTENT_DEPARTMENT, department);
		startActivity(intent);
	}
	
	private class ViewHolder {
		public BaseListViewAdapter adapter;
		public EditText searchInput;
		public ListView menuList;
	}
	
	private class MenuItemAdapter extends BaseListViewAdapter<MenuItem> {

		public MenuItemAdapter(Context context) {
			super(context);
		}
		
		/**
		 * Notifies on every add; onDepartmentResponse also calls update after the loop.
		 */
		public void add(SysCommon sys) {
			
			MenuItem item = new MenuItem(sys);
			add(item);
			notifyDataSetChanged();
		}
		
		/**
		 * Marks only the row at position as selected and clears all others, so one college is
		 * highlighted at a time.
		 */
		public void setSelected(int position, boolean selected) {
			
			for (int i = 0; i < data.size(); ++i) {
				if (i == position) {
					data.get(i).selected = true;
				} else {
					data.get(i).selected = false;
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder vh;
			// Inflates only when no recycled view is supplied, and keeps the title lookup in the
			// view's tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_my_management_status, null);
				vh = new ViewHolder();
				vh.title = (TextView)convertView.findViewById(R.id.textView227);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder)convertView.getTag();
			}
			MenuItem item = getItem(position);
			vh.title.setText(item.sys.getLabel());
			vh.title.setSelected(item.selected);
			return convertView;
		}
		
		private class ViewHolder {
			public TextView title;
		}
	}
	
	private class MenuItem {
		
		public boolean selected = false;
		public final SysCommon sys;
		public MenuItem(SysCommon sys) {
			this.sys = sys;
		}
	}
	
	//部门菜单adapter
	private class DepartmentAdapter extends BaseListViewAdapter<DepartmentItem> {

		public DepartmentAdapter(Context context) {
			super(context);
		}
		
		/**
		 * A row with children is never clickable itself; a leaf row is clickable only when its
		 * flag equals "1". No notify is done here; the caller's update refreshes the list.
		 */
		public void add(MDepartment item) {
			
			DepartmentItem i = new DepartmentItem();
			if (item.getChildren().size() > 0) {
				i.hasChild = true;
				i.canClick = false;
			} else {
				i.hasChild = false;
				i.canClick = item.getCanClick().equals("1");
			}
			i.label = item.getLabel();
			i.id = item.getId();
			super.add(i);
		}
		
		/**
		 * Inserts at a given index with an indent level, unlike the appending add, so expanded
		 * children sit right below their parent.
		 */
		public void add(int level, int position, MDepartment item) {
			
			DepartmentItem i = new DepartmentItem();
			if (item.getChildren().size() > 0) {
				i.hasChild = true;
				i.canClick = false;
			} else {
				i.hasChild = false;
				i.canClick = item.getCanClick().equals("1");
			}
			i.level = level;
			i.label = item.getLabel();
			i.id = item.getId();
			data.add(position, i);
			Log.d(Tag, "add position = " + position);
		}
		
		/**
		 * Stops right after the first removal, because continuing the for-each over data after
		 * changing it would throw ConcurrentModificationException.
		 */
		public void remove(String id) {
			for (DepartmentItem i : data) {
				if (i.id.equals(id)) {
					data.remove(i);
					break;
				}
			}
		}
		
		public void setSelected(int position) {
			for (int i = 0; i < data.size(); ++i) {
				if (position == i) {
					data.get(i).isSelected = true;
				} else {
					data.get(i).isSelected = false;
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a new view every time; the padding below is added to the current padding,
			// so a reused view would gain indentation again.
			DepartmentItem item = getItem(position);
			ViewHolder vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_my_management_department, null);
			vh.icon = (ImageView)convertView.findViewById(R.id.imageView138);
			vh.title = (TextView)convertView.findViewById(R.id.textView228);
			View v = convertView.findViewById(R.id.ll_title);
			// Indent equals the base left padding plus title_left_padding times level; at level 2
			// that is two extra units.
			v.setPadding(v.getPaddingLeft() + (int)MyManagementActivity.this.getResources().getDimension(R.dimen.title_left_padding) * item.level, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
			vh.title.setText(item.label);
			vh.icon.setSelected(item.isExpand);
			vh.title.setSelected(item.isSelected);
			// Leaf rows hide the expand icon; for branch rows the icon's selected state shows
			// whether they are expanded.
			if (!item.hasChild) {
				vh.icon.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		private class ViewHolder {
			public ImageView icon;
			public TextView title;
		}
	}
	
	
	/**
	 * One flattened row of the department tree; level drives the indent and isExpand is toggled by
	 * onDepartmentClick.
	 */
	private class DepartmentItem {
		
		public String id;
		public String label;
		public int level = 0;
		public boolean hasChild;
		public boolean isExpand = false;
		public boolean isSelected = false;
		public boolean canClick = false;
	}
	
	private class OnPacketListener extends DefaultJSONPacketListener {

		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {

			// Results for any other token are ignored, so only the department request fills the
			// menu.
			if (token == tokenPacket) {
				onDepartmentResponse((MyManageGetDepartmentsPacket)packet);
			}
		}

		
	}
}
