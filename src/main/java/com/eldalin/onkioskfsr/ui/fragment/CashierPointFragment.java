/*
 * Lists the stored cashier points as checkboxes. Each tap copies the box's new state into its
 * CashPoint and writes the whole list back through GlobalFileStorage, so there is no separate save
 * step.
 */
package com.eldalin.onkioskfsr.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.adapter.CommonAdapter;
import com.eldalin.onkioskfsr.adapter.ViewHolder;
import com.eldalin.onkioskfsr.common.GlobalFileStorage;
import com.eldalin.onkioskfsr.common.entity.CashPoint;

import java.util.ArrayList;

/**
 * 收银点绑定: 勾选本设备使用的收银点(打印机), 每次勾选立即保存
 * The selected ids are sent with print requests through GlobalFileStorage.getCashierPointIds().
 */
public class CashierPointFragment extends UmengFragment {

    private ArrayList<CashPoint> mCashPoints;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frm_cashier_point, container, false);
        // The adapter and every save share this one list, so each save includes the selections
        // made by earlier taps.
        mCashPoints = new ArrayList<CashPoint>(GlobalFileStorage.getCashierPoint(false));
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(new CommonAdapter<CashPoint>(getActivity(), mCashPoints, R.layout.item_cashier_point) {
            @Override
            public void convert(ViewHolder helper, final CashPoint item, View view, int position) {
                // The item layout's root view must itself be a CheckBox for this cast to hold.
                CheckBox checkBox = (CheckBox) view;
                checkBox.setText(item.getName());
                // Only a click listener is attached, so restoring the state when a row is rebound
                // never triggers a save.
                checkBox.setChecked(item.isSelected());
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The box has already toggled when onClick runs, so isChecked returns the
                        // new state.
                        item.setSelected(((CheckBox) v).isChecked());
                        GlobalFileStorage.saveCashierPoint(mCashPoints);
                    }
                });
            }
        });
        return view;
    }
}
