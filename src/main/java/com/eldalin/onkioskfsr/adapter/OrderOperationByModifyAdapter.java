/*
 * Adapter for the order-modification list, backed by a list of DishTradeItem rows in cart mode.
 * getView fills each recycled row through the base helpers in order: quantity, name, properties,
 * member privilege, price, combo contents, then buttons. It overrides the button wiring to show
 * add, subtract and edit on every row, and opens combo and single detail dialogs with an extra
 * true argument to their factory methods.
 */
package com.eldalin.onkioskfsr.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.TradeItem;
import com.eldalin.onkioskfsr.common.entity.TradeItemPrivilegeInfo;
import com.eldalin.onkioskfsr.trade.ComboTradeItem;
import com.eldalin.onkioskfsr.trade.DishTradeItem;
import com.eldalin.onkioskfsr.trade.SelectedDishManager;
import com.eldalin.onkioskfsr.trade.SingleTradeItem;
import com.eldalin.onkioskfsr.ui.FullScreenActivity;
import com.eldalin.onkioskfsr.ui.fragment.ComboDetailFragment;
import com.eldalin.onkioskfsr.ui.fragment.StandardDetailFragment;

import java.math.BigDecimal;
import java.util.List;

/**
 * 订单修改界面订单列表栏目
 */
public class OrderOperationByModifyAdapter extends OperationAdapter {
    /**
     * Shadows the base field; the constructor assigns both because the base helpers read
     * super.context.
     */
    private FullScreenActivity context;
    private List<DishTradeItem> tradeData;

    public OrderOperationByModifyAdapter(FullScreenActivity context, List<DishTradeItem> tradeData) {
        this.context = context;
        // Cart mode makes the base helpers cast getItem results to DishTradeItem.
        isShoppingCart = true;
        super.context = context;
        this.tradeData = tradeData;
    }

    /**
     * Keeps the given list reference and redraws; getTradeData returns that same list.
     */
    public void refreshListData(List<DishTradeItem> data) {
        tradeData = data;
        notifyDataSetChanged();
    }

    public List<DishTradeItem> getTradeData() {
        return tradeData;
    }

    @Override
    public int getCount() {
        return tradeData.size();
    }

    @Override
    public DishTradeItem getItem(int position) {
        return tradeData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // With a null parent the layout root's params are not applied; the ViewHolder is
            // tagged on the view so recycled rows reuse it.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_operation, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final DishTradeItem tradeItem = tradeData.get(position);
        // 菜品数量
        viewHolder.dishQuantity.setText(formatQuantity(tradeItem));
        viewHolder.dishQuantity.setTextColor(context.getResources().getColor(R.color.fontBlack));

        // 菜品名称
        setDishItemText(viewHolder.dishName, position, tradeItem);

        // 菜品属性
        viewHolder.dishProperty.setText(formatProperty(position));

        // 计算优惠金额
        BigDecimal privilegePrice = BigDecimal.ZERO;
        // A null result, meaning no login or no privilege, leaves the privilege at zero, so only
        // one price is shown.
        TradeItemPrivilegeInfo memberPrice = formatToMemberPrice(position);

        if (memberPrice != null) {
            privilegePrice = memberPrice.getPrivilegeAmount();
        }
        
        // Must follow the privilege lookup, since the price block picks its one- or two-price
        // layout from this amount.
        setPriceItem(position, viewHolder, privilegePrice);

        // 显示套餐包含内容
        showDishSetContent(viewHolder, position);

        // 显示操作部位
        initOperationBtn(viewHolder, tradeItem);

        return convertView;
    }

    @Override
    protected void initOperationBtn(ViewHolder viewholder, final TradeItem item) {
        // Unlike the base, ignores isShoppingCart, always shows the three buttons and hides the
        // ordering status.
        final DishTradeItem dishItem = (DishTradeItem) item;
        viewholder.quantityAddBtn.setVisibility(View.VISIBLE);
        viewholder.quantityAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DinnerApplication.sendUmengEventData("Gouwuchexiugaifenshu");
                // Logs the event, increments through SelectedDishManager, then redraws so the row
                // shows the new quantity and price.
                SelectedDishManager.getInstance().addNumOfTradeItem(dishItem);
                notifyDataSetChanged();
            }
        });

        viewholder.quantitySubBtn.setVisibility(View.VISIBLE);
        viewholder.quantitySubBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DinnerApplication.sendUmengEventData("Gouwuchexiugaifenshu");
                SelectedDishManager.getInstance().descNumOfTradeItem(dishItem, true);
                notifyDataSetChanged();
            }
        });
        viewholder.dishEditBtn.setVisibility(View.VISIBLE);
        viewholder.dishEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DinnerApplication.sendUmengEventData("Gouwuchexiugaixiangqing");
                gotoDishDetailActivity(item);
            }

        });
        viewholder.dishOrderingStatus.setVisibility(View.GONE);
    }

    @Override
    protected void startComboDetail(ComboTradeItem tradeItem) {
        // Same as the base dialog, but with an additional true flag passed to newInstance.
        ComboDetailFragment dialog = ComboDetailFragment.newInstance(tradeItem, true);
        dialog.show(context.getSupportFragmentManager(), "ComboDetailFragment");
    }

    @Override
    protected void gotoStandard(SingleTradeItem tradeItem, DishShop dishShop, boolean isStandard, boolean isWeigh) {
        // Same fragment manager and tag as the base, with an extra true argument to
        // tradeItemModify.
        StandardDetailFragment sdf = StandardDetailFragment.tradeItemModify(tradeItem,
                dishShop, isStandard, isWeigh,true);
        sdf.show(context.getSupportFragmentManager(), "SingleDishDetail");
    }

}
