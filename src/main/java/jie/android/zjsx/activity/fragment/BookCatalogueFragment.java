/*
 * Shows a book's table of contents as one flat list holding two kinds of rows: type 1 is a section
 * from MBookCatalogueInfo, and type 2 is one of its chapters. onAttach takes the book id and
 * current chapter id from the host BookCatalogueActivity. Each activation clears the list and
 * requests the catalogue again. The reply is flattened in order, each section followed by its
 * chapters, and the current chapter is shown selected. Tapping a chapter row asks the activity to
 * go to that chapter; section rows do nothing when tapped.
 */
package jie.android.zjsx.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jie.android.zjsx.R;
import jie.android.zjsx.activity.BookCatalogueActivity;
import jie.android.zjsx.base.BaseListViewAdapter;
import jie.android.zjsx.base.BasePageFragment;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.MBookCatalogueInfo;
import jie.android.zjsx.json.BookCataloguePacket;
import jie.android.zjsx.json.JSONPacket;

public class BookCatalogueFragment extends BasePageFragment {
    private static final String Tag = BookCatalogueFragment.class.getSimpleName();

    private int tokenPacket = -1;
    private Adapter adapter;
    private BookCatalogueActivity parentActivity;
    private String bookId;
    private ListView list;
    private String chapterId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BookCatalogueActivity, or this cast throws ClassCastException. The
        // book and chapter ids are read once, at attach time.
        parentActivity = (BookCatalogueActivity) activity;
        bookId = parentActivity.getBookId();
        chapterId = parentActivity.getChapterId();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_catalogue, container, false);

        list = (ListView) view.findViewById(R.id.listView4);
        adapter = new Adapter(getActivity());
        list.setAdapter(adapter);

        list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Data data = adapter.getItem(position);
                // Only chapter rows respond to taps; section headings are ignored.
                if (data.type == 2) {
                    onChapterClick((MBookCatalogueInfo.MChapterInfo) data.value);
                }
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
        // Clearing before each request keeps rows from being doubled when the page is activated
        // again.
        adapter.clear();
        sendRequest();
    }

    private void sendRequest() {
        BookCataloguePacket packet = new BookCataloguePacket();
        BookCataloguePacket.Request req = (BookCataloguePacket.Request) packet.makeRequest();
        req.setToken(app.getGlobal().getLoginToken());
        req.setBookId(bookId);
        // The token is kept so that only the reply to this request is applied.
        tokenPacket = sendJSONPacket(packet);
    }

    private void onResponse(BookCataloguePacket packet) {
        Log.d(Tag, "==========onResponse");
        BookCataloguePacket.Response resp = (BookCataloguePacket.Response) packet.getResponse();
        List<MBookCatalogueInfo> infos = resp.getmBookCatalogueInfoList();
        // Two sections holding three and two chapters give seven rows, with types 1,2,2,2,1,2,2.
        for (MBookCatalogueInfo info : infos) {
            adapter.add(1, info);
            List<MBookCatalogueInfo.MChapterInfo> chs = info.getChapterList();
            for (MBookCatalogueInfo.MChapterInfo ch : chs) {
                adapter.add(2, ch);
            }
        }
        // The list is told of the change once, after all rows are added.
        adapter.notifyDataSetChanged();
    }

    private void onChapterClick(MBookCatalogueInfo.MChapterInfo info) {
        BookCatalogueActivity activity = (BookCatalogueActivity) getActivity();
        activity.gotoChapter(info.getChapterNo(), info.getChapterStartWords());
    }

    private class OnPacketListener extends DefaultJSONPacketListener {

        public OnPacketListener(Context context) {
            super(context);
        }

        @Override
        protected void onResultSucc(int token, JSONPacket packet) {
            if (token == tokenPacket) {
                onResponse((BookCataloguePacket) packet);
            }
        }
    }

    private class Adapter extends BaseListViewAdapter<Data> {

        public Adapter(Context context) {
            super(context);
        }

        /**
         * Wraps the row's type code together with its object, which is cast back according to that
         * type in getView.
         */
        public void add(int type, Object value) {
            super.add(new Data(type, value));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Data data = getItem(position);
            // A recycled row is reused only if it was built for the same row type; otherwise it is
            // discarded and a fresh one is inflated. Both types use the same layout, and the type
            // stored in the holder tells them apart.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
                if (holder.type != data.type) {
                    convertView = null;
                }
            }
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_book_catalogue, null);
                holder = new ViewHolder();
                holder.type = data.type;
                holder.content = (TextView) convertView.findViewById(R.id.textView109);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder.type == 1) {
                MBookCatalogueInfo info = (MBookCatalogueInfo) data.value;
                holder.content.setText(info.getName());
            } else {
                MBookCatalogueInfo.MChapterInfo info = (MBookCatalogueInfo.MChapterInfo) data.value;
                holder.content.setText(info.getChapterName());
                // A chapter is highlighted when its number equals the chapter id taken from the
                // activity. The number must not be null, or equals throws.
                if (info.getChapterNo().equals(chapterId)) {
                    holder.content.setSelected(true);
                } else {
                    // A recycled row may still show the highlight of the chapter it held.
                    holder.content.setSelected(false);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            public TextView content;
            public int type;
        }
    }

    /**
     * Pairs a row type code (1 for section, 2 for chapter) with the object shown in that row.
     */
    private class Data {
        public final int type;
        public final Object value;

        public Data(int type, Object value) {
            this.type = type;
            this.value = value;
        }
    }
}
