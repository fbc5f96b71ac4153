/*
 * Lists the customer's coupons as selectable cards and applies or withdraws a coupon when an
 * enabled card is tapped. The constructor takes the coupon list and the coupon manager from the
 * CustomerManager singleton and orders the list with Coupon.EnableComparator. onBindViewHolder
 * paints each card by coupon type and enabled state. A tap hands the selection logic to
 * CouponManager, redraws every card, and asks CouponUseFragment to refresh its rule count, price
 * and integral view.
 */
package com.eldalin.onkioskfsr.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.entity.Coupon;
import com.eldalin.onkioskfsr.customer.CouponManager;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.ui.fragment.CouponUseFragment;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

public class CouponUseAdapter extends RecyclerView.Adapter<CouponUseAdapter.ViewHolder> {

    private Context mContext;
    private List<Coupon> coupons;
    private CouponManager couponManager;
    private CouponUseFragment fragment;

    public CouponUseAdapter(Context context, CouponUseFragment fragment) {
        this.mContext = context;
        this.fragment = fragment;
        couponManager = CustomerManager.getInstance().getCouponManagerInstance();
        coupons = CustomerManager.getInstance().getCoupons();
        // Sorts in place the list that getCoupons returned, so adapter positions follow the
        // comparator's order.
        Collections.sort(coupons, new Coupon.EnableComparator());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_coupon, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CouponUseAdapter.ViewHolder holder, int position) {
        // Assumes the card's layout params are FrameLayout params, or the cast throws
        // ClassCastException. On every bind the margins are cleared and the width is fixed to the
        // px400 dimension.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.layout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);//4个参数按顺序分别是左上右下
        layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.px400);//FrameLayout的宽
        holder.layout.setLayoutParams(layoutParams);

        final Coupon coupon = coupons.get(position);
        if (coupon.isEnable()) {
            holder.layout.setBackgroundResource(R.drawable.coupon_bg);
        } else {
            holder.layout.setBackgroundResource(R.drawable.coupon_no_use_bg);
        }
        // Disabled coupons use #999999 everywhere. Enabled ones use #3a2d28 for main text and the
        // same #999999 for the time and date lines, so those two lines look alike in both states.
        int noUseColor = Color.parseColor("#999999");
        int blackColor = Color.parseColor("#3a2d28");
        int grayColor = Color.parseColor("#999999");
        // The type picks the value display: 1 and 4 show a money unit and amount, 2 shows an
        // amount with a discount mark, and 3 shows only a gift label. Other types leave these
        // views as the recycled holder had them.
        switch (coupon.getCouponType()) {
            case 1:
            case 4:
                holder.moneyUnit.setVisibility(View.VISIBLE);
                holder.number.setVisibility(View.VISIBLE);
                holder.discountFlag.setVisibility(View.GONE);
                holder.gift.setVisibility(View.GONE);
                if (!coupon.isEnable()) {
                    holder.moneyUnit.setTextColor(noUseColor);
                    holder.number.setTextColor(noUseColor);
                } else {
                    holder.moneyUnit.setTextColor(blackColor);
                    holder.number.setTextColor(blackColor);
                }
                holder.number.setText(CouponManager.getCouponRuleValue(coupon));
                break;
            case 2:
                holder.moneyUnit.setVisibility(View.GONE);
                holder.number.setVisibility(View.VISIBLE);
                holder.discountFlag.setVisibility(View.VISIBLE);
                holder.gift.setVisibility(View.GONE);
                if (!coupon.isEnable()) {
                    holder.number.setTextColor(noUseColor);
                    holder.discountFlag.setTextColor(noUseColor);
                } else {
                    holder.number.setTextColor(blackColor);
                    holder.discountFlag.setTextColor(blackColor);
                }
                holder.number.setText(CouponManager.getCouponRuleValue(coupon));
                break;
            case 3:
                holder.moneyUnit.setVisibility(View.GONE);
                holder.number.setVisibility(View.GONE);
                holder.discountFlag.setVisibility(View.GONE);
                holder.gift.setVisibility(View.VISIBLE);
                if (!coupon.isEnable()) {
                    holder.gift.setTextColor(noUseColor);
                } else {
                    holder.gift.setTextColor(blackColor);
                }
                break;
            default:
                break;
        }
        if (!coupon.isEnable()) {
            holder.summary.setTextColor(noUseColor);
            holder.name.setTextColor(noUseColor);
            holder.useTime.setTextColor(noUseColor);
            holder.useDate.setTextColor(noUseColor);
        } else {
            holder.summary.setTextColor(blackColor);
            holder.name.setTextColor(blackColor);
            holder.useTime.setTextColor(grayColor);
            holder.useDate.setTextColor(grayColor);
        }
        // A zero threshold shows the no-threshold text. Otherwise the threshold goes into the
        // format as a truncated int, so 99.5 shows as 99.
        BigDecimal fullValue = new BigDecimal(coupon.getFullValue());
        if (fullValue.compareTo(BigDecimal.ZERO) == 0) {
            holder.summary.setText(R.string.coupon_use_money_limit);
        } else {
            holder.summary.setText(String.format(mContext.getString(R.string.coupon_use_money), fullValue.intValue()));
        }
        holder.name.setText(coupon.getCouponName());
        // The single no-limit text is used only when both ends are missing. Otherwise a missing
        // end is replaced by the coupon_no_limit text, so a start with no end shows the start, a
        // dash and that text.
        if (coupon.getPeriodStart() == null && coupon.getPeriodEnd() == null) {
            holder.useTime.setText(R.string.coupon_use_time_limit);
        } else {
            String userTimeStart = coupon.getPeriodStart();
            String userTimeEnd = coupon.getPeriodEnd();
            //允许使用起始时间
            if (userTimeStart == null) {
                userTimeStart = mContext.getString(R.string.coupon_no_limit);
            }
            if (coupon.getPeriodEnd() == null) {
                userTimeEnd = mContext.getString(R.string.coupon_no_limit);
            }
            holder.useTime.setText(userTimeStart + "-" + userTimeEnd);
        }
        if (coupon.getValidStartDate() == null && coupon.getValidEndDate() == null) {
            holder.useDate.setText(R.string.coupon_use_date_limit);
        } else {
            // Dates go through CouponManager.date2String, and a null result for either end is
            // replaced by the no-limit text.
            String userDateStart = CouponManager.date2String(coupon.getValidStartDate());
            String userDateEnd = CouponManager.date2String(coupon.getValidEndDate());
            //允许使用起始时间
            if (userDateStart == null) {
                userDateStart = mContext.getString(R.string.coupon_no_limit);
            }
            if (userDateEnd == null) {
                userDateEnd = mContext.getString(R.string.coupon_no_limit);
            }
            holder.useDate.setText(userDateStart + "-" + userDateEnd);
        }
        // Disabled coupons hide the check box and clear any listener the recycled holder carried,
        // so their cards ignore taps.
        if (!coupon.isEnable()) {
            holder.checkBox.setVisibility(View.GONE);
            holder.layout.setOnClickListener(null);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The check box only mirrors coupon.isCheck(); taps are handled by the whole card.
            holder.checkBox.setClickable(false);
            holder.checkBox.setChecked(coupon.isCheck());
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When checking, a dish coupon is marked here and its dish status and then the
                    // trade status are recomputed. Any other coupon goes to checkCouponTrade,
                    // which decides its state. When unchecking, the mark is cleared first and both
                    // statuses are recomputed only for dish coupons.
                    if (!coupon.isCheck()) {
                        if (couponManager.isCouponDish(coupon)) {
                            coupon.setCheck(!coupon.isCheck());
                            couponManager.resetCouponDishStatus(coupon);
                            couponManager.resetCouponTradeStatus();
                        } else {
                            couponManager.checkCouponTrade(coupon);
                        }
                    } else {
                        coupon.setCheck(false);
                        if (couponManager.isCouponDish(coupon)) {
                            couponManager.resetCouponDishStatus(coupon);
                            couponManager.resetCouponTradeStatus();
                        }
                    }
                    // Every card is redrawn, not only this one. The fragment then updates its rule
                    // count, price and integral view from the manager.
                    notifyDataSetChanged();
                    fragment.refreshCouponRuleView(couponManager.getCouponsNumber());
                    fragment.refreshPrice();
                    fragment.initIntegralView(couponManager.isIntegralEnable());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    /**
     * Looks up each card view once when the holder is created, so binding does no searching.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public View layout;
        public TextView moneyUnit;
        public TextView number;
        public TextView discountFlag;
        public TextView gift;
        public TextView summary;
        public TextView name;
        public TextView useTime;
        public TextView useDate;
        public CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            moneyUnit = (TextView) itemView.findViewById(R.id.money_unit);
            number = (TextView) itemView.findViewById(R.id.number);
            discountFlag = (TextView) itemView.findViewById(R.id.discount_flag);
            gift = (TextView) itemView.findViewById(R.id.gift);
            summary = (TextView) itemView.findViewById(R.id.summary);
            name = (TextView) itemView.findViewById(R.id.name);
            useTime = (TextView) itemView.findViewById(R.id.use_time);
            useDate = (TextView) itemView.findViewById(R.id.use_date);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
        }
    }

    /**
     * Adds space pixels to the right of every item, the last one included, and leaves the other
     * sides as given.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = space;
        }
    }
}
