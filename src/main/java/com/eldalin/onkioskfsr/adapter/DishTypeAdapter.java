/*
 * Category list for OrderDishActivity: it copies the brand types from DishCache, numbers them by
 * index and marks the first as selected. reSort rotates the list so that a chosen index comes
 * first, by rewriting each item's position and sorting with DishTypeComparator. getView draws the
 * selected item with a highlighted background and an arrow; the caller must change selection flags
 * and refresh the list.
 */
package com.eldalin.onkioskfsr.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.DishCache;
import com.eldalin.onkioskfsr.common.LanguageManager;
import com.eldalin.onkioskfsr.common.entity.DishBrandType;
import com.eldalin.onkioskfsr.ui.OrderDishActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DishTypeAdapter extends BaseAdapter {
    private OrderDishActivity activity;
    private List<DishBrandType> dishBrandTypes;

    public DishTypeAdapter(OrderDishActivity activity) {
        super();
        this.activity = activity;
        // Shallow copy: the list order is the adapter's own, but setSelect and setPosition change
        // the same DishBrandType objects the cache holds.
        dishBrandTypes = new ArrayList<>(DishCache.getInstance().getDishBrandTypeCache());
        createPosition();
        if (dishBrandTypes.size() > 0) {
            clearAllSelect();
            dishBrandTypes.get(0).setSelect(true);
        }
    }

    private void createPosition() {
        for (int i = 0; i < dishBrandTypes.size(); i++) {
            dishBrandTypes.get(i).setPosition(i);
        }
    }

    /**
     * 从指定位置重新排序*
     */
    public void reSort(int current) {
        // current must be between 0 and the size. Example with 5 items and current 2: items 0 and
        // 1 get positions 3 and 4, items 2 to 4 get 0 to 2, and after sorting the order is 2, 3,
        // 4, 0, 1. Positions follow the list's present order, so repeated calls rotate relative to
        // the last result; current 0 leaves the order unchanged.
        for (int i = 0; i < current; i++) {
            dishBrandTypes.get(i).setPosition(dishBrandTypes.size() - current + i);
        }
        for (int i = current; i < dishBrandTypes.size(); i++) {
            dishBrandTypes.get(i).setPosition(i - current);
        }
        Collections.sort(dishBrandTypes, new DishTypeComparator());
    }

    @Override
    public int getCount() {
        return dishBrandTypes.size();
    }

    @Override
    public DishBrandType getItem(int position) {
        return dishBrandTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_dish_type, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DishBrandType dishBrandType = dishBrandTypes.get(position);
        viewHolder.fillData(dishBrandType);
        return convertView;
    }

    public void clearAllSelect() {
        for (DishBrandType dishBrandType : dishBrandTypes) {
            dishBrandType.setSelect(false);
        }
    }

    public class ViewHolder {
        public View background;
        public TextView name;
        public ImageView arrow;

        public ViewHolder(View background) {
            this.background = background;
            name = (TextView) background.findViewById(R.id.name);
            arrow = ((ImageView) background.findViewById(R.id.arrow));
            ViewGroup.LayoutParams layoutParams = name.getLayoutParams();
            // The label width is set to the measured width of the five_font string in the label's
            // own paint, so every row's label is the same width whatever the name's length.
            layoutParams.width = (int) name.getPaint().measureText(activity.getString(R.string.five_font));
            name.setLayoutParams(layoutParams);

        }

        public void fillData(DishBrandType dishBrandType) {
            if (dishBrandType.isSelect()) {
                background.setBackgroundResource(R.drawable.dish_type_sel);
                arrow.setVisibility(View.VISIBLE);
            } else {
                background.setBackgroundResource(R.drawable.dish_type_nor);
                arrow.setVisibility(View.GONE);
            }
            name.setText(LanguageManager.getInstance().findByBrandTypeName(dishBrandType));
        }
    }

    /**
     * 菜品类型排序器，position从小到大排序*
     */
    public class DishTypeComparator implements Comparator<DishBrandType> {
        @Override
        public int compare(DishBrandType lhs, DishBrandType rhs) {
            return lhs.getPosition().compareTo(rhs.getPosition());
        }
    }
}
