/*
 * Shows the current book's bookmarks in a swipe-to-delete list and lets the user jump to a
 * bookmarked position. The book id comes from the hosting BookCatalogueActivity in onAttach, so
 * the fragment works only inside that activity. Each activation clears the list and sends a list
 * request. Replies come back through OnPacketListener, which compares them with the token of the
 * latest request of each kind and passes them to onResponse or onRemoveResponse. A delete first
 * sends a request, and the row leaves the adapter only when the success reply arrives, using the
 * position saved in removePosition.
 */
package jie.android.zjsx.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.List;

import jie.android.zjsx.R;
import jie.android.zjsx.activity.BookCatalogueActivity;
import jie.android.zjsx.base.BaseListViewAdapter;
import jie.android.zjsx.base.BasePageFragment;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.MBookMarkInfo;
import jie.android.zjsx.json.BookDeleteMarkPacket;
import jie.android.zjsx.json.BookMarkListPacket;
import jie.android.zjsx.json.JSONPacket;

public class BookMarkFragment extends BasePageFragment {
	private static final String Tag = BookMarkFragment.class.getSimpleName();

	private BookCatalogueActivity parentActivity;
	private String bookId;
	private String chapterId;
	private SwipeMenuListView listView;
	private Adapter adapter;

	/**
	 * Tokens returned by sendJSONPacket for the latest list and delete requests. Both are -1 until
	 * a request is sent, and each new request overwrites its field, so only replies to the latest
	 * request of each kind are handled.
	 */
	private int tokenPacket = -1;
	private int tokenRemovePacket = -1;
	
	/**
	 * Row position of the pending delete. removeItem sets it and onRemoveResponse reads it when
	 * the server confirms; it is -1 until a delete starts.
	 */
	private int removePosition = -1;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is any other activity type. bookId must
		// be read here because sendRequest uses it later.
		parentActivity = (BookCatalogueActivity) activity;
		bookId = parentActivity.getBookId();
		chapterId = parentActivity.getChapterId();
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_book_mark, container,
				false);

		adapter = new Adapter(getActivity());

		listView = (SwipeMenuListView) view.findViewById(R.id.view30);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MBookMarkInfo info = adapter.getItem(position);
				onMarkClick(info);
			}
		});
		
		// Every row gets one red delete button, 220 pixels wide, which is revealed by swiping
		// left.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(parentActivity);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(255,
                        0, 0)));
                deleteItem.setWidth(220);
                deleteItem.setTitle("删除");
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(18);
                menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);
		listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Returning false lets the swipe menu close after the click. The row itself stays
				// until the delete reply arrives.
				removeItem(position);
				return false;
			}
		});
		return view;
	}
	
	@Override
	protected void initListener() {
		listener = new OnPacketListener(activity);
	}

	@Override
	public void onActivated() {
		super.onActivated();

		// onResponse only appends, so clearing first keeps rows from an earlier activation from
		// mixing with the fresh reply.
		adapter.clear();
		
		sendRequest();
	}

	private void sendRequest() {
		BookMarkListPacket packet = new BookMarkListPacket();
		BookMarkListPacket.Request req = (BookMarkListPacket.Request) packet.makeRequest();
		req.setToken(app.getGlobal().getLoginToken());
		req.setBookId(bookId);
		tokenPacket = sendJSONPacket(packet);
	}

	private void onResponse(BookMarkListPacket packet) {
		Log.d(Tag, "==========onResponse");

		BookMarkListPacket.Response resp = (BookMarkListPacket.Response) packet
				.getResponse();

		List<MBookMarkInfo> infos = resp.getMBookMarkInfoList();
		for (MBookMarkInfo info : infos) {
			// An empty reply adds nothing, so the list stays empty after the clear in onActivated.
			adapter.add(info);
		}
		adapter.notifyDataSetChanged();
	}

	private void onMarkClick(MBookMarkInfo info) {
		BookCatalogueActivity activity = (BookCatalogueActivity) getActivity();
		// Passes the bookmark's chapter id and start-words value to the host activity, which
		// handles the navigation.
		activity.gotoChapter(info.getChapterId(), info.getStartWords());
	}
	
	private void removeItem(int position, MBookMarkInfo info) {
		// The position is kept aside because the delete request carries only the bookmark id, and
		// the reply must still know which row to drop.
		this.removePosition = position;
		sendRemoveRequest(info.getId());
	}

	private void removeItem(int position) {
		MBookMarkInfo info = adapter.getItem(position);
		removeItem(position, info);
	}
	
	private void sendRemoveRequest(String id) {
		BookDeleteMarkPacket packet = new BookDeleteMarkPacket();
		BookDeleteMarkPacket.Request req = (BookDeleteMarkPacket.Request) packet.makeRequest();

		req.setToken(app.getGlobal().getLoginToken());
		req.setMarkId(id);
		tokenRemovePacket = sendJSONPacket(packet);
	}

	private void onRemoveResponse(BookDeleteMarkPacket packet) {
		// Removes the row by its saved position, not by id, so the row order must not change
		// between the request and its reply.
		adapter.remove(removePosition);
	}
	
	private class OnPacketListener extends DefaultJSONPacketListener {

		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
			// Tokens are compared instead of packet types, so a reply to an older request that has
			// since been replaced matches neither field and is dropped.
			if (token == tokenPacket) {
				onResponse((BookMarkListPacket) packet);
			} else if (token == tokenRemovePacket) {
				onRemoveResponse((BookDeleteMarkPacket)packet);
			}
		}
	}

	private class Adapter extends BaseListViewAdapter<MBookMarkInfo> {

		public Adapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MBookMarkInfo info = getItem(position);

			ViewHolder vh;
			// The holder caches the row's views so a recycled row skips findViewById. Only the
			// name and the description are bound.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_book_mark_2, null);

				vh = new ViewHolder();
				vh.title = (TextView) convertView.findViewById(R.id.textView262);
				vh.desc = (TextView) convertView.findViewById(R.id.textView263);
				vh.delete = convertView.findViewById(R.id.textView208);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.title.setText(info.getName());
			vh.desc.setText(info.getDesc());
			
			return convertView;
		}

		private class ViewHolder {
			public TextView title;
			public TextView desc;
			public View delete;
		}
	}

}
