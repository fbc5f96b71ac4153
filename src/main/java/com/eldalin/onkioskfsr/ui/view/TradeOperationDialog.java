/*
 * Shows a full-screen menu of order operations (call up, start cooking, hurry, modify, cancel)
 * over the calling activity, optionally on a blurred snapshot of that activity. The actionType
 * passed in decides which operations are allowed. Allowed ones start OrderOperationActivity or
 * WaiterVerifyActivity for a result; blocked ones show a toast. Every operation tap first
 * dismisses the dialog, and dismiss clears the background. Showing the dialog replays a staggered
 * scale-and-fade animation over the operation buttons.
 */
package com.eldalin.onkioskfsr.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.callback.ViewGroupAnimationListener;
import com.eldalin.onkioskfsr.common.entity.enums.TradeItemOperationType;
import com.eldalin.onkioskfsr.ui.OrderOperationActivity;
import com.eldalin.onkioskfsr.ui.ShoppingCartActivity;
import com.eldalin.onkioskfsr.ui.WaiterVerifyActivity;
import com.eldalin.onkioskfsr.util.ToastUtils;
import com.eldalin.onkioskfsr.util.Utils;

/**
 * The dialog is its own click listener for the root view and the five operation views, and onClick
 * switches on the view id.
 */
public class TradeOperationDialog extends Dialog implements View.OnClickListener {

    private View rootView;
    private LinearLayout operationLayout;
    private LinearLayout operationOpen;
    private LinearLayout operationHurry;
    private LinearLayout operationModify;
    private LinearLayout operationCancel;
    private LinearLayout operationRouse;
    private Activity activity;
    private LayoutAnimationController inAnimationController;
    // activity中按钮请求动作的类型
    private int actionType;

    /**
     * Created on the constructor's thread, so the blurred result is posted back to that thread's
     * looper.
     */
    private Handler handler;

    /**
     * @param actionType: activity中按钮请求动作的类型, 根据列表中订单的状态不同，判断对应操作可点与不可点
     */
    public TradeOperationDialog(Activity activity, int actionType) {
        // Window attributes are applied before the content is set, and full-screen is applied
        // last, after initUI, initAnim and initClick have wired the inflated views.
        super(activity, R.style.mainDialogTheme);
        this.activity = activity;
        this.actionType = actionType;
        handler = new Handler();
        Window mWindow = getWindow();
        Utils.setWindowArrtibutes(mWindow);
        // Unlike the evaluate dialog, back presses close this one.
        setCancelable(true);
        rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_trade_operation, null);
        setContentView(rootView);
        initUI(rootView);
        initAnim();
        initClick();
        Utils.setWindowFullScreen(mWindow);
    }

    private void initClick() {
        rootView.setOnClickListener(this);
        operationRouse.setOnClickListener(this);
        operationOpen.setOnClickListener(this);
        operationHurry.setOnClickListener(this);
        operationModify.setOnClickListener(this);
        operationCancel.setOnClickListener(this);
    }

    private void initAnim() {
        //创建缩放淡入动画对象
        Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_fade_in);
        // Each child starts after a fixed 0.1 fraction of the animation's duration, in child
        // order, so the buttons appear one after another.
        inAnimationController = new LayoutAnimationController(inAnimation);
        inAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
        inAnimationController.setDelay(0.1f);

        final ViewGroupAnimationListener mAnimationListener = new ViewGroupAnimationListener(operationLayout,
                new ViewGroupAnimationListener.OnAnimationFinishListener() {

                    @Override
                    public void onFinish() {
                    }
                });

        // The animation listener is attached to the shared Animation instance that the controller
        // applies to operationLayout's children.
        inAnimation.setAnimationListener(mAnimationListener);
    }

    private void initUI(View rootView) {
        operationLayout = (LinearLayout) rootView.findViewById(R.id.operation_layout);
        operationRouse = (LinearLayout) rootView.findViewById(R.id.rouse);
        operationOpen = (LinearLayout) rootView.findViewById(R.id.open);
        operationHurry = (LinearLayout) rootView.findViewById(R.id.hurry);
        operationModify = (LinearLayout) rootView.findViewById(R.id.modify);
        operationCancel = (LinearLayout) rootView.findViewById(R.id.cancel);
    }

    @Override
    public void show() {
        super.show();
        //添加动画
        operationLayout.setLayoutAnimation(inAnimationController);
        operationLayout.startLayoutAnimation();
    }

    @Override
    public void onClick(View v) {
        // A tap on the root view, outside the operation buttons, simply closes the dialog.
        if (v.getId() == R.id.root) {
            dismiss();
            return;
        }

        // Built once here and used only by the operations that open OrderOperationActivity; the
        // modify and cancel operations build their own intent.
        Intent intent = new Intent(activity, OrderOperationActivity.class);

        switch (v.getId()) {
            case R.id.rouse:
                dismiss();
                // "Call up" is allowed only for actionType 0 or 1. The analytics event below is
                // sent whether or not the operation was allowed.
                if (actionType == 0 || actionType == 1) {
                    intent.putExtra("OperationType", TradeItemOperationType.PREPARE);
                    activity.startActivityForResult(intent, ShoppingCartActivity.REQUEST_OPERATION);
                } else {
                    ToastUtils.showToast(activity.getString(R.string.not_dishjq_empty));
                }
                DinnerApplication.sendUmengEventData("Jiaoqi");
                break;

            case R.id.open:
                dismiss();
                // Start cooking, modify and cancel are allowed only for actionType 1 or 2.
                if (actionType == 1 || actionType == 2) {
                    intent.putExtra("OperationType", TradeItemOperationType.COOK);
                    activity.startActivityForResult(intent, ShoppingCartActivity.REQUEST_OPERATION);
                } else {
                    ToastUtils.showToast(activity.getString(R.string.not_dishcook_empty));
                }
                DinnerApplication.sendUmengEventData("Qicai");
                break;

            case R.id.hurry:
                dismiss();
                // "Hurry" has no actionType check, so it always opens OrderOperationActivity.
                intent.putExtra("OperationType", TradeItemOperationType.REMIND);
                activity.startActivityForResult(intent, ShoppingCartActivity.REQUEST_OPERATION);
                DinnerApplication.sendUmengEventData("Cuicai");
                break;
            case R.id.modify:
                dismiss();
                if (actionType == 1 || actionType == 2) {
                    // Modify and cancel first go through waiter verification. The hosting activity
                    // receives the result under the request code passed here.
                    waiterVerity(ShoppingCartActivity.REQUEST_WAITER_VERIFY_MODIFY);
                } else {
                    ToastUtils.showToast(activity.getString(R.string.not_dish_empty));
                }
                DinnerApplication.sendUmengEventData("Gaidan");
                break;
            case R.id.cancel:
                dismiss();
                if (actionType == 1 || actionType == 2) {
                    waiterVerity(ShoppingCartActivity.REQUEST_WAITER_VERIFY_CANCEL);
                } else {
                    ToastUtils.showToast(activity.getString(R.string.not_cancel));
                }
                DinnerApplication.sendUmengEventData("Zuofei");
                break;
            default:
                break;
        }
    }

    private void waiterVerity(int request) {
        Intent intent = new Intent(activity, WaiterVerifyActivity.class);
        activity.startActivityForResult(intent, request);
    }

    private Bitmap getBlurBackground(final Bitmap activityBitmap) {
        if (!Utils.isBitmapValid(activityBitmap)) {
            return null;
        }

        // Blurs with radius 20. Returns null when either the input or the blurred bitmap is not
        // valid, so the caller can fall back to a plain show.
        Bitmap tempBitmap = Utils.doBlurByRenderScript(activity, activityBitmap, 20);
        if (Utils.isBitmapValid(tempBitmap)) {
            return tempBitmap;
        } else {
            return null;
        }
    }

    public void showWithBlurBackground() {
        try {
            // The snapshot is taken on the calling thread, and the blur runs on a new thread. The
            // catch below only covers errors thrown while taking that snapshot.
            final Bitmap activityBitmap = Utils.copyActivityToBitmap(activity);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = getBlurBackground(activityBitmap);
                    handler.post(new Runnable() {
                        // Runs on the handler's thread. With a valid blur the background is set
                        // and the labels are greyed before showing; otherwise the dialog is shown
                        // without a background.
                        @Override
                        public void run() {
                            if (Utils.isBitmapValid(bitmap)) {
                                rootView.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
                                changeAllTextViewColor();
                                show();
                            } else {
                                show();
                            }
                        }
                    });
                }
            }).start();
        } catch (OutOfMemoryError outOfMemoryError) {
            // If there is not enough memory for the snapshot, the menu is still shown, just
            // without the blurred background.
            outOfMemoryError.printStackTrace();
            Log.e("TradeOperationDialog", "创建Activity图片失败，内存溢出");
            show();
        }
    }

    private void changeAllTextViewColor() {
        // This is an ARGB colour value, not a resource id. The child at index 1 of each operation
        // layout must be a TextView.
        int colorId = Color.parseColor("#666666");
        ((TextView) operationRouse.getChildAt(1)).setTextColor(colorId);
        ((TextView) operationOpen.getChildAt(1)).setTextColor(colorId);
        ((TextView) operationHurry.getChildAt(1)).setTextColor(colorId);
        ((TextView) operationModify.getChildAt(1)).setTextColor(colorId);
        ((TextView) operationCancel.getChildAt(1)).setTextColor(colorId);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the background releases the blurred bitmap drawable, so a later plain show()
        // has no blur.
        rootView.setBackground(null);
    }
}
