/*
 * Base for the order-operation list adapters: it renders one dish row into a ViewHolder,
 * formatting quantity, name with standards, properties, combo contents and the discounted price,
 * and wires add, subtract and edit buttons. Every helper reads its row through getItem and casts
 * it by isShoppingCart, to DishTradeItem in cart mode and to PropertyStringTradeItem otherwise.
 * The count, item and view methods here return empty values, so a subclass must override them, set
 * context and choose isShoppingCart before any helper runs. Edit clicks go through
 * gotoDishDetailActivity to a combo or single-dish dialog, and subclasses may override how those
 * dialogs are created.
 */
package com.eldalin.onkioskfsr.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.LanguageManager;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.TradeItem;
import com.eldalin.onkioskfsr.common.entity.TradeItemPrivilegeInfo;
import com.eldalin.onkioskfsr.common.entity.TradeItemProperty;
import com.eldalin.onkioskfsr.common.entity.enums.Bool;
import com.eldalin.onkioskfsr.common.entity.enums.DishType;
import com.eldalin.onkioskfsr.common.entity.enums.PrivilegeType;
import com.eldalin.onkioskfsr.common.entity.enums.PropertyKind;
import com.eldalin.onkioskfsr.common.entity.enums.SaleType;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.trade.ComboTradeItem;
import com.eldalin.onkioskfsr.trade.DishTradeItem;
import com.eldalin.onkioskfsr.trade.DishTradeItemProperty;
import com.eldalin.onkioskfsr.trade.PropertyStringTradeItem;
import com.eldalin.onkioskfsr.trade.SelectedDishManager;
import com.eldalin.onkioskfsr.trade.SingleTradeItem;
import com.eldalin.onkioskfsr.ui.FullScreenActivity;
import com.eldalin.onkioskfsr.ui.fragment.ComboDetailFragment;
import com.eldalin.onkioskfsr.ui.fragment.StandardDetailFragment;
import com.eldalin.onkioskfsr.util.Utils;

import java.math.BigDecimal;
import java.util.List;

/**
 * 订单操作弹窗adapter
 */
public abstract class OperationAdapter extends BaseAdapter {
    /**
     * Activity used for strings and for the fragment manager that shows detail dialogs; subclasses
     * must assign it.
     */
    protected FullScreenActivity context;
    /**
     * Chooses the type every helper casts getItem results to: true means DishTradeItem, false
     * means PropertyStringTradeItem.
     */
    protected boolean isShoppingCart = true;

    /**
     * Empty defaults (count 0, null item, id 0, null view); subclasses override these, and the
     * helpers below rely on their getItem.
     */
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * 获取菜品数量显示的内容
     *
     * @return
     */
    protected String formatQuantity(TradeItem tradeItem) {
        // Weighed dishes keep their decimal quantity, such as 1.25; others are truncated to an
        // int, so 2.00 shows as "2".
        if (tradeItem.getSaleType() == SaleType.WEIGHING) {
            return String.valueOf(tradeItem.getQuantity());
        } else {
            return String.valueOf(tradeItem.getQuantity().intValue());
        }

    }

    /**
     * 获取菜品名称显示的内容
     */
    protected void setDishItemText(TextView tvName, int position, TradeItem tradeItem) {

        // This is the TextView's own paint, so changing its flags changes how this name is drawn.
        Paint mPaint = tvName.getPaint();

        tvName.setText(formatName(position));

        // A zero quantity strikes the name through; any other value clears the flag explicitly,
        // because a recycled row view may still carry it from an earlier item.
        int result = tradeItem.getQuantity().compareTo(BigDecimal.ZERO);
        if (result == 0) {
            mPaint.setFlags(mPaint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            mPaint.setFlags(mPaint.getFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }
    }

    /**
     * 设置价格区块内容，包括设置原价、折后价等内容
     */
    protected void setPriceItem(int position, ViewHolder viewHolder, BigDecimal privilegePrice) {

        // 获取菜品总价
        BigDecimal agoPrice = formatPrice(position);
        // With a privilege amount, dishPrice shows the struck-through original and dishPrice2 the
        // reduced price; without one only dishPrice2 shows. setFlags replaces all paint flags
        // rather than adding one.
        if (privilegePrice.doubleValue() != 0) {
            // 如果优惠金额不为0,显示原价
            viewHolder.dishPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // The original price uses a literal ¥ prefix, while the reduced price below uses the
            // money_unit string.
            viewHolder.dishPrice.setText("\u00a5"
                    + Utils.setBigDecimalScale(agoPrice).toPlainString());
            viewHolder.dishPrice.setVisibility(View.VISIBLE);
            viewHolder.dishPrice2.setVisibility(View.VISIBLE);
            // 显示折后价
            BigDecimal price = agoPrice.subtract(privilegePrice);
            // The reduced price is floored at zero: an original of 30 with a privilege of 35 gives
            // -5, which is shown as 0.
            if (price.compareTo(BigDecimal.ZERO) <= 0) {
                price = BigDecimal.ZERO;
            }
            viewHolder.dishPrice2.setText(context.getString(R.string.money_unit)
                    + Utils.setBigDecimalScale(price).toPlainString());
            
        } else {
            viewHolder.dishPrice2.setText("\u00a5"
                    + Utils.setBigDecimalScale(agoPrice).toPlainString());
            // 会员折为0,则只显示一栏原价
            viewHolder.dishPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            // INVISIBLE rather than GONE, so the row keeps the space of the original-price column.
            viewHolder.dishPrice.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 格式化菜品名称(套餐、标准、口味等)
     * 
     * @return
     */
    protected String formatName(int position) {
        // Appends the SKU name, then each standard name followed by the divider inside
        // parentheses, and overwrites the last divider with ")". With divider "/", "Tea" with
        // standards "Large" and "Hot" becomes "Tea(Large/Hot)". This relies on
        // dish_property_divider being a single character.
        StringBuilder name = new StringBuilder();
        String fix = context.getString(R.string.dish_property_divider);
        if (isShoppingCartItem()) {
            DishTradeItem tradeItem = (DishTradeItem) getItem(position);
            name.append(tradeItem.getSkuName());
            // Only single items add standards here; a combo cart item returns its bare SKU name.
            if (tradeItem instanceof SingleTradeItem) {
                List<DishTradeItemProperty> property = ((SingleTradeItem) tradeItem).getItemProperties();
                boolean hasStandard = false;
                for (DishTradeItemProperty tradeItemPropertiyt : property) {
                    if (tradeItemPropertiyt.getPropertyType() == PropertyKind.STANDARD) {
                        if (!hasStandard) {
                            name.append("(");
                        }
                        String tempName =LanguageManager.getInstance().findByTradeConvertName(tradeItemPropertiyt);
                        name.append(tempName).append(fix);
                        hasStandard = true;
                    }
                }
                if (hasStandard) {
                    name.replace(name.length() - 1, name.length(), ")");
                }

            }
        } else {
            PropertyStringTradeItem tradeItem = (PropertyStringTradeItem) getItem(position);
            name.append(tradeItem.getTradeItem().getSkuName());
            // Standards are appended only for rows without child items.
            if (tradeItem.getSonItems().isEmpty()) {
                boolean hasStandard = false;
                for (TradeItemProperty independent : tradeItem.getHasStandards()) {
                    if (!hasStandard) {
                        name.append("(");
                    }
                    String tempName = LanguageManager.getInstance().findByTradeConvertName(independent);
                    name.append(tempName).append(fix);
                    hasStandard = true;
                }
                if (hasStandard) {
                    name.replace(name.length() - 1, name.length(), ")");
                }
            }
        }
        return name.toString();
    }

    /**
     * 计算价格，包括绑定子菜的费用
     *
     * @return
     */
    private BigDecimal formatPrice(int position) {
        // Cart rows ask the item to recalculate its price, while other rows read the saved actual
        // amount of the wrapped TradeItem.
        BigDecimal price;
        if (isShoppingCartItem()) {
            DishTradeItem tradeItem = (DishTradeItem) getItem(position);
            price = tradeItem.recalcPrice();
        } else {
            PropertyStringTradeItem tradeItem = (PropertyStringTradeItem) getItem(position);
            price = tradeItem.getTradeItem().getActualAmount();
        }
        return price;
    }

    /**
     * 格式化菜品属性显示内容，包括口味、加价口味等(不包含套餐内容)和用户留言
     * 
     * @param position
     * @return
     */
    protected String formatProperty(int position) {
        // Joins the memo, feed dish names, then PROPERTY and MEMO properties, each followed by the
        // divider; standards are left to formatName.
        StringBuilder builder = new StringBuilder();
        String fix = context.getString(R.string.dish_property_divider);
        if (isShoppingCartItem()) {
            DishTradeItem tradeItem = (DishTradeItem) getItem(position);
            // Combo cart items have no property line and yield an empty string.
            if (tradeItem instanceof SingleTradeItem) {
                if (!TextUtils.isEmpty(tradeItem.getTradeMemo())) {
                    builder.append(tradeItem.getTradeMemo()).append(fix);
                }
                List<DishTradeItem> tradeItems = ((SingleTradeItem) tradeItem).getFeedItems();
                for (DishTradeItem tradeItemTemp : tradeItems) {
                    // Feed names are looked up through LanguageManager by SKU UUID rather than
                    // read from the item.
                    String tempName = LanguageManager.getInstance().findByDishName(tradeItemTemp.getSkuUuid());
                    builder.append(tempName).append(fix);
                }
                List<DishTradeItemProperty> property = ((SingleTradeItem) tradeItem).getItemProperties();
                for (DishTradeItemProperty tradeItemPropertiyt : property) {
                    if (tradeItemPropertiyt.getPropertyType() == PropertyKind.PROPERTY
                            || tradeItemPropertiyt.getPropertyType() == PropertyKind.MEMO) {
                        String tempName = LanguageManager.getInstance().findByTradeConvertName(tradeItemPropertiyt);
                        builder.append(tempName).append(fix);
                    }
                }
            } else {
                return "";
            }
        } else {
            PropertyStringTradeItem tradeItem = (PropertyStringTradeItem) getItem(position);
            if (tradeItem.getTradeItem() != null && !TextUtils.isEmpty(tradeItem.getTradeItem().getTradeMemo())) {
                builder.append(tradeItem.getTradeItem().getTradeMemo()).append(fix);
            }
            List<TradeItem> feeds = tradeItem.getFeeds();
            for (TradeItem tradeItemTemp : feeds) {
                String tempName = LanguageManager.getInstance().findByDishName(tradeItemTemp.getSkuUuid());
                builder.append(tempName).append(fix);
            }
            for (TradeItemProperty independent : tradeItem.getItemProperties()) {
                if (independent.getPropertyType() == PropertyKind.PROPERTY
                        || independent.getPropertyType() == PropertyKind.MEMO) {
                    String tempName = LanguageManager.getInstance().findByTradeConvertName(independent);
                    builder.append(tempName).append(fix);
                }
            }
        }
        // Drops the trailing divider by cutting one character; with no parts at all the result is
        // "".
        int length = builder.length();
        return length > 0 ? builder.deleteCharAt(length - 1).toString() : "";
    }

    /**
     * 格式化会员价数据容，计算出会员明细和会员享受多少折扣
     *
     * @return
     */
    protected TradeItemPrivilegeInfo formatToMemberPrice(int position) {
        TradeItemPrivilegeInfo privilegeInfo = null;
        // Without a logged-in customer no privilege is looked up and null is returned, which the
        // subclass treats as a zero discount.
        if (CustomerManager.getInstance().isLogin()) {
            SelectedDishManager sdm = SelectedDishManager.getInstance();
            BigDecimal price = BigDecimal.ZERO;
            if (isShoppingCartItem()) {
                DishTradeItem tradeItem = (DishTradeItem) getItem(position);
                privilegeInfo = sdm.getPrivilegePriceByItem(tradeItem);

            } else {
                PropertyStringTradeItem tradeItem = (PropertyStringTradeItem) getItem(position);
                privilegeInfo = sdm.getPrivilegePriceByItem(tradeItem.getTradeItem());
            }
            if (privilegeInfo != null) {
                PrivilegeType privilegeType = privilegeInfo.getPrivilegeType();
                // Only auto-discount, membership and coupon amounts count; for any other type the
                // amount on the returned info object is overwritten with zero.
                if (privilegeType == PrivilegeType.AUTO_DISCOUNT || privilegeType == PrivilegeType.MEMBERSHIP
                        || privilegeType == PrivilegeType.COUPON) {
                    price = privilegeInfo.getPrivilegeAmount();
                }
            }
            if (privilegeInfo != null) {
                privilegeInfo.setPrivilegeAmount(price);
            }
        }
        return privilegeInfo;
    }

    /**
     * 是否是购物车数据
     *
     * @return
     */
    private boolean isShoppingCartItem() {
        return isShoppingCart;
    }

    /**
     * 初始化弹窗操作区内容，包括加餐、减餐、详情等内容显示情况
     *
     * @param viewholder
     */
    protected void initOperationBtn(ViewHolder viewholder, final TradeItem item) {
        // Cart rows get visible add, subtract and edit buttons and hide the ordering status; other
        // rows hide the buttons and show the status instead.
        if (isShoppingCartItem()) {
            final DishTradeItem dishTradeItem = (DishTradeItem) item;
            viewholder.quantityAddBtn.setVisibility(View.VISIBLE);
            viewholder.quantityAddBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs an analytics event, changes the quantity through SelectedDishManager,
                    // then redraws so quantity and price reflect the change.
                    DinnerApplication.sendUmengEventData("Gouwuchexiugaifenshu");
                    SelectedDishManager.getInstance().addNumOfTradeItem(dishTradeItem);
                    notifyDataSetChanged();
                }
            });

            viewholder.quantitySubBtn.setVisibility(View.VISIBLE);
            viewholder.quantitySubBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DinnerApplication.sendUmengEventData("Gouwuchexiugaifenshu");
                    SelectedDishManager.getInstance().descNumOfTradeItem(dishTradeItem, true);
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
        } else {
            // INVISIBLE keeps the button space, so non-cart rows line up with cart rows.
            viewholder.quantityAddBtn.setVisibility(View.INVISIBLE);
            viewholder.quantitySubBtn.setVisibility(View.INVISIBLE);
            viewholder.dishEditBtn.setVisibility(View.INVISIBLE);
           
            viewholder.dishOrderingStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化套餐单品内容
     *
     * @param viewHolder
     */
    protected void showDishSetContent(ViewHolder viewHolder, int position) {
        // Lists combo child names after a prompt, each followed by the set divider, and removes
        // the trailing divider by dropping one character. When children exist it returns early and
        // leaves tvPresentText as it was.
        StringBuilder builder = new StringBuilder();
        if (isShoppingCartItem()) {
            DishTradeItem tradeItem = (DishTradeItem) getItem(position);
            if (tradeItem instanceof ComboTradeItem) {
                List<SingleTradeItem> sonItems = ((ComboTradeItem) tradeItem).getSubItems();
                if (sonItems != null && !sonItems.isEmpty()) {
                    builder.append(context.getString(R.string.dish_set_content_prompt));
                    String fix = context.getString(R.string.dish_set_content_divider);
                    for (SingleTradeItem sonItem : sonItems) {
                        builder.append(sonItem.getSkuName() + fix);
                    }
                    viewHolder.dishSetContent.setVisibility(View.VISIBLE);
                    viewHolder.dishSetContent.setText(builder.deleteCharAt(builder.length() - 1).toString());
                    return;
                }
            }
        } else {
            PropertyStringTradeItem tradeItem = (PropertyStringTradeItem) getItem(position);
            List<PropertyStringTradeItem> sonItems = tradeItem.getSonItems();

            if (sonItems != null && !sonItems.isEmpty()) {
                builder.append(context.getString(R.string.dish_set_content_prompt));
                String fix = context.getString(R.string.dish_set_content_divider);
                for (PropertyStringTradeItem sonItem : sonItems) {
                    builder.append(sonItem.getTradeItem().getSkuName() + fix);
                }
                viewHolder.dishSetContent.setVisibility(View.VISIBLE);
                viewHolder.dishSetContent.setText(builder.deleteCharAt(builder.length() - 1).toString());
                return;
            }
        }
        // Reached when there are no children or the cart item is not a combo; both text views are
        // hidden.
        viewHolder.tvPresentText.setVisibility(View.GONE);
        viewHolder.dishSetContent.setVisibility(View.GONE);
    }

    /**
     * 前往菜品详情设置界面
     *
     * @param item
     */
    protected void gotoDishDetailActivity(TradeItem item) {
        // Items that are neither single nor combo open no dialog.
        if (item instanceof SingleTradeItem) {
            startDefDetail((SingleTradeItem) item);
        } else if (item instanceof ComboTradeItem) {
            startComboDetail((ComboTradeItem) item);
        }
    }

    /**
     * 显示套餐详情弹窗
     *
     * @param tradeItem
     */
    protected void startComboDetail(ComboTradeItem tradeItem) {
        // The dialog is shown on the activity's support fragment manager under a fixed tag.
        ComboDetailFragment dialog = ComboDetailFragment.newInstance(tradeItem);
        dialog.show(context.getSupportFragmentManager(), "ComboDetailFragment");
    }

    /**
     * 显示单品详情弹窗
     *
     * @param tradeItem
     */
    private void startDefDetail(SingleTradeItem tradeItem) {
        // No dialog opens when the single item has no DishShop.
        DishShop dishShop = tradeItem.getDishShop();
        if (dishShop != null) {
            int type = getDishShopType(dishShop);
            boolean isStandard = false;
            boolean isWeigh = false;
            // Only codes 2 and 3 set a flag; a plain single dish (1) opens with both flags false.
            switch (type) {
                case 2:
                    // 无规格称重菜
                    isWeigh = true;
                    break;
                case 3:
                    // 规格菜
                    isStandard = true;
                    break;
                default:
                    break;
            }
            gotoStandard(tradeItem, dishShop, isStandard, isWeigh);
        }
    }

    /**
     * 规格菜品详情弹窗
     *
     * @param tradeItem
     * @param dishShop
     * @param isStandard
     * @param isWeigh
     */
    protected void gotoStandard(SingleTradeItem tradeItem, DishShop dishShop, boolean isStandard, boolean isWeigh) {
        StandardDetailFragment sdf = StandardDetailFragment.tradeItemModify(tradeItem,
                dishShop, isStandard, isWeigh);
        sdf.show(context.getSupportFragmentManager(), "SingleDishDetail");
    }

    /**
     * 获取菜品类型 定义　无规格标准菜:1 无规格称重菜:2 有规格或者加价口味:3 套餐:4 套餐内容菜:5
     *
     * @return
     */
    private int getDishShopType(DishShop dishShop) {
        // Weighing is checked before standards, so a weighed single dish with standards still gets
        // 2; any type other than combo or single falls to 5.
        if (dishShop.getType() == DishType.COMBO) {
            return 4;
        } else if (dishShop.getType() == DishType.SINGLE) {
            if (dishShop.getSaleType() == SaleType.WEIGHING) {
                return 2;
            } else {
                if (dishShop.getHasStandard() == Bool.YES || dishShop.getStandardList().size() > 0) {
                    return 3;
                } else {
                    return 1;
                }
            }
        } else {
            return 5;
        }
    }


    /**
     * Caches the row's child views once per inflated layout so a bind can skip repeated
     * findViewById; the subclass keeps it as the view's tag.
     */
    class ViewHolder {
        CheckBox checkBox;

        TextView dishName;
        TextView dishPrice;
        TextView dishPrice2;
        TextView dishProperty;
        TextView dishQuantity;

        View quantityAddBtn;
        View quantitySubBtn;
        View dishEditBtn;
        TextView dishOrderingStatus;
        TextView dishSetContent;
        TextView tvPresentText;

        ViewHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.checkBox);

            dishName = (TextView) view.findViewById(R.id.dish_name);
            dishPrice = (TextView) view.findViewById(R.id.dish_price);
            dishPrice2 = (TextView) view.findViewById(R.id.dish_price2);
            dishProperty = (TextView) view.findViewById(R.id.dish_property);
            dishQuantity = (TextView) view.findViewById(R.id.dish_quantity);

            quantityAddBtn = view.findViewById(R.id.dish_quantity_add_btn);
            quantitySubBtn = view.findViewById(R.id.dish_quantity_sub_btn);
            dishEditBtn = view.findViewById(R.id.dish_edit_btn);
            dishOrderingStatus = (TextView) view.findViewById(R.id.dish_ordering_status);
            dishSetContent = (TextView) view.findViewById(R.id.dish_set_content);
            tvPresentText = (TextView) view.findViewById(R.id.tvPresentText);
        }
    }
}
