/*
 * Shows the dishes of an order as rows with a checkbox for one operation, either marking dishes to
 * remind or choosing which dishes to cook. The operation type passed to the constructor decides
 * which field the checkbox changes: in REMIND mode it sets or clears the item's opType, and
 * otherwise it switches the prepare flag between YES and NO. The flags are written straight onto
 * the DishTradeItem objects held in tradeData, so getSelectNum and getItems read back whatever the
 * user ticked. Each toggle calls the host callback and redraws the list.
 */
package com.eldalin.onkioskfsr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.DishCache;
import com.eldalin.onkioskfsr.common.LanguageManager;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.TradeItem;
import com.eldalin.onkioskfsr.common.entity.TradeItemPrivilegeInfo;
import com.eldalin.onkioskfsr.common.entity.enums.PrepareDishFlag;
import com.eldalin.onkioskfsr.common.entity.enums.TradeItemOperationType;
import com.eldalin.onkioskfsr.trade.DishTradeItem;
import com.eldalin.onkioskfsr.ui.FullScreenActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单操作页特殊列表加载，主要用于不同的操作页面
 *
 */
public class OrderOperationByOptionAdapter extends OperationAdapter {
    //不同订单操作情况下，需要注意  com.eldalin.onkioskfsr.trade.DishTradeItem；com.eldalin.onkioskfsr.common.entity.TradeItem
    private List<DishTradeItem> tradeData;
    /**
     * Buffer that getItems reuses: it is cleared on every call, so a list returned earlier changes
     * when getItems is called again.
     */
    private List<TradeItem> tradeItems;
    private Context context;
    //不同操作类型
    private TradeItemOperationType mOperationType;
    /**
     * The context goes into both this field and the parent's field. The callback is called without
     * a null check on every checkbox toggle, so it must not be null.
     */
    public OrderOperationByOptionAdapter(FullScreenActivity context, List<DishTradeItem> mTradeItem, TradeItemOperationType opation, INotifyCallback callback) {
        super();
        this.context = context;
        isShoppingCart = true;
        super.context = context;
        this.tradeData = mTradeItem;
        this.mOperationType = opation;
        tradeItems = new ArrayList<>();
        this.callback = callback;
    }

    /**
     * The list reference is kept, not copied, so later toggles change the caller's own
     * DishTradeItem objects.
     */
    public void refreshListData(List<DishTradeItem> mTradeItem) {
        tradeData = mTradeItem;
        notifyDataSetChanged();
    }

    /**
     * Builds the list to send: in COOK mode the items whose prepare flag is YES, in REMIND mode
     * the items whose opType is REMIND, and for any other type an empty list. Each entry carries
     * only the id and serverUpdateTime. For example, three dishes with two flagged YES in COOK
     * mode give two entries.
     */
    public List<TradeItem> getItems() {
        tradeItems.clear();
        if (mOperationType == TradeItemOperationType.COOK) {
            tradeItems.clear();
            for (DishTradeItem tradeItem : tradeData) {
                if (tradeItem.getPrepareFlag() == PrepareDishFlag.YES) {
                    TradeItem temp = new TradeItem();
                    temp.setId(tradeItem.getId());
                    temp.setServerUpdateTime(tradeItem.getServerUpdateTime());
                    tradeItems.add(temp);
                }
            }
        } else if (mOperationType == TradeItemOperationType.REMIND) {
            for (DishTradeItem tradeItem : tradeData) {
                if (tradeItem.getOpType() != null) {
                    if (tradeItem.getOpType() == TradeItemOperationType.REMIND) {
                        TradeItem temp = new TradeItem();
                        temp.setId(tradeItem.getId());
                        temp.setServerUpdateTime(tradeItem.getServerUpdateTime());
                        tradeItems.add(temp);
                    }
                }
            }
        }
        return tradeItems;
    }

    /**
     * 获取当前列表中的所有菜
     */
    public List<DishTradeItem> getTradeData() {
        return tradeData;
    }

    /**
     * Counts ticked rows by the same rules the checkboxes use. In COOK mode this equals the size
     * of getItems; for types other than REMIND and COOK it still counts YES flags, although
     * getItems returns nothing for them.
     */
    public int getSelectNum() {
        int num = 0;
        if (mOperationType == TradeItemOperationType.REMIND) {
            for (DishTradeItem tradeItem : tradeData) {
                if (tradeItem.getOpType() == TradeItemOperationType.REMIND) {
                    num++;
                }
            }
        } else {
            for (DishTradeItem tradeItem : tradeData) {
                if (tradeItem.getPrepareFlag() == PrepareDishFlag.YES) {
                    num++;
                }
            }
        }
        return num;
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
        // The row position serves as the id, so ids change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OperationAdapter.ViewHolder viewHolder;
        // A recycled row already carries its holder in its tag; only a new row is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_operation_option, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DishTradeItem tradeItem = tradeData.get(position);
        // The unit label prefers the localized unit of the cached dish shop found by SKU uuid and
        // falls back to the item's own unit name when the cache has no match.
        DishShop dishShop = DishCache.getInstance().getDishShopByUuid(tradeItem.getSkuUuid());
        String name = tradeItem.getUnitName();
        if (dishShop != null) {
            name = LanguageManager.getInstance().findByUnitName(dishShop.getUnitId());
        }
        viewHolder.dishQuantity.setText(formatQuantity(tradeItem)
                + name);
        viewHolder.dishQuantity.setTextColor(context.getResources().getColor(R.color.fontGrey));
        setDishItemText(viewHolder.dishName, position, tradeItem);
        viewHolder.dishProperty.setText(formatProperty(position));
        // 设置会员信息
        BigDecimal vipMoney = BigDecimal.ZERO;
        // With no member-price privilege for the row, a zero amount is passed on to the price
        // display.
        TradeItemPrivilegeInfo vipInfo = formatToMemberPrice(position);
        if (vipInfo != null) {
            vipMoney = vipInfo.getPrivilegeAmount();
        }
        setPriceItem(position, viewHolder, vipMoney);

        // 判断当前该item是否套餐
        showDishSetContent(viewHolder, position);
        // 初始化操作按钮
        initOperationBtn(viewHolder, tradeItem);
        // 初始化勾选框
        initCheckBox(viewHolder, tradeItem);

        return convertView;
    }

    /**
     * Binds the checkbox to the flag that matches the operation type, then attaches a listener
     * that writes the user's choice back into the same item.
     */
    private void initCheckBox(final ViewHolder viewHolder, final DishTradeItem tradeItem) {
        // 复用的勾选框先解除旧监听，避免setChecked改动上一个菜的状态
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        if (mOperationType == TradeItemOperationType.REMIND) {
            if (tradeItem.getOpType() == TradeItemOperationType.REMIND) {
                viewHolder.checkBox.setChecked(true);
            }else{
                viewHolder.checkBox.setChecked(false);
            }
            // On a toggle the item is updated first, then the host is notified so it can read the
            // new count, and then the list is redrawn.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        tradeItem.setOpType(TradeItemOperationType.REMIND);
                    }else{
                        tradeItem.setOpType(null);
                    }
                    callback.notity();
                    notifyDataSetChanged();
                }
            });
        } else {
            // Only NO shows as unchecked; any other value, null included, shows as checked.
            if (tradeItem.getPrepareFlag() == PrepareDishFlag.NO) {
                viewHolder.checkBox.setChecked(false);
            } else {
                viewHolder.checkBox.setChecked(true);
            }
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        tradeItem.setPrepareFlag(PrepareDishFlag.YES);
                    } else {
                        tradeItem.setPrepareFlag(PrepareDishFlag.NO);
                    }
                    callback.notity();
                    notifyDataSetChanged();

                }
            });
        }
    }

    /**
     * Rows on this screen are only selectable: the add, subtract and edit buttons are hidden but
     * keep their space, and the ordering status is removed from the layout.
     */
    @Override
    protected void initOperationBtn(ViewHolder viewholder, TradeItem item) {
        viewholder.quantityAddBtn.setVisibility(View.INVISIBLE);
        viewholder.quantitySubBtn.setVisibility(View.INVISIBLE);
        viewholder.dishEditBtn.setVisibility(View.INVISIBLE);
        viewholder.dishOrderingStatus.setVisibility(View.GONE);
    }

    /**
     * Implemented by the host screen and called after every checkbox change.
     */
    public interface INotifyCallback {
        void notity();
    }

    private INotifyCallback callback;

}
