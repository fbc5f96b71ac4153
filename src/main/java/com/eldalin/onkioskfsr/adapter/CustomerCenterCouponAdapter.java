/*
 * Feeds a list view with the logged-in customer's coupons by copying them from the CustomerManager
 * singleton into a local list and drawing each one through a per-row holder. The adapter also
 * drives the header view passed in. On each refresh it shows or hides the empty-state view,
 * resizes the header and updates the count badge. The local copy is reloaded only in the
 * constructor and in notifyDataSetChanged, so that method must be called after coupons or login
 * state change.
 */
package com.eldalin.onkioskfsr.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.entity.Coupon;
import com.eldalin.onkioskfsr.customer.CouponManager;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.util.SystemUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CustomerCenterCouponAdapter extends BaseAdapter {
	private Context context;
	private View headerView, emptyView;
	private List<Coupon> coupons = new ArrayList<Coupon>();
	private TextView conponNumberView;
	/**
	 * Second element of SystemUtil.getScreenSize, used as the header height when there are no
	 * rows.
	 */
	private int screentHeight;

	public CustomerCenterCouponAdapter(Context context, View headerView) {
		this.context = context;
		this.headerView = headerView;
		this.emptyView = headerView.findViewById(R.id.emptyView);
		conponNumberView = (TextView) headerView.findViewById(R.id.coupon_number);
		coupons.clear();
		coupons.addAll(CustomerManager.getInstance().getCoupons());
		// The cast needs the context to be an Activity; any other Context throws
		// ClassCastException here.
		screentHeight = SystemUtil.getScreenSize((Activity)context)[1];
	}

	/**
	 * Reloads the copy before calling super so the list reads current data. The header is then set
	 * up from getCount, which is zero when logged out, so a logged-out user sees the empty state
	 * and a 0 badge.
	 */
	@Override
	public void notifyDataSetChanged() {
		coupons.clear();
		coupons.addAll(CustomerManager.getInstance().getCoupons());
		super.notifyDataSetChanged();

		if (getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, screentHeight));
			conponNumberView.setBackgroundResource(R.drawable.shape_circle_gray);
		} else {
			emptyView.setVisibility(View.GONE);
			headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			conponNumberView.setBackgroundResource(R.drawable.shape_circle_black);
		}

		conponNumberView.setText(String.valueOf(getCount()));
	}

	@Override
	public int getCount() {
		// Logged out reports zero rows without clearing the copy, so the list never asks getItem
		// for those coupons.
		return CustomerManager.getInstance().isLogin() ? coupons.size() : 0;
	}

	@Override
	public Coupon getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler holer = null;
		// A recycled view with no tag is inflated afresh rather than cast, since it carries no
		// holder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = View.inflate(context, R.layout.item_coupon, null);
			holer = new ViewHoler(convertView);
			convertView.setTag(holer);
		} else {
			holer = (ViewHoler) convertView.getTag();
		}

		holer.fillData(getItem(position));
		return convertView;
	}

	class ViewHoler {
		public TextView moneyUnit, number, discountFlag, gift, summary, name, useTime, useDate;
		public ViewHoler(View rootView) {
			moneyUnit = (TextView) rootView.findViewById(R.id.money_unit);
			number = (TextView) rootView.findViewById(R.id.number);
			discountFlag = (TextView) rootView.findViewById(R.id.discount_flag);
			gift = (TextView) rootView.findViewById(R.id.gift);
			summary = (TextView) rootView.findViewById(R.id.summary);
			name = (TextView) rootView.findViewById(R.id.name);
			useTime = (TextView) rootView.findViewById(R.id.use_time);
			useDate = (TextView) rootView.findViewById(R.id.use_date);
		}

		/**
		 * Types 1 and 4 show a money amount, type 2 shows a value with the discount flag, and type
		 * 3 shows only the gift marker. Any other type leaves visibilities from the row's previous
		 * use.
		 */
		public void fillData(Coupon coupon) {
			switch (coupon.getCouponType()) {
			case 1://优免卷
			case 4://消费返现卷
				moneyUnit.setVisibility(View.VISIBLE);
				number.setVisibility(View.VISIBLE);
				discountFlag.setVisibility(View.GONE);
				gift.setVisibility(View.GONE);
				number.setText(CouponManager.getCouponRuleValue(coupon));
				break;
			case 2://折扣卷
				moneyUnit.setVisibility(View.GONE);
				number.setVisibility(View.VISIBLE);
				discountFlag.setVisibility(View.VISIBLE);
				gift.setVisibility(View.GONE);
				number.setText(CouponManager.getCouponRuleValue(coupon));
				break;
			case 3://赠菜卷
				moneyUnit.setVisibility(View.GONE);
				number.setVisibility(View.GONE);
				discountFlag.setVisibility(View.GONE);
				gift.setVisibility(View.VISIBLE);
				break;
			}

			// compareTo treats 0 and 0.00 as equal, so both show the no-minimum text. intValue
			// drops the fraction, so 50.8 shows as 50.
			BigDecimal fullValue = new BigDecimal(coupon.getFullValue());
			if (fullValue.compareTo(BigDecimal.ZERO) == 0) {
				summary.setText(R.string.coupon_use_money_limit);
			} else {
				summary.setText(String.format(context.getString(R.string.coupon_use_money), Integer.valueOf(fullValue.intValue())));
			}

			name.setText(coupon.getCouponName());

			// With both ends null a single unlimited text is shown. With one null, only that end
			// becomes the no-limit text, giving for example 10:00-noLimit.
			if (coupon.getPeriodStart() == null && coupon.getPeriodEnd() == null) {
				useTime.setText(R.string.coupon_use_time_limit);
			} else {
				String userTimeStart = coupon.getPeriodStart();
				String userTimeEnd = coupon.getPeriodEnd();
				if (userTimeStart == null) {
					userTimeStart = context.getString(R.string.coupon_no_limit);
				}
				if (coupon.getPeriodEnd() == null) {
					userTimeEnd = context.getString(R.string.coupon_no_limit);
				}
				useTime.setText(userTimeStart + "-" + userTimeEnd);
			}

			if (coupon.getValidStartDate() == null && coupon.getValidEndDate() == null) {
				useDate.setText(R.string.coupon_use_date_limit);
			} else {
				// A null result from date2String for either end is replaced by the no-limit text
				// before the two are joined with a hyphen.
				String userDateStart = CouponManager.date2String(coupon.getValidStartDate());
				String userDateEnd = CouponManager.date2String(coupon.getValidEndDate());
				if (userDateStart == null) {
					userDateStart = context.getString(R.string.coupon_no_limit);
				}
				if (userDateEnd == null) {
					userDateEnd = context.getString(R.string.coupon_no_limit);
				}
				useDate.setText(userDateStart + "-" + userDateEnd);
			}
		}
	}
}
