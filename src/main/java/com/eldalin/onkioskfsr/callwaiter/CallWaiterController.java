/*
 * Drives the call-waiter panel. Every child of the layout gets this click listener: the close
 * child hides the panel, and the other four record an event and ask the shared CallWaiterManager
 * to call a waiter with a matching code. show and hidden set visibility, the tracked flag and the
 * CustomerCenterController's prompt animation. A successful or duplicated call toasts a
 * status-dependent prompt and hides the panel.
 */
package com.eldalin.onkioskfsr.callwaiter;

import android.view.View;
import android.widget.LinearLayout;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.customer.CustomerCenterController;
import com.eldalin.onkioskfsr.util.ToastUtils;

public class CallWaiterController implements View.OnClickListener {
    
    private CustomerCenterController customerCenterController;
    
    /**
     * isFromBeginActivity suppresses the animation on hide. showCallWaiterLayout mirrors the last
     * show or hidden call unless the setter changes it.
     */
    private boolean isFromBeginActivity, showCallWaiterLayout = false;

    private LinearLayout callWaiterLayout;
    
    public CallWaiterController(LinearLayout callWaiterLayout, CustomerCenterController customerCenterController, boolean isFromBeginActivity) {
        this.customerCenterController = customerCenterController;
        this.callWaiterLayout = callWaiterLayout;
        this.isFromBeginActivity = isFromBeginActivity;
        init();
    }
    
    /**
     * Children whose ids the switch in onClick does not list get the listener but do nothing.
     */
    private void init() {
        for (int i = 0; i < callWaiterLayout.getChildCount(); i++) {
            callWaiterLayout.getChildAt(i).setOnClickListener(this);
        }
    }
    
    public void show() {
        callWaiterLayout.setVisibility(View.VISIBLE);
        showCallWaiterLayout = true;
        customerCenterController.animateVerticalShowHidePromptLayout(true);
        
        //如果显示了就不自动消失了
        customerCenterController.cancleDelayHidePrompt();
    }
    
    /**
     * Unlike show, this uses the horizontal animation, and skips it entirely when opened from the
     * begin activity.
     */
    public void hidden() {
        callWaiterLayout.setVisibility(View.GONE);
        showCallWaiterLayout = false;
        if (!isFromBeginActivity) {
            customerCenterController.animateHorizontalShowHidePromptLayout(false);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.call_waiter_close:
            hidden();
            break;
        case R.id.call_waiter_cuicai:
            DinnerApplication.sendUmengEventData("Fuwuling_cuicai");
            callWaiter(CallWaiterManager.CallWaiterCode.CUICAI);
            break;
        case R.id.call_waiter_daocha:
            DinnerApplication.sendUmengEventData("Fuwuling_daocha");
            callWaiter(CallWaiterManager.CallWaiterCode.DAOCHA);
            break;
        case R.id.call_waiter_jiezhang:
            DinnerApplication.sendUmengEventData("Fuwuling_jiezhang");
            callWaiter(CallWaiterManager.CallWaiterCode.JIEZHANG);
            break;
        case R.id.call_waiter_other:
            DinnerApplication.sendUmengEventData("Fuwuling_qita");
            callWaiter(CallWaiterManager.CallWaiterCode.OTHER);
            break;
        }
    }
    
    private void callWaiter(CallWaiterManager.CallWaiterCode callWaiterCode) {
        CallWaiterManager.CallWaiterListener listener = new CallWaiterManager.CallWaiterListener() {
            @Override
            public void onSuccess() {
                ToastUtils.showToast(getCurrentPromptString());
                hidden();
            }
            
            // A failed call leaves the panel open and shows no message.
            @Override
            public void onFailed() {
            }

			@Override
			public void onDuplicated() {
				ToastUtils.showToast(getCurrentPromptString());
				hidden();
			}
        };
        // No request is sent while the status is USER_CALLED, so repeated taps during a pending
        // call only record their button event.
        if (CallWaiterManager.getInstance().getStatus() != CallWaiterManager.CALL_WAITER_STATUS_USER_CALLED) {
            DinnerApplication.sendUmengEventData("Hujiaofuwu");
            CallWaiterManager.getInstance().callWaiter(listener, callWaiterCode);
        }
    }

    /**
     * Returns the default prompt unless the manager reports SERVER_SUCCESS or WAITER_CONFIRMED, so
     * the toast reflects the status at the moment of the callback.
     */
    private int getCurrentPromptString() {
        int resId = R.string.call_waiter_prompt;
        switch (CallWaiterManager.getInstance().getStatus()) {
        case CallWaiterManager.CALL_WAITER_STATUS_SERVER_SUCCESS:
        	resId = R.string.call_waiter_success;
            break;
        case CallWaiterManager.CALL_WAITER_STATUS_WAITER_CONFIRMED:
        	resId = R.string.call_waiter_confirmed;
            break;
        }
        return resId;
    }
    
    public boolean isShowCallWaiterLayout() {
        return showCallWaiterLayout;
    }

    /**
     * Changes only the flag, not the layout's visibility.
     */
    public void setShowCallWaiterLayout(boolean showCallWaiterLayout) {
        this.showCallWaiterLayout = showCallWaiterLayout;
    }
}
