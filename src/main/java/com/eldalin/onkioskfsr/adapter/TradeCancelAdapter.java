/*
 * Single-choice list of reason texts: each row shows one ReasonSetting's content and is marked
 * selected when its position equals selectPosition. A tap toggles that position and redraws the
 * list, and getTradeCancelReason reads the current choice back.
 */
package com.eldalin.onkioskfsr.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.entity.ReasonSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * Des: 撤单原因列表适配器, 点击一行选中该原因, 再次点击取消选中
 */
public class TradeCancelAdapter extends BaseAdapter {

    private Activity activity;
    private List<ReasonSetting> reasons;
    /**
     * -1 means no reason is selected.
     */
    private int selectPosition = -1;

    public TradeCancelAdapter(Activity activity, List<ReasonSetting> reasons) {
        this.activity = activity;
        this.reasons = reasons;
        // A null list becomes an empty one, so getCount and getTradeCancelReason need no null
        // checks.
        if (reasons == null) {
            this.reasons = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return reasons.size();
    }

    @Override
    public Object getItem(int position) {
        return reasons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_trade_cancel, parent, false);
        }
        // The row layout's root must be a TextView; any other root fails this cast.
        TextView reasonView = (TextView) convertView;
        reasonView.setText(reasons.get(position).getContent());
        reasonView.setSelected(position == selectPosition);
        // The listener is set again on each bind because a recycled row may have shown another
        // position.
        reasonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with 2 selected, tapping 2 gives -1 and tapping 4 gives 4;
                // notifyDataSetChanged rebinds the rows so only the new choice is drawn selected.
                selectPosition = selectPosition == position ? -1 : position;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * The text of the selected reason, or null when none is selected.
     */
    public String getTradeCancelReason() {
        // The bounds check covers both no selection and a list that shrank after a row was chosen.
        if (selectPosition < 0 || selectPosition >= reasons.size()) {
            return null;
        }
        return reasons.get(selectPosition).getContent();
    }
}
