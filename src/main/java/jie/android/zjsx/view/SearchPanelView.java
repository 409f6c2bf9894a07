/*
 * Shows saved search terms as a vertical list of rows, each with a text that reports the term to
 * an optional listener and an icon that deletes it. Terms live in a string set under "item" in the
 * "search" SharedPreferences file and are loaded once during construction. add and remove change
 * the set, write it back synchronously and rebuild every row.
 */
package jie.android.zjsx.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Set;

import jie.android.zjsx.R;

public class SearchPanelView extends LinearLayout {
    public interface OnItemClickListener {
        void onClick(String item);
    }

    // constructor
    public SearchPanelView(Context context) {
        super(context);
        init(null, 0);
    }

    public SearchPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SearchPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private LayoutInflater inflater;
    /**
     * A Set, so adding a term that is already present changes nothing but still triggers a save
     * and a rebuild.
     */
    private Set<String> items;
    private SharedPreferences sp;

    private OnItemClickListener listener = null;

    private void init(AttributeSet attrs, int defStyle) {
        setOrientation(VERTICAL);

        sp = getContext().getSharedPreferences("search", Context.MODE_PRIVATE);
        inflater = LayoutInflater.from(getContext());

        load();

        show();
    }

    private void load() {
        // When nothing is stored yet, the empty LinkedHashSet default keeps new terms in insertion
        // order.
        items = sp.getStringSet("item", new LinkedHashSet<String>());
    }

    public void save() {
        // commit writes synchronously, first clearing the file and then storing the set in a
        // second commit.
        sp.edit().clear().commit();
        sp.edit().putStringSet("item", items).commit();
    }

    public void add(String item) {
        items.add(item);
        save();
        show();
    }

    public void remove(String item) {
        items.remove(item);
        save();
        show();
    }

    /**
     * Every row is rebuilt from scratch on each change, so the rows always match the set's current
     * contents.
     */
    private void show() {
        removeAllViews();
        for(final String item: items) {
            View view = inflater.inflate(R.layout.view_search_panel_item, null);
            TextView tv = (TextView)view.findViewById(R.id.textView193);
            tv.setText(item);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null) {
                        listener.onClick(item);
                    }
                }
            });
            View im = view.findViewById(R.id.imageView108);
            im.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // remove calls show, which discards this row together with all the others and
                    // rebuilds them.
                    remove(item);
                }
            });
            addView(view);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
