/*
 * Edits one combo line in a right-aligned dialog. The combo's groups come from DishCache, and for
 * an existing line each group's selection and counts are rebuilt from that line's sub items. Both
 * adapters work on the same DishShop objects, whose tempCount is the per-combo count, so each
 * change refreshes both lists and the price. Confirming checks each group's minimum and builds a
 * fresh ComboTradeItem from the right-hand list. It hands the result to SelectedDishManager or, in
 * order-change mode, to OrderOperationManager, then dismisses and calls the optional
 * DismissCallBack.
 */
package com.eldalin.onkioskfsr.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.adapter.ComboGroupAdapter;
import com.eldalin.onkioskfsr.adapter.ComboIncludeAdapter;
import com.eldalin.onkioskfsr.common.DishCache;
import com.eldalin.onkioskfsr.common.LanguageManager;
import com.eldalin.onkioskfsr.common.OrderOperationManager;
import com.eldalin.onkioskfsr.common.callback.DismissCallBack;
import com.eldalin.onkioskfsr.common.entity.DishSetmealGroup;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.trade.ComboTradeItem;
import com.eldalin.onkioskfsr.trade.DishTradeItem;
import com.eldalin.onkioskfsr.trade.SelectedDishManager;
import com.eldalin.onkioskfsr.trade.SingleTradeItem;
import com.eldalin.onkioskfsr.util.ToastUtils;
import com.eldalin.onkioskfsr.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 套餐详情: 左边按分组选择子菜品(ComboGroupAdapter), 右边是已选子菜品(ComboIncludeAdapter)
 * The groups are read fresh from the database, so cancelling leaves the edited cart line as it
 * was. Confirm builds a new ComboTradeItem from the chosen dishes and saves it like
 * StandardDetailFragment does.
 */
public class ComboDetailFragment extends UmengDialogFragment implements View.OnClickListener {

    /**
     * The line being edited, or the new line. It supplies the sku uuid and the base price used by
     * showPrice. When modifying, it also supplies the quantity, op type, prepare flag and uuid
     * carried into the result.
     */
    private ComboTradeItem mOriginalItem;
    /**
     * 修改已点的套餐(购物车或改单)
     */
    private boolean mISModify = false;
    /**
     * 改单模式: 结果交给OrderOperationManager而不是SelectedDishManager
     */
    private boolean mIsOperation = false;

    private DishShop mDishShop;
    private List<DishSetmealGroup> mGroupList;
    private ComboGroupAdapter mGroupAdapter;
    private ComboIncludeAdapter mIncludeAdapter;
    private TextView mPriceView;
    private DismissCallBack dismissCallBack;

    /**
     * item is either a new combo line (dishShop.formatTradeItem()) or a line already in the cart.
     */
    public static ComboDetailFragment newInstance(DishTradeItem item) {
        return newInstance(item, false);
    }

    /**
     * item must be a ComboTradeItem or the cast fails. A line counts as modified in order-change
     * mode, or when indexOfSameItem finds it among the selected items; a new line matches none and
     * gets -1.
     */
    public static ComboDetailFragment newInstance(DishTradeItem item, boolean isOperation) {
        ComboDetailFragment f = new ComboDetailFragment();
        f.mOriginalItem = (ComboTradeItem) item;
        f.mIsOperation = isOperation;
        f.mISModify = isOperation || SelectedDishManager.getInstance().indexOfSameItem(item,
                SelectedDishManager.getInstance().getSelectedItems()) != -1;
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because it must be in place before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.dialog_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog already exists here, since DialogFragment creates it before asking for the
        // content view, so its window can be sized now.
        setDialogWindow();
        View view = inflater.inflate(R.layout.frm_combo_detail, null);
        // initData must run first, because initView reads mDishShop and mGroupList.
        initData();
        initView(view);
        return view;
    }

    private void initData() {
        mDishShop = DishCache.getInstance().getDishShopByUuid(mOriginalItem.getSkuUuid());
        // Default and replace dishes come preselected at their increase unit.
        mGroupList = mDishShop.getSetMealDishGroupes2();
        if (mISModify) {
            // The edited line's sub items replace the default selection.
            for (DishSetmealGroup group : mGroupList) {
                // The map is rebuilt for each group. Every dish's tempCount is reset to 0, so
                // dishes absent from the edited line start unselected.
                Map<String, DishShop> shopMap = new HashMap<>();
                for (DishShop shop : group.getDishShopList()) {
                    shop.setTempCount(0);
                    shopMap.put(shop.getUuid(), shop);
                }
                List<DishShop> selectDishShops = new ArrayList<>();
                // Each sub item is looked up in this group only, so items of other groups miss the
                // map. With sub items A×2 and B×1, where A is in group 1 and B in group 2, group 1
                // gets [A] at count 2 and group 2 gets [B] at count 1. intValue truncates
                // fractional quantities.
                for (SingleTradeItem subItem : mOriginalItem.getSubItems()) {
                    DishShop shop = shopMap.get(subItem.getSkuUuid());
                    if (shop != null) {
                        shop.setTempCount(subItem.getQuantity().intValue());
                        selectDishShops.add(shop);
                    }
                }
                group.setSelectDishShopList(selectDishShops);
            }
        }
    }

    private void initView(View view) {
        ((TextView) view.findViewById(R.id.tvStandardName)).setText(LanguageManager.getInstance().findByDishName(mDishShop));
        mPriceView = (TextView) view.findViewById(R.id.tvPrice);
        view.findViewById(R.id.btnAddMall).setOnClickListener(this);
        // Taps on the content area are consumed here so they do not reach views behind the dialog.
        view.findViewById(R.id.fl_content).setOnClickListener(this);

        mGroupAdapter = new ComboGroupAdapter(getActivity(), mGroupList, R.layout.item_combo_group, this);
        ((ListView) view.findViewById(R.id.listView)).setAdapter(mGroupAdapter);

        // The right list starts as every group's selection joined in group order.
        List<DishShop> includeList = new ArrayList<>();
        for (DishSetmealGroup group : mGroupList) {
            includeList.addAll(group.getSelectDishShopList());
        }
        mIncludeAdapter = new ComboIncludeAdapter(getActivity(), includeList, R.layout.item_combo_include, mGroupList);
        mIncludeAdapter.setCallBack(new ComboIncludeAdapter.MyCallBack() {
            @Override
            public void notifyAddOrDel(View tv, DishShop shop) {
                mGroupAdapter.notifyDataSetChanged();
                mIncludeAdapter.notifyDataSetChanged();
                showPrice();
            }

            @Override
            public void notifyDelItem(DishShop shop) {
                // The count is cleared before the dish leaves the group lists, so the left list no
                // longer shows it as chosen.
                shop.setTempCount(0);
                removeFromGroups(shop);
                mGroupAdapter.notifyDataSetChanged();
                mIncludeAdapter.notifyDataSetChanged();
                showPrice();
            }
        });
        ((ListView) view.findViewById(R.id.lvInclude)).setAdapter(mIncludeAdapter);
        showPrice();
    }

    /**
     * 子菜品数量减为0: 从分组的已选列表和右边列表中移除
     */
    public void includeDelItem(DishShop shop) {
        // Unlike notifyDelItem, this leaves tempCount unchanged, since it is for a dish whose
        // count has already reached 0.
        removeFromGroups(shop);
        mIncludeAdapter.removeInclude(shop);
        mGroupAdapter.notifyDataSetChanged();
        showPrice();
    }

    /**
     * 子菜品数量改变: 加入右边列表, 已在列表中时只更新数量
     */
    public void updateInclude(DishShop shop) {
        if (shop.getTempCount() > 0) {
            mIncludeAdapter.addData(shop);
        }
    }

    /**
     * Refreshes the combo price after a dish with a surcharge changed; with isSubmit the combo is
     * also saved and the dialog closes.
     */
    public void addCart(DishShop shop, boolean isSubmit) {
        showPrice();
        if (isSubmit) {
            submit();
        }
    }

    public void setDismissCallBack(DismissCallBack dismissCallBack) {
        this.dismissCallBack = dismissCallBack;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        //判断对话框是否没有被添加
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the add button acts; clicks on fl_content end here without effect.
        if (v.getId() == R.id.btnAddMall) {
            addCart(null, true);
        }
    }

    private void removeFromGroups(DishShop shop) {
        for (DishSetmealGroup group : mGroupList) {
            group.getSelectDishShopList().remove(shop);
        }
    }

    /**
     * 套餐单价 = 套餐价 + 各子菜品加价 × 份数
     */
    private void showPrice() {
        // Example: a combo price of 30, with one dish of surcharge 2.5 at count 2 and another of
        // surcharge 0 at count 1, gives 30 + 5 + 0 = 35. Dishes in the right list with count 0 add
        // nothing.
        BigDecimal price = mOriginalItem.getPrice();
        for (DishShop shop : mIncludeAdapter.getData()) {
            price = price.add(shop.getChangePrice().multiply(new BigDecimal(shop.getTempCount())));
        }
        mPriceView.setText("¥" + Utils.setBigDecimalScale(price).toPlainString());
    }

    private void submit() {
        // Every group must reach its minimum count before the combo can be saved.
        for (DishSetmealGroup group : mGroupList) {
            // With orderMin 2 and one dish chosen, saving stops here: a toast names the group and
            // its minimum, and the dialog stays open.
            if (group.getSelectDishCount() < group.getOrderMin().intValue()) {
                ToastUtils.showToast(String.format(getString(R.string.combo_min_hint),
                        LanguageManager.getInstance().findByDishGroupName(group), String.valueOf(group.getOrderMin().intValue())));
                return;
            }
        }
        // A new combo is built rather than the original being edited, so its sub items come only
        // from the right list below.
        ComboTradeItem combo = (ComboTradeItem) mDishShop.formatTradeItem();
        if (mISModify) {
            // Quantity, op type and prepare flag are copied so that editing the contents does not
            // reset them.
            combo.setQuantity(mOriginalItem.getQuantity());
            combo.setOpType(mOriginalItem.getOpType());
            combo.setPrepareFlag(mOriginalItem.getPrepareFlag());
            if (mIsOperation) {
                // The edited line keeps its uuid, so it replaces the same entry in the operation list.
                combo.setUuid(mOriginalItem.getUuid());
            } else {
                // In cart mode the old line is removed first, so addOrEditTradeItem below does not
                // leave both the old and the new one.
                SelectedDishManager.getInstance().removeTradeItem(mOriginalItem, SelectedDishManager.getInstance().getSelectedItems());
            }
        }
        // Dishes still listed with a count of 0 are skipped.
        for (DishShop shop : mIncludeAdapter.getData()) {
            if (shop.getTempCount() > 0) {
                // Quantity per combo is the dish's tempCount, its price the combo surcharge.
                SingleTradeItem subItem = (SingleTradeItem) shop.formatTradeItem();
                subItem.setDishShop(shop);
                combo.addSingleTradeItem(subItem);
            }
        }
        // The combo price is recalculated only after every sub item has been added.
        combo.recalcPrice();
        if (mIsOperation) {
            OrderOperationManager.getInstance().putSingleTradeItem(combo);
            SelectedDishManager.getInstance().sendNotifyUI();
        } else {
            SelectedDishManager.getInstance().addOrEditTradeItem(combo);
        }
        // dismissAllowingStateLoss does not throw if the activity's state is already saved. The
        // callback runs after the dismissal is requested.
        dismissAllowingStateLoss();
        if (dismissCallBack != null) {
            dismissCallBack.retClikView();
        }
    }

    private void setDialogWindow() {
        Window window = getDialog().getWindow();
        Utils.setWindowArrtibutes(window);
        window.setGravity(Gravity.RIGHT);
        //点击区域外消失
        getDialog().setCanceledOnTouchOutside(true);
        // Same size as the single-dish detail: 55% of the screen width, full height.
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The width comes from the activity's display metrics; for example, 1280 px gives 704 px.
        window.setLayout((int) (metric.widthPixels * 0.55), WindowManager.LayoutParams.MATCH_PARENT);
    }
}
