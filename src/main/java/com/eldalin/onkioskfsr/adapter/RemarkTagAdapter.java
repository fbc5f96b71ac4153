/*
 * Shows dish properties as remark tags in a flow layout, each tag an inflated TextView with the
 * localized property name. putData swaps the content of the same list in place and then asks the
 * layout to redraw.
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

import java.util.List;

public class RemarkTagAdapter extends TagAdapter<DishProperty> {

    /**
     * The same list object handed to the parent constructor; putData clears and refills it rather
     * than replacing it.
     */
    private final List<DishProperty> datas;
    private LayoutInflater mInflater;
    private Context context;
    private ViewGroup view;

    public RemarkTagAdapter(Context context, List<DishProperty> datas, ViewGroup view) {
        super(datas);
        this.datas = datas;
        this.context = context;
        this.view = view;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(FlowLayout parent, int position, DishProperty s) {
        // The text is inflated against the given parent for layout params but not attached, so the
        // flow layout can add it.
        TextView tv = (TextView) mInflater.inflate(R.layout.layout_text,
                view, false);
        // A null property leaves the layout's default text.
        if (s != null) {
            String text = LanguageManager.getInstance().findByDishPropertyName(s);
            tv.setText(text);
        }
        return tv;
    }

    public void putData(List<DishProperty> data) {
        datas.clear();
        datas.addAll(data);
        notifyDataChanged();
    }
}
