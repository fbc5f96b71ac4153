/*
 * Builds one TextView tag per DishShop for a flow layout, showing the localized dish name followed
 * by a signed price suffix taken from the market price. putData refills the stored list in place
 * and then asks the tag adapter to redraw.
 */
package com.eldalin.onkioskfsr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.LanguageManager;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.ui.view.flowlayout.FlowLayout;
import com.eldalin.onkioskfsr.ui.view.flowlayout.TagAdapter;
import com.eldalin.onkioskfsr.util.Utils;

import java.util.List;

/**
 * 加价口味标签adapter
 */
public class MakeTagAdapter extends TagAdapter<DishShop> {
    private LayoutInflater mInflater;
    private Context context;
    private ViewGroup view;
    /**
     * Holds the same list object passed to the superclass constructor, which is why putData edits
     * it in place instead of replacing it.
     */
    private final List<DishShop> data;

    @SuppressWarnings("unchecked")
    public MakeTagAdapter(Context context, List<DishShop> datas, ViewGroup view) {
        super(datas);
        this.data = datas;
        this.context = context;
        this.view = view;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(FlowLayout parent, int position, DishShop mapItem) {
        // Inflated against the given parent for layout params but not attached; a null item
        // returns the label with its layout text unchanged.
        TextView tv = (TextView) mInflater.inflate(R.layout.layout_text, view, false);
        if (mapItem != null) {
            double dvalue = Utils.setBigDecimalScale(mapItem.getMarketPrice()).doubleValue();
            String reprice = "";
            // Zero gives no suffix. A negative price is shown as its absolute value after a minus,
            // so -2.5 becomes "\t-¥2.5", while 3.0 becomes "\t+¥3.0". The suffix alone is also
            // stored as the view tag.
            if (dvalue == 0) {
                reprice = "";
            } else if (dvalue < 0) {
                reprice = "\t-\u00a5" + (Math.abs(dvalue));
            } else {
                reprice = "\t+\u00a5" + (dvalue);
            }
            tv.setTag(reprice);
            tv.setText(LanguageManager.getInstance().findByDishName(mapItem) + reprice);
        }
        return tv;
    }

    public void putData(List<DishShop> d) {
        data.clear();
        data.addAll(d);
        notifyDataChanged();
    }

}
