/*
 * Modal loading dialog with a message and a logo that keeps spinning about its Y axis. The spin
 * starts in onStart and ends in onStop, so it runs only while the dialog is showing.
 */
package com.eldalin.onkioskfsr.ui.view;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.util.Utils;

public class LoadDialog extends Dialog {

	private ObjectAnimator objectAnimator;
	private TextView mLoadTextView;

	public LoadDialog(Context context) {
		super(context, R.style.mainDialogTheme);
		Window dialogWindow = getWindow();
		Utils.setWindowArrtibutes(dialogWindow);
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		setContentView(contentView);
		ImageView mLogo = (ImageView) contentView.findViewById(R.id.fiv_logo);
		mLoadTextView = (TextView) contentView.findViewById(R.id.tvLoadText);
		// One turn from 360 to 0 degrees every 2000 ms, restarting forever until end() is called.
		objectAnimator = ObjectAnimator.ofFloat(mLogo, "rotationY", 360,0);
		objectAnimator.setDuration(2000).setRepeatCount(ObjectAnimator.INFINITE);
		objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
	}

    public void setText(int textId){
        mLoadTextView.setText(textId);
    }

    public void setText(String text){
        // Null or empty text keeps the message already shown.
        if(!TextUtils.isEmpty(text))
            mLoadTextView.setText(text);
    }

	@Override
	protected void onStart(){
		objectAnimator.start();
		super.onStart();
	}
	@Override
	protected void onStop(){
		// end() stops the infinite repeat and leaves the logo at its end rotation of 0.
		objectAnimator.end();
		super.onStop();
	}
}
