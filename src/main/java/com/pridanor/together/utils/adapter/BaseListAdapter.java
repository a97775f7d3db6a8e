/*
 * Generic ListView adapter over a list of items and one row layout: getView fetches the row's
 * ViewHolder, reused from convertView or newly inflated, and passes it with the item to the
 * subclass's convert to fill in.
 */
package com.pridanor.together.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;

    protected LayoutInflater inflater;

    protected List<T> items;

    protected final int layoutResId;

    public BaseListAdapter(Context context, List<T> items, int layoutResId) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.layoutResId = layoutResId;
    }

    private ViewHolder getHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.obtain(this.context, convertView, parent, layoutResId, position);
    }

    /**
     * Called on every getView, including for recycled rows, so it must set every view it uses or
     * old values remain.
     */
    public abstract void convert(ViewHolder holder, T item, int position);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than the items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = getHolder(position, convertView, parent);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }
}
