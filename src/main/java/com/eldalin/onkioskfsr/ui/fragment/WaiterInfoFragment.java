/*
 * Shows one page of waiters in a grid. The list and the page number are read from the fragment
 * arguments under KEY_WAITER and KEY_PAGE and handed to WaiterAdapter. changeSelectStatus and
 * closeSelectStatus pass selection changes to that adapter and do nothing before the view is
 * created.
 */
package com.eldalin.onkioskfsr.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.adapter.WaiterAdapter;
import com.eldalin.onkioskfsr.common.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class WaiterInfoFragment extends UmengFragment {
    private WaiterAdapter adapter;
    private List<UserInfo> waiterInfos;
    private int page;

    public static final String KEY_PAGE = "page";
    public static final String KEY_WAITER = "waiter_list";
    private GridView gridView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frm_waiter_list, null);
        initData();
        initView(view);
        return view;
    }

    private void initData() {
        // A null arguments Bundle throws here; the catch leaves an empty list and page stays 0. A
        // missing KEY_WAITER entry instead yields a null list.
        try {
            Bundle bundle = getArguments();
            waiterInfos = (List<UserInfo>) bundle.getSerializable(KEY_WAITER);
            page = bundle.getInt(KEY_PAGE, 0);
        } catch (Exception e) {
            e.printStackTrace();
            waiterInfos = new ArrayList<>();
        }
    }

    private void initView(View view) {
        gridView = (GridView) view.findViewById(R.id.gridView);
        adapter = new WaiterAdapter(getActivity(), page, waiterInfos);
        gridView.setAdapter(adapter);
    }

    public void changeSelectStatus(int position) {
        // adapter is null until onCreateView has run.
        if (adapter != null) {
            adapter.changeSelectStatus(position);
        }
    }

    public void closeSelectStatus() {
        if (adapter != null)
            adapter.closeSelectStatus();
    }
}
