/*
 * Shows the dishes already chosen inside a set meal as list rows and lets the user change their
 * quantity or remove them. convert fills each row: the quantity label and the enabled state of the
 * minus and plus labels, which depend on the dish's increase unit, its temporary count and the
 * limits of the groups in mSetmealGroupList. It then calls processComboType, which picks the
 * visible controls by combo type and attaches the click listeners. Clicks change the DishShop's
 * temporary count or drop it from mDatas, and report through the MyCallBack set by setCallBack.
 * addData and removeInclude let outside code merge or drop dishes and refresh the rows.
 */
package com.eldalin.onkioskfsr.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.LanguageManager;
import com.eldalin.onkioskfsr.common.entity.DishSetmealGroup;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.util.Utils;

import java.math.BigDecimal;
import java.util.List;

public class ComboIncludeAdapter extends CommonAdapter<DishShop> {
    /**
     * Field initializers run after super() returns, so this relies on mContext being set by the
     * superclass constructor.
     */
    private Resources res = mContext.getResources();
    private MyCallBack callBack;
    /**
     * Groups of the set meal; isAddEnable checks each row's dish against their order maximums.
     */
    private List<DishSetmealGroup> mSetmealGroupList;

    public ComboIncludeAdapter(Context context, List<DishShop> mDatas, int itemLayoutId,
            List<DishSetmealGroup> mSetmealGroupList) {
        super(context, mDatas, itemLayoutId);
        this.mSetmealGroupList = mSetmealGroupList;
    }

    @Override
    public void convert(ViewHolder helper, DishShop item, View view, int position) {
        String fen;
        helper.setText(R.id.tvTitle,
                LanguageManager.getInstance().findByDishName(item));
        TextView tvDel = helper.getView(R.id.tvDel);
        TextView tvAdd = helper.getView(R.id.tvAdd);
        ImageView ivDel = (ImageView) helper.getView(R.id.ivDel);
        // The dish's increase unit, truncated to an int, is both the lowest quantity a row shows
        // and the floor for the minus label.
        int count = item.getDishIncreaseUnit().intValue();
        int tempCount = item.getTempCount();

        fen = mContext.getString(R.string.fen);
        // Shows the larger of temporary count and unit: unit 2 with temporary count 0 shows 2,
        // temporary count 3 shows 3.
        if (tempCount > count) {
            helper.setText(R.id.tvCount, tempCount + fen);
        } else {
            helper.setText(R.id.tvCount, count + fen);
        }
        int type = item.getComboType();
        // Types 1 and 2 disable minus while the count is at or under the unit. Other types disable
        // it only when the count is strictly below the unit, so at the unit a minus click can
        // still remove the dish: unit 1, count 1, type 4 gives an enabled minus.
        if ((type == 1 || type == 2) && tempCount <= count) {
            tvDel.setEnabled(false);
            tvDel.setTextColor(res.getColor(R.color.linedivider_color));
        } else if (tempCount < count) {
            tvDel.setEnabled(false);
            tvDel.setTextColor(res.getColor(R.color.linedivider_color));
        } else {
            tvDel.setEnabled(true);
            tvDel.setTextColor(res.getColor(R.color.fontBlack));
        }
        // Plus is greyed once any group holding this dish has reached its order maximum.
        if (isAddEnable(item)) {
            tvAdd.setEnabled(true);
            tvAdd.setTextColor(res.getColor(R.color.fontBlack));
        } else {
            tvAdd.setEnabled(false);
            tvAdd.setTextColor(res.getColor(R.color.linedivider_color));
        }
        processComboType(item, tvDel, tvAdd, ivDel);
    }

    private void processComboType(DishShop item, TextView tvDel, TextView tvAdd,
            ImageView ivDel) {
        int type = item.getComboType();
        // The delete icon starts hidden on every bind, and only types 3, 4, 5 and 6 show it again.
        ivDel.setVisibility(View.INVISIBLE);
        switch (type) {
        case 1:
            tvDel.setVisibility(View.GONE);
            tvAdd.setVisibility(View.GONE);
            break;
        case 2:
            tvDel.setVisibility(View.VISIBLE);
            tvAdd.setVisibility(View.VISIBLE);
            tvDel.setOnClickListener(new MyDelOrAdd(tvDel, item, false));
            tvAdd.setOnClickListener(new MyDelOrAdd(tvAdd, item, true));
            break;
        case 3:
        case 5:
            ivDel.setVisibility(View.VISIBLE);
            tvDel.setVisibility(View.GONE);
            tvAdd.setVisibility(View.GONE);
            ivDel.setOnClickListener(new MyDelItem(item));
            break;
        case 4:
        case 6:
            ivDel.setVisibility(View.VISIBLE);
            tvDel.setVisibility(View.VISIBLE);
            tvAdd.setVisibility(View.VISIBLE);
            tvDel.setOnClickListener(new MyDelOrAdd(tvDel, item, false));
            tvAdd.setOnClickListener(new MyDelOrAdd(tvAdd, item, true));
            ivDel.setOnClickListener(new MyDelItem(item));
            break;
        // Any other type keeps whatever visibility and listeners the text labels already had.
        default:
            break;
        }
    }

    /**
     * Dishes match by id, and a matched dish is never appended twice. Types 3 and 5 only show a
     * centred hint toast, types 2, 4 and 6 take over the new temporary count, and other types are
     * ignored. Without a match the dish is appended and the rows refreshed.
     */
    public void addData(DishShop shop) {
        boolean flag = true;
        for (DishShop s : mDatas) {
            if (s.getId() == shop.getId()) {
                int comboType = s.getComboType();
                switch (comboType) {
                case 3:
                case 5:
                    Toast toast = Toast.makeText(mContext, R.string.combo_error_hint,
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                case 2:
                case 4:
                case 6:
                    s.setTempCount(shop.getTempCount());
                    notifyDataSetChanged();
                    break;
                default:
                    break;
                }
                return;
            }
        }
        if (flag) {
            mDatas.add(shop);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the same list object the rows are drawn from, not a copy.
     */
    public List<DishShop> getData() {
        return mDatas;
    }

    /**
     * Returns false as soon as any group containing a dish with the same id has a selected count
     * at or above its order maximum, for example maximum 3 with 3 selected. A dish found in no
     * group, or an empty group list, gives true.
     */
    public boolean isAddEnable(DishShop shop) {
        for (DishSetmealGroup group : mSetmealGroupList) {
            for (DishShop ds : group.getDishShopList()) {
                if (shop.getId() == ds.getId()) {
                    int count = group.getSelectDishCount();
                    if (count >= group.getOrderMax().intValue()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public void setCallBack(MyCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * notifyAddOrDel gets the clicked label, tagged with sign and price, only when the dish has a
     * positive change price, and null otherwise. notifyDelItem follows a removal from the list.
     */
    public interface MyCallBack {
        void notifyAddOrDel(View tv, DishShop shop);

        void notifyDelItem(DishShop shop);
    }

    /**
     * Removes the dish and reports it only when the removal succeeded; it does not refresh the
     * rows itself.
     */
    private class MyDelItem implements View.OnClickListener {
        private DishShop shop;

        MyDelItem(DishShop shop) {
            this.shop = shop;
        }

        @Override
        public void onClick(View v) {
            if (mDatas.remove(shop)) {
                if (callBack != null) {
                    callBack.notifyDelItem(shop);
                }
            }
        }
    }

    private class MyDelOrAdd implements View.OnClickListener {
        private boolean isAdd;
        private View clikView;
        private DishShop shop;

        MyDelOrAdd(TextView clikView, DishShop item, boolean isAdd) {
            this.clikView = clikView;
            this.shop = item;
            this.isAdd = isAdd;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onClick(View v) {
            // Plus adds one to the temporary count, or to the unit when the temporary count is 0:
            // unit 2 with count 0 gives 3. Minus subtracts one and drops to 0 when the result
            // falls under the unit: unit 2 with count 2 gives 0, with count 3 gives 2. A count
            // already under the unit is set to the unit.
            int count = shop.getDishIncreaseUnit().intValue();
            int tempCount = shop.getTempCount();
            String clikTag;
            if (isAdd) {
                if (tempCount > 0) {
                    count = tempCount + 1;
                } else {
                    count++;
                }
                shop.setTempCount(count);
                clikTag = "+";
            } else {
                if (tempCount >= count) {
                    count = tempCount - 1;
                    if (count < shop.getDishIncreaseUnit().doubleValue()) {
                        count = 0;
                    }
                }
                shop.setTempCount(count);
                clikTag = "—";
            }
            // Without a callback the count still changes, but a zero count leaves the dish in the
            // list.
            if (callBack != null) {
                if (shop.getTempCount() == 0) {
                    if (mDatas.remove(shop)) {
                        if (callBack != null) {
                            callBack.notifyDelItem(shop);
                        }
                    }
                } else {
                    // A positive change price is stored in the view's tag after the sign, scaled
                    // by Utils.setBigDecimalScale, so the callback can read both from the view.
                    if (shop.getChangePrice().compareTo(BigDecimal.ZERO) > 0) {
                        String price = Utils.setBigDecimalScale(shop.getChangePrice()).toPlainString();
                        clikView.setTag(clikTag + price);
                        callBack.notifyAddOrDel(clikView, shop);
                    } else {
                        callBack.notifyAddOrDel(null, shop);
                    }
                }
            }
        }
    }

    /**
     * Drops the dish and redraws the rows; unlike the click handlers it calls no callback.
     */
    public void removeInclude(DishShop shop) {
        mDatas.remove(shop);
        notifyDataSetChanged();
    }
}
