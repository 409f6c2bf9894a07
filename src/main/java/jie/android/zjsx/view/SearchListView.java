/*
 * Shows a search history list stored in a SharedPreferences file whose name comes from the type
 * passed to setType. A "remove all" label is added with the first entry and kept as the last row;
 * tapping it clears the list, tapping any other row reports its text to the listener, and each
 * other row's delete icon removes that entry and reports its position. Every change refreshes the
 * adapter and rewrites the whole preference file, so setType must be called before add, remove or
 * removeAll, since save needs the preferences object.
 */
package jie.android.zjsx.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jie.android.zjsx.R;

public class SearchListView extends ListView {
    public interface ItemEventListener {
        void onItemClick(String text);
        void onRemoveClick(int position);
    }

    private SharedPreferences sp;
    private List<String> items = new ArrayList<>();
    private Adapter adapter;
    private ItemEventListener listener;
    private String type;

    public SearchListView(Context context) {
        super(context);
        init(null, 0);
    }

    public SearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SearchListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        adapter = new Adapter(getContext());
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last position holds the "remove all" label rather than a search term.
                if(position != items.size() - 1) {
                    if(listener != null) {
                        listener.onItemClick(items.get(position));
                    }
                }
                else {
                    removeAll();
                }
            }
        });
    }

    public void setType(String type) {
        this.type = type;
        // For example, type "video" stores the history in the file "video_search_list".
        sp = getContext().getSharedPreferences(type + "_search_list", Context.MODE_PRIVATE);
        load();
    }

    public void setItemEventListener(ItemEventListener listener) {
        this.listener = listener;
    }

    /**
     * The entry is removed before the listener is told, so the reported position refers to the
     * list as it was before the removal.
     */
    private void onRemoveClick(int position) {
        remove(position);

        if(listener != null) {
            listener.onRemoveClick(position);
        }
    }

    private void load() {
        // Stored as a "size" count plus keys item_0 to item_{size-1} in display order, with the
        // label as the last key.
        int count = sp.getInt("size", 0);
        for(int i = 0; i < count; i++) {
            items.add(sp.getString("item_" + i, null));
        }
    }

    private void save() {
        // Each step applies its own edit: clear first, then the size, then each entry; for example
        // ["java", label] writes size 2, item_0 "java" and item_1 the label.
        sp.edit().clear().apply();
        sp.edit().putInt("size", items.size()).apply();
        for(int i = 0; i < items.size(); i++) {
            sp.edit().putString("item_" + i, items.get(i)).apply();
        }
    }

    public void add(final String item) {

        if(item == null || item.isEmpty())
            return;

        // The label is added to an empty list before the duplicate check, so inserting the new
        // term at index 0 leaves the label last.
        if(items.size() == 0) {
            items.add(getContext().getString(R.string.view_search_list_removeall));
        }

        // A repeated term keeps its old position and is not moved to the top.
        if(items.contains(item))
            return;

        items.add(0, item);
        adapter.notifyDataSetChanged();
        save();
    }

    public void remove(int pos) {
        // pos must be a valid index, or List.remove throws IndexOutOfBoundsException.
        items.remove(pos);
        adapter.notifyDataSetChanged();
        save();
    }

    public void removeAll() {
        items.clear();
        adapter.notifyDataSetChanged();
        save();
    }

    private class Adapter extends BaseAdapter {
        private final Context context;
        private final LayoutInflater inflater;

        public Adapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                // Recycled rows may come from either kind of row, so both branches below reset
                // gravity and icon visibility.
                convertView = inflater.inflate(R.layout.list_item_search_view, null);
            }

            TextView tv = (TextView)convertView.findViewById(R.id.textView194);
            tv.setText((String)getItem(position));

            View im = convertView.findViewById(R.id.imageView110);
            if(position != getCount() - 1) {
                tv.setGravity(Gravity.LEFT);
                im.setVisibility(View.VISIBLE);
                im.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is captured at bind time; notifyDataSetChanged rebinds the
                        // rows after every removal, so it stays current.
                        onRemoveClick(position);
                    }
                });
            }
            else {
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                im.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
