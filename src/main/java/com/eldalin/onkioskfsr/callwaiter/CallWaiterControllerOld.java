/*
 * Runs a call-waiter button that slides sideways. When collapsed, root is shifted right by its
 * margin plus half the image width. A tap slides it open; a tap while open shakes the image, calls
 * CallWaiterManager and blocks taps for 3 seconds. A successful call broadcasts
 * CALL_WAITER_CONFIRM, which the receiver turns into the status prompt, and each open animation
 * ends with a 3-second timer that collapses it again. The open state lives in CallWaiterManager so
 * onResume can restore it.
 */
package com.eldalin.onkioskfsr.callwaiter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;

public class CallWaiterControllerOld {
    private static final int HIDE_PROMPT_DELAY_MILLISECONDS = 3000;
    
    private static final int RESTRICT_CLICK_MILLISECONDS = 3000;
    
    private Context context;
    
    private BroadcastReceiver receiver;
    
    private CountDownTimer delayHideTimer, restrictClickTimer;
    
    private View root, layout, image;

    private TextView prompt;

	private boolean isFromBeginActivity;

    /**
     * initMainLayout stores root before it may return early, and initViews and initReceiver still
     * run when no call_waiter_layout exists.
     */
    public CallWaiterControllerOld(View root,boolean isFromBeginActivity) {
    	this.isFromBeginActivity = isFromBeginActivity;
        this.context = root.getContext();
        initMainLayout(root);
        initViews(root);
        initReceiver();
    }
    
    /**
     * Does nothing when opened from the begin activity.
     */
    private void showPrompt() {
    	if(!isFromBeginActivity)
    		animateShowPromptLayout();
    }
    
    /**
     * Sets and shows the text even from the begin activity, where only the slide is skipped.
     */
    private void showPrompt(int promptString) {
        prompt.setVisibility(View.VISIBLE);
        prompt.setText(promptString);
        showPrompt();
    }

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

    /**
     * 设置主布局的状态(主要是对横向的平移和提示语显隐)
     */
    private void setMainLayout() {
        // Restores the saved state without animation. Open means the prompt is fully shown, root
        // is unshifted and a hide is scheduled; closed hides the prompt and shifts root to the
        // measured collapsed offset.
        boolean isWindowOpen = CallWaiterManager.getInstance().isWindowOpen();
        if (isWindowOpen) {
            prompt.setText(getCurrentPromptString());
            prompt.setVisibility(View.VISIBLE);
            prompt.setAlpha(1.0f);
            root.setTranslationX(0f);
            delayHidePrompt();
        } else {
            prompt.setText(getCurrentPromptString());
            prompt.setVisibility(View.GONE);
            root.setTranslationX(calculateInitTranslationX());
        }
    }

    private void initMainLayout(View root) {
        this.root = root;
        layout = root.findViewById(R.id.call_waiter_layout);
        if(layout == null) {
        	return;
        }
        // onSuccess only broadcasts, and the receiver updates the prompt. The context check makes
        // a call that finishes after onDestroy do nothing.
        final CallWaiterManager.CallWaiterListener listener = new CallWaiterManager.CallWaiterListener() {
            @Override
            public void onSuccess() {
                if (context != null) {
                    context.sendBroadcast(new Intent("com.eldalin.onkioskfsr.action.CALL_WAITER_CONFIRM"));
                }
            }

			@Override
			public void onDuplicated() {
				showPrompt();
			}
            
            @Override
            public void onFailed() {
            }
        };

        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // These are exact float compares, so a tap while root is mid-animation matches
                // neither offset and is ignored.
                if (CallWaiterControllerOld.this.root.getTranslationX() == calculateTranslationX()) {
                    animateShowPromptLayout();
                } else if (CallWaiterControllerOld.this.root.getTranslationX() == 0) {
                    // No new call is made while the manager reports USER_CALLED, so a pending call
                    // is not repeated.
                    if (CallWaiterManager.getInstance().getStatus() != CallWaiterManager.CALL_WAITER_STATUS_USER_CALLED) {
                        showPrompt();
                        shakeImage();
                        CallWaiterManager.getInstance().callWaiter(listener);
                        restrictClick();
                    }
                }
            }
        });
    }
    
    private void initViews(View root) {
        image = root.findViewById(R.id.call_waiter_image);
        prompt = (TextView) root.findViewById(R.id.call_waiter_prompt);
    }

    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every confirm broadcast, including the one from the listener's onSuccess,
                // refreshes the prompt from the current status.
                showPrompt(getCurrentPromptString());
            }
        };
        context.registerReceiver(receiver, new IntentFilter("com.eldalin.onkioskfsr.action.CALL_WAITER_CONFIRM"));
    }

    /**
     * Cancels any earlier timer so only one collapse is pending. With the tick interval equal to
     * the duration, only onFinish does work, 3 s after start.
     */
    private void delayHidePrompt() {
        if (delayHideTimer != null) {
            delayHideTimer.cancel();
        }
        delayHideTimer = new CountDownTimer(HIDE_PROMPT_DELAY_MILLISECONDS, HIDE_PROMPT_DELAY_MILLISECONDS) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                animateHidePromptLayout();
            }
        };
        delayHideTimer.start();
    }

    /**
     * Re-enables the layout 3 s after the latest call; cancelling the earlier timer stops it from
     * re-enabling early.
     */
    private void restrictClick() {
        if (restrictClickTimer != null) {
            restrictClickTimer.cancel();
        }
        restrictClickTimer = new CountDownTimer(RESTRICT_CLICK_MILLISECONDS, RESTRICT_CLICK_MILLISECONDS) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                layout.setEnabled(true);
            }
        };
        layout.setEnabled(false);
        restrictClickTimer.start();
    }

    private void shakeImage() {
        // Each 100 ms run moves 0, 5, 0, -5, 0 px, and a repeat count of 5 gives six runs, 600 ms
        // of shaking.
        ObjectAnimator shakeAnimator = ObjectAnimator.ofFloat(image, "translationX", 0.0f, 5.0f, 0.0f, -5.0f, 0.0f);
        shakeAnimator.setDuration(100);
        shakeAnimator.setInterpolator(new LinearInterpolator());
        shakeAnimator.setRepeatCount(5);
        shakeAnimator.start();
    }

    /**
     * Measures the image unconstrained rather than reading getWidth, which is 0 before layout, so
     * the offset does not depend on a finished layout pass. Example: rightMargin 20 and an 80 px
     * image give 60.
     */
    private float calculateInitTranslationX() {
        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) root.getLayoutParams();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        image.measure(widthSpec, heightSpec);
        int width = image.getMeasuredWidth();
        return (params.rightMargin + width / 2);
    }

    /**
     * Uses the laid-out width, which the click handler compares the current offset against.
     */
    private float calculateTranslationX() {
        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) root.getLayoutParams();
        int w = image.getWidth();
        return (params.rightMargin + w / 2);
    }

    private void animateHidePromptLayout() {
        ObjectAnimator textAnimator = ObjectAnimator.ofFloat(prompt, "alpha", 1f, 0);
        // Starts from the current offset, so a collapse that interrupts an open slide does not
        // jump.
        ObjectAnimator rootAnimator = ObjectAnimator.ofFloat(root, "translationX", root.getTranslationX(), calculateTranslationX());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(textAnimator, rootAnimator);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE is applied only after the fade, so the text stays visible while alpha runs.
                prompt.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
        // The flag changes as the animation starts, so an onResume during the slide restores the
        // closed state.
        CallWaiterManager.getInstance().setWindowOpen(false);
    }
    
    private void animateShowPromptLayout() {
        // Fades from the current alpha, so a prompt caught mid-fade does not flash.
        ObjectAnimator textAnimator = ObjectAnimator.ofFloat(prompt, "alpha", prompt.getAlpha(), 1f);
        ObjectAnimator rootAnimator = ObjectAnimator.ofFloat(root, "translationX", root.getTranslationX(), 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(textAnimator, rootAnimator);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                delayHidePrompt();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Made visible before starting, because a finished hide left it GONE and the fade-in would
        // not be seen.
        prompt.setVisibility(View.VISIBLE);
        animatorSet.start();
        CallWaiterManager.getInstance().setWindowOpen(true);
    }

    public void onDestroy() {
        // Pairs with the registration in the constructor. Clearing context also makes a later
        // onSuccess skip its broadcast.
        context.unregisterReceiver(receiver);
        context = null;
        if (delayHideTimer != null) {
            delayHideTimer.cancel();
            delayHideTimer = null;
        }
        if (restrictClickTimer != null) {
            restrictClickTimer.cancel();
            restrictClickTimer = null;
        }
    }

    /**
     * Keeps the timer object. onResume calls setMainLayout, which schedules a new hide if the
     * window is still open.
     */
    public void onPause() {
        if (delayHideTimer != null) {
            delayHideTimer.cancel();
        }
    }

    public void onResume() {
    	if(!isFromBeginActivity)
    		setMainLayout();
    }
}
