/*
 * Shows one page of a combo's sub-dish grid: it builds a ComboGroupSubAdapter over the page bean's
 * dishes and group, and passes each item change back to comboDetail and comboPagerAdapter. setBean
 * must be called before the view is created, or the page inflates with no grid adapter.
 * comboPagerAdapter and comboDetail are public fields that this class reads but never assigns.
 */
package com.eldalin.onkioskfsr.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.adapter.ComboGroupSubAdapter;
import com.eldalin.onkioskfsr.adapter.ComboPagerAdapter;
import com.eldalin.onkioskfsr.common.entity.ComboPageBean;
import com.eldalin.onkioskfsr.common.entity.DishSetmealGroup;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.ui.view.XGridView;

public class SubPagerFragment extends UmengFragment {
    private ComboPageBean bean;
    public ComboPagerAdapter comboPagerAdapter;
    public ComboDetailFragment comboDetail;
    private int selCount;
    private DishSetmealGroup group;
    private ComboGroupSubAdapter sub;
    public void setBean(ComboPageBean bean) {
        this.bean = bean;
    }

    public void setSelCount(int selCount){
        this.selCount=selCount;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pager_gride, container, false);
        if(bean!=null){
            sub = new ComboGroupSubAdapter(getActivity(), bean.dishShops, R.layout.item_combo_sub, bean.dishSetmealGroup);
            sub.setCallBack(new ComboGroupSubAdapter.MyCallBack() {
                @Override
                public void subUpdate(View clikView, DishShop shop) {
                    // When a pager adapter is present and comboDetail is set, a dish whose count
                    // has dropped to 0 is removed from the detail and the callback ends there; in
                    // any other case all pages are refreshed.
                    if (comboPagerAdapter != null){
                        //数量为0时移除该子项

                        if (shop.getTempCount() == 0 && comboDetail!=null) {
                            comboDetail.includeDelItem(shop);
                            return;
                        }else {
                            comboPagerAdapter.notifyDataSetChanged();
                        }

                    }
                    // A change that comes with a clicked view also adds the dish to the cart via
                    // addCart(shop, false); a change without a view only updates the included
                    // items.
                    if(clikView!=null&&comboDetail!=null){
                        comboDetail.updateInclude(shop);
                        comboDetail.addCart(shop,false);
                    } else {
                        comboDetail.updateInclude(shop);
                    }
                }
            });
            XGridView gridView= (XGridView)view.findViewById(R.id.gridSubItem);
            gridView.setAdapter(sub);
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
    @Override
    public void onPause() {
        super.onPause();

    }
}
