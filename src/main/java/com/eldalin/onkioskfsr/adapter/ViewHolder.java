/*
 * Inflates a row layout once, tags the row with its holder and caches child views by id, so
 * rebinding a recycled row skips repeated findViewById calls.
 */
package com.eldalin.onkioskfsr.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 通用ViewHolder: 缓存一行布局中按id查找过的子View, 由CommonAdapter创建并复用
 */
public class ViewHolder {
    private final SparseArray<View> mViews;
    private View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        this.mViews = new SparseArray<View>();
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag links the row back to this holder; get reads it when the row is recycled.
        mConvertView.setTag(this);
    }

    /**
     * A new row is inflated when convertView is null; otherwise its cached holder is reused.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // The recycled view must have been created by this class, or the tag is not a ViewHolder.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // A missing id is stored as null, so it is searched again on the next call.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        // The result is cast to TextView here, so an id that names another view type throws
        // ClassCastException.
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }
}
