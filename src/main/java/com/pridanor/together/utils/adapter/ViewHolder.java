/*
 * Caches a list row and its child views. When convertView is null, obtain inflates a new row and
 * stores this holder in the row's tag; otherwise it takes the holder back from the tag. findView
 * searches each child id once and remembers the result.
 */
package com.pridanor.together.utils.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewHolder {

    @SuppressWarnings("unused")
    private int position;

    private final SparseArray<View> views;

    private View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        this.views = new SparseArray<View>();
        // attachToRoot is false because the list adds the row to its parent itself.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    public static ViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId,
                                    int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        // A convertView must come from obtain; another tag fails the cast.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        // A null result is cached too and reads as a miss, so an absent id is searched on every
        // call.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }
}
