/*
 * Supplies one View per data item and holds the positions to show as checked. TagFlowLayout
 * registers itself as the listener, and notifyDataChanged or setSelectedList then makes it rebuild
 * every tag. Before a layout is attached, both calls only update state.
 */
package com.eldalin.onkioskfsr.ui.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 标签适配器: 为每个数据项提供一个View; 预选中的位置在布局重建时生效
 * The list is kept by reference, so subclasses may refill it and call notifyDataChanged.
 */
public abstract class TagAdapter<T> {
    private List<T> mTagDatas;
    private OnDataChangedListener mOnDataChangedListener;
    /**
     * TagFlowLayout reads these positions at each rebuild; getPreCheckedList returns this set
     * itself, not a copy.
     */
    private HashSet<Integer> mCheckedPosList = new HashSet<Integer>();

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    interface OnDataChangedListener {
        void onChanged();
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }

    public void setSelectedList(int... poses) {
        // Duplicate positions collapse, so setSelectedList(2, 2) pre-checks one tag.
        Set<Integer> set = new HashSet<Integer>();
        for (int pos : poses) {
            set.add(pos);
        }
        setSelectedList(set);
    }

    /**
     * Replaces the pre-checked positions and rebuilds the owning layout at once.
     */
    public void setSelectedList(Set<Integer> set) {
        // Copying before clear() lets the set returned by getPreCheckedList be passed back without
        // being emptied first; null clears the selection.
        Set<Integer> positions = set == null ? new HashSet<Integer>() : new HashSet<Integer>(set);
        mCheckedPosList.clear();
        mCheckedPosList.addAll(positions);
        notifyDataChanged();
    }

    public HashSet<Integer> getPreCheckedList() {
        return mCheckedPosList;
    }

    public int getCount() {
        // A null list counts as no tags.
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public void notifyDataChanged() {
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onChanged();
        }
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
