/*
 * Binds a fixed grid of already-inflated item views to a list of dishes for the ordering screen.
 * It fills each slot with an image, a tag label, a localized name and a price block chosen by
 * member status, then wires up taps. init walks two levels of the given layout, gives one slot to
 * each dish in order and hides the slots left over. getDishShopType sorts each dish into a code
 * from 1 to 5, and that code decides what a tap, long press, add button or choose button does:
 * open a detail dialog, add straight to the shared SelectedDishManager cart, or ask for a count. A
 * dish with standards is shown and enabled according to its cheapest variant that is on sale and
 * within its valid time.
 */
package com.eldalin.onkioskfsr.adapter;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.DishCache;
import com.eldalin.onkioskfsr.common.LanguageManager;
import com.eldalin.onkioskfsr.common.MemberSpecial;
import com.eldalin.onkioskfsr.common.callback.DismissCallBack;
import com.eldalin.onkioskfsr.common.entity.DishBrandMedia;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.enums.Bool;
import com.eldalin.onkioskfsr.common.entity.enums.ClearStatus;
import com.eldalin.onkioskfsr.common.entity.enums.DishType;
import com.eldalin.onkioskfsr.common.entity.enums.SaleType;
import com.eldalin.onkioskfsr.customer.Customer;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.trade.DishTradeItem;
import com.eldalin.onkioskfsr.trade.SelectedDishManager;
import com.eldalin.onkioskfsr.trade.SingleTradeItem;
import com.eldalin.onkioskfsr.ui.OrderDishActivity;
import com.eldalin.onkioskfsr.ui.fragment.ComboDetailFragment;
import com.eldalin.onkioskfsr.ui.fragment.StandardDetailFragment;
import com.eldalin.onkioskfsr.ui.view.NumberInputDialog;
import com.eldalin.onkioskfsr.ui.view.SoldOutRoundImageView;
import com.eldalin.onkioskfsr.util.ToastUtils;
import com.eldalin.onkioskfsr.util.Utils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class DishListAdapter {

    /**
     * Holds the child views of one slot. init creates one for each slot that gets a dish, and each
     * holder stays bound to that slot for the life of the adapter.
     */
    public class ViewHolder {
        public SoldOutRoundImageView img;
        public TextView label;
        public TextView name;
        public TextView price;
        public TextView price2;
        public TextView price3;
        public ImageView addDish;
        public TextView addDishMore;

        public ViewHolder(View view) {
            this.img = (SoldOutRoundImageView) view.findViewById(R.id.img);
            this.label = (TextView) view.findViewById(R.id.label);
            this.name = (TextView) view.findViewById(R.id.name);
            this.price = (TextView) view.findViewById(R.id.price);
            this.price2 = (TextView) view.findViewById(R.id.price2);
            this.price3 = (TextView) view.findViewById(R.id.price3);
            this.addDish = (ImageView) view.findViewById(R.id.add_dish);
            this.addDishMore = (TextView) view.findViewById(R.id.ad_dish_more);
        }

        /**
         * For a type-3 dish, the cheapest available variant (or the parent, if none is available)
         * supplies the overlays, image, label, name and price. The add and choose button
         * visibility is still decided from the source dish and its standard list.
         */
        public void fillData(DishShop source) {
            DishShop dish = source;
            if (getDishShopType(source) == 3) {
                dish = getLowestPriceStandard(source);
            }
            // The sold-out overlay follows ClearStatus.CLEAR, and the out-of-time overlay follows
            // isBetweenValidTime. These are the same two conditions that init later uses to
            // disable the slot.
            this.img.setSoldOut(dish.getClearStatus() == ClearStatus.CLEAR);
            this.img.setOutOfTime(!dish.isBetweenValidTime());
            boolean isRound = true;
            DishCache dishCache = DishCache.getInstance();
            // Looks up the round media for the brand dish. When there is none, the default cover
            // loads with MemoryPolicy.NO_STORE, so Picasso does not keep it in its memory cache.
            DishBrandMedia media = dishCache.getDishMediaCache(dish.getBrandDishId(), isRound);
            if (media != null) {
                String url = media.getFileUrl();
                Picasso.with(activity).load(url).placeholder(R.drawable.loading_cover).error(R.drawable.def_cover).into(this.img);
                this.img.setTag(url);
            } else {
                Picasso.with(activity).load(R.drawable.def_cover).memoryPolicy(MemoryPolicy.NO_STORE).into(this.img);
            }
            initDishLabel(dish.getBrandDishId());
            this.name.setText(LanguageManager.getInstance().findByDishName(dish));
            initPrice(this, dish);

            // Types 1 and 2 always show the plain add icon. Type 3 shows the choose button only
            // when the standard list is non-empty; a dish marked hasStandard YES with an empty
            // list keeps the plain icon. Type 4 shows the choose button unless every sub-dish
            // group is empty. Type 5 matches no case, so both buttons keep their layout
            // visibility.
            switch (DishListAdapter.this.getDishShopType(source)) {
            case 1:
                addDish.setVisibility(View.VISIBLE);
                addDishMore.setVisibility(View.GONE);
                break;
            case 2:
                addDish.setVisibility(View.VISIBLE);
                addDishMore.setVisibility(View.GONE);
                break;
            case 3:
                if (source.getStandardList().size() >= 1) {
                    addDish.setVisibility(View.GONE);
                    addDishMore.setVisibility(View.VISIBLE);
                    addDishMore.setText(R.string.choose_sub_standard);
                } else {
                    addDish.setVisibility(View.VISIBLE);
                    addDishMore.setVisibility(View.GONE);
                }
                break;
            case 4:
                List<String[]> result = source.getSetmealList();
                if (DishShop.isAllSubDishEmpty(result)) {
                    addDish.setVisibility(View.VISIBLE);
                    addDishMore.setVisibility(View.GONE);
                } else {
                    addDish.setVisibility(View.GONE);
                    addDishMore.setVisibility(View.VISIBLE);
                    addDishMore.setText(R.string.choose_sub_dish);
                }
                break;
            }
        }

        /**
         * The label appears only when the cache has a non-empty tag name for the brand dish id. A
         * null or empty name hides the label.
         */
        private void initDishLabel(Long dishId) {
            String name = DishCache.getInstance().getTagName(dishId);

            if (TextUtils.isEmpty(name)) {
                this.label.setVisibility(View.GONE);
            } else {
                this.label.setVisibility(View.VISIBLE);
                this.label.setText(name);
            }
        }
    }

    /**
     * Supplies the context for Picasso, the resources for price styling, the fragment manager for
     * the detail dialogs, and the strings for toasts.
     */
    private OrderDishActivity activity;
    /**
     * This is the adapter's own list. Index k here pairs with slot k in itemViews.
     */
    private List<DishShop> dishShops = new ArrayList<DishShop>();
    /**
     * Flattened slots, in row order and then child order inside each row. Filled once by init.
     */
    private List<View> itemViews = new ArrayList<View>();
    /**
     * Stays null until setAddCallBack is called; every use checks for null first.
     */
    private AddCallBack mAddCallBack;

    /**
     * Copies the caller's list into its own ArrayList, so later changes to the caller's list do
     * not change what is bound. The DishShop objects themselves are shared. Binding happens right
     * here, inside the constructor.
     */
    public DishListAdapter(OrderDishActivity activity, List<DishShop> list,
            View itemLinearLayout) {
        this.activity = activity;
        this.dishShops.clear();
        this.dishShops.addAll(list);
        init((ViewGroup) itemLinearLayout);
    }

    /**
     * Each direct child of lnSubItem is cast to ViewGroup as a row, and each grandchild is treated
     * as one slot. For example, with 2 rows of 3 and 4 dishes, slots 0 to 3 are filled and slots 4
     * and 5 become INVISIBLE. INVISIBLE keeps their space, so the grid does not reflow. Dishes
     * beyond the slot count are not shown.
     */
    private void init(ViewGroup lnSubItem) {
        for (int i = 0; i < lnSubItem.getChildCount(); i++) {
            ViewGroup child = (ViewGroup) lnSubItem.getChildAt(i);
            for (int j = 0; j < child.getChildCount(); j++) {
                View v = child.getChildAt(j);
                itemViews.add(v);
            }
        }
        for (int k = 0; k < itemViews.size(); k++) {
            // This test is the same as k >= dishShops.size(). With an empty list, size() - 1 is
            // -1, so every slot is hidden.
            if (k > dishShops.size() - 1) {
                itemViews.get(k).setVisibility(View.INVISIBLE);
            } else {
                itemViews.get(k).setVisibility(View.VISIBLE);
                ViewHolder viewHolder = new ViewHolder(itemViews.get(k));
                final DishShop dishShop = dishShops.get(k);
                viewHolder.fillData(dishShop);
                final ImageView imgAnim = viewHolder.img;
                // Tapping the whole slot always opens a detail view that matches the type. Type 5
                // does nothing.
                itemViews.get(k).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int type = getDishShopType(dishShop);
                        switch (type) {
                        case 1:
                            goToCommonDetail(dishShop, imgAnim);
                            break;
                        case 2:
                            goToWeightDetail(dishShop, imgAnim);
                            break;
                        case 3:
                            goToStandardDetail(dishShop, imgAnim);
                            break;
                        case 4:
                            goToSetMealDetail(dishShop, imgAnim);
                            break;

                        default:
                            break;
                        }
                    }
                });
                // Only a type-1 dish reacts to a long press, by opening a count dialog. Returning
                // true consumes the press, while the other types return false and leave it to the
                // normal click handling.
                itemViews.get(k).setOnLongClickListener(
                        new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                int type = getDishShopType(dishShop);
                                if (type == 1) {
                                    NumberInputDialog
                                            .openSelectedDishCount(
                                                    activity,
                                                    new NumberInputDialog.OpenCallBack() {
                                                        @Override
                                                        public void onExtBtnClick(
                                                                int num) {

                                                        }

                                                        @Override
                                                        public void onConfirmBtnClick(
                                                                int num) {

                                                            try {
                                                                // The entered count must be at least the dish's
                                                                // increase unit. For example, with a unit of 2,
                                                                // entering 1 gives compareTo > 0, so the code shows
                                                                // a toast naming the unit and the unit name and adds
                                                                // nothing. Entering 3 passes, because only the
                                                                // minimum is checked. The work is done on a deep
                                                                // clone, so the cart item receives its own DishShop
                                                                // and not the one this slot displays.
                                                                BigDecimal decimal = new BigDecimal(
                                                                        num);
                                                                DishShop dish = (DishShop) dishShop
                                                                        .deepClone();
                                                                if (dish.getDishIncreaseUnit()
                                                                        .compareTo(
                                                                                decimal) > 0) {
                                                                    String unit = dish
                                                                            .getDishIncreaseUnit()
                                                                            .toPlainString();
                                                                    String text = String
                                                                            .format(activity
                                                                                    .getString(R.string.input_dishcount_dis),
                                                                                    unit
                                                                                            + dish.getUnitName());
                                                                    ToastUtils
                                                                            .showToast(text);
                                                                } else {
                                                                    addToShoppingCartByCount(
                                                                            dish,
                                                                            decimal);
                                                                    if (mAddCallBack != null) {
                                                                        mAddCallBack
                                                                                .callBackAnim(imgAnim);
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                // Any exception, for example from deepClone, is
                                                                // printed and the entered count is dropped without
                                                                // feedback.
                                                                e.printStackTrace();
                                                            }

                                                        }
                                                    });
                                    return true;
                                }

                                return false;
                            }
                        });

                // The add icon adds one unit directly for types 1 and 4; type 4 only shows this
                // icon when the combo has no sub-dish choices. For type 2 it opens the weight
                // detail instead, because a weight must be entered first. For type 3 it adds the
                // dish with its first standard marked as selected.
                viewHolder.addDish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        int type = getDishShopType(dishShop);
                        if (type == 1) {
                            addToShoppingCart(dishShop);
                        } else if (type == 2) {
                            goToWeightDetail(dishShop, imgAnim);
                        } else if (type == 3) {
                            addToShoppingCart_Standard(dishShop);
                        } else if (type == 4) {
                            addToShoppingCart(dishShop);
                        }

                        // Weighed dishes are skipped here because their animation comes from the
                        // detail dialog's dismiss callback. Every other type animates right away.
                        if (mAddCallBack != null && type != 2) {
                            mAddCallBack.callBackAnim(imgAnim);
                        }
                    }
                });

                // The choose button is only made visible for types 3 and 4, so only those two
                // types are handled.
                viewHolder.addDishMore
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int type = getDishShopType(dishShop);
                                if (type == 3) {
                                    goToStandardDetail(dishShop, imgAnim);
                                } else if (type == 4) {
                                    goToSetMealDetail(dishShop, imgAnim);
                                }
                            }
                        });
                // Enabling uses the same dish that fillData displayed: a slot is enabled only when
                // that dish is SALE and within its valid time. For type 3, if every variant is
                // sold out or out of time, getLowestPriceStandard falls back to the parent, which
                // was filtered out for the same reason, so the slot ends up disabled.
                boolean itemEnable = false;
                DishShop showDishShop = null;
                if (getDishShopType(dishShop) == 3) {
                    showDishShop = getLowestPriceStandard(dishShop);
                    itemEnable = showDishShop.getClearStatus() == ClearStatus.SALE
                            && showDishShop.isBetweenValidTime();
                } else {
                    showDishShop = dishShop;
                    itemEnable = showDishShop.getClearStatus() == ClearStatus.SALE
                            && showDishShop.isBetweenValidTime();
                }

                viewHolder.addDishMore.setEnabled(itemEnable);
                viewHolder.addDish.setEnabled(itemEnable);
                itemViews.get(k).setEnabled(itemEnable);
            }
        }
    }

    /**
     * Returns 4 for a combo. For a single: 2 if it is weighed, else 1 when hasStandard is not YES
     * and the standard list is empty, else 3. Any other type returns 5. The weighing check comes
     * first, so a weighed dish that also has standards is type 2. A non-weighed single must have a
     * non-null standard list.
     */
    private int getDishShopType(DishShop dish) {
        // 套餐
        if (dish.getType() == DishType.COMBO) {
            return 4;
        }
        // 单品
        if (dish.getType() == DishType.SINGLE) {
            // 称重
            if (dish.getSaleType() == SaleType.WEIGHING) {
                return 2;
            } else {
                if (dish.getHasStandard() != Bool.YES
                        && dish.getStandardList().size() <= 0) {
                    return 1;
                } else {
                    return 3;
                }
            }
        }
        return 5;
    }

    /**
     * Merges with a matching item already in the cart, reusing that item so its quantity carries
     * on. A new item starts at zero before addNumOfTradeItem adjusts it. The privilege amount
     * always comes from the freshly formatted item. Only a SingleTradeItem gets the DISH_STANDARD
     * selection {0} and is added; any other item kind is dropped.
     */
    private void addToShoppingCart_Standard(DishShop dish) {
        SelectedDishManager selectedDishManager = SelectedDishManager
                .getInstance();
        DishTradeItem item = dish.formatTradeItem();
        BigDecimal privilegeAmount = item.getPrivilegeAmount();
        int index = selectedDishManager.indexOfSameDishTradeItem(item,
                selectedDishManager.getSelectedItems());
        if (index == -1) {
            item.setQuantity(BigDecimal.ZERO);
        } else {
            item = (DishTradeItem) selectedDishManager.getSelectedItems().get(
                    index);
        }
        item.setPrivilegeAmount(privilegeAmount);
        if (item instanceof SingleTradeItem) {
            SingleTradeItem dishTradeItemTemp = (SingleTradeItem) item;
            dishTradeItemTemp.setDishShop(dish);
            HashSet<Integer> set = new HashSet<Integer>();
            set.add(0);
            dishTradeItemTemp.getSelMap().put("DISH_STANDARD", set);
            selectedDishManager.addNumOfTradeItem(item);
            selectedDishManager.addOrEditTradeItem(item);
        }
    }

    /**
     * Uses the same merge-or-start-at-zero path as addToShoppingCart_Standard, but adds items of
     * any kind. setDishShop is applied only to singles.
     */
    private void addToShoppingCart(DishShop dish) {
        SelectedDishManager selectedDishManager = SelectedDishManager
                .getInstance();
        DishTradeItem item = dish.formatTradeItem();
        int index = selectedDishManager.indexOfSameDishTradeItem(item,
                selectedDishManager.getSelectedItems());
        BigDecimal privilegeAmount = item.getPrivilegeAmount();
        if (index == -1) {
            item.setQuantity(BigDecimal.ZERO);
        } else {
            item = (DishTradeItem) selectedDishManager.getSelectedItems().get(
                    index);
        }
        item.setPrivilegeAmount(privilegeAmount);
        if (item instanceof SingleTradeItem) {
            ((SingleTradeItem) item).setDishShop(dish);
        }
        SelectedDishManager.getInstance().addNumOfTradeItem(item);
        SelectedDishManager.getInstance().addOrEditTradeItem(item);
    }

    /**
     * Sets the quantity to the entered count instead of adding to it, and skips addNumOfTradeItem.
     * For example, a cart line holding 2 becomes 5 when 5 is entered.
     */
    private void addToShoppingCartByCount(DishShop dish, BigDecimal count) {
        SelectedDishManager selectedDishManager = SelectedDishManager
                .getInstance();
        DishTradeItem item = dish.formatTradeItem();
        int index = selectedDishManager.indexOfSameDishTradeItem(item,
                selectedDishManager.getSelectedItems());
        BigDecimal privilegeAmount = item.getPrivilegeAmount();
        if (index == -1) {
            item.setQuantity(BigDecimal.ZERO);
        } else {
            item = (DishTradeItem) selectedDishManager.getSelectedItems().get(
                    index);
        }
        item.setPrivilegeAmount(privilegeAmount);
        if (item instanceof SingleTradeItem) {
            ((SingleTradeItem) item).setDishShop(dish);
        }
        item.setQuantity(count);
        SelectedDishManager.getInstance().addOrEditTradeItem(item);
    }

    /**
     * The three single-dish routes differ only in their flags: common passes (standards false,
     * weigh false), weight passes (false, true) and standard passes (true, false).
     */
    private void goToCommonDetail(DishShop dishShop, View clikView) {
        startDefDetail(dishShop, false, false, clikView);
    }

    private void goToWeightDetail(DishShop dishShop, View clikView) {
        startDefDetail(dishShop, false, true, clikView);
    }

    private void goToStandardDetail(DishShop dishShop, View clikView) {
        startDefDetail(dishShop, true, false, clikView);
    }

    /**
     * A combo opens ComboDetailFragment, which is built from a trade item and not from the
     * DishShop.
     */
    private void goToSetMealDetail(DishShop dishShop, View clikView) {
        startComboDetail(dishShop, clikView);
    }

    /**
     * When the dialog is dismissed it hands back the tapped image, which is then animated if both
     * the view and the callback are set. Any exception while building or showing the dialog is
     * printed and the tap has no effect.
     */
    private void startDefDetail(DishShop dishShop, boolean isShowHasStandard,
            boolean isShowWeigh, final View clikView) {
        try {
            StandardDetailFragment dialog = StandardDetailFragment.newInstance(
                    dishShop, isShowHasStandard, isShowWeigh);
            dialog.show(activity.getSupportFragmentManager(),
                    "SingleDishDetail");
            dialog.setDismissCallBack(new DismissCallBack() {
                @Override
                public void retClikView() {
                    if (clikView != null && mAddCallBack != null) {
                        mAddCallBack.callBackAnim(clikView);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This path has no try/catch, so a failure to build or show the combo dialog propagates to the
     * click handler.
     */
    private void startComboDetail(DishShop dishShop, final View clikView) {
        ComboDetailFragment dialog = ComboDetailFragment.newInstance(dishShop
                .formatTradeItem());
        dialog.show(activity.getSupportFragmentManager(), "ComboDetailFragment");
        dialog.setDismissCallBack(new DismissCallBack() {
            @Override
            public void retClikView() {
                if (clikView != null && mAddCallBack != null) {
                    mAddCallBack.callBackAnim(clikView);
                }
            }
        });
    }

    /**
     * A combo's source price is its market price plus the price of its required sub-dishes, scaled
     * by Utils.setBigDecimalScale. Any other dish uses its scaled market price.
     */
    private BigDecimal getSrcPrice(DishShop dishShop) {
        BigDecimal price;
        if (dishShop.getType() == DishType.COMBO) {
            price = dishShop.getMarketPrice();
            price = price.add(getReplacePriceByCombo(dishShop));
            price = Utils.setBigDecimalScale(price);
        } else {
            price = Utils.setBigDecimalScale(dishShop.getMarketPrice());
        }
        return price;
    }

    /**
     * A null or empty set-meal list adds nothing to the combo price.
     */
    private BigDecimal getReplacePriceByCombo(DishShop dishShop) {
        List<String[]> result = dishShop.getSetmealList();
        if (result == null || result.isEmpty()) {
            return BigDecimal.ZERO;
        }
        return DishShop.getAllMustDishPrice(result);
    }

    /**
     * Builds a list of the parent followed by its standards, then removes every entry that is
     * CLEAR or outside its valid time. It picks the lowest market price using a strict less-than,
     * so ties keep the earlier entry and the parent wins a tie. For example, with parent 20,
     * standard 18 (cleared) and standard 22, the list becomes [20, 22] and the parent is returned.
     * An empty list also returns the parent.
     */
    private DishShop getLowestPriceStandard(DishShop dish) {
        List<DishShop> list = new ArrayList<DishShop>();
        list.add(dish);
        list.addAll(dish.getStandardList());

        Iterator<DishShop> ite = list.iterator();
        while (ite.hasNext()) {
            DishShop dishShop = ite.next();
            if (dishShop.getClearStatus() == ClearStatus.CLEAR
                    || !dishShop.isBetweenValidTime()) {
                ite.remove();
            }
        }

        DishShop lowest = dish;
        if (!list.isEmpty()) {
            int index = 0;
            BigDecimal min = list.get(0).getMarketPrice();
            for (int i = 1; i < list.size(); i++) {
                if (list.get(i).getMarketPrice().compareTo(min) == -1) {
                    min = list.get(i).getMarketPrice();
                    index = i;
                }
            }
            lowest = list.get(index);
        }
        return lowest;
    }

    /**
     * A logged-in member gets the special that matches the customer's level. Everyone else gets
     * the dish's default special. With no special, or with a template of MEMBER_NONE, only the
     * plain price is shown. A negative privileges price is treated as not applicable and also
     * falls back to the plain price.
     */
    private void initPrice(ViewHolder holder, DishShop dish) {
        CustomerManager customerManager = CustomerManager
                .getInstance();
        MemberSpecial memberSpecial = null;
        if (customerManager.isMember()) {
            Customer member = customerManager.getLoginCustomer();
            memberSpecial = (MemberSpecial) dish.getMemberSpecialHashMap().get(
                    member.getLevel());
        } else {
            memberSpecial = MemberSpecial.getDefaultMemberSpecial(dish);
        }

        Resources resources = activity.getResources();
        if (memberSpecial == null) {
            showNoneMemberPrice(holder, resources, dish);
        } else {
            switch (memberSpecial.getMemberShowTemplet(dish)) {
            case MEMBER_LOGIN:
                BigDecimal price = memberSpecial.toPrivilegesPrice(dish);
                if (price.compareTo(BigDecimal.ZERO) < 0) {
                    showNoneMemberPrice(holder, resources, dish);
                } else {
                    showLoginMemberPrice(holder, resources, price, dish);
                }
                break;
            case MEMBER_DEFAULT:
                price = memberSpecial.toPrivilegesPrice(dish);
                if (price.compareTo(BigDecimal.ZERO) < 0) {
                    showNoneMemberPrice(holder, resources, dish);
                } else {
                    showDefaultMemberPrice(holder, resources, price, dish);
                }
                break;
            case MEMBER_NONE:
                showNoneMemberPrice(holder, resources, dish);
                break;
            }
        }
    }

    /**
     * For a combo, the required sub-dish price is added to both the member price and the source
     * price, so they compare like with like. setFlags replaces all of price2's paint flags with
     * strike-through plus anti-alias.
     */
    private void showLoginMemberPrice(ViewHolder holder, Resources resources,
            BigDecimal price, DishShop dish) {
        BigDecimal src = dish.getMarketPrice();
        if (dish.getType() == DishType.COMBO) {
            src = src.add(getReplacePriceByCombo(dish));
            price = price.add(getReplacePriceByCombo(dish));
        }

        holder.price.setVisibility(View.VISIBLE);
        holder.price2.setVisibility(View.VISIBLE);
        holder.price3.setVisibility(View.GONE);

        holder.price.setTextColor(Color.parseColor("#ff5a34"));
        holder.price.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.px20s));

        holder.price2.setTextColor(Color.parseColor("#666666"));
        holder.price2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.px16s));
        holder.price2.getPaint().setFlags(
                Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        holder.price.setText("¥" + Utils.setBigDecimalScale(price).toString());
        holder.price2.setText("¥" + Utils.setBigDecimalScale(src).toString());

        // The stored privilege amount is member price minus source price, so it is zero or
        // negative. For example, 18 against 20 gives -2.
        dish.setPrivilegeAmount(price.subtract(src));
    }

    /**
     * The source price is the main figure, and the member price appears as a secondary line
     * through the member_price format string. Unlike the login template, this one does not set the
     * dish's privilege amount.
     */
    private void showDefaultMemberPrice(ViewHolder holder,
            Resources resources, BigDecimal price, DishShop dish) {
        BigDecimal src = dish.getMarketPrice();
        if (dish.getType() == DishType.COMBO) {
            src = src.add(getReplacePriceByCombo(dish));
            price = price.add(getReplacePriceByCombo(dish));
        }

        holder.price.setVisibility(View.VISIBLE);
        holder.price2.setVisibility(View.GONE);
        holder.price3.setVisibility(View.VISIBLE);

        holder.price.setTextColor(Color.parseColor("#666666"));
        holder.price.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.px18s));

        holder.price3.setTextColor(Color.parseColor("#ff5a34"));
        holder.price3.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.px14s));

        holder.price.setText("¥" + Utils.setBigDecimalScale(src).toString());

        String str = String.format(resources.getString(R.string.member_price),
                Utils.setBigDecimalScale(price).toString());
        holder.price3.setText(str);
    }

    /**
     * Only the main price view stays visible. Any strike-through flag left on price2 from an
     * earlier login rendering does not matter, because price2 is GONE.
     */
    private void showNoneMemberPrice(ViewHolder holder, Resources resources,
            DishShop dish) {
        BigDecimal src = dish.getMarketPrice();
        if (dish.getType() == DishType.COMBO) {
            src = src.add(getReplacePriceByCombo(dish));
        }

        holder.price.setVisibility(View.VISIBLE);
        holder.price2.setVisibility(View.GONE);
        holder.price3.setVisibility(View.GONE);

        holder.price.setTextColor(Color.parseColor("#666666"));
        holder.price.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.px18s));

        holder.price.setText("¥" + Utils.setBigDecimalScale(src).toString());
    }

    /**
     * Shows a dialog that cannot be cancelled, so the user can only leave through the confirm
     * button. That button dismisses the dialog and then calls okListener, which must be non-null.
     */
    private void showDialog(String title, String content,
            final View.OnClickListener okListener) {

        View customView = LayoutInflater.from(activity).inflate(
                R.layout.dialog_one_button, null);
        final Dialog dialog = new Dialog(activity, R.style.mainDialogTheme);
        dialog.setContentView(customView);
        TextView dialog_title = (TextView) customView
                .findViewById(R.id.dialog_title);
        dialog_title.setText(title);
        TextView dialog_content = (TextView) customView
                .findViewById(R.id.dialog_content);
        dialog_content.setText(content);

        customView.findViewById(R.id.dialog_confirm).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        okListener.onClick(v);
                    }
                });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Can be called after construction, because every listener reads mAddCallBack when it fires.
     * Passing null turns off all add animations.
     */
    public void setAddCallBack(AddCallBack callBack) {
        mAddCallBack = callBack;
    }

    /**
     * Receives the dish image view to animate once an item has been added or a detail dialog has
     * closed.
     */
    public interface AddCallBack {
        void callBackAnim(View view);
    }

}
