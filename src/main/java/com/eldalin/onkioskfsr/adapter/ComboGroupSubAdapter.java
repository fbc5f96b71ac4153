/*
 * Binds the dishes of one combo group to grid cells showing a cover, an optional surcharge, a
 * count and add/reduce buttons, and turns button clicks into changes to each dish's temporary
 * count. Add and reduce rules depend on the dish's comboType and on the room the group has left,
 * orderMax minus the group's select count. Each click updates the DishShop, keeps the group's
 * selected-dish list in step, reports the dish through MyCallBack to the owning adapter, and
 * rebinds the grid. The shared state is the DishSetmealGroup passed in, whose selected list this
 * class adds to.
 */
package com.eldalin.onkioskfsr.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.DishCache;
import com.eldalin.onkioskfsr.common.LanguageManager;
import com.eldalin.onkioskfsr.common.entity.DishBrandMedia;
import com.eldalin.onkioskfsr.common.entity.DishSetmealGroup;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.enums.ClearStatus;
import com.eldalin.onkioskfsr.ui.view.SoldOutRoundImageView;
import com.eldalin.onkioskfsr.util.PicassoUtils;
import com.eldalin.onkioskfsr.util.ToastUtils;
import com.eldalin.onkioskfsr.util.Utils;

import java.math.BigDecimal;
import java.util.List;

/**
 * @Description - //套餐液晶左边的列表的条目
 */
public class ComboGroupSubAdapter extends CommonAdapter<DishShop> {

    /**
     * Set by ComboGroupAdapter right after construction; addIncludeData calls it without a null
     * check, so it must be set before any add click.
     */
    private MyCallBack callBack;
    /**
     * Supplies orderMax, the select count and the selected-dish list used to limit and record
     * choices.
     */
    private DishSetmealGroup group;

    public ComboGroupSubAdapter(Context context, List<DishShop> mDatas, int itemLayoutId, DishSetmealGroup group) {
        super(context, mDatas, itemLayoutId);
        this.group = group;
    }

    @Override
    public void convert(ViewHolder helper, final DishShop item, View view, int position) {
        final int tempCount = item.getTempCount();
        final int comboType = item.getComboType();
        helper.setText(R.id.tvSubName, LanguageManager.getInstance().findByDishName(item));
        final ImageView btnSubAdd = (ImageView) helper.getView(R.id.btnSubAdd);
        final ImageView btnSubReduce = (ImageView) helper.getView(R.id.btnSubReduce);
        final TextView tvCount = (TextView) helper.getView(R.id.tvCount);

        final SoldOutRoundImageView ivCover = (SoldOutRoundImageView) helper.getView(R.id.ivCover);

        loadCover(item, ivCover);

        TextView tvPrice = (TextView) helper.getView(R.id.tvPrice);
        // Only a positive surcharge is shown, prefixed by the plus string; zero or negative hides
        // the price view.
        if (item.getChangePrice().compareTo(BigDecimal.ZERO) > 0) {
            tvPrice.setVisibility(View.VISIBLE);
            String price = Utils.setBigDecimalScale(item.getChangePrice()).toPlainString();
            tvPrice.setText(mContext.getString(R.string.plus) + price);
        } else {
            tvPrice.setVisibility(View.GONE);
        }

        // The increase unit is the smallest count a dish can have once chosen; the count and
        // reduce button appear only when tempCount has reached it and the dish is neither cleared
        // nor out of its valid time.
        int count = item.getDishIncreaseUnit().intValue();
        if (tempCount >= count && item.getClearStatus() != ClearStatus.CLEAR && item.isBetweenValidTime()) {
            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText(tempCount + "");
            btnSubReduce.setVisibility(View.VISIBLE);

            // For comboType 1 or 2, reduce is disabled exactly at the unit, so such a dish cannot
            // drop below its minimum from this button.
            if ((comboType == 1 || comboType == 2) && tempCount == count) {
                btnSubReduce.setBackgroundResource(R.drawable.reduce_combo_dis);
                btnSubReduce.setOnClickListener(null);
            } else {
                btnSubReduce.setBackgroundResource(R.drawable.sel_combo_reduce);
                btnSubReduce.setOnClickListener(new MyDelOrAdd(item, false, btnSubAdd, btnSubReduce, tvCount));
            }
        } else {
            tvCount.setVisibility(View.GONE);
            btnSubReduce.setVisibility(View.GONE);
        }

        // Example: orderMax 3 with 3 dishes already selected gives a residue of 0, which disables
        // add on every cell of the group.
        int residue = getResidue();
        if (item.getClearStatus() == ClearStatus.SALE && item.isBetweenValidTime()) {
            btnSubAdd.setVisibility(View.VISIBLE);
            // Types 2, 4 and 6 may add repeatedly; other types may add only while tempCount is
            // still below the unit, that is, once.
            if (residue > 0 && (comboType == 2 || comboType==4||comboType==6||tempCount < count)) {
                btnSubAdd.setBackgroundResource(R.drawable.sel_combo_add);
                btnSubAdd.setOnClickListener(new MyDelOrAdd(item, true, btnSubAdd, btnSubReduce, tvCount));
            } else {
                btnSubAdd.setBackgroundResource(R.drawable.add_combo_dis);
                btnSubAdd.setOnClickListener(null);
            }
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so cells stay aligned when a
            // dish is not on sale.
            btnSubAdd.setVisibility(View.INVISIBLE);
        }
    }

    private void loadCover(DishShop item, SoldOutRoundImageView ivCover) {
        // The sold-out and out-of-time overlays are set before the image load, so they follow the
        // dish state even when the cover comes from cache.
        ivCover.setSoldOut(item.getClearStatus() == ClearStatus.CLEAR);
        ivCover.setOutOfTime(!item.isBetweenValidTime());

        // Without cached media for the brand dish, the default cover drawable is loaded instead.
        DishBrandMedia dishBrandMedia = DishCache.getInstance().getDishMediaCache(item.getBrandDishId(), true);
        if (dishBrandMedia != null) {
            PicassoUtils.loadUrlImageView(mContext, dishBrandMedia.getFileUrl(), ivCover);
        } else {
            PicassoUtils.loadLocalImageView(mContext, R.drawable.def_cover, ivCover);
        }
    }

    /**
     * Computed fresh on every call, so it reflects selections made in other cells of the same
     * group.
     */
    private int getResidue() {
        int selCount = group.getSelectDishCount();
        int orderMax = group.getOrderMax().intValue();
        return orderMax - selCount;
    }

    public void setCallBack(MyCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * clikView is non-null only when the dish has a surcharge, in which case its tag holds the
     * signed price text.
     */
    public interface MyCallBack {
        public void subUpdate(View clikView, DishShop shop);
    }

    /**
     * Each instance is bound to one dish and to that cell's buttons and count view, whose
     * visibility it reads to tell a first add from a later one.
     */
    private class MyDelOrAdd implements View.OnClickListener {

        private DishShop shop;
        private boolean isAdd;
        private ImageView btnSubAdd;
        private ImageView btnSubReduce;
        private TextView tvCount;

        public MyDelOrAdd(DishShop item, boolean isAdd, ImageView btnSubAdd, ImageView btnSubReduce, TextView tvCount) {
            shop = item;
            this.isAdd = isAdd;
            this.btnSubAdd = btnSubAdd;
            this.btnSubReduce = btnSubReduce;
            this.tvCount = tvCount;
        }

        @Override
        public void onClick(View v) {
            long startTime = System.currentTimeMillis();

            int count = shop.getDishIncreaseUnit().intValue();
            int tempCount = shop.getTempCount();
            int comboType = shop.getComboType();

            int residue = getResidue();
            if (isAdd) {
                // A full group rejects every add with a toast before comboType is examined.
                if (residue <= 0) {
                    ToastUtils.showToast(R.string.selected_score_isfull);
                    return;
                }
                // comboType values outside the listed cases change nothing here but still reach
                // the rebind below.
                switch (comboType) {
                    case 2:
                    case 4:
                    case 6:
                        // Both views hidden means the dish is not yet chosen; the first add sets
                        // the count straight to the increase unit, provided the unit fits in the
                        // residue.
                        if (btnSubReduce.getVisibility() == View.GONE && tvCount.getVisibility() == View.GONE) {
                            if (count > residue) {
                                ToastUtils.showToast(R.string.beyond_scope);
                                return;
                            }
                            btnSubReduce.setVisibility(View.VISIBLE);
                            tvCount.setVisibility(View.VISIBLE);
                            shop.setTempCount(count);
                            addIncludeData();
                        } else {
                            // Later adds step by 1, not by the unit: unit 2 and tempCount 2 give
                            // 3; a tempCount of 0 gives unit plus 1.
                            if (tempCount > 0) {
                                count = tempCount + 1;
                            } else {
                                count++;
                            }
                            shop.setTempCount(count);
                            addIncludeData();
                        }
                        break;
                    // Types 3 and 5 allow one choice per dish: the count is raised to the unit
                    // only if below it, and the selected-list check then rejects repeats.
                    case 3:
                    case 5:
                        if (count > residue) {
                            ToastUtils.showToast(R.string.beyond_scope);
                            return;
                        }

                        if (tempCount < count) {
                            shop.setTempCount(count);
                        }
                        addIncludeData_NotMultiselect();
                        break;
                }
            } else {
                switch (comboType) {
                    case 2:
                    case 4:
                    case 6:
                        // Example with unit 2: tempCount 3 becomes 2, while tempCount 2 becomes 1,
                        // which is below the unit and so drops to 0.
                        if (tempCount >= count) {
                            count = tempCount - 1;
                            if (count < shop.getDishIncreaseUnit().doubleValue()) {
                                count = 0;
                            }
                        }
                        shop.setTempCount(count);
                        updateIncludeData();
                        break;
                    // Types 3 and 5 drop straight to 0 from any count at or above the unit.
                    case 3:
                    case 5:
                        if (tempCount >= count) {
                            shop.setTempCount(0);
                        }
                        updateIncludeData();
                        break;
                }
            }

            // Rebinding re-runs convert for every cell, so the button states and the residue-based
            // add limits of the other dishes update too.
            notifyDataSetChanged();

            long endTime = System.currentTimeMillis();
            long xxTime = endTime - startTime;
            Log.i("txg", "time:" + xxTime);
        }

        //减
        private void updateIncludeData() {
            // The matching entry stays in the selected list even at count 0; the parent's callback
            // sees the zero count and asks the fragment to remove the dish.
            List<DishShop> selIncludeList = group.getSelectDishShopList();
            for (DishShop s : selIncludeList) {
                if (s.getId() == shop.getId()) {
                    // Only the first entry with this id is updated, because of the break below; a
                    // dish not in the list is not reported at all.
                    s.setTempCount(shop.getTempCount());
                    if (callBack != null) {
                        // For a surcharge the reduce button is tagged with a dash and the price
                        // and passed on, which leads the parent to update the cart.
                        if (shop.getChangePrice().compareTo(BigDecimal.ZERO) > 0) {
                            String price = Utils.setBigDecimalScale(shop.getChangePrice()).toPlainString();
                            btnSubReduce.setTag("—" + price);
                            callBack.subUpdate(btnSubReduce, shop);
                        } else {
                            callBack.subUpdate(null, shop);
                        }
                    }
                    break;
                }
            }
        }

        //加(不能多选)
        private void addIncludeData_NotMultiselect() {
            boolean canAdd = true;
            List<DishShop> selIncludeList = group.getSelectDishShopList();
            // A dish already in the selected list triggers a toast naming it, and nothing is
            // reported.
            for (DishShop s : selIncludeList) {
                if (s.getId() == shop.getId()) {
                    ToastUtils.showToast(mContext.getString(R.string.combo_error_hint2) + LanguageManager.getInstance().findByDishName(shop) + mContext.getString(R.string.combo_error_hint3));
                    return;
                }
            }

            // The dish is added to the group only when a callback is set, so without one the
            // selection is not recorded.
            if (canAdd && callBack != null) {
                group.getSelectDishShopList().add(shop);
                if (shop.getChangePrice().compareTo(BigDecimal.ZERO) > 0) {
                    String price = Utils.setBigDecimalScale(shop.getChangePrice()).toString();
                    btnSubAdd.setTag("+" + price);
                    callBack.subUpdate(btnSubAdd, shop);
                } else {
                    callBack.subUpdate(null, shop);
                }
            }
        }

        //加(可以多选)
        private void addIncludeData() {
            boolean canAdd = true;
            List<DishShop> selIncludeList = group.getSelectDishShopList();
            // Every entry with the same id gets the new count, and a match prevents the dish from
            // being appended a second time.
            for (DishShop s : selIncludeList) {
                if (s.getId() == shop.getId()) {
                    canAdd = false;
                    s.setTempCount(shop.getTempCount());
                }
            }

            if (canAdd) {
                group.getSelectDishShopList().add(shop);
            }
            // The callback is told after every add, whether the dish was appended or only had its
            // count updated.
            if (shop.getChangePrice().compareTo(BigDecimal.ZERO) > 0) {
                String price = Utils.setBigDecimalScale(shop.getChangePrice()).toString();
                btnSubAdd.setTag("+" + price);
                callBack.subUpdate(btnSubAdd, shop);
            } else {
                callBack.subUpdate(null, shop);
            }

        }
    }

}
