/*
 * Shows a one-time, full-screen paged guide for table operations as an overlay added to the
 * WindowManager. showTableOperationGuide checks a boolean flag stored through GlobalFileStorage
 * and, if the flag is unset, inflates the overlay and adds it. refreshTableOperationGuideUI and
 * handleTableOperationGuideUI then call each other to step through the four images, binding new
 * click listeners for each page. The flag is saved only when the last page's button is tapped, so
 * a guide left unfinished appears again next time.
 */
package com.eldalin.onkioskfsr.common;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eldalin.onkioskfsr.R;

/**
 * @description: 引导的manager类
 */
public class GuideManager {

    public static final String KEY_HAS_SHOW_TABLE_OPERATION_GUIDE = "HAS_SHOW_TABLE_OPERATION_GUIDE";

    /**
     * Array order is page order. The last index decides when the button switches to the finish
     * image.
     */
    private int[] imgIds = new int[]{R.drawable.guide_table_operation1, R.drawable.guide_table_operation2, R.drawable.guide_table_operation3, R.drawable.guide_table_operation4};

    /**
     * These three fields are set by showTableOperationGuide and read later by the finish click
     * handler, which removes whatever rootView holds at that moment.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private RelativeLayout rootView;


    private GuideManager() {

    }


    public static GuideManager newInstance() {
        return new GuideManager();
    }

    public void showTableOperationGuide(Context mContext) {
        boolean status = getTableOperationStatus();
        if (!status) { // 未显示过才展示引导
            windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            // -1 is MATCH_PARENT for width and height. A TYPE_APPLICATION window needs an
            // Activity's window token, so mContext must be an Activity or addView fails with
            // BadTokenException.
            layoutParams = new WindowManager.LayoutParams(-1, -1,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    0,
                    PixelFormat.TRANSLUCENT);
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            layoutParams.gravity = Gravity.CENTER;
            rootView = (RelativeLayout) View.inflate(mContext, R.layout.layout_table_operation_guide, null);
            final ImageView content = (ImageView) rootView.findViewById(R.id.content);
            final ImageView btn = (ImageView) rootView.findViewById(R.id.btn);
            // Starts at page 0. With four images, pages 0 to 2 show the "next" button and page 3
            // shows "finish".
            refreshTableOperationGuideUI(content, btn, 0);

            windowManager.addView(rootView, layoutParams);

        }
    }

    private void refreshTableOperationGuideUI(final ImageView content, final ImageView btn, final int page) {
        content.setImageResource(imgIds[page]);
        if (page != imgIds.length - 1) {
            btn.setImageResource(R.drawable.guide_btn_next);
        } else {
            btn.setImageResource(R.drawable.guide_btn_finish);
        }
        handleTableOperationGuideUI(content, btn, page);
    }

    private void handleTableOperationGuideUI(final ImageView content, final ImageView btn, final int page) {

        // Each listener captures its own page number. Every refresh replaces the previous
        // listener, so one tap advances exactly one page.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page != imgIds.length - 1) {
                    refreshTableOperationGuideUI(content, btn, page + 1);
                } else {
                    // Removing the view before saving the flag means that if the save is
                    // interrupted, the guide simply shows again on a later call.
                    windowManager.removeView(rootView);
                    saveTableOperationStatus(true);
                }
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the overlay acts like pressing the button, so it advances or
                // finishes in the same way.
                btn.performClick();
            }
        });
    }


    private void saveTableOperationStatus(boolean hasShow) {
        GlobalFileStorage.putBoolean(KEY_HAS_SHOW_TABLE_OPERATION_GUIDE, hasShow);
    }

    private boolean getTableOperationStatus() {
        return GlobalFileStorage.getBooleanInfo(KEY_HAS_SHOW_TABLE_OPERATION_GUIDE);
    }


}
