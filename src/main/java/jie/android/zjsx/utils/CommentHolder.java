/*
 * Builds a comment panel from views found under a root view: a submit button and a pull-to-refresh
 * list that loads more only when pulled up from the bottom. Each list row shows one FrmInfo
 * comment, with its replies nested inside as second-level views and replies to those replies as
 * third-level views. User actions go to a single optional OnCommentClickListener; while none is
 * set, taps and pulls do nothing. Callers reach the button, list and adapter through getViewHolder
 * and fill the adapter themselves. Row taps report level 1, second-level taps report level 2, and
 * third-level taps are only logged.
 */
package jie.android.zjsx.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jie.android.zjsx.R;
import jie.android.zjsx.base.BaseListViewAdapter;
import jie.android.zjsx.data.FrmInfo;

/**
 * 评论主类
 *
 */

public class CommentHolder {

    /**
     * Log tag, taken from the class's simple name.
     */
    private static final String Tag = CommentHolder.class.getSimpleName();

    private final Context context;
    private final ImageLoader imageLoader;

    /**
     * Built once in the constructor; getViewHolder returns this same instance.
     */
    private CommentViewHolder commentViewHolder;

    /**
     * Read at each event rather than captured, so a listener set after construction still receives
     * later events.
     */
    private OnCommentClickListener listener = null;

    public CommentHolder(Context context, View root, ImageLoader imageLoader) {

        this.context = context;
        this.imageLoader = imageLoader;
        initViewHolder(root);
    }

    private void initViewHolder(View root) {
        commentViewHolder = new CommentViewHolder();

        commentViewHolder.submit = (Button) root.findViewById(R.id.button11);
        commentViewHolder.list = (PullToRefreshListView) root.findViewById(R.id.view16);

        setListViewHeightBasedOnChildren(commentViewHolder.list.getRefreshableView());
        commentViewHolder.adapter = new Adapter(context);

        // With this mode only the end-of-list pull fires onRefresh, and that pull is forwarded as
        // the load-more signal.
        commentViewHolder.list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 上拉加载模式

        commentViewHolder.list.setAdapter(commentViewHolder.adapter);
        commentViewHolder.list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (listener != null)
                    listener.onListPullFromEnd();
            }
        });
        commentViewHolder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks the item up through the adapter the AdapterView itself holds, so the
                // position is resolved against the list's actual adapter.
                FrmInfo info = (FrmInfo) parent.getAdapter().getItem(position);
                if (listener != null)
                    listener.onCommentClick(1, info);
            }
        });

        commentViewHolder.submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onSubmitClick();
            }
        });

    }

    // 测量listview高度
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there are no rows to measure, so the height is left as it is.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        View view = null;

        // The measured list width becomes the children's width spec; before layout the list width
        // can still be 0.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            // listAdapter.getView(i, view, listView)返回一个视图
            view = listAdapter.getView(i, view, listView);
            // Only the first row needs params set, because getView may return that same view again
            // for later positions.
            if (i == 0) // 会影响子项的宽度，因此传入宽度
                view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(width, View.MeasureSpec.UNSPECIFIED); // 测量子视图宽 高
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows, for example 3 rows of 100px with a 2px
        // divider give 300 + 2 × 2 = 304px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout(); // 设置完布局后要调用该方法刷新，否则不生效
    }

    /**
     * Returns the holder built in the constructor.
     */
    public final CommentViewHolder getViewHolder() {
        return commentViewHolder;
    }

    public void setOnCommentClickListener(OnCommentClickListener listener) {
        this.listener = listener;
    }

    public interface OnCommentClickListener {

        public void onListPullFromEnd(); // listview上拉加载更多

        /**
         * Level is 1 for a top-level row and 2 for a second-level reply.
         */
        public void onCommentClick(int level, FrmInfo element);

        public void onSubmitClick();
    }

    /**
     * Binds top-level comments to the rows of the main list and builds each row's reply tree again
     * on every bind.
     */
    public class Adapter extends BaseListViewAdapter<FrmInfo> {

        public Adapter(Context context) {
            super(context);
            this.context = context;
        }

        private final Context context;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrmInfo element = this.getItem(position);
            ViewHolder holder;

            // A new row is inflated only when there is no recycled view; otherwise the holder
            // cached in the tag is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_info_comment_2, null);

                holder = new ViewHolder();
                holder.header = (NetworkImageView) convertView.findViewById(R.id.view5);
                holder.author = (TextView) convertView.findViewById(R.id.textView74);
                holder.content = (TextView) convertView.findViewById(R.id.textView75);
                holder.date = (TextView) convertView.findViewById(R.id.textView76);
                holder.comments = (TextView) convertView.findViewById(R.id.textView77);

                holder.sub = (LinearLayout) convertView.findViewById(R.id.ll_comment_sub);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.header.setImageUrl(element.getHeadPic(), imageLoader);
            // A sex value of "1" picks the male placeholder and any other value the female one; it
            // is shown while the image loads.
            holder.header.setDefaultImageResId(element.getFmAuthorSex().equals("1") ? R.drawable.icon_user_default_man : R.drawable.icon_user_default_woman);
            // The same choice is used when the image fails to load.
            holder.header.setErrorImageResId(element.getFmAuthorSex().equals("1") ? R.drawable.icon_user_default_man : R.drawable.icon_user_default_woman);
            holder.author.setText(element.getFmAuthor());
            holder.content.setText(element.getFmContent());
            holder.date.setText(element.getPublishTime());
            holder.comments.setText(element.getSubCommentNum());

            // 复用的视图需先清除旧的子评论
            holder.sub.removeAllViews();
            // Reply views are inflated fresh on every bind and never recycled, so the work grows
            // with the number of replies.
            for (final FrmInfo sub2 : element.getSubFrmInfo()) {
                View l2 = inflater.inflate(R.layout.list_item_comment_sub_comment_2, null);
                SubViewHolder h2 = new SubViewHolder();
                h2.author = (TextView) l2.findViewById(R.id.textView78);
                h2.content = (TextView) l2.findViewById(R.id.textView79);
                h2.sub = (LinearLayout) l2.findViewById(R.id.ll_comment_sub);
                h2.author.setText(sub2.getFmAuthor());
                h2.content.setText(sub2.getFmContent());

                // sub2 is final, so each listener reports the reply it was created for.
                l2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(Tag, "l2 click - " + sub2.getFmId());
                        if (listener != null)
                            listener.onCommentClick(2, sub2);
                    }
                });

                for (final FrmInfo sub3 : sub2.getSubFrmInfo()) {
                    View l3 = inflater.inflate(R.layout.list_item_comment_sub_comment_sub, null);
                    SubViewHolder h3 = new SubViewHolder();
                    h3.author = (TextView) l3.findViewById(R.id.textView80);
                    h3.parent = (TextView) l3.findViewById(R.id.textView83);
                    h3.content = (TextView) l3.findViewById(R.id.textView82);
                    h3.author.setText(sub3.getFmAuthor());
                    // The third-level line names the author of the second-level reply it answers.
                    h3.parent.setText(sub2.getFmAuthor());
                    h3.content.setText(sub3.getFmContent());

                    // Third-level taps are only logged and never reach the listener.
                    l3.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Log.d(Tag, "l3 click - " + sub3.getFmId());
                        }
                    });
                    // Third-level views go into the second-level view's own ll_comment_sub
                    // container before that view is added to the row.
                    h2.sub.addView(l3);

                }

                holder.sub.addView(l2);

            }

            return convertView;
        }

        /**
         * Caches a row's views in the row's tag so a recycled row skips the findViewById calls.
         */
        private class ViewHolder {
            public NetworkImageView header;
            public TextView author;
            public TextView content;
            public TextView date;
            public TextView comments;

            public LinearLayout sub;
        }

        /**
         * parent is filled only for third-level views and sub only for second-level views.
         */
        private class SubViewHolder {
            public TextView author;
            public TextView parent;
            public TextView content;

            public LinearLayout sub;
        }

        /**
         * Renders replies as nested ListViews: level 1 rows hold a ListView backed by a level 2
         * SubAdapter, and level 2 rows show author, replied-to author and content. Any other level
         * yields null.
         */
        private class SubAdapter extends BaseListViewAdapter<FrmInfo> {
            private final Context context;
            private final int level;
            private final FrmInfo parentInfo;

            public SubAdapter(Context context, int level, FrmInfo parentInfo) {
                super(context);
                this.context = context;
                this.level = level;
                this.parentInfo = parentInfo; // 用于level - 2
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final FrmInfo element = this.getItem(position);
                ViewHolder holder;

                if (convertView == null) {
                    holder = new ViewHolder();

                    if (level == 1) {
                        convertView = inflater.inflate(R.layout.list_item_comment_sub_comment, null);
                        holder.author = (TextView) convertView.findViewById(R.id.textView78);
                        holder.content = (TextView) convertView.findViewById(R.id.textView79);

                        // List
                        holder.listSub = (ListView) convertView.findViewById(R.id.listView3);
                        ListViewUtils.setListViewHeightBasedOnChildren(holder.listSub);
                        // The nested adapter is given this row's element as parentInfo, and that
                        // element's author fills the reply-to field of the nested rows.
                        holder.subAdapter = new SubAdapter(context, 2, element);

                        holder.listSub.setAdapter(holder.subAdapter);

                    } else if (level == 2) {
                        convertView = inflater.inflate(R.layout.list_item_comment_sub_comment_sub, null);
                        holder.author = (TextView) convertView.findViewById(R.id.textView80);
                        holder.parent = (TextView) convertView.findViewById(R.id.textView83); // 显示回复
                        holder.content = (TextView) convertView.findViewById(R.id.textView82);

                    } else // error
                        return null;

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                if (level == 1) {
                    holder.author.setText(element.getFmAuthor());
                    holder.content.setText(element.getFmContent());

                    // Clearing before refilling keeps a recycled row from showing the replies of
                    // the element it showed before.
                    holder.subAdapter.clear();
                    for (FrmInfo subInfo : element.getSubFrmInfo()) {
                        holder.subAdapter.add(subInfo);
                    }

                } else if (level == 2) {
                    holder.author.setText(element.getFmAuthor());
                    // The replied-to name comes from the adapter's parentInfo, not from the row's
                    // own element.
                    holder.parent.setText(parentInfo.getFmAuthor());
                    holder.content.setText(element.getFmContent());

                } else // error
                    return null;
                return convertView;
            }

            private class ViewHolder {
                public TextView author;
                public TextView parent;
                public TextView content;

                public ListView listSub;
                public SubAdapter subAdapter;
            }
        }

    }

    /**
     * Exposes the panel's views and adapter so callers can fill the list and control refreshing.
     */
    public class CommentViewHolder {
        public Button submit;
        public PullToRefreshListView list;
        public Adapter adapter;
    }

}
