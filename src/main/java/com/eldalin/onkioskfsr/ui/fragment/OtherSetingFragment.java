/*
 * A single settings switch for whether dishes are sorted by spec, stored under IS_SPEC_SORT.
 * process() restores the saved flag into the box, and each check change writes the new value back.
 */
package com.eldalin.onkioskfsr.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.GlobalFileStorage;

public class OtherSetingFragment extends UmengFragment {
    private CheckBox cbSpecView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frm_other_seting, null);
        initView(view);
        // The listener is attached before the saved value is restored, so restoring a value that
        // differs from the box's initial state writes that same value back once.
        initEvent();
        process();
        return view;
    }

    private void process(){
        boolean isSpecSort = GlobalFileStorage.getBooleanInfo("IS_SPEC_SORT");
        cbSpecView.setChecked(isSpecSort);
    }

    private void initView(View view){
        cbSpecView = (CheckBox) view.findViewById(R.id.cb_switch_spec);
    }

    private void initEvent(){
        cbSpecView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                //保存是否按规格排序
                if(b){
                    GlobalFileStorage.putBoolean("IS_SPEC_SORT", true);
                }else{
                    GlobalFileStorage.putBoolean("IS_SPEC_SORT", false);
                }
            }
        });
    }
}
