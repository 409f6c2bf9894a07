/*
 * Lays out RelativeWeikeInfo entries two per row: each row inflates a layout with two slots, even
 * positions fill the first slot and odd positions the second, and the row is added once its second
 * slot is filled or the list ends. Every slot shows a cover loaded through the ImageLoader passed
 * to setImageLoader, along with the name and a formatted teacher line, and a click on it forwards
 * the entry to the optional listener. addData replaces any earlier rows, and empty data leaves the
 * view empty.
 */
package jie.android.zjsx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import jie.android.zjsx.R;
import jie.android.zjsx.data.RelativeWeikeInfo;
import jie.android.zjsx.utils.StringUtils;

public class WeikeRelatedView extends LinearLayout {
    public interface OnLayoutListener {
        void onLayoutClick(RelativeWeikeInfo info);
    }

    /**
     * Must be set before addData, since every cover image is loaded through it.
     */
    private ImageLoader imageLoader;
    private OnLayoutListener listener;

    public WeikeRelatedView(Context context) {
        super(context);
        init(null, 0);
    }

    public WeikeRelatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public WeikeRelatedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        setOrientation(VERTICAL);
    }

    public void setImageLoader(ImageLoader loader) {
        this.imageLoader = loader;
    }

    public void setListener(OnLayoutListener listener) {
        this.listener = listener;
    }

    public void addData(List<RelativeWeikeInfo> data) {
        removeAllViews();

        View view = null;
        NetworkImageView imageView;
        TextView tvTitle;
        TextView tvAuthor;
        LinearLayout ll;
        // Index of the current entry; its parity picks the slot within the row.
        int count = 0;

        for(final RelativeWeikeInfo info: data) {
            if(count % 2 == 0) {
                view = ((LayoutInflater)getContext().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                        inflate(R.layout.layout_item_weike_related,
                                null);
                 imageView = (NetworkImageView)view.findViewById(R.id.view31);
                 tvTitle = (TextView)view.findViewById(R.id.textView266);
                 tvAuthor = (TextView)view.findViewById(R.id.textView267);
                 ll = (LinearLayout)view.findViewById(R.id.ll_related_1);
            }
            else {
                // An odd index reuses the row inflated for the previous even entry.
                imageView = (NetworkImageView)view.findViewById(R.id.view32);
                tvTitle = (TextView)view.findViewById(R.id.textView268);
                tvAuthor = (TextView)view.findViewById(R.id.textView269);
                ll = (LinearLayout)view.findViewById(R.id.ll_related_2);
            }

            imageView.setImageUrl(info.getCover(), imageLoader);
            // The same placeholder is shown while the cover loads and if it fails.
            imageView.setDefaultImageResId(R.drawable.icon_weike_cover_default);
            imageView.setErrorImageResId(R.drawable.icon_weike_cover_default);
            tvTitle.setText(info.getName());
            tvAuthor.setText(StringUtils.formatString(getContext(), R.string.activity_weike_related_author, info.getTeacher()));
            ll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLayoutClick(info);
                }
            });

            // two items share one row layout
            if(count % 2 == 1 || count == data.size() - 1) {
                // With three entries: index 0 fills the first slot of row A, index 1 fills its
                // second slot and adds A, and index 2 fills the first slot of row B and adds B as
                // the last entry, leaving B's second slot unfilled.
                addView(view);
            }

            count++;
        }

        invalidate();
    }

    private void onLayoutClick(RelativeWeikeInfo info) {
        if(listener != null) {
            listener.onLayoutClick(info);
        }
    }
}
