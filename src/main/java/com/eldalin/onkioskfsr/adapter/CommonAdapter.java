/*
 * Base list adapter that inflates one layout per row through ViewHolder and leaves filling the row
 * to subclasses. getView gets a recycled or new holder, calls convert with the holder, the item
 * and the row view, then returns that same row view.
 */
package com.eldalin.onkioskfsr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器: 每行由itemLayoutId生成, 子类在convert中填充数据
 * The list passed in is kept, not copied, so callers may refill it and call notifyDataSetChanged.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    protected final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.mContext = context;
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView and getItem, which would fail on null, are not
        // reached through the list.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
        convert(viewHolder, getItem(position), viewHolder.getConvertView(), position);
        return viewHolder.getConvertView();
    }

    public abstract void convert(ViewHolder helper, T item, View view, int position);
}
