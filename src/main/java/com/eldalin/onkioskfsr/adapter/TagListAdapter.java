/*
 * Turns a list of DishProperty items into TextView tags for a FlowLayout, each showing the name
 * LanguageManager finds for that item. The list given to the constructor is shared with the
 * TagAdapter superclass, and putData refills that same list in place before asking the layout to
 * redraw.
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

/**
 * 自定义的Adapter
 */
public class TagListAdapter extends TagAdapter<DishProperty> {

    private final List<DishProperty> datas;
    private Context context;
    private LayoutInflater mInflater;
    private ViewGroup view;

    public TagListAdapter(Context context, List<DishProperty> datas, ViewGroup view) {
        super(datas);
        this.datas = datas;
        this.context = context;
        this.view = view;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(FlowLayout parent, int position, DishProperty t) {
        // The stored ViewGroup supplies layout params, but attachToRoot is false so the view is
        // only returned; a null item keeps the layout's default text.
        TextView tv = (TextView) mInflater.inflate(R.layout.layout_text,
                view, false);
        if (t != null) {
            tv.setText(LanguageManager.getInstance().findByDishPropertyName(t));
        }
        return tv;
    }

    public void putData(List<DishProperty> data) {
        // The list is refilled rather than replaced, so passing that same list as data would empty
        // it before addAll runs.
        datas.clear();
        datas.addAll(data);
        notifyDataChanged();
    }
}
