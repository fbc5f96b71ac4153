/*
 * Runs a kiosk side panel that offers a customer login or member-center entry and a call-waiter
 * button, and folds or unfolds its buttons. The constructor looks up the views, wires the click
 * handlers and registers three broadcast receivers on the view's context; onDestroy must be called
 * to unregister them. The panel has two motions: the root slides sideways between a half-hidden
 * offset and 0, and the buttons after the first child fold up onto it. Showing sideways leads into
 * unfolding, folding leads into collapsing sideways, and each unfold starts a timer that folds
 * again. The open state lives in CallWaiterManager's window-open flag, which onResume reads
 * through setMainLayout to restore the panel without animation.
 */
package com.eldalin.onkioskfsr.customer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.callwaiter.CallWaiterController;
import com.eldalin.onkioskfsr.callwaiter.CallWaiterManager;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.eldalin.onkioskfsr.ui.FullScreenActivity;
import com.eldalin.onkioskfsr.ui.fragment.CustomerCenterFragment;
import com.eldalin.onkioskfsr.ui.view.NumberInputDialog;
import com.eldalin.onkioskfsr.util.ToastUtils;
import com.eldalin.onkioskfsr.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class CustomerCenterController {
    /**
     * Used as both the countdown length and the tick interval, so the timer's only effect is its
     * single onFinish after 2.5 seconds.
     */
    private static final int HIDE_PROMPT_DELAY_MILLISECONDS = 2500; //过多长时间收回提示
    /**
     * Length of time restrictClick keeps mainLayout disabled before its timer enables it again.
     */
    private static final int RESTRICT_CLICK_MILLISECONDS = 3000; //禁止点击
    private CustomerCenterFragment customerCenterFragment;
    private TextView customerLoginBtn;
    private Context context;

    private CallWaiterController callWaiterController;
    private LinearLayout callWaiterLayout;
    private View mainLayout;
    private View mainLayoutBackground;
    private LinearLayout memberCenterLayout;
    private View root;

    private BroadcastReceiver callWaiterReceiver;
    private BroadcastReceiver customerLoginSuccessReceiver;
    private BroadcastReceiver wxLoginSuccessReceiver;
    private Dialog wxLoginDialog;
    private CountDownTimer delayHideTimer;
    private CountDownTimer restrictClickTimer;

    private View customerInfoLayout;
    private TextView customerName;
    private ImageView customerLevel;
    private View callWaiterBtn;
    /**
     * When true, setMainLayout never shifts the root sideways, a fold does not collapse it
     * sideways, and the login button is hidden unless a valid trade label exists.
     */
    private boolean isFromBeginActivity;

    /**
     * The context comes from the view and is later cast to AppCompatActivity and to
     * FullScreenActivity, so the view must belong to such an activity. initViews must run before
     * onResume, because setCustomerInfoLayout and setMainLayout use the buttons it finds.
     */
    public CustomerCenterController(View view, boolean isFromBeginActivity) {
        this.isFromBeginActivity = isFromBeginActivity;
        context = view.getContext();
        initCallWaiterController(view);
        initMainLayout(view);
        initViews(view);
        initReceiver();
    }

    private void initCallWaiterController(View view) {
        callWaiterLayout = (LinearLayout) view.findViewById(R.id.call_waiter_layout);
        // Passes this controller so the call-waiter controller can call back into it; the same
        // flag decides its behaviour.
        callWaiterController = new CallWaiterController(callWaiterLayout, this,isFromBeginActivity);
    }

    /**
     * Picks the toast text from the call-waiter status at the moment of the call; any status other
     * than the two listed falls back to the generic prompt.
     */
    private int getCurrentPromptString() {
        int promptStringResId = R.string.call_waiter_prompt;
        int status = CallWaiterManager.getInstance().getStatus();
        switch (status) {
            case CallWaiterManager.CALL_WAITER_STATUS_SERVER_SUCCESS:
                promptStringResId = R.string.call_waiter_success;
                break;
            case CallWaiterManager.CALL_WAITER_STATUS_WAITER_CONFIRMED:
                promptStringResId = R.string.call_waiter_confirmed;
                break;
        }
        return promptStringResId;
    }

    /**
     * Called from onResume and whenever the login/logout broadcast arrives, so the button text and
     * customer info always follow CustomerManager's current login.
     */
    public void setCustomerInfoLayout() {
        if (isFromBeginActivity&&TradeManager.getInstance().getValidTradeLabel()==null){
            ///从开始页面进入且没有有效的交易标签时隐藏登录按钮
            customerLoginBtn.setVisibility(View.GONE);
        }else {
            customerLoginBtn.setVisibility(View.VISIBLE);
        }
        Customer customer = CustomerManager.getInstance().getLoginCustomer();
        if (customer != null) {
            customerInfoLayout.setVisibility(View.VISIBLE);
            customerName.setText(customer.getCustomerName());
            customerLevel.setImageResource(CustomerManager.getMemberLevelImage(customer.getLevel()));
            customerLoginBtn.setText(R.string.customer_center);
        } else {
            // INVISIBLE rather than GONE keeps the info area's space, so the layout does not shift
            // between logged-in and logged-out states.
            customerInfoLayout.setVisibility(View.INVISIBLE);
            customerLoginBtn.setText(R.string.customer_login);
        }
    }

    /**
     * 设置按钮是否可用
     */
    private void makeButtonClickable(boolean isClickable){
        // Only clickability changes, not the enabled state, so the views keep their normal look
        // while taps are blocked during a fold.
        customerLoginBtn.setClickable(isClickable);
        callWaiterBtn.setClickable(isClickable);

    }
    /**
     * Snaps the foldable buttons to their end state with no animation. Child 0 is the anchor that
     * always stays, and children from index 1 on are the ones that fold onto it. translationY is
     * reset only when showing, because a fold leaves the children shifted up onto child 0. With
     * one child or fewer, only the background is hidden.
     */
    private void setMemberCenterButtons(boolean isShow){
        int count = memberCenterLayout.getChildCount();
        if (count > 1){
            for(int index=1;index<count;index++){
                View child = memberCenterLayout.getChildAt(index);
                child.setAlpha(isShow? 1f:0f);
                if(isShow){
                    child.setTranslationY(0);
                }
            }
            mainLayoutBackground.setAlpha(isShow ? 1f : 0f);
            if (isShow){
                // The fold animation moves the background's bottom edge directly, so a fresh
                // layout pass restores its full bounds before it is shown again.
                mainLayoutBackground.requestLayout();
            }
        }else{
            mainLayoutBackground.setAlpha(0f);
        }
    }

    /**
     * 设置主要布局
     */
    private void setMainLayout(){
        // Restores the panel from the stored open flag. When open, the auto-fold timer restarts so
        // a resumed panel still folds by itself after 2.5 seconds.
        boolean isShow = CallWaiterManager.getInstance().isWindowOpen();
        if (isShow){
            if (!isFromBeginActivity) {
                root.setTranslationX(0);
            }
            delayHidePrompt();
        }else{
            if(!isFromBeginActivity){
                // Collapsed panels are parked at the measured half-hidden offset, because the
                // laid-out width may not be known yet when this runs.
                root.setTranslationX(calculateInitTranslationX());
            }
        }
        setMemberCenterButtons(isShow);
        makeButtonClickable(isShow);
    }

    /**
     * 点击布局区域弹出提示
     * @param view
     */
    private void initMainLayout(View view){
        this.root = view;

        mainLayout = view.findViewById(R.id.member_center_main_layout);
        mainLayoutBackground = view.findViewById(R.id.member_center_layout_background);
        memberCenterLayout = (LinearLayout) view.findViewById(R.id.member_center_layout);
        if (mainLayout != null){
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the panel are ignored while the call-waiter layout is shown.
                    if (!callWaiterController.isShowCallWaiterLayout()){
                        // Exact equality with the collapse distance means the panel sits
                        // collapsed, so it slides out, and that animation's end then unfolds the
                        // buttons.
                        if(root.getTranslationX() == calculateTranslationX()){  //缩起来状态
                            DinnerApplication.sendUmengEventData("Chakanyonghuzhongxin");
                            animateHorizontalShowHidePromptLayout(true);
                        }else if (isFromBeginActivity) {//从开始页面进入，并且没有展开提示的时候才能点击
                            // Begin-activity panels never slide, so a background alpha of 0 is
                            // what marks folded buttons; these are unfolded directly, and taps on
                            // an unfolded panel do nothing.
                            if(mainLayoutBackground.getAlpha() == 0){
                                DinnerApplication.sendUmengEventData("Chakanyonghuzhongxin");
                                animateVerticalShowHidePromptLayout(false);
                            }
                        }
                    }
                }
            });
        }
    }

    private void initCallWaiterBtn(View view) {
        callWaiterBtn = view.findViewById(R.id.call_waiter_btn);
        callWaiterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Further taps are ignored while a call by the user is still pending.
                if (CallWaiterManager.getInstance().getStatus() == CallWaiterManager.CALL_WAITER_STATUS_USER_CALLED) {
                    return;
                }
                callWaiterController.show();
            }
        });
    }

    private void initCustomerLoginBtn(View view) {
        customerLoginBtn = (TextView) view.findViewById(R.id.customer_login_btn);
        customerLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in customer opens the member center and anyone else gets the QR login
                // dialog; in both cases the button is then passed to Utils.restrictClick.
                if (CustomerManager.getInstance().isLogin()) {
                    showCustomerCenterFragment();
                } else {
                    showCustomerWXLoginDialog();
                }
                Utils.restrictClick(customerLoginBtn);
            }
        });
    }

    /**
     * Dismisses any earlier instance first, so the field tracks only the newest fragment. It is
     * added by tag with no container, and the state-loss variants let the transaction go through
     * even after the activity has saved its state.
     */
    private void showCustomerCenterFragment() {
        if (customerCenterFragment != null) {
            customerCenterFragment.dismissAllowingStateLoss();
        }
        customerCenterFragment = new CustomerCenterFragment();
        FragmentTransaction fm = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
        fm.add(customerCenterFragment, CustomerCenterFragment.NAME);
        fm.commitAllowingStateLoss();
    }

    /**
     * A new dialog is built on every call and kept in wxLoginDialog, so the WX broadcast receiver
     * can close it. If no QR bitmap comes back, the image view is left as inflated.
     */
    private void showCustomerWXLoginDialog() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_customer_wx_login, null);
        wxLoginDialog = new Dialog(context, R.style.mainDialogTheme);
        wxLoginDialog.setContentView(dialogView);
        Utils.setWindowArrtibutes(wxLoginDialog.getWindow());

        dialogView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wxLoginDialog.dismiss();
            }
        });

        ImageView imageView = (ImageView) dialogView.findViewById(R.id.wx_login_qr_code);
        Bitmap qrCodeBitmap = CustomerManager.getInstance().constructWXLoginQRCode(imageView);
        if (qrCodeBitmap != null) {
            imageView.setImageBitmap(qrCodeBitmap);
        }

        dialogView.findViewById(R.id.customer_phone_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The QR dialog closes before the phone-number input opens, and cancelling that
                // input builds a fresh QR dialog through a recursive call.
                wxLoginDialog.dismiss();
                NumberInputDialog.openInputPhone(context, new NumberInputDialog.PhoneCallBack() {
                    @Override
                    public void onCancel() {
                        //关闭后重新显示扫码登录
                        showCustomerWXLoginDialog();
                    }

                    @Override
                    public void onPhoneReturn(String inputPhone) {
                        DinnerApplication.sendUmengEventData("Shoujihaodenglu");
                        CustomerManager.MemberLoginListener listener = new CustomerManager.MemberLoginListener() {
                            @Override
                            public void onSuccess() {
                                // After a phone login, panels outside the begin activity slide
                                // out, which then unfolds them; begin-activity panels just unfold.
                                if (!isFromBeginActivity){
                                    animateHorizontalShowHidePromptLayout(true);
                                }else{
                                    animateVerticalShowHidePromptLayout(false);
                                }
                                ToastUtils.showToast(R.string.customer_login_success);
                            }

                            @Override
                            public void onFailed(String msg) {
                                ToastUtils.showToast(msg);
                            }
                        };
                        // The phone number is passed with null as the second argument, and the
                        // result comes back only through the listener.
                        CustomerManager.getInstance().login(inputPhone, null,listener);
                    }

                    @Override
                    public void onDismiss() {
                        //取消按钮不操作
                    }
                });
            }
        });

        // Back presses and outside taps cannot close the dialog. Only the close button, the
        // phone-login button or the WX login broadcast dismiss it.
        wxLoginDialog.setCancelable(false);
        wxLoginDialog.show();
    }

    private void initViews(View view) {
        initCallWaiterBtn(view);
        initCustomerLoginBtn(view);
        initCustomerInfo(view);
    }

    private void initCustomerInfo(View view) {
        customerInfoLayout = view.findViewById(R.id.customer_info_layout);
        customerName = (TextView) view.findViewById(R.id.customer_name);
        customerLevel = (ImageView) view.findViewById(R.id.custom_level);
    }

    /**
     * All three receivers go on the controller's context and stay registered until onDestroy
     * unregisters them.
     */
    private void initReceiver() {
        // 注册 广播接收者1
        callWaiterReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The toast text is chosen from the call-waiter status at the moment the broadcast
                // arrives.
                ToastUtils.showToast(getCurrentPromptString());
            }
        };
        context.registerReceiver(callWaiterReceiver, new IntentFilter("com.eldalin.onkioskfsr.action.CALL_WAITER_CONFIRM"));

        // 注册 广播接收者2
        customerLoginSuccessReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The same action fires on logout too, so the info layout and coupons are
                // refreshed in both directions.
                setCustomerInfoLayout();
                handleCoupon();
                // This action fires on both login and logout. The center opens only when a
                // customer is logged in, this activity is on top and the login was not automatic.
                // The controller's own context must be a FullScreenActivity.
                if (CustomerManager.getInstance().isLogin() && (((FullScreenActivity)CustomerCenterController.this.context).isTopActivity()) && !intent.getBooleanExtra("key_login_is_auto", false)) {
                    showCustomerCenterFragment();
                }
            }
        };
        context.registerReceiver(customerLoginSuccessReceiver, new IntentFilter("com.eldalin.onkioskfsr.action.CUSTOMER_LOGIN_LOGOUT"));

        // 注册 广播接收者3
        wxLoginSuccessReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Acts only while the QR dialog is visible, so WX results that arrive after the
                // dialog was closed, for example after switching to phone login, are dropped.
                if (wxLoginDialog != null && wxLoginDialog.isShowing()){
                    wxLoginDialog.dismiss();
                    DinnerApplication.sendUmengEventData("Saomadenglu");
                    Customer loginCustomer = CustomerManager.getInstance().getLoginCustomer();
                    // Success needs both the loginResult extra (default false) and a logged-in
                    // customer; otherwise a failure toast is shown.
                    if (intent.getBooleanExtra("loginResult", false) && loginCustomer != null) {
                        showWXLoginSuccessDialog(loginCustomer.getCustomerName());

                    } else {
                        ToastUtils.showToast(R.string.customer_login_failed);
                    }
                }
            }
        };
        context.registerReceiver(wxLoginSuccessReceiver, new IntentFilter("com.eldalin.onkioskfsr.action.WX_LOGIN_SUCCESS"));
    }

    /**
     * Coupons follow the login state: they load for a logged-in customer and are cleared after
     * logout.
     */
    private void handleCoupon() {
        CustomerManager customerManager = CustomerManager.getInstance();
        CouponManager couponManager = CouponManager.getInstance();

        if (customerManager.isLogin()) {
            couponManager.loadCoupon(null);
        } else {
            couponManager.clear();
        }
    }

    private void showWXLoginSuccessDialog(String name) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_customer_wx_login_success, null);
        final Dialog dialog = new Dialog(context, R.style.mainDialogTheme);
        dialog.setContentView(dialogView);
        Utils.setWindowArrtibutes(dialog.getWindow());

        TextView tv_name = (TextView) dialogView.findViewById(R.id.wx_login_customer_name);
        tv_name.setText(name);
        // The Handler is created on the thread running this method, here the broadcast's main
        // thread, and closes the dialog 2 seconds later without any user action.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 2000L);
        dialog.show();
    }

    /**
     * 延时自动收回提示
     */
    private void delayHidePrompt(){
        // Cancelling first keeps at most one fold pending, so each unfold restarts the full
        // 2.5-second window.
        cancleDelayHidePrompt();
        delayHideTimer = new CountDownTimer(HIDE_PROMPT_DELAY_MILLISECONDS,HIDE_PROMPT_DELAY_MILLISECONDS) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                // Folds the buttons; for panels outside the begin activity, that animation's end
                // also collapses the panel sideways.
                animateVerticalShowHidePromptLayout(true);
            }
        };
        delayHideTimer.start();
    }

    /**
     * 取消自动收回
     */
    public void cancleDelayHidePrompt(){
        if (delayHideTimer != null){
            delayHideTimer.cancel();
        }
    }

    /**
     * 禁止点击
     */
    private void restrictClick(){
        // Only one re-enable timer exists at a time, so repeated calls extend the disabled period
        // instead of stacking.
        if (restrictClickTimer != null){
            restrictClickTimer.cancel();
        }
        restrictClickTimer = new CountDownTimer(RESTRICT_CLICK_MILLISECONDS,RESTRICT_CLICK_MILLISECONDS) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                mainLayout.setEnabled(true);
            }
        };
        mainLayout.setEnabled(false);
        restrictClickTimer.start();
    }

    /**
     * 图片抖动
     * @param v
     */
    private void shakeImage(View v){
        // Moves the view's translationX through 0, 5, 0, -5, 0 pixels in 100 ms, then 5 more
        // times, so the shake lasts 600 ms and ends at 0.
        ObjectAnimator shakeAnim = ObjectAnimator.ofFloat(v,"translationX",
                0,5,0,-5,0);
        shakeAnim.setDuration(100);
        shakeAnim.setInterpolator(new LinearInterpolator());
        shakeAnim.setRepeatCount(5);
        shakeAnim.start();
    }

    /**
     * 计算主控件的初始化位置,按照显示一半进行计算，固定写死了
     */
    private float calculateInitTranslationX(){
        // Measures mainLayout with no size limits, so a width is available before layout. The
        // result is the right margin plus half that width; for example, a margin of 20 and a width
        // of 200 give 120.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) root.getLayoutParams();
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mainLayout.measure(w, h);
        int width = mainLayout.getMeasuredWidth();
        return lp.rightMargin + width/2;
    }

    /**
     * 计算平移距离
     * @return
     */
    private float calculateTranslationX(){
        // Same formula as calculateInitTranslationX but with the laid-out width, so it needs
        // mainLayout to have been laid out. The click handler compares it with the root's current
        // offset to detect the collapsed state.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) root.getLayoutParams();
        int width = mainLayout.getWidth();
        return lp.rightMargin + width/2;
    }

    /**
     * 收回提示引导
     * @param isHide 是否收起
     */
    public void animateVerticalShowHidePromptLayout(boolean isHide){
        List<Animator> animatorList = new ArrayList<>();
        int count = memberCenterLayout.getChildCount();
        if (count > 1){
            View tempLayout = memberCenterLayout.getChildAt(0);
            for(int index=1;index<count;index++){
                View child = memberCenterLayout.getChildAt(index);
                int translationY = tempLayout.getTop() - child.getTop();
                ObjectAnimator button_show_anim = ObjectAnimator.ofFloat(child, "translationY", isHide ? 0 : translationY, isHide ? translationY : 0f);
                animatorList.add(button_show_anim);
                ObjectAnimator fade_show_anim = ObjectAnimator.ofFloat(child,"alpha",isHide ? 1f : 0f, isHide ? 0f : 1f);
                animatorList.add(fade_show_anim);
            }
            ObjectAnimator fade_show_anim = ObjectAnimator.ofFloat(mainLayoutBackground,"alpha",isHide ? 1f : 0f, isHide ? 0f : 1f);
            // The int "bottom" property sets the view's bottom edge directly;
            // setMemberCenterButtons later restores the bounds with requestLayout.
            ObjectAnimator fade_background_anim = ObjectAnimator.ofInt(mainLayoutBackground,"bottom",
                    isHide ? mainLayout.getBottom() : tempLayout.getBottom(), isHide ? tempLayout.getBottom() : mainLayout.getBottom());
            animatorList.add(fade_show_anim);
            animatorList.add(fade_background_anim);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorList);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.setDuration(250);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isHide){
                        // After a fold, panels outside the begin activity collapse sideways unless
                        // the call-waiter layout has been opened in the meantime.
                        if (!isFromBeginActivity && !callWaiterController.isShowCallWaiterLayout()){
                            animateHorizontalShowHidePromptLayout(false);
                        }
                    }else {
                        delayHidePrompt();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // Set before the animation starts, so the buttons stop taking taps as soon as a fold
            // begins and take them again as soon as an unfold begins.
            makeButtonClickable(!isHide);
            animatorSet.start();
        }else{
            // With no foldable children, the same follow-up runs at once: collapse after a fold,
            // or start the timer after an unfold.
            if (isHide && !isFromBeginActivity && !callWaiterController.isShowCallWaiterLayout()){
                animateHorizontalShowHidePromptLayout(false);
            }else if (!isHide){
                delayHidePrompt();
            }
        }
        if (!isHide){
            // The open flag is set when an unfold starts, not when it ends, so onResume treats an
            // unfolding panel as open.
            CallWaiterManager.getInstance().setWindowOpen(true);
        }
    }

    /**
     *  顶层布局水平平移,收起和展开提示操作
     * @param isShow 是否展开
     */
    public void animateHorizontalShowHidePromptLayout(boolean isShow){
        // Showing animates from the current offset to 0, while hiding animates from 0 to the
        // collapse distance, so a hide assumes the panel is fully out. Both take 250 ms with
        // deceleration.
        ObjectAnimator anim = ObjectAnimator.ofFloat(root, "translationX", isShow ? root.getTranslationX() : 0, !isShow ? calculateTranslationX() : 0);
        anim.setDuration(250);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isShow){
                    // Only a show leads into the vertical unfold; a collapse ends here.
                    animateVerticalShowHidePromptLayout(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
        if (!isShow){
            // The flag is cleared as the collapse starts, so a pause during the animation resumes
            // the panel as collapsed.
            CallWaiterManager.getInstance().setWindowOpen(false);
        }
    }

    /**
     * Unregisters all three receivers and then clears the context, so the controller is not meant
     * to be used after this. Cancelling the timers stops a pending fold or re-enable from touching
     * views later, and any open phone-number input is closed.
     */
    public void onDestroy() {
        // 取消注册广播
        context.unregisterReceiver(callWaiterReceiver);
        context.unregisterReceiver(wxLoginSuccessReceiver);
        context.unregisterReceiver(customerLoginSuccessReceiver);
        context = null;
        if (delayHideTimer != null){
            delayHideTimer.cancel();
            delayHideTimer = null;
        }
        if (restrictClickTimer != null){
            restrictClickTimer.cancel();
            restrictClickTimer = null;
        }
        NumberInputDialog.close();
    }

    public void onPause() {
        // Stops the auto-fold and hides an open call-waiter layout, but leaves the open flag
        // alone, so onResume restores the same state and restarts the timer.
        CustomerCenterController.this.cancleDelayHidePrompt();
        if (callWaiterController.isShowCallWaiterLayout()) {
            callWaiterController.hidden();
        }
    }

    public void onResume() {
        // Panel position and clickability are restored first, and then the login button and
        // customer info are refreshed from the current login state.
        setMainLayout();
        setCustomerInfoLayout();
    }
}
