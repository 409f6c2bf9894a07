/*
 * Builds a vertical list of comment rows from a tree of FrmInfo records. addItem wraps a top-level
 * record in an Item, whose constructor recursively builds an Item for every child with a level one
 * higher. appendView then inflates and fills the top row and attaches its children through
 * appendSubView into the parent holder's sub layout, before adding the row to this layout. Level-2
 * rows may hold nested rows, while level-3 rows show the replied-to author and are not expanded
 * further. Row clicks go through onItemClick to an optional listener with the level, the parent
 * record and the clicked record.
 */
package jie.android.zjsx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import jie.android.zjsx.R;
import jie.android.zjsx.data.FrmInfo;
import jie.android.zjsx.utils.VolleyUtils;

public class CommentLayout extends LinearLayout {
    private static final String Tag = CommentLayout.class.getSimpleName();

    /**
     * Stays null until setOnItemClickListener is called, and clicks are ignored while it is null.
     */
    private OnItemClickListener listener;

    private ImageLoader imageLoader;
    private LayoutInflater inflater;

    private int index = 0;

    public interface OnItemClickListener {
        void onClick(int level, FrmInfo parent, FrmInfo info);
    }

    public CommentLayout(Context context) {
        super(context);
        init(null, 0);
    }

    public CommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CommentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        setOrientation(VERTICAL);

        inflater = LayoutInflater.from(getContext());

        // Taken from VolleyUtils once per layout and reused for the avatar of every top row.
        imageLoader = VolleyUtils.instance(getContext()).getImageLoader();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private void appendView(final Item item) {
        Log.d(Tag, "appendView() - " + item.info.getFmId());

        TopViewHolder vh = new TopViewHolder();
        // Inflated with no root, so the row gets its layout params only when addView adds it
        // below.
        vh.view = inflater.inflate(R.layout.list_item_info_comment_2, null);

        // cache views
        vh.header = (NetworkImageView)vh.view.findViewById(R.id.view5);
        vh.author = (TextView)vh.view.findViewById(R.id.textView74);
        vh.content = (TextView)vh.view.findViewById(R.id.textView75);
        vh.date = (TextView)vh.view.findViewById(R.id.textView76);
        vh.comments = (TextView)vh.view.findViewById(R.id.textView77);
        vh.subLayout = (LinearLayout)vh.view.findViewById(R.id.ll_comment_sub);

        final FrmInfo info = item.info;
        vh.header.setImageUrl(info.getHeadPic(), imageLoader);
        // getFmAuthorSex must not be null: a value of "1" picks the man icon and any other value
        // the woman icon, and both ternaries reach that same choice for the default and the error
        // image.
        vh.header.setDefaultImageResId(info.getFmAuthorSex().equals("1")?
                R.drawable.icon_user_default_man:R.drawable.icon_user_default_woman);
        vh.header.setErrorImageResId(!info.getFmAuthorSex().equals("1")?
                R.drawable.icon_user_default_woman:R.drawable.icon_user_default_man);
        vh.author.setText(info.getFmAuthor());
        vh.content.setText(info.getFmContent());
        vh.date.setText(info.getPublishTime());
        vh.comments.setText(info.getSubCommentNum());

        vh.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Top-level rows have no parent record, so the listener gets null for it.
                onItemClick(item.level, null, info);
            }
        });

        // The holder must be stored before the children are attached, because appendSubView adds
        // child rows into parent.viewHolder.subLayout.
        item.viewHolder = vh;

        if(item.subItems != null) {
            for (Item subItem : item.subItems) {
                appendSubView(item, subItem);
            }
        }

        // Full width and content height, so each comment stacks below the previous one in this
        // vertical layout.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(item.viewHolder.view, params);
    }

    private void appendSubView(final Item parent, final Item sub) {
        Log.d(Tag, "appendView() - " + sub.info.getFmId() + " level = " + parent.level);

        SubViewHolder vh = new SubViewHolder();
        // A level-1 parent means the sub item is level 2: it gets a layout with its own sub
        // layout, so its children are attached in turn.
        if(parent.level == 1) {
            vh.view = inflater.inflate(R.layout.list_item_comment_sub_comment_2, null);

            // cache views
            vh.author = (TextView)vh.view.findViewById(R.id.textView78);
            vh.content = (TextView)vh.view.findViewById(R.id.textView79);
            vh.subLayout = (LinearLayout)vh.view.findViewById(R.id.ll_comment_sub);

            sub.viewHolder = vh;

            final FrmInfo info = sub.info;
            vh.author.setText(info.getFmAuthor());
            vh.content.setText(info.getFmContent());

            // Recursion here reaches the parent.level == 2 branch for level-3 items.
            if(sub.subItems != null) {
                for (Item subItem : sub.subItems) {
                    appendSubView(sub, subItem);
                }
            }

            vh.view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Level-2 rows report their level-1 parent record along with their own.
                    onItemClick(sub.level, parent.info, info);
                }
            });

            // The parent's holder was stored by appendView or by this branch before this call, so
            // subLayout exists here.
            parent.viewHolder.subLayout.addView(vh.view);
        }
        else if(parent.level == 2) {
            vh.view = inflater.inflate(R.layout.list_item_comment_sub_comment_sub, null);

            // cache views
            vh.author = (TextView)vh.view.findViewById(R.id.textView80);
            vh.parent = (TextView)vh.view.findViewById(R.id.textView83);
            vh.content = (TextView)vh.view.findViewById(R.id.textView82);

            sub.viewHolder = vh;

            final FrmInfo info = sub.info;
            vh.author.setText(info.getFmAuthor());
            vh.parent.setText(parent.info.getFmAuthor());
            vh.content.setText(info.getFmContent());

            // todo: sub item 先不显示下级评论

            parent.viewHolder.subLayout.addView(vh.view);
        }
    }

    /**
     * Appends one top-level comment tree after the existing rows; earlier rows stay until clear is
     * called.
     */
    public void addItem(FrmInfo info) {
        appendView(new Item(1, info));
    }

    private void onItemClick(int level, final FrmInfo parent, final FrmInfo info) {
        if(listener != null) {
            listener.onClick(level, parent, info);
        }
    }

    /**
     * Items are not kept by this layout, so removing the views discards all comment state.
     */
    public void clear() {
        removeAllViews();
    }

    /**
     * subLayout is where child rows are inserted; it stays null for level-3 holders.
     */
    private class ViewHolder {
        public View view;
        public LinearLayout subLayout;
    }

    private class TopViewHolder extends ViewHolder {
        public NetworkImageView header;
        public TextView author;
        public TextView content;
        public TextView date;
        public TextView comments;
    }

    public class SubViewHolder extends ViewHolder {
        public TextView author;
        public TextView content;
        public TextView parent;
    }

    /**
     * One node of the comment tree, with level 1 for top-level comments and one more for each step
     * down.
     */
    private class Item {
        public final int level;
        public final FrmInfo info;
        public List<Item> subItems;

        public ViewHolder viewHolder;

        /**
         * Builds the whole subtree eagerly, so, for example, a top comment with two replies, one
         * of which has a reply, yields Items at levels 1, 2, 2 and 3.
         */
        public Item(int level, FrmInfo info) {
            this.level = level;
            this.info = info;

            initSubs(this, this.info);
        }

        private void initSubs(Item item, FrmInfo info) {
            // A null or empty child list leaves subItems null, and both append methods check for
            // that.
            List<FrmInfo> subInfos = info.getSubFrmInfo();
            if(subInfos == null || subInfos.size() <= 0)
                return;

            if(item.subItems == null) {
                item.subItems = new ArrayList<>();
            }

            for(FrmInfo subInfo : subInfos) {
                Item subItem = new Item(item.level + 1, subInfo);
                item.subItems.add(subItem);
            }
        }
    }
}
