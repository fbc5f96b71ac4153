/*
 * Builds the rows of a kiosk order list in a single BaseAdapter, with up to three sections. Dish
 * rows come first, with items from SelectedDishManager's selected list, then items from
 * TradeManager's valid dish data. After them come summary rows: a gift entry, a per-person extra
 * charge and a combined coupon, points and other-privilege deduction. refreshData rebuilds all
 * three lists from those managers, and the overridden notifyDataSetChanged calls it every time.
 * getCount, getItem and getView rely on the lists and on dishSize to map a position to its
 * section. getView fills a recycled row through helpers that each set, or reset, the views they
 * own, and the row's buttons and long-press write changes back through SelectedDishManager.
 */
package com.eldalin.onkioskfsr.adapter;

import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.CustomConfigurationManager;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.DishCache;
import com.eldalin.onkioskfsr.common.LanguageManager;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.ExtraCharge;
import com.eldalin.onkioskfsr.common.entity.TradeItem;
import com.eldalin.onkioskfsr.common.entity.TradeItemPrivilegeInfo;
import com.eldalin.onkioskfsr.common.entity.TradeItemProperty;
import com.eldalin.onkioskfsr.common.entity.enums.Bool;
import com.eldalin.onkioskfsr.common.entity.enums.DishType;
import com.eldalin.onkioskfsr.common.entity.enums.IssueStatus;
import com.eldalin.onkioskfsr.common.entity.enums.PrepareDishFlag;
import com.eldalin.onkioskfsr.common.entity.enums.PrivilegeType;
import com.eldalin.onkioskfsr.common.entity.enums.PropertyKind;
import com.eldalin.onkioskfsr.common.entity.enums.SaleType;
import com.eldalin.onkioskfsr.common.entity.enums.TradeItemOperationType;
import com.eldalin.onkioskfsr.common.entity.enums.UserRule;
import com.eldalin.onkioskfsr.customer.CouponManager;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.trade.ComboTradeItem;
import com.eldalin.onkioskfsr.trade.DishTradeItem;
import com.eldalin.onkioskfsr.trade.DishTradeItemProperty;
import com.eldalin.onkioskfsr.trade.PropertyStringTradeItem;
import com.eldalin.onkioskfsr.trade.SelectedDishManager;
import com.eldalin.onkioskfsr.trade.SingleTradeItem;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.eldalin.onkioskfsr.ui.FullScreenActivity;
import com.eldalin.onkioskfsr.ui.fragment.ComboDetailFragment;
import com.eldalin.onkioskfsr.ui.fragment.StandardDetailFragment;
import com.eldalin.onkioskfsr.ui.view.NumberInputDialog;
import com.eldalin.onkioskfsr.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ShoppingCartListAdapter
 * @Description: 进行中字段显示 - adapter
 */
public class ShoppingCartListAdapter extends BaseAdapter {

    /**
     * Fills positions 0 to size-1, so a position below this size is always a selected item.
     */
    private List<DishTradeItem> shoppingCartData = new ArrayList<DishTradeItem>(); // shoppingCart data list
    /**
     * Fills the positions after the selected items, up to dishSize.
     */
    private List<PropertyStringTradeItem> tradeData = new ArrayList<PropertyStringTradeItem>(); // trade data list
    /**
     * Summary rows shown after every dish row, at positions dishSize onward; rebuilt by
     * initOtherData.
     */
    private List<OtherItem> mOtherItemList = new ArrayList<OtherItem>();

    /**
     * Used for strings, colors, layout inflation and the fragment manager that shows the detail
     * dialogs.
     */
    private FullScreenActivity context;

    /**
     * Count of dish rows (tradeData plus shoppingCartData), which is the first position that
     * belongs to mOtherItemList; set in refreshData and again in getCount.
     */
    private int dishSize;
    /**
     * Chooses the data sources in refreshData (0 selected items only, 2 trade items only, any
     * other value both); 2 also adds the gift and coupon-sum rows and greys the person-count
     * label.
     */
    private int actionType;
    /**
     * Multiplies the per-person extra charge and is printed in that row's quantity label.
     */
    private int personCount;
    /**
     * Read once at construction; only CustomerAndServer allows long-press price editing.
     */
    private UserRule userRule;

    public ShoppingCartListAdapter(FullScreenActivity context, int actionType, int personCount) {
        this.context = context;
        this.actionType = actionType;
        this.personCount = personCount;
        this.userRule = CustomConfigurationManager.getInstance().getUserRule();
        // Loads the lists at once, so the first getCount already sees the managers' data.
        refreshData(actionType);
    }

    /**
     * Rebuilds the summary rows in a fixed order: gift (actionType 2 only), extra charge, then
     * coupon sum (actionType 2 only); the order is the order they appear below the dishes.
     */
    private void initOtherData(int actionType) {
        //清除之前的数据
        mOtherItemList.clear();
        // A null gift adds no row, so the list may hold zero to three rows.
        if (actionType == 2) {
            OtherItem gift = CouponManager.getInstance().getCouponGiftInfo();
            if (gift != null) {
                mOtherItemList.add(gift);
            }
        }

        // The charge is worked out here and not in getView, so a count passed to setPersonCount
        // reaches the price only after the next refresh.
        ExtraCharge extraChargeBean = TradeManager.getInstance().getPersonCountExtraChargeBean();
        if (extraChargeBean != null) {
            // The content string is parsed through Double; a non-numeric value makes
            // Double.valueOf throw NumberFormatException. Example: content "5" with personCount 4
            // gives a price of 20.
            BigDecimal extraCharge = BigDecimal.valueOf(Double.valueOf(extraChargeBean.getContent()));
            String name = extraChargeBean.getName();
            mOtherItemList.add(new OtherItem(PrivilegeType.EXTRA_CHARGE.value(), BigDecimal.valueOf(personCount)
                    .multiply(extraCharge), name));
        }

        if (actionType == 2) {
            BigDecimal decimal = BigDecimal.ZERO;
            BigDecimal couponPrice = CouponManager.getInstance().getCouponEntireAmount();
            // Takes the second element of the exchange array and negates it, so it has the sign
            // the hint and the "-¥" display expect.
            BigDecimal integralPrice = new BigDecimal(CustomerManager.getInstance().getCouponManagerInstance()
                    .getExchangeIntegralAndCash()[1]).negate();

            BigDecimal otherPrice = TradeManager.getInstance().getOtherPrivilegePrice();

            // Example: couponPrice -10, otherPrice -5 and a cash element of 3 give -10 + -5 + -3 =
            // -18, which showOtherItem prints as "-¥18.0".
            BigDecimal sumPrice = couponPrice.add(otherPrice).
                    add(integralPrice);
            // Adds no row when the three parts cancel to zero; type 100 marks the row that
            // showDishSetContent gives its hint line.
            if (shouldPayItems(sumPrice)) {
                String bufferText = getPriceTextHint(couponPrice, integralPrice,
                        otherPrice);
                String name = context.getString(R.string.coupon_sum);
                mOtherItemList.add(new OtherItem(100, sumPrice, name, bufferText));
            }
        }
    }

    /**
     * Joins one segment per nonzero amount (coupon, points, other), each a label, "-", the money
     * unit and the absolute value, with two tabs between the segments.
     */
    @NonNull
    private String getPriceTextHint(BigDecimal couponPrice, BigDecimal integralPrice,
                                    BigDecimal otherPrice) {
        StringBuffer buffer = new StringBuffer("");
        if (shouldPayItems(couponPrice)) {
            buffer.append(context.getText(R.string.coupon_hint));
            buffer.append("-");
            buffer.append(context.getText(R.string.money_unit));
            // Appends a double, so the number prints in Java double form: 10 becomes "10.0", and
            // 7.5 becomes "7.5".
            buffer.append(Math.abs(couponPrice.doubleValue()));
            buffer.append("\t\t");
        }

        if (shouldPayItems(integralPrice)) {
            buffer.append(context.getText(R.string.integral_tonow_hint));
            buffer.append("-");
            buffer.append(context.getText(R.string.money_unit));
            buffer.append(Math.abs(integralPrice.doubleValue()));
            buffer.append("\t\t");
        }

        if (shouldPayItems(otherPrice)) {
            buffer.append(context.getText(R.string.other_coupon_hint));
            buffer.append("-");
            buffer.append(context.getText(R.string.money_unit));
            buffer.append(Math.abs( otherPrice.doubleValue()));
        }

        return buffer.toString();
    }


    /**
     * Changes only the value used from now on; call notifyDataSetChanged so initOtherData
     * recomputes the extra-charge price.
     */
    public void setPersonCount(int personCount) {
        this.personCount = personCount;
    }

    @Override
    public int getCount() {
        // Recomputes dishSize here as well, since getItem and isOtherItem use it as the boundary
        // for the summary rows.
        dishSize = tradeData.size() + shoppingCartData.size();
        int otherSize = mOtherItemList.size();
        return dishSize + otherSize;
    }

    /**
     * 价格大于零或者小于零
     *
     * @param bigDecimal
     * @return
     */
    private boolean shouldPayItems(BigDecimal bigDecimal) {
        // Compares through doubleValue, so 0, 0.00 and -0.0 all count as zero and any other value
        // counts as nonzero.
        return bigDecimal.doubleValue() != 0;
    }

    /**
     * Selected items occupy the lowest positions.
     */
    private boolean isShoppingCartItem(int position) {
        return position < shoppingCartData.size();
    }

    @Override
    public Object getItem(int position) {
        // Checks the selected items first, then the summary rows, and falls back to tradeData,
        // with the offset back to 0 for each list. Example: 2 selected, 3 trade and 1 summary row
        // map position 5 to mOtherItemList[0] and position 3 to tradeData[1].
        return isShoppingCartItem(position) ? shoppingCartData.get(position) :
                isOtherItem(position) ? mOtherItemList.get(position - dishSize)
                        : tradeData.get(position - shoppingCartData.size());
    }

    private boolean isOtherItem(int position) {
        // The same as position >= dishSize; it relies on dishSize already being current from
        // getCount or refreshData.
        return position + 1 > dishSize;
    }

    @Override
    public long getItemId(int position) {
        // Returns the position itself, so ids are not stable across a refresh.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The ViewHolder pattern: a row is inflated and its views are looked up once, then it is
        // reused through its tag. Every branch below must therefore reset any view that another
        // kind of row may have changed.
        if (convertView == null) {
            // Inflates with a null parent, so the layout parameters from the item root are not
            // applied against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shopping_cart, null);
            viewHolder = new ViewHolder();
            viewHolder.dishName = (TextView) convertView.findViewById(R.id.dish_name);
            viewHolder.dishPrice = (TextView) convertView.findViewById(R.id.dish_price);
            viewHolder.dishPrice2 = (TextView) convertView.findViewById(R.id.dish_price2);
            viewHolder.dishProperty = (TextView) convertView.findViewById(R.id.dish_property);
            viewHolder.dishQuantity = (TextView) convertView.findViewById(R.id.dish_quantity);
            viewHolder.quantityAddBtn = convertView.findViewById(R.id.dish_quantity_add_btn);
            viewHolder.quantitySubBtn = convertView.findViewById(R.id.dish_quantity_sub_btn);
            viewHolder.dishEditBtn = convertView.findViewById(R.id.dish_edit_btn);
            viewHolder.dishOrderingStatus = (TextView) convertView.findViewById(R.id.dish_ordering_status);
            viewHolder.dishSetContent = (TextView) convertView.findViewById(R.id.dish_set_content);
            viewHolder.tvPresentText = (TextView) convertView.findViewById(R.id.tvPresentText);
            viewHolder.ivStateItem = (ImageView) convertView.findViewById(R.id.ivStateItem);
            viewHolder.priceChanged = convertView.findViewById(R.id.price_changed);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Summary rows take their own path, which hides the buttons, the status icon and the
        // strike-through left over from a recycled dish row.
        if (isOtherItem(position)) {
            OtherItem otherItem = (OtherItem) getItem(position);
            showOtherItem(viewHolder, otherItem);
            showDishSetContent(viewHolder, otherItem);
        } else {
            boolean isShoppingCartItem = isShoppingCartItem(position);
            TradeItem tradeItem;
            if (isShoppingCartItem) {
                tradeItem = shoppingCartData.get(position);
            } else {
                // A trade row's display data comes from the TradeItem wrapped in
                // PropertyStringTradeItem.
                tradeItem = ((PropertyStringTradeItem) tradeData.get(position - shoppingCartData.size()))
                        .getTradeItem();
            }
            // Selected rows show a plain quantity in black, because the +/- buttons sit beside it.
            if (isShoppingCartItem) {
                viewHolder.dishQuantity.setText(formatQuantity(tradeItem));
                viewHolder.dishQuantity.setTextColor(context.getResources().getColor(R.color.fontBlack));
            } else {
                // Trade rows add a unit; the localized unit from the cached DishShop is used when
                // the SKU is found, and the item's own unit name otherwise.
                DishShop dishShop = DishCache.getInstance().getDishShopByUuid(tradeItem.getSkuUuid());
                String unitName = tradeItem.getUnitName();
                if (dishShop != null) {
                    unitName = LanguageManager.getInstance().findByUnitName(dishShop.getUnitId());
                }
                viewHolder.dishQuantity.setText(formatQuantity(tradeItem) + unitName);
                viewHolder.dishQuantity.setTextColor(context.getResources().getColor(R.color.fontGrey));
            }
            setDishItemText(viewHolder.dishName, position, tradeItem);
            viewHolder.dishProperty.setText(formatProperty(position));
            // The discount starts at zero, so a customer who is not logged in (formatToMemberPrice
            // returns null) sees only the plain price.
            BigDecimal privilegePrice = BigDecimal.ZERO;
            TradeItemPrivilegeInfo info = formatToMemberPrice(position);
            if (info != null) {
                privilegePrice = info.getPrivilegeAmount();
            }
            // The helpers below each set their own views; each one must run on every bind, or a
            // recycled row keeps stale values.
            setPriceItem(position, viewHolder, privilegePrice);
            setDishPriceChanged(isShoppingCartItem, viewHolder, tradeItem);
            showDishSetContent(viewHolder, position, info);
            initOperationBtn(isShoppingCartItem, viewHolder, tradeItem);
            initStateDish(viewHolder, tradeItem);
        }
        return convertView;
    }

    /**
     * Turns on long-press price editing only for a selected item under CustomerAndServer whose
     * item allows price changes; the new price is written through
     * SelectedDishManager.changePriceOfTradeItem.
     */
    private void setDishPriceChanged(boolean isShoppingCartItem, ViewHolder viewHolder,
                                     final TradeItem tradeItem) {
        if (isShoppingCartItem && userRule == UserRule.CustomerAndServer
                && tradeItem.getIsChangePrice() == Bool.YES) {
            viewHolder.dishPrice2.setTextColor(context.getResources().getColor(R.color.text_price_changed));
            viewHolder.dishPrice2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    NumberInputDialog.openInputPrice(context, new NumberInputDialog.MyCallBack() {

                        @Override
                        public void returnText(BigDecimal source, String weigthval) {
                            // The second callback argument is not used; only the numeric value
                            // entered is applied.
                            SelectedDishManager.getInstance().changePriceOfTradeItem(tradeItem, source);
                        }
                    }, tradeItem.getPrice().toString(), String.format(context.getString(R.string.dish_unit), tradeItem.getUnitName()));

                    return true;
                }
            });
        } else {
            // Resets the color and clears the listener, so a recycled row cannot open the price
            // dialog for an item that is not allowed.
            viewHolder.dishPrice2.setTextColor(context.getResources().getColor(R.color.btn_back_text));
            viewHolder.dishPrice2.setOnLongClickListener(null);
        }
        // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not shift.
        if (tradeItem.isPriceChanged()) {
            viewHolder.priceChanged.setVisibility(View.VISIBLE);
        } else {
            viewHolder.priceChanged.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A reminder icon takes precedence over the prepared icon; with neither, the icon is hidden
     * but keeps its space.
     */
    private void initStateDish(ViewHolder viewHolder, TradeItem tradeItem) {
        if (tradeItem.getOpType() != null && tradeItem.getOpType() == TradeItemOperationType.REMIND) {
            viewHolder.ivStateItem.setVisibility(View.VISIBLE);
            viewHolder.ivStateItem.setImageResource(R.drawable.hurry_dish);
        } else if (tradeItem.getPrepareFlag() == PrepareDishFlag.YES) {
            viewHolder.ivStateItem.setVisibility(View.VISIBLE);
            viewHolder.ivStateItem.setImageResource(R.drawable.operation_jq);
        } else {
            viewHolder.ivStateItem.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With a nonzero discount and no manual price change, shows the base price struck through in
     * dishPrice and the discounted price in dishPrice2. Otherwise only dishPrice2 shows the base
     * price.
     */
    private void setPriceItem(int position, ViewHolder viewHolder, BigDecimal privilegePrice) {
        // The base price is recalcPrice() for a selected item and the actual amount for a trade
        // item.
        BigDecimal agoPrice = formatPrice(position);
        boolean isPriceChanged = isDishPriceChanged(position);
        // A manually changed price always shows as a single price, even when a discount exists.
        if (isPriceChanged || privilegePrice.doubleValue() == 0) {
            viewHolder.dishPrice2.setText("¥" + Utils.setBigDecimalScale(agoPrice).toPlainString());
            // setFlags replaces all flags, so this clears the strike-through that an earlier bind
            // may have set on this recycled view.
            viewHolder.dishPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            viewHolder.dishPrice.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.dishPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.dishPrice.setText("¥" + Utils.setBigDecimalScale(agoPrice).toPlainString());
            viewHolder.dishPrice.setVisibility(View.VISIBLE);
            viewHolder.dishPrice2.setVisibility(View.VISIBLE);
            // Example: base 30 and discount 8 show 22; a discount of 35 would give -5 and is
            // clamped to 0.
            BigDecimal price = agoPrice.subtract(privilegePrice);
            if (price.compareTo(BigDecimal.ZERO) <= 0) {
                price = BigDecimal.ZERO;
            }
            viewHolder.dishPrice2.setText(context.getString(R.string.money_unit)
                    + Utils.setBigDecimalScale(price).toPlainString());
        }
    }

    /**
     * 格式化财富价,算出财富价后，直接将财富价体现到商品总价, 商品折扣信息
     *
     * @param postion
     * @return
     */
    private TradeItemPrivilegeInfo formatToMemberPrice(int postion) {
        // Returns null when no customer is logged in, or when SelectedDishManager finds no
        // privilege for the item.
        TradeItemPrivilegeInfo privilegeInfo = null;
        if (CustomerManager.getInstance().isLogin()) {
            SelectedDishManager sdm = SelectedDishManager.getInstance();
            BigDecimal price = BigDecimal.ZERO;
            if (isShoppingCartItem(postion)) {
                DishTradeItem item = (DishTradeItem) getItem(postion);
                privilegeInfo = sdm.getPrivilegePriceByItem(item);
            } else {
                PropertyStringTradeItem item = (PropertyStringTradeItem) getItem(postion);
                privilegeInfo = sdm.getPrivilegePriceByItem(item.getTradeItem());
            }
            // Only automatic discount, membership and coupon privileges keep their amount; any
            // other type is returned with its amount set to zero, so setPriceItem shows the plain
            // price for it.
            if (privilegeInfo != null) {
                PrivilegeType type = privilegeInfo.getPrivilegeType();
                if (type == PrivilegeType.AUTO_DISCOUNT || type == PrivilegeType.MEMBERSHIP
                        || type == PrivilegeType.COUPON) {
                    price = privilegeInfo.getPrivilegeAmount();
                }
            }
            // Writes the filtered amount back into the object that SelectedDishManager returned,
            // not into a copy made here.
            if (privilegeInfo != null) {
                privilegeInfo.setPrivilegeAmount(price);
            }
        }
        return privilegeInfo;
    }

    /**
     * 对于商品为0进行划线处理
     *
     * @param dishName
     * @param position
     */
    private void setDishItemText(TextView dishName, int position, TradeItem tradeItem) {
        // Strikes through the name when the quantity compares equal to zero (0 and 0.00 alike); it
        // adds or clears only that bit and keeps the paint's other flags.
        final Paint paint = dishName.getPaint();
        dishName.setText(formatName(position));
        if (tradeItem.getQuantity().compareTo(BigDecimal.ZERO) == 0) {
            paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            paint.setFlags(paint.getFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }
    }

    /**
     * 展示进行中，优惠券、折扣优惠券的详情 类型200：礼品券 类型100：商品总价，商品折扣
     *
     * @param viewHolder
     * @param otherItem
     */
    private void showOtherItem(ViewHolder viewHolder, OtherItem otherItem) {
        // Type 200 shows "¥0", the extra-charge type shows a positive price with an "N <unit>"
        // quantity label, and every other type shows "-¥" plus the absolute value.
        int type = otherItem.getType();
        viewHolder.ivStateItem.setVisibility(View.INVISIBLE);
        viewHolder.dishName.setText(otherItem.getName());
        // Clears the strike-through that a zero-quantity dish row may have left on this recycled
        // view.
        viewHolder.dishName.getPaint().setFlags(viewHolder.dishName.getPaint().getFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        viewHolder.dishPrice.setVisibility(View.INVISIBLE);
        viewHolder.dishQuantity.setText("");
        // Resets the paint and drops any price-edit listener from a recycled selected-item row.
        viewHolder.dishPrice2.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        viewHolder.dishPrice2.setOnLongClickListener(null);
        viewHolder.priceChanged.setVisibility(View.INVISIBLE);
        // Takes the absolute value after scaling, so the sign is conveyed only by the "-¥" prefix;
        // it prints in double form, for example "18.0".
        final double absPrice = Math.abs(Utils.setBigDecimalScale(otherItem.getPrice()).doubleValue());
        if (type == 200) {
            viewHolder.dishPrice2.setText("¥0");
        } else if (type == PrivilegeType.EXTRA_CHARGE.value()) {
            viewHolder.dishPrice2.setText("¥" + absPrice);
            final String title = String.valueOf(personCount) + context.getString(R.string.person_count_unit);
            viewHolder.dishQuantity.setText(title);
            // Only the grey color is set here; for other action types the label keeps whatever
            // color the recycled view had.
            if (actionType == 2)
                viewHolder.dishQuantity.setTextColor(context.getResources().getColor(R.color.fontGrey));
        } else {
            viewHolder.dishPrice2.setText("-¥" + absPrice);
        }
        viewHolder.dishProperty.setText("");
        // The buttons are INVISIBLE, not GONE, so summary rows line up with dish rows.
        viewHolder.quantityAddBtn.setVisibility(View.INVISIBLE);
        viewHolder.quantitySubBtn.setVisibility(View.INVISIBLE);
        viewHolder.dishEditBtn.setVisibility(View.INVISIBLE);
        viewHolder.dishOrderingStatus.setVisibility(View.GONE);
        viewHolder.dishSetContent.setVisibility(View.GONE);
    }

    /**
     * Selected items recompute their price through recalcPrice(); trade items use their stored
     * actual amount.
     */
    private BigDecimal formatPrice(int position) {
        BigDecimal decimal;
        if (isShoppingCartItem(position)) {
            DishTradeItem item = (DishTradeItem) getItem(position);
            decimal = item.recalcPrice();
        } else {
            PropertyStringTradeItem item = (PropertyStringTradeItem) getItem(position);
            decimal = item.getTradeItem().getActualAmount();
        }
        return decimal;
    }

    private boolean isDishPriceChanged(int position) {
        boolean priceChanged;
        if (isShoppingCartItem(position)) {
            DishTradeItem item = (DishTradeItem) getItem(position);
            priceChanged = item.isPriceChanged();
        } else {
            PropertyStringTradeItem item = (PropertyStringTradeItem) getItem(position);
            priceChanged = item.getTradeItem().isPriceChanged();
        }
        return priceChanged;
    }

    /**
     * Builds "name(std1<divider>std2)" from the standard properties. The closing step replaces
     * exactly one trailing character, so it matches a one-character divider. Example: "Tea" with
     * Large and Hot and divider "/" gives "Tea(Large/Hot)".
     */
    private String formatName(int position) {
        StringBuilder sb = new StringBuilder();
        final String divider = context.getString(R.string.dish_property_divider);
        if (isShoppingCartItem(position)) {
            DishTradeItem item = (DishTradeItem) getItem(position);
            sb.append(item.getSkuName());
            // Only single items get standards in the name; a combo shows only its SKU name here,
            // and its parts appear in showDishSetContent.
            if (item instanceof SingleTradeItem) {
                boolean hasStandard = false;
                for (DishTradeItemProperty property : ((SingleTradeItem) item).getItemProperties()) {
                    if (property.getPropertyType() == PropertyKind.STANDARD) {
                        if (!hasStandard) {
                            sb.append("(");
                        }
                        String propertyName = LanguageManager.getInstance()
                                .findByTradeConvertName(property);

                        sb.append(propertyName + divider);
                        hasStandard = true;
                    }
                }
                if (hasStandard) {
                    sb.replace(sb.length() - 1, sb.length(), ")");
                }
            }
        } else {
            PropertyStringTradeItem item = (PropertyStringTradeItem) getItem(position);
            sb.append(item.getTradeItem().getSkuName());
            // A trade item with son items skips the standards; its parts are listed by
            // showDishSetContent. Here every entry of getHasStandards is used without a type
            // check.
            if (item.getSonItems().isEmpty()) {
                boolean hasStandard = false;
                for (TradeItemProperty property : item.getHasStandards()) {
                    if (!hasStandard) {
                        sb.append("(");
                    }
                    String propertyName = LanguageManager.getInstance().findByTradeConvertName(property);
                    sb.append(propertyName + divider);
                    hasStandard = true;
                }
                if (hasStandard) {
                    sb.replace(sb.length() - 1, sb.length(), ")");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Joins the memo, the names of feed (add-on) items and the PROPERTY or MEMO properties,
     * separated by divider, then drops the last character.
     */
    private String formatProperty(int postion) {
        StringBuilder sb = new StringBuilder();
        final String divider = context.getString(R.string.dish_property_divider);
        if (isShoppingCartItem(postion)) {
            DishTradeItem item = (DishTradeItem) getItem(postion);
            if (item instanceof SingleTradeItem) {
                if (!TextUtils.isEmpty(item.getTradeMemo())) {
                    sb.append(item.getTradeMemo() + divider);
                }
                for (DishTradeItem feed : ((SingleTradeItem) item).getFeedItems()) {
                    String dishName = LanguageManager.getInstance().findByDishName(feed.getSkuUuid());

                    sb.append(dishName + divider);
                }
                for (DishTradeItemProperty property : ((SingleTradeItem) item).getItemProperties()) {
                    if (property.getPropertyType() == PropertyKind.PROPERTY
                            || property.getPropertyType() == PropertyKind.MEMO) {
                        String propertyName = LanguageManager.getInstance().findByTradeConvertName(property);
                        sb.append(propertyName + divider);
                    }
                }
            } else {
                // Combo selected items have no property line.
                return "";
            }
        } else {
            // The memo is read only when a trade item is present; the feeds and properties come
            // from the wrapper itself.
            PropertyStringTradeItem item = (PropertyStringTradeItem) getItem(postion);
            if (item.getTradeItem() != null
                    && !TextUtils.isEmpty(item.getTradeItem().getTradeMemo())) {
                sb.append(item.getTradeItem().getTradeMemo() + divider);
            }
            for (TradeItem feed : item.getFeeds()) {
                String dishName = LanguageManager.getInstance().findByDishName(feed.getSkuUuid());
                sb.append(dishName + divider);
            }

            for (TradeItemProperty property : item.getItemProperties()) {
                if (property.getPropertyType() == PropertyKind.PROPERTY
                        || property.getPropertyType() == PropertyKind.MEMO) {

                    String propertyName = LanguageManager.getInstance().findByTradeConvertName(property);
                    sb.append(propertyName + divider);
                }
            }
        }
        // Deletes exactly one trailing character, which assumes a one-character divider; an empty
        // builder returns "".
        int length = sb.length();
        return (length > 0 ? sb.deleteCharAt(length - 1).toString() : "");
    }

    /**
     * Both views are hidden first, so recycling leaves nothing stale. Type 100 shows its hint only
     * when non-empty (a null hint from the three-argument constructor counts as empty), and type
     * 200 shows the present label and the coupon-check text.
     */
    private void showDishSetContent(ViewHolder viewHolder, OtherItem item) {
        viewHolder.tvPresentText.setVisibility(View.GONE);
        viewHolder.dishSetContent.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(item.getTextHint()) && item.getType() == 100) {
            viewHolder.dishSetContent.setVisibility(View.VISIBLE);
            viewHolder.dishSetContent.setText(item.getTextHint());
        } else if (item.getType() == 200) { // 优惠券
            viewHolder.tvPresentText.setVisibility(View.VISIBLE);
            viewHolder.dishSetContent.setVisibility(View.VISIBLE);
            final String str = context.getString(R.string.app_coupon_check);
            viewHolder.dishSetContent.setText(str);
        }
    }

    /**
     * A coupon privilege shows the coupon text instead of the combo contents. Otherwise the parts
     * are listed as prompt + "name(standards)" + divider for each part, and the last divider
     * character is dropped.
     */
    private void showDishSetContent(ViewHolder viewHolder, int postion, TradeItemPrivilegeInfo info) {
        if (info != null && info.getPrivilegeType() == PrivilegeType.COUPON) { // 优惠券
            final PropertyStringTradeItem item = (PropertyStringTradeItem) getItem(postion);
            viewHolder.dishSetContent.setVisibility(View.VISIBLE);
            String str;
            // compareTo == 1 means a quantity strictly greater than one selects the second
            // wording; 1 or less uses the first.
            if (item.getTradeItem().getQuantity().compareTo(BigDecimal.ONE) == 1) {
                str = context.getString(R.string.app_coupondish_check2);
            } else {
                str = context.getString(R.string.app_coupondish_check);
            }
            viewHolder.dishSetContent.setText(str);
            viewHolder.tvPresentText.setVisibility(View.VISIBLE);
        } else {
            StringBuilder sb = new StringBuilder();
            if (isShoppingCartItem(postion)) {
                DishTradeItem item = (DishTradeItem) getItem(postion);
                // Copies the DishTradeItemProperty list into a List<TradeItemProperty>, because
                // getSonItemPropertyName takes the wider element type.
                if (item instanceof ComboTradeItem) {
                    List<SingleTradeItem> sonItems = ((ComboTradeItem) item).getSubItems();
                    if (sonItems != null && !sonItems.isEmpty()) {
                        sb.append(context.getString(R.string.dish_set_content_prompt));
                        String divider = context.getString(R.string.dish_set_content_divider);
                        String sonPropertyName;
                        for (SingleTradeItem sonItem : sonItems) {
                            List<TradeItemProperty> newItems = new ArrayList<TradeItemProperty>();
                            for (DishTradeItemProperty property : sonItem.getItemProperties()) {
                                newItems.add(property);
                            }
                            sonPropertyName = getSonItemPropertyName(newItems);
                            sb.append(sonItem.getSkuName());
                            sb.append(sonPropertyName);
                            sb.append(divider);
                        }
                        viewHolder.dishSetContent.setVisibility(View.VISIBLE);
                        viewHolder.tvPresentText.setVisibility(View.GONE);
                        // Returns early so the hide step at the end of the method does not undo
                        // this row's content.
                        viewHolder.dishSetContent.setText(sb.deleteCharAt(sb.length() - 1).toString());
                        return;
                    }
                }
            } else {
                PropertyStringTradeItem item = (PropertyStringTradeItem) getItem(postion);
                // Trade items list their son items through the wrapper, with each son's standards
                // from getHasStandards.
                List<PropertyStringTradeItem> sonItems = item.getSonItems();
                if (sonItems != null && !sonItems.isEmpty()) {
                    sb.append(context.getString(R.string.dish_set_content_prompt));
                    String divider = context.getString(R.string.dish_set_content_divider);
                    String sonPropertyName = null;
                    for (PropertyStringTradeItem sonItem : sonItems) {
                        sonPropertyName = getSonItemPropertyName(sonItem.getHasStandards());
                        sb.append(sonItem.getTradeItem().getSkuName());
                        sb.append(sonPropertyName);
                        sb.append(divider);
                    }
                    viewHolder.tvPresentText.setVisibility(View.GONE);
                    viewHolder.dishSetContent.setVisibility(View.VISIBLE);
                    viewHolder.dishSetContent.setText(sb.deleteCharAt(sb.length() - 1).toString());
                    return;
                }
            }
            // No coupon and no parts: both views are hidden, clearing any content a recycled row
            // had.
            viewHolder.tvPresentText.setVisibility(View.GONE);
            viewHolder.dishSetContent.setVisibility(View.GONE);
        }
    }

    /**
     * Returns "" for a null or standard-less list; otherwise it returns "(a,b)" built from
     * STANDARD properties only, with a fixed comma. Example: Large and Iced give "(Large,Iced)".
     */
    private String getSonItemPropertyName(List<TradeItemProperty> properties) {
        String sonPropertyName = "";
        if (properties == null) {
            sonPropertyName = "";
            return sonPropertyName;
        }
        String divider = ",";
        boolean hasStandard = false;
        StringBuilder subSb = new StringBuilder();
        for (TradeItemProperty property : properties) {
            if (property.getPropertyType() == PropertyKind.STANDARD) {
                if (!hasStandard) {
                    subSb.append("(");
                }
                subSb.append(LanguageManager.getInstance().findByTradeConvertName(property));
                subSb.append(divider);
                hasStandard = true;
            }
        }
        if (hasStandard) {
            subSb.replace(subSb.length() - 1, subSb.length(), ")");
        }
        return (sonPropertyName = subSb.toString());
    }

    /**
     * A weighed item keeps its full decimal quantity (0.35 stays "0.35"), while any other item is
     * truncated with intValue (2.00 shows "2").
     */
    private String formatQuantity(TradeItem tradeItem) {
        return tradeItem.getSaleType() == SaleType.WEIGHING ?
                String.valueOf(tradeItem.getQuantity())
                : String.valueOf(tradeItem.getQuantity().intValue());
    }

    /**
     * Selected items get the +/-/edit buttons and no issue status; trade items hide those buttons
     * and show the status text and its color instead.
     */
    private void initOperationBtn(boolean isShoppingCartItem, final ViewHolder viewholder, final TradeItem item) {
        if (isShoppingCartItem) {
            final DishTradeItem dishTradeItem = (DishTradeItem) item;
            viewholder.quantityAddBtn.setVisibility(View.VISIBLE);
            viewholder.quantityAddBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends an analytics event before the change; the same event name is used for
                    // both + and −.
                    DinnerApplication.sendUmengEventData("Gouwuchexiugaifenshu");
                    SelectedDishManager.getInstance().addNumOfTradeItem(dishTradeItem);
                    // The overridden notifyDataSetChanged reloads every list from the managers, so
                    // the new quantity, price and any removed row appear at once.
                    notifyDataSetChanged();
                }
            });
            viewholder.quantitySubBtn.setVisibility(View.VISIBLE);
            viewholder.quantitySubBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DinnerApplication.sendUmengEventData("Gouwuchexiugaifenshu");
                    // The true flag is passed through to SelectedDishManager and has no effect on
                    // anything in this class.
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
            viewholder.quantityAddBtn.setVisibility(View.INVISIBLE);
            viewholder.quantitySubBtn.setVisibility(View.INVISIBLE);
            viewholder.dishEditBtn.setVisibility(View.INVISIBLE);
            viewholder.dishOrderingStatus.setVisibility(View.VISIBLE);
            // Text and color both come from the issue status, so each status shows a matching
            // label and color.
            viewholder.dishOrderingStatus.setText(getItemIssueStatusText(item.getIssueStatus()));
            viewholder.dishOrderingStatus.setTextColor(getItemIssueStatusTextColor(item.getIssueStatus()));
        }
    }

    /**
     * Null and any status other than ISSUING or FINISHED both map to the not-notified text.
     */
    private int getItemIssueStatusText(IssueStatus issueStatus) {
        int i = R.string.status_not_notified;
        if (issueStatus != null) {
            switch (issueStatus) {
                case ISSUING:
                    i = R.string.status_notifying;
                    break;
                case FINISHED:
                    i = R.string.status_notified;
                    break;
                default:
                    break;
            }
        }
        return i;
    }

    /**
     * Uses the same three buckets as getItemIssueStatusText, with null and unlisted statuses shown
     * in the not-notified color.
     */
    private int getItemIssueStatusTextColor(IssueStatus issueStatus) {
        int color;
        if (issueStatus == null) {
            color = context.getResources().getColor(R.color.issue_status_not_notified);
        } else {
            switch (issueStatus) {
                case ISSUING:
                    color = context.getResources().getColor(R.color.issue_status_notifying);
                    break;
                case FINISHED:
                    color = context.getResources().getColor(R.color.issue_status_notified);
                    break;
                default:
                    color = context.getResources().getColor(R.color.issue_status_not_notified);
                    break;
            }
        }
        return color;
    }

    /**
     * Single items open the standard detail dialog and combos the combo dialog; any other
     * TradeItem subtype does nothing.
     */
    private void gotoDishDetailActivity(TradeItem item) {
        if (item instanceof SingleTradeItem) {
            startDefDetail((SingleTradeItem) item);
        } else if (item instanceof ComboTradeItem) {
            startComboDetail((ComboTradeItem) item);
        }
    }

    private void startComboDetail(ComboTradeItem item) {
        ComboDetailFragment dialog = ComboDetailFragment.newInstance(item);
        dialog.show(context.getSupportFragmentManager(), "ComboDetailFragment");
    }

    /**
     * Does nothing when the item has no DishShop; otherwise the shop type sets the weighing and
     * standard flags for the detail dialog.
     */
    private void startDefDetail(SingleTradeItem item) {
        final SingleTradeItem tradeItem = item;
        final DishShop shop = tradeItem.getDishShop();
        if (shop != null) {
            int type = getDishShopType(shop);
            boolean isStandard = false;
            boolean isWeigh = false;
            // Type 2 sets weighing and type 3 sets standard; types 1, 4 and 5 pass both as false.
            switch (type) {
                case 1:
                    break;
                case 2:
                    isWeigh = true;
                    break;
                case 3:
                    isStandard = true;
                    break;
                default:
                    break;
            }

            StandardDetailFragment sdf = StandardDetailFragment.tradeItemModify(tradeItem, shop, isStandard, isWeigh);
            sdf.show(context.getSupportFragmentManager(), "SingleDishDetail");
        }
    }

    private void processStandardIndex(List<DishTradeItem> dishTradeItems) {
        for (int i = 0; i < dishTradeItems.size(); i++) {
            SingleTradeItem sti = (SingleTradeItem) dishTradeItems.get(i);
            List<DishTradeItemProperty> propertyList = sti.getItemProperties();
            String text = "";
            for (DishTradeItemProperty property : propertyList) {
                if (property.getPropertyType() == PropertyKind.STANDARD) {
                    String propertyName = LanguageManager.getInstance().findByTradeConvertName(property);
                    text += propertyName;
                }
            }
        }
    }

    /**
     * Reloads the data before the superclass call, so the list's following getCount and getView
     * calls see the new data.
     */
    @Override
    public void notifyDataSetChanged() {
        Log.d("CartAdapter", "ShoppingCartListAdapter notifyDataSetChanged");
        refreshData(actionType);
        super.notifyDataSetChanged();
    }

    /**
     * 重新配置list
     *
     * @param actionType 用于折扣优惠券
     */
    private void refreshData(int actionType) {
        // Both lists are cleared first, so a source that actionType excludes leaves its section
        // empty instead of stale.
        tradeData.clear();
        shoppingCartData.clear();
        // 0: shopping cart only, 2: ordered dishes only, otherwise both
        if (actionType != 0) {
            tradeData.addAll(TradeManager.getInstance().getValidDishFunctionData());
        }
        if (actionType != 2) {
            shoppingCartData.addAll(SelectedDishManager.getInstance().getSelectedItems());
        }
        // Set before initOtherData, so the section boundary is current as soon as the summary rows
        // exist.
        dishSize = tradeData.size() + shoppingCartData.size();
        initOtherData(actionType);
    }

    /**
     * Holds the row's views, found once per inflation and reused through the row's tag.
     */
    class ViewHolder {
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
        ImageView ivStateItem;
        View priceChanged;
    }

    /**
     * dishShopType used to identify current dishShop is normal ,standard ,
     * weigh , combo
     *
     * @param shop
     * @return
     */
    private int getDishShopType(DishShop shop) {
        // Returns 4 for a combo, 5 for any other non-single type, and for singles 2 when weighed,
        // 3 when they have standards (the flag or a non-empty standard list) and 1 otherwise.
        // Weighing is checked first, so a weighed item with standards still gives 2.
        return shop.getType() == DishType.COMBO ? 4 : (shop.getType() == DishType.SINGLE ? (shop.getSaleType() == SaleType.WEIGHING ? 2
                : ((shop.getHasStandard() == Bool.YES) || (shop.getStandardList().size() > 0) ? 3
                : 1)) : 5);
    }


    /**
     * A summary row: type 100 is the coupon sum with a hint, 200 is the gift row, and the
     * EXTRA_CHARGE value is the per-person charge. The price is signed, and showOtherItem displays
     * its absolute value.
     */
    public static class OtherItem {
        int type;
        BigDecimal price;
        String name;
        String textHint;

        public OtherItem(int type, BigDecimal price, String name, String textHint) {
            this.type = type;
            this.price = price;
            this.name = name;
            this.textHint = textHint;
        }

        /**
         * Leaves textHint null, which the hint checks treat as empty.
         */
        public OtherItem(int type, BigDecimal price, String name) {
            this.type = type;
            this.price = price;
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public BigDecimal getPrice() {
            return price;
        }

        public String getName() {
            return name;
        }

        public String getTextHint() {
            return textHint;
        }
    }
}
