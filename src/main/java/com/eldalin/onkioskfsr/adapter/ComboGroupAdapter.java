/*
 * Binds each combo group of the set-meal screen to a row showing the group name, the allowed
 * selection range, the count already chosen and a grid of the group's dishes. Each bind builds a
 * ComboGroupSubAdapter over the group's dishes, minus single weighed ones. Its callback passes
 * quantity changes on to the ComboDetailFragment and rebinds this list. Expanded or collapsed
 * state is kept on the DishSetmealGroup itself, so ExpandClik only flips that flag and calls
 * notifyDataSetChanged, and expandProcess then applies it to the views.
 */
package com.eldalin.onkioskfsr.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.LanguageManager;
import com.eldalin.onkioskfsr.common.entity.DishSetmealGroup;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.enums.DishType;
import com.eldalin.onkioskfsr.common.entity.enums.SaleType;
import com.eldalin.onkioskfsr.ui.fragment.ComboDetailFragment;
import com.eldalin.onkioskfsr.ui.view.XGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: //套餐液晶左边的列表
 */

public class ComboGroupAdapter extends CommonAdapter<DishSetmealGroup> {
    /**
     * Kept for building sub-adapters and reading string resources during binding.
     */
    private final Context context;
    /**
     * Receives every selection change reported by the sub-adapters; checked for null before some
     * calls in the callback.
     */
    private ComboDetailFragment comboDetail;

    /**
     * Holds the maximum computed by the most recent getMinToMaxText call, reset to -1 just before
     * each computation.
     */
    private int selMaxTemp;

    public ComboGroupAdapter(Context context, List<DishSetmealGroup> mDatas, int itemLayoutId, ComboDetailFragment comboDetail) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
        this.comboDetail = comboDetail;
    }

    @Override
    public void convert(ViewHolder helper, final DishSetmealGroup item, View view, int position) {
        // An empty result hides every view of the row, so a group containing only single weighed
        // dishes takes no visible space.
        final List<DishShop> shopDatas = getGroupShops(item);
        TextView tvGroupName = (TextView) helper.getView(R.id.tvGroupName);
        TextView tvSelectText = (TextView) helper.getView(R.id.tvSelectText);
        TextView tvDevelop = (TextView) helper.getView(R.id.tvDevelop);
        ImageView ivDevelop = (ImageView) helper.getView(R.id.ivDevelop);
        final XGridView gridView = (XGridView) helper.getView(R.id.gridSubItem);
        if (shopDatas.size() > 0) {
            tvGroupName.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.VISIBLE);
            tvSelectText.setVisibility(View.VISIBLE);
            tvDevelop.setVisibility(View.VISIBLE);
            ivDevelop.setVisibility(View.VISIBLE);

            String name = LanguageManager.getInstance().findByDishGroupName(item);
            tvGroupName.setText(name);
            selectIndexProcess(item, tvSelectText);

            // A fresh sub-adapter is created on every bind, so rows never share click state across
            // view recycling.
            ComboGroupSubAdapter sub = new ComboGroupSubAdapter(context, shopDatas, R.layout.item_combo_sub, item);
            sub.setCallBack(new ComboGroupSubAdapter.MyCallBack() {
                @Override
                public void subUpdate(View clikView, DishShop shop) {
                    // A count of zero means the dish was fully removed, so the fragment drops it
                    // instead of updating it, and this list is not rebound in that case.
                    if (shop.getTempCount() == 0 && comboDetail != null) {
                        comboDetail.includeDelItem(shop);
                    }else {
                        // Rebinding redraws every group row, which refreshes the selected count
                        // shown by selectIndexProcess.
                        notifyDataSetChanged();
                        // The sub-adapter passes a view only when the dish carries a surcharge,
                        // and only then is the dish also added to the cart.
                        if (clikView != null) {
                            comboDetail.updateInclude(shop);
                            comboDetail.addCart(shop, false);
                        } else {
                            if (comboDetail != null) {
                                comboDetail.updateInclude(shop);
                            }
                        }
                    }
                }
            });
            gridView.setAdapter(sub);

            // Runs after the grid gets its adapter, so the stored expand flag decides the grid's
            // final visibility even though it was set to VISIBLE above.
            expandProcess(item, tvDevelop, ivDevelop, gridView);
        } else {
            tvGroupName.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            tvSelectText.setVisibility(View.GONE);
            tvDevelop.setVisibility(View.GONE);
            ivDevelop.setVisibility(View.GONE);
        }

    }

    private void selectIndexProcess(DishSetmealGroup item, TextView tvSelectText) {
        int mustSelCount = 0;
        // Builds the text in four appended parts: a fixed prefix, the red range from
        // getMinToMaxText, a fixed middle, then the red selected count with its unit.
        tvSelectText.setText(R.string.may_select);

        selMaxTemp = -1;

        SpannableString selText = getMinToMaxText(item, mustSelCount);

        tvSelectText.append(selText);
        tvSelectText.append(context.getString(R.string.combo_select));
        // With mustSelCount at 0 the subtraction leaves the count unchanged; a group with 2 dishes
        // selected shows 2 followed by the unit string.
        int selCount = item.getSelectDishCount();
        selCount = selCount - mustSelCount;
        SpannableString spanText = new SpannableString(selCount + context.getString(R.string.fen));
        spanText.setSpan(new ForegroundColorSpan(Color.RED), 0, spanText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvSelectText.append(spanText);
    }

    private void expandProcess(DishSetmealGroup item, TextView tvDevelop, ImageView ivDevelop, XGridView gridView) {
        if (item.isExpand()) {
            gridView.setVisibility(View.VISIBLE);
            tvDevelop.setText(R.string.contract_group);
            ivDevelop.setImageResource(R.drawable.combo_ex);
        } else {
            gridView.setVisibility(View.GONE);
            tvDevelop.setText(R.string.develop_group);
            ivDevelop.setImageResource(R.drawable.combo_def);
        }
        tvDevelop.setOnClickListener(new ExpandClik(tvDevelop, ivDevelop, gridView, item));
        ivDevelop.setOnClickListener(new ExpandClik(tvDevelop, ivDevelop, gridView, item));
    }

    @NonNull
    public static List<DishShop> getGroupShops(DishSetmealGroup item) {
        final List<DishShop> shopDatas = new ArrayList<>();
        for (final DishShop shop : item.getDishShopList()) {
            if (shop.getType() == DishType.SINGLE && shop.getSaleType() == SaleType.WEIGHING) {
                continue;
            }
            shopDatas.add(shop);
        }
        return shopDatas;
    }

    /**
     * Example: orderMin 1, orderMax 3 gives a difference of 2, so the text is 1, the range
     * separator, 3 and the unit; with min and max both 2 only 2 and the unit are shown.
     */
    private SpannableString getMinToMaxText(DishSetmealGroup item, int mustSelCount) {
        int selMin = item.getOrderMin().intValue();
        int selMax = item.getOrderMax().intValue();
        selMin = selMin - mustSelCount;
        // The minimum is clamped at 0 so that subtracting must-select dishes can never show a
        // negative lower bound.
        if (selMin < 0) {
            selMin = 0;
        }

        // A maximum of 0 or less is left as is, so only positive limits are reduced by the
        // must-select count.
        if (selMax > 0) {
            selMax = selMax - mustSelCount;
        }

        String selText;
        if (selMax - selMin > 0) {
            selText = selMin + context.getString(R.string.fen_2) + selMax + context.getString(R.string.fen);
        } else {
            selText = selMax + context.getString(R.string.fen);
        }

        selMaxTemp = selMax;
        SpannableString spanText = new SpannableString(selText);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), 0, spanText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    /**
     * @return - 用于控制ListView布局时列表项是如何出现的
     * @Method - getAnimationController
     *
     */
    protected LayoutAnimationController getAnimationController() {
        int duration = 300;
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(duration);
        set.addAnimation(animation);

        // Starts each item one full item height above its final place (Y from -1.0 to 0, relative
        // to itself) while fading in over the same 300 ms.
        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(duration);
        set.addAnimation(animation);

        // A delay of 0.5 starts each following item half a duration, 150 ms, after the previous
        // one.
        LayoutAnimationController controller = new LayoutAnimationController(
                set, 0.5f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return controller;
    }

    /**
     * Shared by the expand text and the expand icon of one row, so clicking either toggles the
     * same group.
     */
    private class ExpandClik implements View.OnClickListener {
        private TextView tvDevelop;
        private ImageView ivDevelop;
        private XGridView gridView;
        private DishSetmealGroup item;

        public ExpandClik(TextView tvDevelop, ImageView ivDevelop, XGridView gridView, DishSetmealGroup item) {
            this.tvDevelop = tvDevelop;
            this.ivDevelop = ivDevelop;
            this.gridView = gridView;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Reads the current grid visibility rather than the stored flag; a missing grid is
            // treated as collapsed, so the click expands.
            if (gridView == null || gridView.getVisibility() == View.GONE) {
                item.setExpand(true);
            } else {
                item.setExpand(false);
            }
            // The views themselves are not changed here; the rebind runs expandProcess, which
            // applies the new flag.
            notifyDataSetChanged();
        }
    }
}
