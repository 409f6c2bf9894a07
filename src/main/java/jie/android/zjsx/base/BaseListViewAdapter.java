/*
 * Keeps the items in one list owned by the adapter and answers the list view's count, item and id
 * from it; subclasses supply getView, using the inflater.
 */
package jie.android.zjsx.base;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * List adapter over a list of items. add() leaves the list to update(); clear() and remove()
 * update it at once.
 */
public abstract class BaseListViewAdapter<T> extends BaseAdapter {

    protected Context context;

    protected LayoutInflater inflater;

    protected List<T> data = new ArrayList<T>();

    public BaseListViewAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so the ids of later rows shift when an item is removed.
        return position;
    }

    public void add(T item) {
        data.add(item);
    }

    public void remove(int position) {
        // This removes by index; an index out of range throws before the view is notified.
        data.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public void update() {
        notifyDataSetChanged();
    }
}
