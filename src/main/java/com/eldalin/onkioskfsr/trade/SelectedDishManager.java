/*
 * Keeps the kiosk's cart of selected dishes in one shared instance, edits the quantity and price
 * of each line, and turns the cart into an ordering request for the server. Each public edit
 * changes selectedItems through an overload that takes the list, then broadcasts a cart-change
 * Intent. formatOrderingReq builds the request: it drops zero-quantity lines, builds the trade
 * header with its amounts, flattens each line (with its feeds, properties and combo children) into
 * trade items, and adds a print operation, member-special privilege lines and the logged-in
 * customer. Member pricing comes from DishCache's member-special table, matched by SKU uuid and
 * customer level. Add-on orders (orderingStatus 1) also use the existing trade detail and the
 * coupon data held by CouponManager and TradeManager.
 */
package com.eldalin.onkioskfsr.trade;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.DishCache;
import com.eldalin.onkioskfsr.common.GlobalFileStorage;
import com.eldalin.onkioskfsr.common.MemberSpecial;
import com.eldalin.onkioskfsr.common.entity.DishBrandType;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.OrderTradePrivilege;
import com.eldalin.onkioskfsr.common.entity.PrintOperationUuids;
import com.eldalin.onkioskfsr.common.entity.TradeCustomerItem;
import com.eldalin.onkioskfsr.common.entity.TradeItem;
import com.eldalin.onkioskfsr.common.entity.TradeItemPrivilegeInfo;
import com.eldalin.onkioskfsr.common.entity.TradeItemProperty;
import com.eldalin.onkioskfsr.common.entity.TradeLabel;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.common.entity.enums.Bool;
import com.eldalin.onkioskfsr.common.entity.enums.ClearStatus;
import com.eldalin.onkioskfsr.common.entity.enums.DishFreeFlag;
import com.eldalin.onkioskfsr.common.entity.enums.IssueStatus;
import com.eldalin.onkioskfsr.common.entity.enums.PrivilegeType;
import com.eldalin.onkioskfsr.common.entity.enums.PropertyKind;
import com.eldalin.onkioskfsr.common.entity.enums.SaleType;
import com.eldalin.onkioskfsr.common.entity.reqandresp.OrderingReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.PrintCheckoutBillReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeDetailResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeExtraReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradePrivilegeReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeReq;
import com.eldalin.onkioskfsr.customer.CouponManager;
import com.eldalin.onkioskfsr.customer.Customer;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.util.EnumTypes;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Description : 当前选择的菜品列表订单管理器<br/>
 */
public class SelectedDishManager {
    /**
     * Created lazily by getInstance and kept for the life of the process, so the cart and memo
     * persist across screens until clear or initData resets them.
     */
    private static SelectedDishManager mInstance = null;
    /**
     * Sentinel that every index lookup below returns when nothing matches. Callers test it with !=
     * rather than < 0, so it must stay the same value throughout.
     */
    private int notFound = -1;
    /**
     * Privileges of the current trade, set from outside. getSumOrderPrice and getExtraChartList
     * read it, and it stays null until set.
     */
    private List<OrderTradePrivilege> tradePrivilegesList;

    /**
     * Returns the live list rather than a copy, so a caller that edits it changes the cart
     * directly and no broadcast is sent.
     */
    public List<DishTradeItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Replaces the list reference; totals and edits made afterwards work on the new list.
     */
    public void setSelectedItems(List<DishTradeItem> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public String getTradeMemo() {
        return tradeMemo;
    }

    public void setTradeMemo(String tradeMemo) {
        this.tradeMemo = tradeMemo;
    }

    /**
     * Order-level memo. clear() resets it but initData() does not. createTradeReq reads its memo
     * from the TradeLabel, not from this field.
     */
    private String tradeMemo;

    /**
     * Cart lines in display order. addOrEditTradeItem keeps lines of the same SKU next to each
     * other and merges lines that compare as equal.
     */
    private List<DishTradeItem> selectedItems = new ArrayList<>();

    private SelectedDishManager() {

    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static SelectedDishManager getInstance() {
        if (null == mInstance) {
            synchronized (SelectedDishManager.class) {
                if (null == mInstance) {
                    mInstance = new SelectedDishManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Empties the cart but keeps tradeMemo, unlike clear(). Neither method broadcasts.
     */
    public void initData() {
        selectedItems.clear();
    }

    /**
     * The edit wrappers below call this after each change. clear, initData,
     * resetChangePriceOfTradeItem and the list-taking overloads do not call it.
     */
    public void sendNotifyUI() {
        DinnerApplication.getInstance().sendBroadcast(new Intent("com.eldalin.onkioskfsr.action.SHOPPING_CART_DATA_CHANGE"));
    }

    public void clear() {
        selectedItems.clear();
        setTradeMemo(null);
    }

    /**
     * Badge count. A weighed line with positive weight counts as 1, and any other line adds its
     * quantity truncated to an int. Example: 2 portions plus 0.75 kg weighed gives 3, and a
     * non-weighed line of 1.5 adds 1.
     */
    public int totalNumOfCart() {
        int num = 0;
        for (TradeItem item : selectedItems) {
            if (item.getSaleType() == SaleType.WEIGHING && item.getQuantity().compareTo(BigDecimal.ZERO) > 0) {
                num++;
            } else {
                num += item.getQuantity().intValue();
            }
        }
        return num;
    }

    /**
     * Same count, limited to cart lines whose skuUuid equals the uuid of a DishShop in dishType.
     * Unlike totalNumOfCart, a weighed line here counts 1 even at zero quantity.
     */
    public int numOfDishInDishType(DishBrandType dishType) {
        int num = 0;
        if (!selectedItems.isEmpty()) {
            List<DishShop> dishList = dishType.dishShops();
            if (null != dishList && !dishList.isEmpty()) {
                for (TradeItem item : selectedItems) {
                    for (DishShop dish : dishList) {
                        if (dish.getUuid().equals(item.getSkuUuid())) {
                            if (item.getSaleType() == SaleType.WEIGHING) {
                                num++;
                            } else {
                                num += item.getQuantity().intValue();
                            }
                        }
                    }
                }
            }
        }
        return num;
    }

    /**
     * 得到折扣总金额
     * @param tradeLabel
     * @param tradeDetailResp
     * @return
     */
    public BigDecimal computePrivilegeAmountItemSum(TradeLabel tradeLabel, TradeDetailResp tradeDetailResp) {
        BigDecimal price = BigDecimal.ZERO;
        // Only add-on orders (orderingStatus 1 with server detail) get a value; a fresh order
        // returns zero.
        if (tradeLabel != null && tradeLabel.getOrderingStatus() == 1 && tradeDetailResp != null) {
            //所有使用的优惠券(订单级 菜品级)
            BigDecimal couponAmount = CouponManager.getInstance().getCouponAmount().negate();
            //已使用的会员特价-加菜时的会员特价
            BigDecimal memberAmout = computeMemberAmount(tradeLabel, tradeDetailResp);
            //整单优惠金额
            BigDecimal otherPrice = TradeManager.getInstance().getOtherPrivilegePrice();

            // Member amount minus the coupon amount minus the other-privilege price. Example:
            // member 5, CouponManager reports -3 and TradeManager -2, so price = 5 + 3 + 2 = 10.
            price = memberAmout.add(couponAmount).add(otherPrice.negate());
        }
        // The absolute value is returned, so createTradeReq always receives a non-negative figure.
        BigDecimal absPrice = price.abs();
        Log.i("txg", "优惠总金额：" + absPrice);
        return absPrice;
    }

    /**
     * Sums member-special discounts for an add-on order. It adds those already recorded on the
     * trade (AUTO_DISCOUNT or MEMBERSHIP) and those getPrivilegesUpload computes for lines without
     * one. Items found in the coupon map are skipped so a coupon and a member price are not both
     * counted. Non-members and fresh orders get zero.
     */
    public BigDecimal computeMemberAmount(TradeLabel tradeLabel, TradeDetailResp tradeDetailResp) {
        BigDecimal price = BigDecimal.ZERO;
        HashMap<Long, TradeItem> map = CouponManager.getInstance().getTradeItemMap();
        if (tradeLabel != null && tradeLabel.getOrderingStatus() == 1 && tradeDetailResp != null) {
            //已使用的会员特价
            List<OrderTradePrivilege> tradePrivileges = tradeDetailResp.getTradePrivileges();
            if (CustomerManager.getInstance().isMember()) {
                if (tradePrivileges != null) {
                    for (OrderTradePrivilege tradePrivilege : tradePrivileges) {
                        if (tradePrivilege.getPrivilegeType() == PrivilegeType.AUTO_DISCOUNT || tradePrivilege.getPrivilegeType() == PrivilegeType.MEMBERSHIP) {
                            // The coupon map is keyed by trade item id. A null map means no
                            // coupons, so every member privilege counts.
                            if (map == null || map.get(tradePrivilege.getTradeItemId()) == null) {
                                //如果当前菜品没有被使用优惠券 那么使用该菜品的会员特价
                                price = price.add(tradePrivilege.getPrivilegeAmount());
                            }
                        }
                    }
                }
                //加菜时新产生的会员特价
                List<DishTradeItem> uploadPrivileges = getPrivilegesUpload(tradeDetailResp, TradeManager.getInstance()
                        .getValidDishFunctionData());
                if (uploadPrivileges != null && uploadPrivileges.size() > 0) {
                    for (DishTradeItem uploadBean : uploadPrivileges) {
                        // Comparing as a double treats 0 and 0.00 alike, whatever their BigDecimal
                        // scale.
                        if (uploadBean.getPrivilegeAmount().doubleValue() != 0) {
                            if (map == null || map.get(uploadBean.getId()) == null) {
                                // Forced negative before it is added; the final abs turns the sum
                                // back into a positive figure.
                                BigDecimal privilegeAmount = uploadBean.getPrivilegeAmount().abs().negate();
                                price = price.add(privilegeAmount);
                            }
                        }
                    }
                }
            }
        }
        BigDecimal absPrice = price.abs();
        Log.i("txg", "会员特价菜金额：" + absPrice);
        return absPrice;
    }

    public BigDecimal totalPriceOfCart() {
        return totalPriceOfCart(selectedItems);
    }

    /**
     * Sums recalcPrice of each line that is not free, so gift lines add nothing and an empty list
     * gives zero. This overload lets order building total a list other than the cart.
     */
    public BigDecimal totalPriceOfCart(List<DishTradeItem> selectedItems) {
        BigDecimal price = BigDecimal.ZERO;
        for (DishTradeItem item : selectedItems) {
            if (!item.isFree()) {
                price = price.add(item.recalcPrice());
            }
        }
        return price;
    }

    /**
     * Member discount the cart would get: for each line that is neither free nor manually
     * repriced, (price - special price) * quantity via getPrivilegePriceByLocalItem. Non-members
     * get zero.
     */
    public BigDecimal totalPrivilegePriceOfCart() {
        BigDecimal price = BigDecimal.ZERO;
        CustomerManager.getInstance().getLoginCustomer();
        if (CustomerManager.getInstance().isMember()) {
            for (DishTradeItem item : selectedItems) {
                if (!item.isFree() && !item.isPriceChanged()) {
                    MemberSpecial memberSpecial = getMemberSpecial(item);
                    BigDecimal privilegeAmount = getPrivilegePriceByLocalItem(memberSpecial, item);
                    price = price.add(privilegeAmount);
                }
            }
        }
        return price;
    }

    /**
     * Each public wrapper applies its edit to the cart list and then broadcasts the change.
     */
    public void addOrEditTradeItem(DishTradeItem tradeItem) {
        addOrEditTradeItem(tradeItem, selectedItems);
        this.sendNotifyUI();
    }

    public void removeTradeItem(DishTradeItem tradeItem) {
        removeTradeItem(tradeItem, selectedItems);
        this.sendNotifyUI();
    }

    public void addNumOfTradeItem(DishTradeItem tradeItem) {
        addNumOfTradeItem(tradeItem, selectedItems);
        this.sendNotifyUI();
    }

    /**
     * With allowZero false, a line that drops below its increase unit is removed instead of being
     * kept at zero.
     */
    public void descNumOfTradeItem(DishTradeItem tradeItem) {
        descNumOfTradeItem(tradeItem, false);
    }

    /**
     * Only dishes marked changeable in DishCache take the new price; unknown SKUs and fixed-price
     * dishes are left unchanged and nothing is broadcast. priceChanged is true only when the new
     * price differs from the market price, so setting the market price back clears it. Lines with
     * priceChanged set are left out of member-special pricing.
     */
    public void changePriceOfTradeItem(TradeItem tradeItem, BigDecimal newPrice) {
        DishShop dishShop = DishCache.getInstance().getDishShopByUuid(tradeItem.getSkuUuid());
        if (dishShop == null) {
            return;
        }
        if (dishShop.getIsChangePrice() == Bool.YES) {
            tradeItem.setPriceChanged(dishShop.getMarketPrice().compareTo(newPrice) != 0);
            tradeItem.setPrice(newPrice);
            this.sendNotifyUI();
        }
    }

    /**
     * Restores the market price and clears priceChanged for each cart line found in DishCache;
     * lines not in the cache are skipped. Nothing is broadcast.
     */
    public void resetChangePriceOfTradeItem() {
        for (DishTradeItem tradeItem : selectedItems) {
            DishShop dishShop = DishCache.getInstance().getDishShopByUuid(tradeItem.getSkuUuid());
            if (dishShop == null) {
                continue;
            }
            tradeItem.setPriceChanged(false);
            tradeItem.setPrice(dishShop.getMarketPrice());
        }
    }


    /**
     * allowZero keeps the line at quantity 0 rather than removing it; clearZeroQuantityTradeItems
     * drops such lines later.
     */
    public void descNumOfTradeItem(DishTradeItem tradeItem, boolean allowZero) {
        descNumOfTradeItem(tradeItem, selectedItems, allowZero);
        this.sendNotifyUI();
    }

    /**
     * Iterator.remove lets lines be dropped during the loop without a
     * ConcurrentModificationException. Zero and negative quantities both go. formatOrderingReq
     * calls this before it builds the request.
     */
    public void clearZeroQuantityTradeItems() {
        Iterator<DishTradeItem> iter = selectedItems.iterator();
        while (iter.hasNext()) {
            DishTradeItem item = iter.next();
            if (item.getQuantity().floatValue() <= 0f) {
                iter.remove();
            }
        }
    }

    /**
     * True when any non-weighed line has quantity above 1, for example 2 portions; a weighed line
     * of 1.5 kg does not count. compareTo == 1 means greater than.
     */
    public boolean isExistMultiQuantityDish() {
        boolean bool = false;
        for (DishTradeItem item : selectedItems) {
            if (item.getQuantity().compareTo(BigDecimal.ONE) == 1 && item.getSaleType() != SaleType.WEIGHING) {
                bool = true;
                break;
            }
        }
        return bool;
    }

    /**
     * Collects cart lines whose skuUuid is the dish's own uuid or the uuid of any entry in its
     * standard list, in cart order.
     */
    public List<DishTradeItem> tradeItemsOfDishShop(DishShop dishShop) {
        List<DishTradeItem> list = new ArrayList<>();
        List<String> uuidList = new ArrayList<>();
        uuidList.add(dishShop.getUuid());
        List<DishShop> standardList = dishShop.getStandardList();
        if (standardList != null && !standardList.isEmpty()) {
            for (DishShop standard : standardList) {
                uuidList.add(standard.getUuid());
            }
        }

        for (DishTradeItem item : selectedItems) {
            if (uuidList.contains(item.getSkuUuid())) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Cart lines whose SKU uuid appears in the given list, kept in cart order.
     */
    public List<DishTradeItem> tradeItemsOfSelectItems(List<String> dishShopUuids) {
        List<DishTradeItem> list = new ArrayList<>();

        for (DishTradeItem item : selectedItems) {
            if (dishShopUuids.contains(item.getSkuUuid())) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Adds the quantity of each matching line, so a weighed line adds its weight; no match gives
     * zero.
     */
    public BigDecimal totalQuantityOfDishShop(List<String> dishShopUuids) {
        BigDecimal tmp = BigDecimal.ZERO;
        for (DishTradeItem item : selectedItems) {
            if (dishShopUuids.contains(item.getSkuUuid())) {
                tmp = tmp.add(item.getQuantity());
            }
        }
        return tmp;
    }

    /**
     * A quantity below the increase unit removes the line. A line with the same uuid is first
     * replaced in place by the edited instance. If another line with a different uuid compares
     * equal, the quantity merges into that older line and the edited copy is removed. Otherwise a
     * new line is placed after its SKU group.
     */
    public void addOrEditTradeItem(DishTradeItem tradeItem, List<DishTradeItem> selectedItems) {
        // Example: increase unit 1 and quantity 0 means the line is deleted rather than stored.
        if (tradeItem.getQuantity().compareTo(tradeItem.getDishIncreaseUnit()) < 0) {
            removeTradeItem(tradeItem, selectedItems);
            return;
        }
        // Swapping the object keeps the line's position while adopting the edited instance.
        int index = indexOfSameItem(tradeItem, selectedItems);
        if (index != notFound) {
            selectedItems.remove(index);
            selectedItems.add(index, tradeItem);
        }

        // The merge search excludes the item's own uuid, so a line never merges with itself.
        int mergeIndex = indexOfCanMergedItem(tradeItem, selectedItems);
        if (mergeIndex != notFound) {
            TradeItem oldItem = selectedItems.get(mergeIndex);
            oldItem.setQuantity(oldItem.getQuantity().add(tradeItem.getQuantity()));
            // Cap: 1000 or more becomes 999. Example: 998 + 5 = 1003, which is stored as 999.
            if (oldItem.getQuantity().floatValue() >= 1000f) {
                oldItem.setQuantity(new BigDecimal(999));
            }
            // The edited copy was merged into the older line, so its own slot is dropped. oldItem
            // was already updated by reference, so a shift in indexes does not matter here.
            if (index != notFound) {
                selectedItems.remove(index);
            }
        } else if (index == notFound) {
            // Inserting at the returned index puts the line right after the first run of its SKU.
            // Example: [A,A,B] with new A gives index 2, so the list becomes [A,A,A',B]. When the
            // run ends the list, as in [B,A,A], or no match exists, the line is appended.
            index = lastIndexOfSameSku(tradeItem, selectedItems);
            if (index != selectedItems.size() - 1 && index != notFound) {
                selectedItems.add(index, tradeItem);
            } else {
                selectedItems.add(tradeItem);
            }
        }
        // The passed item is also capped at 999, covering the replaced-in-place and newly added
        // cases.
        if (tradeItem.getQuantity().floatValue() >= 1000f) {
            tradeItem.setQuantity(new BigDecimal(999));
        }
    }

    /**
     * From zero or below, the quantity jumps to the minimum increase unit; otherwise it grows by
     * the step. Example: unit 2 and step 1 go 0 → 2 → 3. The result is capped at 999.
     */
    public void addNumOfTradeItem(DishTradeItem tradeItem, List<DishTradeItem> selectedItems) {
        if (tradeItem.getQuantity().floatValue() <= 0f) {
            tradeItem.setQuantity(tradeItem.getDishIncreaseUnit());
        } else {
            tradeItem.setQuantity(tradeItem.getQuantity().add(tradeItem.getStepNum()));
        }
        if (tradeItem.getQuantity().floatValue() >= 1000f) {
            tradeItem.setQuantity(new BigDecimal(999));
        }
    }

    /**
     * At or below the increase unit, the line is zeroed or removed. Otherwise the step is
     * subtracted, and a result below the unit is zeroed or removed. Example: unit 2 and step 1 go
     * 3 → 2 (kept), then 2 → removed. Unit 1 and step 1 take 1.5 to 0.5, which is removed.
     */
    public void descNumOfTradeItem(DishTradeItem tradeItem, List<DishTradeItem> selectedItems, boolean allowZero) {
        if (tradeItem.getQuantity().compareTo(tradeItem.getDishIncreaseUnit()) <= 0) {
            if (allowZero) {
                tradeItem.setQuantity(BigDecimal.ZERO);
            } else {
                removeTradeItem(tradeItem, selectedItems);
            }
        } else {
            tradeItem.setQuantity(tradeItem.getQuantity().subtract(tradeItem.getStepNum()));
            if (tradeItem.getQuantity().compareTo(tradeItem.getDishIncreaseUnit()) < 0) {
                if (allowZero) {
                    tradeItem.setQuantity(BigDecimal.ZERO);
                } else {
                    removeTradeItem(tradeItem, selectedItems);
                }
            }
        }
    }

    /**
     * Finds the line by uuid and removes it; an item not in the list changes nothing.
     */
    public void removeTradeItem(DishTradeItem tradeItem, List<DishTradeItem> selectedItems) {
        int index = indexOfSameItem(tradeItem, selectedItems);
        if (index != notFound) {
            selectedItems.remove(selectedItems.get(index));
        }
    }

    /**
     * Line identity is the uuid. The first match wins, or notFound when there is none.
     */
    public int indexOfSameItem(TradeItem item, List<DishTradeItem> selectedItems) {
        DishTradeItem theItem = null;
        int size = selectedItems.size();
        for (int i = 0; i < size; i++) {
            theItem = selectedItems.get(i);
            if (theItem.getUuid().equals(item.getUuid())) {
                return i;
            }
        }
        return notFound;
    }

    /**
     * Returns the first line for which DishTradeItem.compare(item) is true, whatever its uuid.
     */
    public int indexOfSameDishTradeItem(TradeItem item, List<DishTradeItem> selectedItems) {
        DishTradeItem theItem = null;
        int size = selectedItems.size();
        for (int i = 0; i < size; i++) {
            theItem = selectedItems.get(i);
            if (theItem.compare(item)) {
                return i;
            }
        }
        return notFound;
    }

    /**
     * Like indexOfSameDishTradeItem but skips the line with the item's own uuid;
     * addOrEditTradeItem uses it to find a merge target.
     */
    public int indexOfCanMergedItem(TradeItem item, List<DishTradeItem> selectedItems) {
        DishTradeItem theItem = null;
        for (int i = 0; i < selectedItems.size(); i++) {
            theItem = selectedItems.get(i);
            if (!theItem.getUuid().equals(item.getUuid()) && theItem.compare(item)) {
                return i;
            }
        }
        return notFound;
    }

    /**
     * Returns the index of the first line after the first contiguous run of same-SKU lines, the
     * run's last index when the run reaches the end, or -1 when there is none. Example: [A,B,A]
     * searching A gives 1, and [B,A] gives 1.
     */
    public int lastIndexOfSameSku(TradeItem item, List<DishTradeItem> selectedItems) {
        int index = notFound;
        TradeItem obj = null;
        boolean sameSku = false;
        boolean found = false;
        for (int i = 0; i < selectedItems.size(); i++) {
            obj = selectedItems.get(i);
            sameSku = obj.getSkuUuid().equals(item.getSkuUuid());
            if (sameSku) {
                found = true;
                index = i;
            } else if (found) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Largest tradeId in the list, narrowed to int; a null or empty list gives -1. The (int) cast
     * keeps only the low 32 bits of ids beyond the int range.
     */
    public int findMaxTableLable(List<TradeLabel> list) {
        int maxNum = -1;
        if (list != null && list.size() > 0) {
            long maxTradeId = list.get(0).getTradeId();
            if (list.size() == 1) {
                maxNum = (int) maxTradeId;
            } else {
                for (int i = 1; i < list.size(); i++) {
                    TradeLabel tradeLabel = list.get(i);
                    if (tradeLabel.getTradeId() > maxTradeId) {
                        maxTradeId = tradeLabel.getTradeId();
                    }
                }
                maxNum = (int) maxTradeId;
            }
        }
        return maxNum;
    }

    /**
     * Builds the request from the cart itself.
     */
    public OrderingReq formatOrderingReq(TradeLabel tradeLabel, TradeDetailResp tradeDetailResp) {
        return formatOrderingReq(tradeLabel, tradeDetailResp, selectedItems);
    }

    /**
     * Any exception while building (for example a non-numeric waiter userId in Long.parseLong)
     * logs the message and returns null instead of a partial request.
     */
    public OrderingReq formatOrderingReq(TradeLabel tradeLabel, TradeDetailResp tradeDetailResp,
            List<DishTradeItem> selectedItems) {
        OrderingReq orderingReq = new OrderingReq();
        UserInfo waiterInfo = UserInfo.getWaiterInfo();
        try {
            orderingReq.setClientUpdateTime(System.currentTimeMillis());
            orderingReq.setCreatorId(String.valueOf(waiterInfo.userId));
            orderingReq.setCreatorName(waiterInfo.userName);
            // Only a fresh order carries the trade extra (number plate from the label's serial
            // number); add-on orders use the existing trade.
            if (tradeLabel.getOrderingStatus() != 1) {
                orderingReq.setTradeExtra(createTradeExtraReq(tradeLabel));
            }
            orderingReq.setIsPrint(1);
            orderingReq.setUpdatorId(Long.parseLong(waiterInfo.userId));
            orderingReq.setUpdatorName(waiterInfo.userName);
            // Drops zero-quantity lines from the cart field, not from the passed list, so lines
            // held at 0 by descNumOfTradeItem(..., true) are not sent when the list is the cart.
            clearZeroQuantityTradeItems();

            // The trade must be built first so its uuid can be stored on the label before
            // formatPrivilegesList stamps that uuid on privilege lines. Trade items must exist
            // before print operations are built from them.
            TradeReq tradeReq = createTradeReq(tradeLabel, tradeDetailResp, selectedItems);
            orderingReq.setTradeReq(tradeReq);
            createTradeItemsAndProperties(tradeLabel, orderingReq, selectedItems);
            orderingReq.setPrintOperations(buildPrintOperations(tradeLabel, orderingReq.getTradeItems()));

            // 存储新的订单tradeUUID
            tradeLabel.setTradeUuid(tradeReq.getUuid());

            // false means member specials are computed for the new lines as well.
            List<TradePrivilegeReq> tprList = formatPrivilegesList(tradeLabel, tradeDetailResp, false,
                    selectedItems);
            if (tprList != null && tprList.size() > 0) {
                orderingReq.setTradePrivileges(tprList);
            }

            // Adds a customer entry only when a customer is logged in.
            List<TradeCustomerItem> customList = formatCustomList(tradeLabel);
            if (customList != null && customList.size() > 0) {
                orderingReq.setTradeCustomer(customList);
            }

            Log.d("txg", "selectedItems.size : " + selectedItems.size());
        } catch (Exception ex) {
            if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
                Log.i(getClass().getSimpleName(), ex.getMessage());
            }
            return null;
        }
        return orderingReq;
    }

    /**
     * 整理会员特价的优惠列表
     * 
     * @param tradeLabel
     * @return
     */
    public List<TradePrivilegeReq> formatPrivilegesList(TradeLabel tradeLabel, TradeDetailResp tradeDetailResp,
            boolean isClearing, List<DishTradeItem> selectedItems) {
        // Non-members get an empty list. Otherwise each line not manually repriced with a nonzero
        // member discount is stamped with that amount and the label's trade id and uuid, and
        // yields a member privilege request. Add-on orders also get requests for already-ordered
        // lines that have no recorded discount, skipping lines that hold a coupon.
        List<TradePrivilegeReq> datas = new ArrayList<TradePrivilegeReq>();
        if (CustomerManager.getInstance().isMember()) {
            if (!isClearing) {
                // 基本订单上传
                for (DishTradeItem selectedItem : selectedItems) {
                    // 改价菜不处理
                    if (!selectedItem.isPriceChanged()) {
                        MemberSpecial memberSpecial = getMemberSpecial(selectedItem);
                        BigDecimal privilegePrice = getPrivilegePriceByLocalItem(memberSpecial, selectedItem);
                        if (privilegePrice.doubleValue() != 0) {
                            // Writes to the cart line itself, not to a copy.
                            selectedItem.setPrivilegeAmount(privilegePrice);

                            selectedItem.setTradeId(tradeLabel.getTradeId());
                            selectedItem.setTradeUuid(tradeLabel.getTradeUuid());
                            TradePrivilegeReq privilegeReq = new TradePrivilegeReq();
                            privilegeReq.createMemberReq(selectedItem, getMemberSpecial(selectedItem));
                            datas.add(privilegeReq);
                        }
                    }
                }
            }
            if (tradeLabel.getOrderingStatus() == 1 && tradeDetailResp != null) {
                // 加菜时
                HashMap<Long, TradeItem> map = CouponManager.getInstance().getTradeItemMap();
                List<DishTradeItem> uploadPrivileges = getPrivilegesUpload(tradeDetailResp, TradeManager
                        .getInstance().getValidDishFunctionData());
                if (uploadPrivileges != null && uploadPrivileges.size() > 0) {
                    for (DishTradeItem uploadBean : uploadPrivileges) {
                        // A dish coupon in CouponManager takes precedence, so that line gets no
                        // member privilege.
                        if (map != null && map.get(uploadBean.getId()) != null) {
                            continue;
                        }
                        uploadBean.setTradeId(tradeLabel.getTradeId());
                        uploadBean.setTradeUuid(tradeLabel.getTradeUuid());
                        TradePrivilegeReq privilegeReq = new TradePrivilegeReq();
                        privilegeReq.createMemberReq(uploadBean, getMemberSpecial(uploadBean));
                        datas.add(privilegeReq);
                    }
                }
            }

        }
        return datas;
    }

    /**
     * 加菜时上传会员特价
     * @param tradeDetailResp
     * @param pstItems
     * @return
     */
    private List<DishTradeItem> getPrivilegesUpload(TradeDetailResp tradeDetailResp, List<PropertyStringTradeItem> pstItems) {
        // For each already-ordered line not manually repriced, only the first privilege recorded
        // for its uuid is checked. If its type is one of the five listed, the line counts as
        // already discounted; the loop stops at the first uuid match even when the type is not
        // listed. Otherwise the local member discount is computed and, when positive, a
        // DishTradeItem copy carrying that amount is added. A null privilege list is treated as
        // empty.
        List<OrderTradePrivilege> privilegesList = tradeDetailResp.getTradePrivileges();
        List<DishTradeItem> uploadPrivileges = new ArrayList<>();
        for (PropertyStringTradeItem pstItem : pstItems) {
            TradeItem item = pstItem.getTradeItem();
            if (!item.isPriceChanged()) {
                String uuid = item.getUuid();
                boolean isEq = false;
                for (OrderTradePrivilege otp : privilegesList != null ? privilegesList : new ArrayList<OrderTradePrivilege>()) {
                    if (uuid.equals(otp.getTradeItemUuid())) {
                        if (otp.getPrivilegeType() == PrivilegeType.AUTO_DISCOUNT || otp.getPrivilegeType() == PrivilegeType.MEMBERSHIP
                                || otp.getPrivilegeType() == PrivilegeType.COUPON || otp.getPrivilegeType() == PrivilegeType.REBATE
                                || otp.getPrivilegeType() == PrivilegeType.DISCOUNT) {
                            isEq = true;
                        }
                        break;
                    }
                }
                if (!isEq) {
                    MemberSpecial memberSpecial = getMemberSpecial(item);
                    BigDecimal privilegePrice = getPrivilegePriceByLocalItem(memberSpecial, item);
                    // Only positive discounts are uploaded, so a special above the item price
                    // yields nothing here.
                    if (privilegePrice.doubleValue() > 0) {
                        DishTradeItem dishTradeItem = new DishTradeItem().getDishTradeItem(item);
                        dishTradeItem.setPrivilegeAmount(privilegePrice);
                        uploadPrivileges.add(dishTradeItem);
                    }
                }
            }
        }
        return uploadPrivileges;
    }

    /**
     * Discount = (price - special price) * quantity. Example: price 20, special 16 and quantity 3
     * give 12. The result is zero with no special, a zero price or an equal price, and negative
     * when the special is above the price.
     */
    public BigDecimal getPrivilegePriceByLocalItem(MemberSpecial memberSpecial, TradeItem item) {
        if (memberSpecial != null) {
            BigDecimal markePrice = item.getPrice();
            if (markePrice.doubleValue() != 0) {
                BigDecimal temp = memberSpecial.toPrivilegesPrice(markePrice);

                BigDecimal privilegePrice = markePrice.subtract(temp);
                if (privilegePrice.doubleValue() != 0) {
                    return privilegePrice.multiply(item.getQuantity());
                }

            }
        }
        return new BigDecimal(0);
    }

    /**
     * 根据tradeItem得到优惠的价钱和优惠类型。
     * @param item
     * @return
     */
    public TradeItemPrivilegeInfo getPrivilegePriceByItem(TradeItem item) {
        // Order of checks: a dish coupon found by item id in CouponManager. Then a privilege
        // recorded on the trade by uuid, where a COUPON type yields null and any other type is
        // returned as recorded. Last comes the local member special, with priceType 1 mapped to
        // AUTO_DISCOUNT and any other value to MEMBERSHIP. Returns null when none applies.
        TradeItemPrivilegeInfo bizInfo = null;
        TradeItem couponItem = CouponManager.getInstance().getTradeItemMap().get(item.getId());
        OrderTradePrivilege orderTradePrivilege = TradeManager.getInstance().getPrivilegeFindById(item.getUuid());
        if (couponItem != null) {
            bizInfo = new TradeItemPrivilegeInfo(PrivilegeType.COUPON, CouponManager.getInstance()
                    .getDishCouponPrice(couponItem));
        } else if (orderTradePrivilege != null && orderTradePrivilege.getPrivilegeType() == PrivilegeType.COUPON) {
            //券的优惠不处理
            bizInfo = null;
        } else if (orderTradePrivilege != null) {
            bizInfo = new TradeItemPrivilegeInfo(orderTradePrivilege.getPrivilegeType(), orderTradePrivilege.getPrivilegeAmount());
        } else {
            MemberSpecial memberSpecial = getMemberSpecial(item);
            if (memberSpecial != null) {
                PrivilegeType type = memberSpecial.getPriceType() == 1 ? PrivilegeType.AUTO_DISCOUNT : PrivilegeType.MEMBERSHIP;
                BigDecimal privilegeAmount = getPrivilegePriceByLocalItem(memberSpecial, item);
                bizInfo = new TradeItemPrivilegeInfo(type, privilegeAmount);

            }
        }

        return bizInfo;
    }

    /**
     * 得到当前dishTradeItem会员特价
     * @param item
     * @return
     */
    public MemberSpecial getMemberSpecial(TradeItem item) {
        // Loads the member-special cache synchronously on first use when it is empty.
        HashMap<String, List<MemberSpecial>> cacheMemberSpecial = DishCache.getInstance().getCacheMemberSpecial();

        if (cacheMemberSpecial.isEmpty()) {
            DishCache.getInstance().initMemberSpecialCacheSync();
        }
        // Read again because the sync init can replace the cached map.
        cacheMemberSpecial = DishCache.getInstance().getCacheMemberSpecial();

        Customer customer = CustomerManager.getInstance().getLoginCustomer();
        String skuUuid = item.getSkuUuid();
        // Null for non-members and for SKUs without specials. Otherwise the first special whose
        // level equals the logged-in customer's level value is returned, or null if no level
        // matches.
        if (!CustomerManager.getInstance().isMember() || !cacheMemberSpecial.containsKey(skuUuid)) {
            return null;
        }
        List<MemberSpecial> list = cacheMemberSpecial.get(skuUuid);

        for (MemberSpecial special : list) {
            int level = special.getLevel();
            if (customer.getLevel().value().intValue() == level) {
                return special;
            }
        }
        return null;
    }

    /**
     * One customer entry built from the label and the logged-in customer, or an empty list when
     * nobody is logged in.
     */
    public List<TradeCustomerItem> formatCustomList(TradeLabel tradeLabel) {
        List<TradeCustomerItem> list = new ArrayList<TradeCustomerItem>();
        Customer customer = CustomerManager.getInstance().getLoginCustomer();
        if (CustomerManager.getInstance().isLogin()) {
            TradeCustomerItem tradeCustomerItem = new TradeCustomerItem(tradeLabel, customer);
            list.add(tradeCustomerItem);
        }
        return list;

    }

    /**
     * Builds one print operation for the trade. Its extStr is the Gson JSON of
     * PrintOperationUuids: every item uuid for the customer copy, the uuids of items not paused
     * for the kitchen list, and the cart lines themselves for labels. firstCustom and firstKitchen
     * are 1 for a fresh order and 2 for an add-on order.
     */
    public List<PrintCheckoutBillReq> buildPrintOperations(TradeLabel tradeLabel, List<TradeItem> items) {
        List<PrintCheckoutBillReq> printOperations = new ArrayList<PrintCheckoutBillReq>();
        PrintOperationUuids uuids = new PrintOperationUuids();
        List<String> tradeItemCustomList = new ArrayList<>();
        List<String> tradeItemKitchenList = new ArrayList<>();
        PrintCheckoutBillReq printOp = new PrintCheckoutBillReq();
        printOp.setOpType(11);
        printOp.setTradeId(tradeLabel.getTradeId());
        printOp.setCashPoints(GlobalFileStorage.getCashierPointIds());

        // 打印顾客联/厨打
        for (int index = 0; index < items.size(); index++) {
            TradeItem item = items.get(index);
            tradeItemCustomList.add(item.getUuid());
            // Paused items go on the customer copy but not on the kitchen list.
            if (item.getIssueStatus() != IssueStatus.PAUSE) {
                tradeItemKitchenList.add(item.getUuid());
            }
        }

        uuids.setTradeItemLabelList(selectedItems);
        uuids.setTradeItemCustomList(tradeItemCustomList);
        uuids.setTradeItemKitchenList(tradeItemKitchenList);

        uuids.setFirstCustom(tradeLabel.getOrderingStatus() != 1 ? 1 : 2);
        uuids.setFirstKitchen(tradeLabel.getOrderingStatus() == 1 ? 2 : 1);

        printOp.setExtStr(new Gson().toJson(uuids));
        printOperations.add(printOp);

        return printOperations;
    }

    /**
     * The trade total held by TradeManager plus this cart's price.
     */
    private BigDecimal calculateTotalAmount(TradeLabel tradeLabel, List<DishTradeItem> selectedItems) {
        return TradeManager.getInstance().getTradeTotalPrice().add(totalPriceOfCart(selectedItems));
    }

    /**
     * 整理订单信息
     * @param tradeLabel
     * @param tradeDetailResp
     * @return
     */
    public TradeReq createTradeReq(TradeLabel tradeLabel, TradeDetailResp tradeDetailResp,
            List<DishTradeItem> selectedItems) {
        TradeReq tradeReq = new TradeReq();
        tradeReq.setId(tradeLabel.getTradeId()); // 选择订单id
        tradeReq.setTradeNo(tradeLabel.getTradeNo());
        // The number of cart lines, as a string; two lines of the same dish count twice.
        tradeReq.setSkuKindCount(selectedItems.size() + "");
        //优惠金额(按照订单级别的优惠处理)
        tradeReq.setPrivilegeAmount(computePrivilegeAmountItemSum(tradeLabel, tradeDetailResp));
        BigDecimal saleAmount = BigDecimal.ZERO;

        // For an add-on order, saleAmount = new lines + existing trade amount, and dishAmount =
        // TradeManager trade total + new lines. Example: existing 100 and new 30 give a sale
        // amount of 130. For a fresh order both amounts are the cart total.
        if (tradeLabel.getOrderingStatus() == 1 && tradeDetailResp != null) {
            //加菜重新计算金额
            saleAmount = this.totalPriceOfCart(selectedItems).add(tradeDetailResp.getTrade().getTradeAmount());
            //加菜时dishAmount为订单总金额加上本次加菜金额
            tradeReq.setDishAmount(calculateTotalAmount(tradeLabel, selectedItems));
        } else {
            //点餐重新计算总金额
            saleAmount = this.totalPriceOfCart(selectedItems);
            tradeReq.setDishAmount(saleAmount);// 本次加菜菜总金额
        }
        tradeReq.setSaleAmount(saleAmount);

        //订单数据处理 所有优惠
        BigDecimal tradeAmout = tradeReq.getPrivilegeAmount().add(tradeReq.getSaleAmount());
        //本次订单的总金额
        tradeReq.setTradeAmount(tradeAmout);

        String tradeMemo = null;
        // Memo order of preference: the label's memo, then the existing trade's memo, then "", so
        // the request never carries null.
        if (tradeLabel.getTradeMemo() == null) {
            if (tradeDetailResp != null) {
                tradeMemo = tradeDetailResp.getTrade().getTradeMemo();
            }
        } else {
            tradeMemo = tradeLabel.getTradeMemo();
        }
        if (tradeMemo == null) {
            tradeMemo = "";
        }
        tradeReq.setTradeMemo(tradeMemo);

        // 设置人数
        tradeReq.setTradePeopleCount(tradeDetailResp == null ? tradeLabel.getTradePeopleCount() : tradeDetailResp
                .getTrade().getTradePeopleCount().intValue());
        tradeReq.setSource(19);
        tradeReq.setServerUpdateTime(tradeDetailResp == null ? tradeLabel.getTradeServerUpdateTime() : tradeDetailResp
                .getTrade().getServerUpdateTime().longValue());
        tradeReq.setUuid(tradeDetailResp == null ? tradeLabel.getTradeUuid() : tradeDetailResp.getTrade().getUuid());
        return tradeReq;
    }

    /**
     * Carries only the label's serial number as the number plate.
     */
    public TradeExtraReq createTradeExtraReq(TradeLabel tradeLabel) {
        TradeExtraReq tradeExtraReq = new TradeExtraReq();
        tradeExtraReq.setNumberPlate(tradeLabel.getSerialNumber());

        return tradeExtraReq;
    }

    /**
     * 将TradeItemProperty的属性备注移入TradeItem
     * 
     * @param tradeItem
     * @param properties
     */
    private void moveTradeItemPropertiesToTradeItem(TradeItem tradeItem, List<TradeItemProperty> properties) {
        // Appends the name of each MEMO property to the item's memo, separated by the comma string
        // resource, and removes those properties from the caller's list so they are sent as memo
        // text rather than as properties. Other property kinds stay in the list.
        StringBuilder memo = new StringBuilder();
        memo.append(TextUtils.isEmpty(tradeItem.getTradeMemo()) ? "" : tradeItem.getTradeMemo());
        for (Iterator<TradeItemProperty> iterator = properties.iterator(); iterator.hasNext();) {
            TradeItemProperty tradeItemProperty = iterator.next();
            if (tradeItemProperty.getPropertyType() == PropertyKind.MEMO) {
                if (memo.length() == 0) {
                    memo.append(tradeItemProperty.getPropertyName());
                } else {
                    memo.append(DinnerApplication.getInstance().getString(R.string.comma)
                            + tradeItemProperty.getPropertyName());
                }
                iterator.remove();
            }
        }
        tradeItem.setTradeMemo(memo.toString());
    }

    public void createTradeItemsAndProperties(TradeLabel tradeLabel, OrderingReq orderingReq,
            List<DishTradeItem> selectedItems) {

        // Flattens each cart line into trade items. Feed items come before their dish, and combo
        // children before the combo parent. Properties from all lines are gathered into one list.
        List<TradeItem> items = new ArrayList<TradeItem>();
        Gson gson = EnumTypes.gsonBuilder().create();
        List<TradeItemProperty> properties = new ArrayList<TradeItemProperty>();
        // Sort numbers start above a fixed base: the first line gets 501, the next 502, one per
        // cart line.
        int i = 500;
        for (DishTradeItem item : selectedItems) {
            // Sort and the free flag are set on the cart line before it is copied, so the cart
            // keeps these values.
            i++;
            item.setSort(i);
            // 初始化赠菜标记为正常
            item.setIsFree(DishFreeFlag.NO);

            if (item instanceof SingleTradeItem) {
                // The Gson round trip makes a deep copy, so the amount fields set below do not
                // touch the cart line.
                item = gson.fromJson(gson.toJson(item), SingleTradeItem.class);

                // addfress and addProperty set feedsAmount and propertyAmount, so they must run
                // before actualAmount. Example: quantity 2 at price 15 gives 30; adding feeds 4
                // and properties 2 gives 36.
                items.addAll(addfress(tradeLabel, (SingleTradeItem) item));
                List<TradeItemProperty> currentProperties = addProperty(tradeLabel, (SingleTradeItem) item);
                moveTradeItemPropertiesToTradeItem(item, currentProperties);
                properties.addAll(currentProperties);

                item.setAmount(item.getQuantity().multiply(item.getPrice()));
                BigDecimal actualAmount = item.getAmount().add(item.getFeedsAmount().add(item.getPropertyAmount()));

                item.setActualAmount(actualAmount);

                item.setTradeTableId(tradeLabel.getTradeTableId());
                item.setTradeTableUuid(tradeLabel.getTradeTableUuid());
                items.add(createTradeItem(tradeLabel, item));
            } else if (item instanceof ComboTradeItem) {
                // Children are read from the cart's combo and copied one by one.
                List<SingleTradeItem> sons = ((ComboTradeItem) item).getSubItems();
                BigDecimal sonActualAmount = BigDecimal.ZERO;
                for (SingleTradeItem sonItem : sons) {
                    sonItem = gson.fromJson(gson.toJson(sonItem), SingleTradeItem.class);
                    sonItem.setTradeTableId(tradeLabel.getTradeTableId());
                    sonItem.setTradeTableUuid(tradeLabel.getTradeTableUuid());
                    // Child quantity per combo times the number of combos. Example: 1 per combo
                    // and 3 combos give 3.
                    sonItem.setQuantity(sonItem.getQuantity().multiply(item.getQuantity()));
                    // The combo count is passed so a weighed child's feeds scale by combo count
                    // rather than by weight.
                    items.addAll(addfress(tradeLabel, sonItem, true, item.getQuantity()));
                    List<TradeItemProperty> currentProperties = addProperty(tradeLabel, sonItem);
                    moveTradeItemPropertiesToTradeItem(sonItem, currentProperties);
                    properties.addAll(currentProperties);

                    sonItem.setAmount(sonItem.getPrice().multiply(sonItem.getQuantity()));
                    sonItem.setActualAmount(sonItem.getAmount().add(
                            sonItem.getPropertyAmount().add(sonItem.getFeedsAmount())));
                    sonActualAmount = sonActualAmount.add(sonItem.getActualAmount());
                    // Links the child to its combo line through the parent uuid.
                    sonItem.setParentUuid(item.getUuid());

                    // Children are added as is, not through createTradeItem, so their issue
                    // status, creator and id are not set there.
                    items.add(sonItem);
                }

                // Combo actual amount = quantity * price + the children's actual amounts. Example:
                // price 50 and quantity 2 give 100; with children totalling 8 the result is 108.
                item.setAmount(item.getQuantity().multiply(item.getPrice()));
                item.setActualAmount(item.getAmount().add(sonActualAmount));
                items.add(createTradeItem(tradeLabel, item));

            }
        }

        orderingReq.setTradeItemProperties(properties);
        orderingReq.setTradeItems(items);
    }

    /**
     * Converts the line to a plain TradeItem by a Gson round trip. Issue status is set to ISSUING
     * unless it is PAUSE, and the waiter, client time, uuid, table and total quantity are stamped.
     * For an add-on order the id is cleared.
     */
    public TradeItem createTradeItem(TradeLabel tradeLabel, DishTradeItem item) {
        Gson gson = EnumTypes.gsonBuilder().create();
        UserInfo waiterInfo = UserInfo.getWaiterInfo();
        TradeItem tradeItem = gson.fromJson(gson.toJson(item), TradeItem.class);
        if (tradeItem instanceof SingleTradeItem) {
            ((SingleTradeItem) tradeItem).setItemProperties(null);
            ((SingleTradeItem) tradeItem).setFeedItems(null);
        }
        if (tradeItem instanceof ComboTradeItem) {
            ((ComboTradeItem) tradeItem).setSubItems(null);
        }
        if (tradeItem.getIssueStatus() != IssueStatus.PAUSE) {
            tradeItem.setIssueStatus(IssueStatus.ISSUING);
        }
        tradeItem.setCreatorId(Long.parseLong(waiterInfo.userId));
        tradeItem.setCreatorName(waiterInfo.userName);
        tradeItem.setClientCreateTime(System.currentTimeMillis());
        tradeItem.setUuid(item.getUuid());
        tradeItem.setTradeTableId(tradeLabel.getTradeTableId());
        tradeItem.setTradeTableUuid(tradeLabel.getTradeTableUuid());
        tradeItem.setTotalQuantity(item.getQuantity());
        if (tradeLabel.getOrderingStatus() == 1) {
            tradeItem.setId(null);
        }
        return tradeItem;
    }

    /**
     * Gson copy of the property; for an add-on order the id is cleared.
     */
    public TradeItemProperty createTradeItemProperty(TradeLabel tradeLabel, TradeItemProperty item) {
        Gson gson = new Gson();
        TradeItemProperty tradeItemProperty = gson.fromJson(gson.toJson(item), TradeItemProperty.class);
        if (tradeLabel.getOrderingStatus() == 1) {
            tradeItemProperty.setId(null);
        }
        return tradeItemProperty;
    }

    /**
     * For a non-combo dish, feeds are scaled by the item's own feed quantity.
     */
    public List<TradeItem> addfress(TradeLabel tradeLabel, SingleTradeItem item) {
        return addfress(tradeLabel, item, false, BigDecimal.ONE);
    }

    /**
     * Copies each feed and scales its quantity. A weighed combo child uses baseCount (the combo
     * count); every other case uses item.quantitiyOfCalcFeed(). Feed amount = quantity * price,
     * and the feed's actual amount equals it. The total is stored as the item's feedsAmount.
     * parentId is always cleared, and the id is also cleared for an add-on order.
     */
    public List<TradeItem> addfress(TradeLabel tradeLabel, SingleTradeItem item, boolean iscombo, BigDecimal baseCount) {

        TradeManager.getInstance().getValidTradeLabel();
        Gson gson = EnumTypes.gsonBuilder().create();
        List<TradeItem> fress = new ArrayList<TradeItem>();
        List<DishTradeItem> fros = item.getFeedItems();
        BigDecimal amount = BigDecimal.ZERO;
        for (DishTradeItem fre : fros) {
            fre = gson.fromJson(gson.toJson(fre), DishTradeItem.class);
            fre.setTradeTableId(tradeLabel.getTradeTableId());
            fre.setTradeTableUuid(tradeLabel.getTradeTableUuid());
            if (iscombo) {
                //套餐里计算配菜数量时如果套餐里的单品是称重，按套餐数量计算配菜数量
                if (item.getSaleType().equals(SaleType.WEIGHING)) {
                    fre.setQuantity(fre.getQuantity().multiply(baseCount));
                } else {
                    fre.setQuantity(fre.getQuantity().multiply(item.quantitiyOfCalcFeed()));
                }
            } else {
                fre.setQuantity(fre.getQuantity().multiply(item.quantitiyOfCalcFeed()));
            }
            fre.setAmount(fre.getQuantity().multiply(fre.getPrice()));
            fre.setActualAmount(fre.getAmount());
            fress.add(createTradeItem(tradeLabel, fre));
            amount = amount.add(fre.getAmount());
        }
        if (tradeLabel.getOrderingStatus() == 1) {
            item.setId(null);
            item.setParentId(null);
        }
        item.setParentId(null);
        item.setFeedsAmount(amount);
        return fress;
    }

    /**
     * Copies each property with quantity = property quantity * item quantity and amount = quantity
     * * price; the sum becomes the item's propertyAmount. Example: property quantity 1 at price 2
     * on an item of quantity 3 gives 6. For an add-on order the item's id is cleared.
     */
    public List<TradeItemProperty> addProperty(TradeLabel tradeLabel, SingleTradeItem item) {

        Gson gson = new Gson();
        List<TradeItemProperty> pros = new ArrayList<TradeItemProperty>();
        List<DishTradeItemProperty> fpros = item.getItemProperties();
        BigDecimal amount = BigDecimal.ZERO;
        for (TradeItemProperty pro : fpros) {
            pro = gson.fromJson(gson.toJson(pro), TradeItemProperty.class);
            pro.setQuantity(pro.getQuantity().multiply(item.getQuantity()));
            pro.setAmount(pro.getQuantity().multiply(pro.getPrice()));
            pros.add(createTradeItemProperty(tradeLabel, pro));
            amount = amount.add(pro.getAmount());
        }

        if (tradeLabel.getOrderingStatus() == 1) {
            item.setId(null);
        }
        item.setPropertyAmount(amount);
        return pros;
    }

    /**
     * Applies the label's table data to each cart line through changeTableData.
     */
    public void mergeChangeTradeLableData(TradeLabel tradeLabel) {
        for (DishTradeItem dishTradeItem : selectedItems) {
            dishTradeItem.changeTableData(tradeLabel);
        }
    }

    public List<OrderTradePrivilege> getTradePrivilegesList() {
        return tradePrivilegesList;
    }

    public void setTradePrivilegesList(List<OrderTradePrivilege> tradePrivilegesList) {
        this.tradePrivilegesList = tradePrivilegesList;
    }

    /**
     * Returns the given total, plus each stored privilege except FREE ones tied to an item, plus
     * the cart total. Example: 100 ordered, a -10 privilege added and a FREE item privilege
     * skipped give 90; with a cart of 20 the result is 110.
     */
    public BigDecimal getSumOrderPrice(BigDecimal totalOfPriceOrdering) {
        BigDecimal res = totalOfPriceOrdering;
        if (tradePrivilegesList != null) {
            for (OrderTradePrivilege privilege : tradePrivilegesList) {
                if (privilege.getPrivilegeType() == PrivilegeType.FREE
                        && !TextUtils.isEmpty(privilege.getTradeItemUuid())) {
                    continue;
                }
                res = res.add(privilege.getPrivilegeAmount());
            }
        }
        return res.add(totalPriceOfCart(selectedItems));
    }

    /**
     * Stores the ids on the label, then marks lines free when their uuid is listed and normal
     * otherwise; null or empty ids clear every flag. Free lines drop out of totalPriceOfCart.
     */
    public void updateFreeFlagOfSelectedItems(TradeLabel tradeLabel, List<String> ids) {
        tradeLabel.setSelectedFreeDishUuids(ids);
        if (ids != null && !ids.isEmpty()) {
            for (DishTradeItem item : selectedItems) {
                item.setIsFree(ids.contains(item.getUuid()) ? DishFreeFlag.YES : DishFreeFlag.NO);
            }
        } else {
            for (DishTradeItem item : selectedItems) {
                item.setIsFree(DishFreeFlag.NO);
            }
        }
    }

    /**
     * EXTRA_CHARGE entries from the stored privilege list; an empty list when none is stored.
     */
    public List<OrderTradePrivilege> getExtraChartList() {
        List<OrderTradePrivilege> tradePrivileges = SelectedDishManager.getInstance().getTradePrivilegesList();
        List<OrderTradePrivilege> tradeExtraChargePrivileges = new ArrayList<>();
        if (tradePrivileges != null && tradePrivileges.size() > 0) {
            for (OrderTradePrivilege orderTradePrivilege : tradePrivileges) {
                if (orderTradePrivilege.getPrivilegeType() == PrivilegeType.EXTRA_CHARGE) {
                    tradeExtraChargePrivileges.add(orderTradePrivilege);
                }
            }
        }
        return tradeExtraChargePrivileges;
    }

    /**
     * Stays null until calculateDisableholePrivilege runs, so the getter returns null before then.
     */
    BigDecimal disableholePrivilegedAmount;

    /** 所有菜品级不适用整单优惠的菜品总金额 */
    public void calculateDisableholePrivilege(List<PropertyStringTradeItem> results1) {
        // Reset on each call, then the actualAmount of each line with enableWholePrivilege set to
        // NO is added. A null flag counts as allowed.
        disableholePrivilegedAmount = BigDecimal.ZERO;
        for (PropertyStringTradeItem propertyStringTradeItem : results1) {
            TradeItem dishTradeItem = propertyStringTradeItem.getTradeItem();
            if (dishTradeItem != null && dishTradeItem.getEnableWholePrivilege() != null
                    && dishTradeItem.getEnableWholePrivilege() == Bool.NO) {
                disableholePrivilegedAmount = disableholePrivilegedAmount.add(dishTradeItem.getActualAmount());
            }
        }
    }

    public BigDecimal getDisableholePrivilege() {
        return disableholePrivilegedAmount;
    }

    /**
     * 返回订单来源的前缀
     * @return
     */
    public String getOrderSourcePrefix() {
        return "107";
    }

    /**
     * 根据id获取售罄商品，返回售罄商品信息TradeItem
     * @return
     */
    public List<DishTradeItem> checkDishClearStatus() {
        // Looks up DishShop records in CLEAR status by the brand dish id of each cart line and
        // converts each into a new DishTradeItem with formatTradeItem. The results are fresh
        // objects, not cart lines. The list is empty when nothing is sold out.
        List<DishTradeItem> list = new ArrayList<>();
        List<Long> idList = new ArrayList<>();
        for (DishTradeItem item : selectedItems) {
            idList.add(item.getBrandDishId());
        }

        List<DishShop> dishShopList = DishShop.dishShopByBrandDishIdAndClearStatus(idList, ClearStatus.CLEAR);
        if (dishShopList != null && dishShopList.size() > 0) {
            Log.d("checkDishClearStatus:", "list size:" + dishShopList.size());
            for (DishShop shop : dishShopList) {
                DishTradeItem item = shop.formatTradeItem();
                list.add(item);
            }
        }
        return list;
    }
}
