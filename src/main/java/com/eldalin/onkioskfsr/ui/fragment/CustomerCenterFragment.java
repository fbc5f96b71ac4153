/*
 * Shows the logged-in member's profile as a dialog docked to the right edge of the screen, with a
 * coupon list below a header that holds the avatar, level badge, name, points and card balance.
 * onCreateView sizes the window, builds the header and adapter, then registers a receiver for
 * coupon-load broadcasts. Each broadcast refreshes the list and replays the slide-in tip, and the
 * receiver is dropped in onDestroyView. The logout button closes this dialog and opens a separate
 * confirmation dialog whose confirm button starts the member logout.
 */
package com.eldalin.onkioskfsr.ui.fragment;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.adapter.CustomerCenterCouponAdapter;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.trade.SelectedDishManager;
import com.eldalin.onkioskfsr.ui.view.CircleImageView;
import com.eldalin.onkioskfsr.util.ToastUtils;
import com.eldalin.onkioskfsr.util.Utils;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;

/**
 * 会员中心
 */
public class CustomerCenterFragment extends UmengDialogFragment {
    public static final String NAME = CustomerCenterFragment.class.getSimpleName();
    private ListView listView;
    private CustomerCenterCouponAdapter adapter;
    private TextView tipView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the app's dialog_fragment style; setStyle only takes effect before the dialog is
        // created, which is why it is called in onCreate.
        setStyle(STYLE_NORMAL, R.style.dialog_fragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window is set up before inflation, which relies on DialogFragment having created its
        // dialog before onCreateView, so getDialog() is non-null here when the fragment is shown
        // as a dialog.
        setDialogWindow();
        setDialogWidth();
        // Inflated with a null parent, so the layout root's own size params are not applied; the
        // panel size comes from setDialogWidth.
        View view = inflater.inflate(R.layout.frm_customer_center, null);
        initUI(view);
        // Pairs with unregisterCouponBroadcast in onDestroyView, so the receiver is active only
        // while this view exists.
        registerCouponBroadcast();
        return view;
    }

    private void initUI(View view) {
        listView = (ListView) view.findViewById(R.id.listView);

        View headerView = initHeaderView();
        tipView = (TextView) headerView.findViewById(R.id.tip);

        // The header is added before setAdapter, which older platform versions require; tipView
        // lives inside this header.
        listView.addHeaderView(headerView);

        adapter = new CustomerCenterCouponAdapter(getActivity(), headerView);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Plays the tip once on open if coupons are already loaded; later loads play it again
        // through couponReceiver.
        startTipAnim();
    }

    private View initHeaderView() {
        View headerView = View.inflate(getActivity(), R.layout.layout_customer_center_header, null);
        headerView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        headerView.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                showLogoutDialog();
            }
        });

        CustomerManager customerManager = CustomerManager.getInstance();
        CircleImageView icon = (CircleImageView) headerView.findViewById(R.id.icon);
        // The member's icon URL is loaded with the default image as both placeholder and error
        // image; with no login or no URL the default is set directly.
        if (customerManager.isLogin() && customerManager.getLoginCustomer().getIconUrl() != null) {
            Picasso.with(getActivity()).load(customerManager.getLoginCustomer().getIconUrl())
                    .placeholder(R.drawable.customer_icon_default).error(R.drawable.customer_icon_default).into(icon);
        } else {
            icon.setImageResource(R.drawable.customer_icon_default);
        }

        ImageView levelFlag = (ImageView) headerView.findViewById(R.id.level_flag);
        if (customerManager.isLogin()) {
            // The badge image is picked from the member level; when no member is logged in, the
            // no-level badge is shown.
            levelFlag.setImageResource(CustomerManager.getMemberLevelImage(customerManager.getLoginCustomer().getLevel()));
        } else {
            levelFlag.setImageResource(R.drawable.customer_level_none);
        }

        TextView name = (TextView) headerView.findViewById(R.id.name);
        name.setText(customerManager.getLoginCustomer().getCustomerName());
        TextView integral = (TextView) headerView.findViewById(R.id.integral);
        integral.setText(String.valueOf(customerManager.getLoginCustomer().getIntegral()));
        TextView cardBalance = (TextView) headerView.findViewById(R.id.card_balance);
        // A null balance is shown as "0"; otherwise the value goes through
        // Utils.setBigDecimalScale before it is displayed.
        if (customerManager.getLoginCustomer().getRemainValue() == null) {
            cardBalance.setText(BigDecimal.ZERO.toString());
        } else {
            cardBalance.setText(Utils.setBigDecimalScale(customerManager.getLoginCustomer().getRemainValue()).toString());
        }

        return headerView;
    }

    /**
     * Builds a plain Dialog on the activity rather than on this fragment, so it can stay on screen
     * after the member-center dialog has been dismissed.
     */
    private void showLogoutDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_two_buttons, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.mainDialogTheme);
        dialog.setContentView(view);
        Utils.setWindowArrtibutes(dialog.getWindow());

        TextView textView = (TextView) view.findViewById(R.id.dialog_content);
        textView.setText(R.string.logout_tip);

        TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm);
        confirm.setText(R.string.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The confirmation closes first, then logout starts; the outcome is reported only
                // by toast.
                logout();
            }
        });

        TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Non-cancelable: the back key and outside touches do nothing, so only confirm or cancel
        // can close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void setDialogWindow() {
        Window window = getDialog().getWindow();
        Utils.setWindowArrtibutes(window);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Docked to the right; together with setDialogWidth this gives a full-height panel 35% of
        // the screen wide.
        window.setGravity(Gravity.RIGHT);
        // A tap outside the panel closes it.
        getDialog().setCanceledOnTouchOutside(true);
    }

    private void setDialogWidth() {
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Example: a 1920-pixel-wide screen gives (int)(1920 * 0.35) = 672 px; the cast drops any
        // fraction.
        int maxWidth = (int) (metric.widthPixels * 0.35);
        getDialog().getWindow().setLayout(maxWidth, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void logout() {
        CustomerManager.MemberLogoutListener logoutListener = new CustomerManager.MemberLogoutListener() {
            @Override
            public void onSuccess() {
                ToastUtils.showToast(R.string.customer_logout_success);
            }

            @Override
            public void onFailed() {
                ToastUtils.showToast(R.string.network_error);
            }
        };

        // Logout only runs while a member is logged in; otherwise confirm has no effect beyond
        // closing the dialog.
        if (CustomerManager.getInstance().isLogin()) {
            CustomerManager.getInstance().logout(logoutListener);
            // The dish UI refresh is requested right after logout starts, without waiting for
            // onSuccess or onFailed.
            SelectedDishManager.getInstance().sendNotifyUI();
        }
    }

    /************************优惠券领取广播begin*********************************/
    private void registerCouponBroadcast() {
        getActivity().registerReceiver(couponReceiver, new IntentFilter("com.eldalin.onkioskfsr.action.LOAD_COUPON_SUCCESS"));
    }

    private void unregisterCouponBroadcast() {
        getActivity().unregisterReceiver(couponReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with the registration made in onCreateView for the same view.
        unregisterCouponBroadcast();
    }

    private BroadcastReceiver couponReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast can arrive while the fragment is detached; in that case nothing is
            // touched.
            if (!isAdded()) return;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                startTipAnim();
            }
        }
    };

    private void startTipAnim() {
        // No tip when the adapter is empty; getCount is the adapter's own count and does not
        // include the header view.
        if (adapter != null && adapter.getCount() != 0) {
            // The Handler is bound to the looper of the calling thread, which is the main thread
            // for both callers here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may be gone by the end of the 2-second delay, so this is
                    // checked again before tipView is used.
                    if (!isAdded()) return;

                    tipView.setVisibility(View.VISIBLE);
                    // Slides the tip in from the left by its own width, for example from x = -300
                    // to 0 for a 300 px tip, over one second while slowing down.
                    ObjectAnimator anim = ObjectAnimator.ofFloat(tipView, "translationX", -tipView.getWidth(), 0);
                    anim.setDuration(1_000L);
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.start();
                }
            }, 2_000L);
        }
    }
    /************************优惠券领取广播end*********************************/
}
