/*
 * Fills a slide-in left menu with book categories and passes the chosen category on to the main
 * frame. When the menu finishes opening with an empty list, it requests the categories; the reply
 * fills the adapter and picks a default highlighted row. isOpen is set on open and cleared on
 * close, so a repeated open callback without a close does nothing. Tapping a category records it
 * as selected, closes the menu through MainFrameActivity and forwards the category to another
 * fragment with command code 2.
 */
package jie.android.zjsx.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jie.android.zjsx.R;
import jie.android.zjsx.activity.MainFrameActivity;
import jie.android.zjsx.base.BaseLeftMenuFragment;
import jie.android.zjsx.base.BaseListViewAdapter;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.MCateroryInfo;
import jie.android.zjsx.json.BookCategoryListPacket;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.utils.VolleyUtils;

public class BookLeftMenuFragment extends BaseLeftMenuFragment {
    private static String Tag = BookLeftMenuFragment.class.getSimpleName();
    private static int MAX_PAGE_SIZE = 12;

    private Adapter adapter;
    private PullToRefreshListView listView;

    private int tokenPacket = -1;
    private int itemSelected = -1;

    private boolean isOpen = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_left_menu, container, false);

        adapter = new Adapter(getActivity());
        listView = (PullToRefreshListView) view.findViewById(R.id.view);
        // Pull is disabled, so the refresh listener below does not run while this mode stays set.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                onPullFromEnd();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getView highlights the row whose adapter index equals itemSelected, so the click
                // position is lowered by one. For example, a click at position 3 highlights
                // adapter row 2.
                itemSelected = position - 1;
                // The item is looked up with the unshifted position through the clicked view's own
                // adapter.
                onBookItemClick((MCateroryInfo) adapterView.getAdapter().getItem(position));
                adapter.notifyDataSetChanged();
            }
        });

        return view;
    }

    @Override
    protected void onEndOpen() {
        super.onEndOpen();
        // The request is sent only when the list is empty, so categories are loaded once. A list
        // left empty by a failed or empty reply is requested again on the next open.
        if (!isOpen) {
            Log.d(Tag, "onOpen()");
            if (adapter.getCount() == 0) {
                adapter.clear();
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
                sendRequest();
            }
            isOpen = true;
        }
    }

    @Override
    protected void onEndClose() {
        super.onEndClose();
        isOpen = false;
    }

    @Override
    protected void initListener() {
        listener = new OnPacketListener(activity);
    }

    private void sendRequest() {
        BookCategoryListPacket packet = new BookCategoryListPacket();
        BookCategoryListPacket.Request req = (BookCategoryListPacket.Request) packet.makeRequest();
        req.setToken(app.getGlobal().getLoginToken());
        // The token is kept so that only the reply to this request is applied.
        tokenPacket = sendPacket(packet);
    }

    private void onResponse(BookCategoryListPacket packet) {
        Log.d(Tag, "==========onResponse");
        listView.onRefreshComplete();
        BookCategoryListPacket.Response resp = (BookCategoryListPacket.Response) packet.getResponse();
        if (resp.getMCateroryInfoList().size() != 0) {
            for (MCateroryInfo info : resp.getMCateroryInfoList()) {
                adapter.add(info);
            }
            // With nothing chosen yet, adapter index 1 is highlighted by default. For categories
            // A, B and C, B is shown enlarged and selected until the user taps a row.
            if (itemSelected == -1) {
                itemSelected = 1;
            }
            adapter.update();
        }
    }

    private void onPullFromEnd() {
        sendRequest();
    }

    private class OnPacketListener extends DefaultJSONPacketListener {

        public OnPacketListener(Context context) {
            super(context);
        }

        @Override
        protected void onResultSucc(int token, JSONPacket packet) {
            if (token == tokenPacket) {
                onResponse((BookCategoryListPacket) packet);
            }
        }
    }

    private class Adapter extends BaseListViewAdapter<MCateroryInfo> {
        private final Context context;
        private final ImageLoader imageLoader;

        public Adapter(Context context) {
            super(context);
            this.context = context;
            imageLoader = VolleyUtils.instance(this.context).getImageLoader();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_book_leftmenu_list, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.textView61);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MCateroryInfo info = getItem(position);

            holder.name.setText(info.getName());
            // The highlighted row uses 20 and the others 17, in setTextSize's default unit. Both
            // size and selection are set every time, so a recycled row drops an old highlight.
            holder.name.setTextSize(itemSelected == position ? 20f : 17f);
            holder.name.setSelected(itemSelected == position);

            return convertView;
        }

        private class ViewHolder {
            public TextView name;
        }
    }

    private void onBookItemClick(MCateroryInfo item) {
        Log.d(Tag, "item = " + item.getId());

        // The host activity must be a MainFrameActivity, or this cast throws.
        MainFrameActivity act = (MainFrameActivity) activity;
        act.toggleLeftMenu();

        // The menu is toggled shut first, then the chosen category is sent with command code 2.
        act.sendCmdToFragment(2, item);
    }
}
