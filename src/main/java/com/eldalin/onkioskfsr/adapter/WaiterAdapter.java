/*
 * Backs one page of a waiter grid in which each row shows a waiter's name and one of five cycling
 * icons, and the selected row uses its own layout. Page 0 starts with its first row selected. Each
 * click or changeSelectStatus call first asks a hosting WaiterVerifyActivity to clear every page
 * and record the index page * 12 + position, then keeps the row index locally. getView builds a
 * new holder whenever a recycled view's selection state differs from the row's, because the two
 * states use different layouts.
 */
package com.eldalin.onkioskfsr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.ui.WaiterVerifyActivity;
import com.eldalin.onkioskfsr.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Des: 服务员列表适配器
 */
public class WaiterAdapter extends BaseAdapter {

    private List<UserInfo> waiterInfos;
    private Context context;
    private int page;
    /**
     * Row index within this page, or -1 when nothing on this page is selected.
     */
    private int selectPosition = -1;

    public WaiterAdapter(Context context, int page, List<UserInfo> waiterInfos) {
        this.context = context;
        this.page = page;
        this.waiterInfos = waiterInfos;
        if (waiterInfos == null) {
            this.waiterInfos = new ArrayList<>();
        }
        // Preselecting row 0 also reports index 0 to the activity, so a first page with waiters
        // opens with a selection.
        if (this.page == 0 && this.waiterInfos.size() != 0) {
            changeSelectStatus(0);
        }
    }

    @Override
    public int getCount() {
        return waiterInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return waiterInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder(context, (UserInfo) getItem(position), position, position == selectPosition);
            convertView = viewHolder.root;
            convertView.setTag(viewHolder);
        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            // A recycled view inflated for the other selection state cannot be refilled, so a new
            // holder and root replace it; only a matching view is reused.
            if (viewHolder.isSelect != (position == selectPosition)) {
                viewHolder = new ViewHolder(context, (UserInfo) getItem(position), position, position == selectPosition);
                convertView = viewHolder.root;
                convertView.setTag(viewHolder);
            } else {
                // The click listener reads ViewHolder.this.position, so a reused row must be given
                // its current index here.
                viewHolder.position = position;
                viewHolder.fillData((UserInfo) getItem(position));
            }
        }
        return convertView;
    }

    public class ViewHolder {
        public View root;
        public ImageView icon;
        public TextView name;
        public boolean isSelect;
        public int position;

        public ViewHolder(Context context, UserInfo waiterInfo, int position, boolean isSelect) {
            this.isSelect = isSelect;
            this.position = position;
            if (isSelect) {
                root = View.inflate(context, R.layout.item_waiter_select, null);
            } else {
                root = View.inflate(context, R.layout.item_waiter, null);
            }
            icon = root.findViewById(R.id.icon);
            name = root.findViewById(R.id.name);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeSelectStatus(ViewHolder.this.position);
                }
            });
            fillData(waiterInfo);
        }

        public void fillData(UserInfo waiterInfo) {
            // The icon comes from the waiter's position field, cycling through five drawables:
            // position 7 gives 7 % 5 + 1 = 3, so "waiter3".
            int id = SystemUtil.getDrawableByName(context, "waiter" + (waiterInfo.position%5+ 1));
            icon.setImageResource(id);
            name.setText(waiterInfo.userName);
        }
    }

    /**
     * 改变选中服务员图标
     */
    public void changeSelectStatus(int position) {
        if (context != null && context instanceof WaiterVerifyActivity) {
            WaiterVerifyActivity waiterVerifyActivity = (WaiterVerifyActivity) context;
            waiterVerifyActivity.closeAllPageSelectStatus();
            // 12 matches the page size WaiterPagerAdapter uses, so row 3 on page 1 becomes index
            // 15 in the full list.
            waiterVerifyActivity.setSelectPosition(page * 12 + position);
        }
        // Set after the activity call, so clearing all pages through it cannot undo this new
        // selection.
        selectPosition = position;
        notifyDataSetChanged();
    }

    /**
     * 查找选中服务员下标
     */
    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * 关闭选中状态
     */
    public void closeSelectStatus() {
        // -1 matches no row, so every row redraws with the unselected layout.
        selectPosition = -1;
        notifyDataSetChanged();
    }

}
