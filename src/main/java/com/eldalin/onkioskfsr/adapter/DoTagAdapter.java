/*
 * Tag adapter for a FlowLayout that makes one TextView per DishProperty, showing its localized
 * name followed by a signed surcharge. putData swaps the contents in place and asks the base
 * adapter to redraw.
 */
package com.eldalin.onkioskfsr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.LanguageManager;
import com.eldalin.onkioskfsr.common.entity.DishProperty;
import com.eldalin.onkioskfsr.ui.view.flowlayout.FlowLayout;
import com.eldalin.onkioskfsr.ui.view.flowlayout.TagAdapter;
import com.eldalin.onkioskfsr.util.Utils;

import java.util.List;

public class DoTagAdapter extends TagAdapter<DishProperty> {
    private LayoutInflater mInflater;
    private Context context;
    private ViewGroup view;
    public DishProperty propertyTemp = null;
    private final List<DishProperty> datas;
    public DoTagAdapter(List<DishProperty> datas, Context context, ViewGroup view) {
        super(datas);
        this.datas=datas;
        this.context = context;
        this.view=view;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(FlowLayout parent, int position, DishProperty mapItem) {
        // Inflated against the given view group for layout params but not attached to it;
        // FlowLayout adds it itself.
        TextView tv = (TextView) mInflater.inflate(R.layout.layout_text, view, false);
        if (mapItem != null) {
            String reprice = "";
            // Zero gives no suffix; otherwise a tab, a sign, the currency sign and the double
            // value follow. Example: a reprice of -3 gives "\t-¥3.0", since the double is appended
            // as text. The tag holds the suffix alone; a null item gives an empty view.
            double dvalue = Utils.setBigDecimalScale(mapItem.getReprice()).doubleValue();
            if (dvalue == 0) {
                reprice = "";
            } else if (dvalue < 0) {
                reprice = "\t-¥" + Math.abs(dvalue);
            } else {
                reprice = "\t+¥" + dvalue;
            }
            tv.setTag(reprice);
            tv.setText(LanguageManager.getInstance().findByDishPropertyName(mapItem) + reprice);
        }
        return tv;
    }

    public void putData(List<DishProperty> doData) {
        // datas is the list passed to super and is refilled in place rather than replaced; doData
        // must not be that same list, or clear() empties it before addAll runs.
        datas.clear();
        datas.addAll(doData);
        notifyDataChanged();
    }
}
