/*
 * Shows a popup of five order-item actions under an anchor view and dims the host activity until
 * it closes. The constructor inflates the layout, sizes and configures the PopupWindow, and gives
 * every action row the same click logic. That logic checks actionType to decide whether an action
 * may run. It then opens OrderOperationActivity with an operation type, opens WaiterVerifyActivity
 * first, or shows a toast. Each tap also passes an event name to DinnerApplication and dismisses
 * the popup. Results return to the host's onActivityResult under the request codes used here.
 */
package com.eldalin.onkioskfsr.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.LanguageManager;
import com.eldalin.onkioskfsr.common.entity.enums.TradeItemOperationType;
import com.eldalin.onkioskfsr.ui.OrderOperationActivity;
import com.eldalin.onkioskfsr.ui.WaiterVerifyActivity;
import com.eldalin.onkioskfsr.util.ToastUtils;

@Deprecated
public class OperationsView {

    /**
     * Host activity, used for inflation, window dimming, toasts and startActivityForResult, so
     * every result lands in its onActivityResult.
     */
    private Activity context;
    private PopupWindow pop;
    /**
     * Mode checked by the actions: 1 and 2 allow delete, modify and cook; 0 and 1 allow prepare;
     * remind ignores it.
     */
    private int actionType;

    public OperationsView(final Activity context, int pageWidth, int actions) {
        this.context = context;
        if(LanguageManager.getInstance().isCurrentLanguageEn())
            pageWidth = (int) (pageWidth *1.4);
        this.actionType = actions;
        View popupwidow = LayoutInflater.from(context).inflate(R.layout.popup_operations, null);
        pop = new PopupWindow(popupwidow, pageWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        pop.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                    pop.dismiss();
                }
                // Returning false lets every touch continue to normal popup handling; only an
                // outside touch is acted on here.
                return false;
            }
        });

        Window window = context.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        // Dims the whole activity window as soon as the popup is built; the dismiss listener sets
        // alpha back to 1.
        lp.alpha = 0.4f;
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(lp);
        pop.setTouchable(true);
        pop.setFocusable(true);
        // A background together with setOutsideTouchable lets a touch outside the popup dismiss
        // it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.update();
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // 在dismiss中恢复透明度
            public void onDismiss() {
                WindowManager.LayoutParams lp = context.getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
                pop = null;
            }
        });
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initViewAndClick(popupwidow);
    }


    private void initViewAndClick(View popupwidow) {
        // Each row gets its own listener instance, but they all share one switch that tells the
        // rows apart by view id.
        popupwidow.findViewById(R.id.ll_rouse).setOnClickListener(new MyOnclick());
        popupwidow.findViewById(R.id.ll_open).setOnClickListener(new MyOnclick());
        popupwidow.findViewById(R.id.ll_hurry).setOnClickListener(new MyOnclick());
        popupwidow.findViewById(R.id.ll_modify).setOnClickListener(new MyOnclick());
        popupwidow.findViewById(R.id.ll_del).setOnClickListener(new MyOnclick());
    }

    /**
     * Anchors the popup below the given view, offset by x and y pixels.
     */
    public void showAsDropDown(TextView tradeMemoBtn, int x, int y) {
        pop.showAsDropDown(tradeMemoBtn, x, y);
    }

    private class MyOnclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, OrderOperationActivity.class);
            switch (v.getId()) {
                case R.id.ll_del:       // 删除
                    // Delete needs waiter verification first; the host picks it up under request
                    // 4000 when WaiterVerifyActivity returns.
                    if (actionType == 1 || actionType == 2) {
                        waiterVerity(4000);
                    } else  {
                        ToastUtils.showToast(context.getString(R.string.not_cancel));
                    }
                    DinnerApplication.sendUmengEventData("Zuofei");
                    break;
                case R.id.ll_hurry:     // 催菜
                    // Remind has no actionType check and no waiter verification.
                    intent.putExtra("OperationType", TradeItemOperationType.REMIND);
                    context.startActivityForResult(intent, 2000);
                    DinnerApplication.sendUmengEventData("Cuicai");
                    break;
                case R.id.ll_modify:    // 改单
                    if (actionType == 1 || actionType == 2) {
                        // Modify uses the same waiter check as delete but request 3000, so the
                        // host can tell the two apart.
                        waiterVerity(3000);
                    }else{
                        ToastUtils.showToast(context.getString(R.string.not_dish_empty));
                    }
                    DinnerApplication.sendUmengEventData("Gaidan");
                    break;
                case R.id.ll_open:      // 起菜
                    if (actionType == 1 || actionType == 2) {
                        intent.putExtra("OperationType", TradeItemOperationType.COOK);
                        context.startActivityForResult(intent, 2000);
                    } else {
                        ToastUtils.showToast(context.getString(R.string.not_dishcook_empty));
                    }
                    DinnerApplication.sendUmengEventData("Qicai");
                    break;
                case R.id.ll_rouse:     // 叫起
                    // Prepare is the only action allowed when actionType is 0 and is refused when
                    // it is 2, the reverse of cook's rule.
                    if (actionType == 0 || actionType == 1) {
                        intent.putExtra("OperationType", TradeItemOperationType.PREPARE);
                        context.startActivityForResult(intent, 2000);
                    } else {
                        ToastUtils.showToast(context.getString(R.string.not_dishjq_empty));
                    }
                    DinnerApplication.sendUmengEventData("Jiaoqi");
                    break;
                default:
                    break;
            }
            // Dismissing after every tap, refused or unknown ones included, also runs the listener
            // that restores the window alpha.
            pop.dismiss();
        }

    }


    /**
     * The verification result arrives in the host activity with the given request code.
     */
    private void waiterVerity(int request) {
        Intent intent = new Intent(context, WaiterVerifyActivity.class);
        context.startActivityForResult(intent, request);
    }
}
