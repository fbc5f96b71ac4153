/*
 * Search-result list adapter that draws each DishShop as a row with image, name, unit, price and
 * add buttons, and turns taps into either a direct add to the shared SelectedDishManager cart or a
 * detail dialog fragment. getView reuses rows through ViewHolder, whose fillData sorts the dish
 * with getDishShopType (1 plain, 2 weighed, 3 with standards, 4 combo, 5 other) and then sets
 * price, button visibility, click listeners and enabled state in that order. A type 3 row shows
 * the cheapest sellable standard in place of the parent dish. The optional AddCallBack gets the
 * row's image view to run the add animation, right after a direct add or when a detail dialog
 * calls back on dismiss.
 */
package com.eldalin.onkioskfsr.adapter;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Paint;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.eldalin.onkioskfsr.ui.fragment.ComboDetailFragment;
import com.eldalin.onkioskfsr.ui.fragment.StandardDetailFragment;
import com.eldalin.onkioskfsr.ui.view.SoldOutRoundImageView;
import com.eldalin.onkioskfsr.util.Utils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class DishSearchListAdapter extends BaseAdapter {
    private FragmentActivity activity;
    private List<DishShop> dishShops;
    /**
     * Null until setAddCallBack is called; every use checks for null, so without it items are
     * still added but no animation runs.
     */
    private AddCallBack mAddCallBack;
    public DishSearchListAdapter(FragmentActivity activity, List<DishShop> dishShops) {
        super();
        this.activity = activity;
        this.dishShops = dishShops;
    }

    @Override
    public int getCount() {
        return dishShops.size();
    }

    @Override
    public Object getItem(int position) {
        return dishShops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DishShop dishShop = (DishShop) getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the row root's layout_ attributes are not resolved
            // against the list.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_search_dish, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // fillData rebinds everything, listeners included, because a recycled row still carries
        // the listeners and state of the dish it showed before.
        holder.fillData(dishShop);
        return convertView;
    }

    /**
     * 1.快餐菜品 --- 2.称重菜品 --- 3.标准菜品---有规格、子标准 --- 4.套餐菜品 --- 5.其他
     */
    private int getDishShopType(DishShop dishShop) {
        // Order of checks matters: a SINGLE dish with sale type WEIGHING is type 2 even if it has
        // standards, and a SINGLE dish whose hasStandard is not YES but whose standard list is
        // non-empty is still type 3. Any type other than COMBO or SINGLE gives 5. Assumes
        // getStandardList() is non-null for non-weighed single dishes.
        return dishShop.getType() == DishType.COMBO ? 4 : dishShop.getType() == DishType.SINGLE ? (dishShop.getSaleType() == SaleType.WEIGHING ? 2
                : ((dishShop.getHasStandard() == Bool.YES || dishShop.getStandardList().size() > 0) ? 3 : 1)) : 5;
    }

    /**
     * Adds a dish with standards straight to the cart, picking the first standard. If an equal
     * item is already in the cart that cart item is reused and keeps its quantity; otherwise the
     * new item's quantity is zeroed before addNumOfTradeItem. Only a SingleTradeItem is added; any
     * other trade item type leaves the cart unchanged.
     */
    private void addToShoppingCart_Standard(DishShop dishShop) {
        SelectedDishManager selectedDishManager = SelectedDishManager.getInstance();
        DishTradeItem dishTradeItem = dishShop.formatTradeItem();
        // Read before the cart lookup, because dishTradeItem may be replaced by the cart's item,
        // which then gets the freshly formatted privilege amount.
        BigDecimal bigDecimalPrivilege = dishTradeItem.getPrivilegeAmount();
        int index = selectedDishManager.indexOfSameDishTradeItem(dishTradeItem, selectedDishManager.getSelectedItems());
        if (index == -1) {
            dishTradeItem.setQuantity(BigDecimal.ZERO);
        } else {
            dishTradeItem = (DishTradeItem) selectedDishManager.getSelectedItems().get(index);
        }
        dishTradeItem.setPrivilegeAmount(bigDecimalPrivilege);

        if (dishTradeItem instanceof SingleTradeItem) {
            SingleTradeItem dishTradeItemTemp = (SingleTradeItem) dishTradeItem;
            dishTradeItemTemp.setDishShop(dishShop);
            HashSet<Integer> set = new HashSet<Integer>();
            // Index 0 under the DISH_STANDARD key marks the first standard as the chosen one.
            set.add(0);
            dishTradeItemTemp.getSelMap().put("DISH_STANDARD", set);
            selectedDishManager.addNumOfTradeItem(dishTradeItem);
            selectedDishManager.addOrEditTradeItem(dishTradeItem);
        }
    }

    /**
     * Same reuse-or-zero flow as addToShoppingCart_Standard, but any DishTradeItem is added and no
     * standard is chosen; used for plain dishes and for combos whose sub-dish lists are all empty.
     */
    private void addToShoppingCart(DishShop dishShop) {
        SelectedDishManager selectedDishManager = SelectedDishManager.getInstance();
        DishTradeItem dishTradeItem = dishShop.formatTradeItem();
        int index = selectedDishManager.indexOfSameDishTradeItem(dishTradeItem, selectedDishManager.getSelectedItems());
        BigDecimal bigDecimalPrivilege = dishTradeItem.getPrivilegeAmount();
        if (index == -1) {
            dishTradeItem.setQuantity(BigDecimal.ZERO);
        } else {
            dishTradeItem = (DishTradeItem) selectedDishManager.getSelectedItems().get(index);
        }
        dishTradeItem.setPrivilegeAmount(bigDecimalPrivilege);
        if (dishTradeItem instanceof SingleTradeItem) {
            SingleTradeItem dishTradeItemTemp = (SingleTradeItem) dishTradeItem;
            dishTradeItemTemp.setDishShop(dishShop);
        }
        SelectedDishManager.getInstance().addNumOfTradeItem(dishTradeItem);
        SelectedDishManager.getInstance().addOrEditTradeItem(dishTradeItem);
    }

    private void goToCommonDetail(DishShop dishShop, View clikView) {
        startDefDetail(dishShop, false, false, clikView);
    }

    private void goToWeightDetail(DishShop dishShop, View clikView) {
        startDefDetail(dishShop, false, true, clikView);
    }

    private void goToStandardDetail(DishShop dishShop, View clikView) {
        startDefDetail(dishShop, true, false, clikView);
    }

    private void goToSetMealDetail(DishShop dishShop, View clikView) {
        startComboDetail(dishShop, clikView);
    }

    /**
     * Opens StandardDetailFragment; isStandard is true only for type 3 and isWeigh only for type
     * 2, both false for plain dishes. The dismiss callback is set after show; when the fragment
     * calls retClikView, the add animation runs on clikView. Any exception from creating or
     * showing the dialog is caught and printed, so the row stays as it was.
     */
    private void startDefDetail(DishShop dishShop, final boolean isStandard, final boolean isWeigh,
            final View clikView) {
        try {
            StandardDetailFragment dialog = StandardDetailFragment.newInstance(dishShop, isStandard, isWeigh);
            // 接口回调，用于fragment添加到购物车执行动画
            dialog.show(activity.getSupportFragmentManager(), "SingleDishDetail");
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
     * Combos hand the fragment a formatted trade item, not the DishShop, and use the same
     * dismiss-callback animation hook.
     */
    private void startComboDetail(DishShop dishShop, final View clikView) {
        ComboDetailFragment dialog = ComboDetailFragment.newInstance(dishShop.formatTradeItem());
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
     * Extra combo price added on top of the market price for display: zero when the set-meal list
     * is null or empty, else the amount DishShop.getAllMustDishPrice computes from those rows.
     */
    private BigDecimal getReplacePriceByCombo(DishShop dishShop) {
        List<String[]> queryResults = dishShop.getSetmealList();
        if (queryResults == null || queryResults.isEmpty()) {
            return BigDecimal.ZERO;
        } else {
            return DishShop.getAllMustDishPrice(queryResults);
        }
    }

    /**
     * Candidates are the dish plus its standards, minus any that are CLEAR or outside their valid
     * time; the first one with the strictly lowest market price wins, so on ties the parent comes
     * before its standards. Example: parent at 20 cleared, standards at 18 and 15 on sale gives
     * the 15 standard. If nothing is left, the original dish is returned unchanged.
     */
    private DishShop getLowestPriceStandard(DishShop dishShop) {
        List<DishShop> dishShops = new ArrayList<DishShop>();
        dishShops.add(dishShop);
        dishShops.addAll(dishShop.getStandardList());
        for (Iterator<DishShop> iterator = dishShops.iterator(); iterator.hasNext(); ) {
            DishShop item = iterator.next();
            if (item.getClearStatus() == ClearStatus.CLEAR || !item.isBetweenValidTime()) {
                iterator.remove();
            }
        }
        if (!dishShops.isEmpty()) {
            int position = 0;
            BigDecimal price = dishShops.get(position).getMarketPrice();
            for (int i = 0; i < dishShops.size(); i++) {
                // BigDecimal.compareTo returns exactly -1, 0 or 1, so == -1 means strictly
                // smaller; index 0 is compared with itself and never replaces itself.
                if (dishShops.get(i).getMarketPrice().compareTo(price) == -1) {
                    price = dishShops.get(i).getMarketPrice();
                    position = i;
                }
            }
            dishShop = dishShops.get(position);
        }
        return dishShop;
    }

    /**
     * The whole row, not just the buttons, is disabled when the dish is not on sale or outside its
     * valid time, so disabled rows ignore taps. For type 3 the check uses the standard chosen by
     * getLowestPriceStandard, which falls back to the parent only when every candidate was
     * filtered out.
     */
    private void enableButtons(final ViewHolder holder, final DishShop dishShop) {
        final int dishShopType = getDishShopType(dishShop);
        boolean enabled = false;
        if (dishShopType == 3) {
            DishShop showDishShop = getLowestPriceStandard(dishShop);
            enabled = showDishShop.getClearStatus() == ClearStatus.SALE && showDishShop.isBetweenValidTime();
        } else {
            enabled = dishShop.getClearStatus() == ClearStatus.SALE && dishShop.isBetweenValidTime();
        }
        holder.addDishMore.setEnabled(enabled);
        holder.addDish.setEnabled(enabled);
        holder.root.setEnabled(enabled);
    }

    /**
     * A row tap opens the detail dialog for types 1 to 4; type 5 does nothing. holder.img is
     * passed on as the view the later animation starts from.
     */
    private void initRootViewAction(final ViewHolder holder, final DishShop dishShop) {
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int dishShopType = getDishShopType(dishShop);
                switch (dishShopType) {
                    case 1:
                        goToCommonDetail(dishShop, holder.img);
                        break;
                    case 2:
                        goToWeightDetail(dishShop, holder.img);
                        break;
                    case 3:
                        goToStandardDetail(dishShop, holder.img);
                        break;
                    case 4:
                        goToSetMealDetail(dishShop, holder.img);
                        break;
                }
            }
        });
    }

    /**
     * Types 1, 3 and 4 are added at once and animated here; type 2 opens the weighing detail
     * instead and skips the animation here, leaving it to the dialog's dismiss callback.
     */
    private void initButtonActions(final ViewHolder holder, final DishShop dishShop) {
        holder.addDish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int dishShopType = getDishShopType(dishShop);
                if (dishShopType == 1) {
                    addToShoppingCart(dishShop);
                } else if (dishShopType == 2) {
                    goToWeightDetail(dishShop, holder.img);
                } else if (dishShopType == 3) {
                    addToShoppingCart_Standard(dishShop);
                } else if (dishShopType == 4) {
                    addToShoppingCart(dishShop);
                }
                if (mAddCallBack != null && dishShopType != 2) {
                    mAddCallBack.callBackAnim(holder.img);
                }
            }
        });
        // Acts only for types 3 and 4, which are the only types for which initButtonViews can show
        // this button.
        holder.addDishMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int dishShopType = getDishShopType(dishShop);
                if (dishShopType == 3) {
                    goToStandardDetail(dishShop, holder.img);
                } else if (dishShopType == 4) {
                    goToSetMealDetail(dishShop, holder.img);
                }
            }
        });
    }

    /**
     * Types 1 and 2 show only the plain add button. Type 3 shows the choose-standard text when it
     * has at least one standard entry, else the plain button, as for a dish marked hasStandard YES
     * with an empty list. Type 4 shows the plain button only when every sub-dish list is empty,
     * else the choose-sub-dish text.
     */
    private void initButtonViews(ViewHolder holder, DishShop dishShop) {
        switch (getDishShopType(dishShop)) {
            case 1:
                holder.addDish.setVisibility(View.VISIBLE);
                holder.addDishMore.setVisibility(View.GONE);
                break;
            case 2:
                holder.addDish.setVisibility(View.VISIBLE);
                holder.addDishMore.setVisibility(View.GONE);
                break;
            case 3:
                if (dishShop.getStandardList().size() >= 1) {
                    holder.addDish.setVisibility(View.GONE);
                    holder.addDishMore.setVisibility(View.VISIBLE);
                    holder.addDishMore.setText(R.string.choose_sub_standard);
                } else {
                    holder.addDish.setVisibility(View.VISIBLE);
                    holder.addDishMore.setVisibility(View.GONE);
                }
                break;
            case 4:
                final List<String[]> queryResults = dishShop.getSetmealList();
                if (DishShop.isAllSubDishEmpty(queryResults)) {
                    holder.addDish.setVisibility(View.VISIBLE);
                    holder.addDishMore.setVisibility(View.GONE);
                } else {
                    holder.addDish.setVisibility(View.GONE);
                    holder.addDishMore.setVisibility(View.VISIBLE);
                    holder.addDishMore.setText(R.string.choose_sub_dish);
                }
                break;
        }
    }

    /**
     * A member price is shown only if a member is logged in, the dish has a MemberSpecial for that
     * member's level, and the price it computes is not negative; every other case falls back to
     * the regular price. fillData passes the displayed dish, which for type 3 is the cheapest
     * standard.
     */
    private void initPrice(ViewHolder holder, DishShop dishShop) {
        Resources res = activity.getResources();
        CustomerManager customerManager = CustomerManager.getInstance();
        if (customerManager.isMember()) {
            Customer customer = customerManager.getLoginCustomer();
            MemberSpecial memberSpecial = (MemberSpecial) dishShop.getMemberSpecialHashMap().get(customer.getLevel());
            if (memberSpecial == null) {
                showNoneMemberPrice(holder, res, dishShop);
            } else {
                BigDecimal memberPrice = memberSpecial.toPrivilegesPrice(dishShop);
                if (memberPrice.compareTo(BigDecimal.ZERO) < 0) {
                    showNoneMemberPrice(holder, res, dishShop);
                } else {
                    showLoginMemberPrice(holder, res, memberPrice, dishShop);
                }
            }
        } else {
            showNoneMemberPrice(holder, res, dishShop);
        }
    }

    /**
     * For a combo the extra combo price is added to both prices, and the difference is stored as
     * the dish's privilege amount (negative for a discount). Example: market 30, member price 25,
     * combo extra 5 shows 30 over a struck-through 35 and stores -5.
     */
    private void showLoginMemberPrice(ViewHolder holder, Resources res, BigDecimal memberPrice,
            DishShop dishShop) {
        BigDecimal srcPrice = dishShop.getMarketPrice();
        if (dishShop.getType() == DishType.COMBO) {
            srcPrice = srcPrice.add(getReplacePriceByCombo(dishShop));
            memberPrice = memberPrice.add(getReplacePriceByCombo(dishShop));
        }
        holder.price.setVisibility(View.VISIBLE);
        holder.price2.setVisibility(View.VISIBLE);
        // setFlags replaces all paint flags, so anti-aliasing has to be set again together with
        // the strike-through.
        holder.price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        holder.price.setText("\u00A5" + Utils.setBigDecimalScale(memberPrice).toString());
        holder.price2.setText("\u00A5" + Utils.setBigDecimalScale(srcPrice).toString());
        dishShop.setPrivilegeAmount(memberPrice.subtract(srcPrice));
    }

    private void showNoneMemberPrice(ViewHolder holder, Resources res, DishShop dishShop) {
        BigDecimal srcPrice = dishShop.getMarketPrice();
        if (dishShop.getType() == DishType.COMBO) {
            srcPrice = srcPrice.add(getReplacePriceByCombo(dishShop));
        }
        holder.price.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the second price's space, so rows line up whether or
        // not a member price is shown.
        holder.price2.setVisibility(View.INVISIBLE);
        holder.price.setText("\u00A5" + Utils.setBigDecimalScale(srcPrice).toString());
    }

    /**
     * One-button dialog that cannot be cancelled with back or an outside tap; the confirm button
     * dismisses it first and then calls okListener, which must be non-null.
     */
    private void showDialog(String title, String message, final View.OnClickListener okListener) {
        View customView = LayoutInflater.from(activity).inflate(R.layout.dialog_one_button, null);
        final Dialog dialog = new Dialog(activity, R.style.mainDialogTheme);
        dialog.setContentView(customView);
        TextView dialogTitle = (TextView) customView.findViewById(R.id.dialog_title);
        dialogTitle.setText(title);
        TextView dialogContent = (TextView) customView.findViewById(R.id.dialog_content);
        dialogContent.setText(message);
        customView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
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
     * Holds the row's child views, looked up once per inflated row and stored in the row's tag for
     * reuse.
     */
    private class ViewHolder {
        public View root;
        public SoldOutRoundImageView img;
        public TextView name;
        public TextView price;
        public TextView price2;
        public TextView unit;
        public ImageView addDish;
        public TextView addDishMore;

        public ViewHolder(View view) {
            root = view;
            img = (SoldOutRoundImageView) view.findViewById(R.id.dish_img);
            name = ((TextView) (view.findViewById(R.id.dish_name)));
            price = ((TextView) (view.findViewById(R.id.dish_price)));
            price2 = ((TextView) (view.findViewById(R.id.dish_price2)));
            unit = ((TextView) (view.findViewById(R.id.dish_unit)));
            addDish = ((ImageView) (view.findViewById(R.id.add_dish)));
            addDishMore = ((TextView) (view.findViewById(R.id.ad_dish_more)));

        }

        /**
         * Image, sold-out and out-of-time flags, name and price come from the displayed dish (the
         * cheapest standard for type 3), while unit, buttons and click actions use the parent
         * dish.
         */
        public void fillData(final DishShop dishShop) {
            DishShop showDishShop = dishShop;
            if (getDishShopType(dishShop) == 3) {
                showDishShop = getLowestPriceStandard(dishShop);
            }
            img.setSoldOut(showDishShop.getClearStatus() == ClearStatus.CLEAR);
            img.setOutOfTime(!showDishShop.isBetweenValidTime());

            DishCache dishCache = DishCache.getInstance();
            DishBrandMedia dishBrandMedia = dishCache.getDishMediaCache(showDishShop.getBrandDishId(), true);
            if (dishBrandMedia != null) {
                String imgUrl = dishBrandMedia.getFileUrl();
                // Picasso binds this request to the ImageView, so a recycled row's earlier load is
                // dropped and does not overwrite the new image.
                Picasso.with(activity).load(imgUrl).placeholder(R.drawable.loading_cover)
                        .error(R.drawable.def_cover).into(img);
                img.setTag(imgUrl);
            } else {
                // With no media entry the default cover is loaded without being kept in Picasso's
                // memory cache, and the tag is cleared so it no longer holds the previous dish's
                // URL.
                Picasso.with(activity).load(R.drawable.def_cover)
                        .memoryPolicy(MemoryPolicy.NO_STORE).into(img);
                img.setTag(null);
            }
            name.setText(LanguageManager.getInstance().findByDishName(showDishShop));
            String unitName = LanguageManager.getInstance().findByUnitName(dishShop.getUnitId());
            unit.setText(String.format(activity.getString(R.string.dish_unit), unitName));
            initPrice(this, showDishShop);
            initButtonViews(this, dishShop);
            initButtonActions(this, dishShop);
            initRootViewAction(this, dishShop);
            enableButtons(this, dishShop);
        }
    }

    /**
     * Called with the row's image view whenever a dish is added from a row or a detail dialog
     * reports its dismissal.
     */
    public interface AddCallBack {
        public void callBackAnim(View view);
    }

    /**
     * 动画效果回调
     */
    public void setAddCallBack(AddCallBack mAddCallBack) {
        this.mAddCallBack = mAddCallBack;
    }
}
