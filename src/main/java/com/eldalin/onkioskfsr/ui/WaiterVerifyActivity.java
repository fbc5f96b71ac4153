/*
 * Lets a waiter be picked from a paged list and confirmed by PIN before becoming the active
 * waiter. WaiterPagerAdapter supplies the pages, twelve waiters per page by the index math here.
 * selectPosition is a flat index over all waiters and is split into a page and an in-page slot.
 * Keypad digits feed PasswordSaveView, which checks them against the selected waiter and reports
 * the result. On success the waiter is saved, the auth config is reloaded and RESULT_OK is
 * returned, while back returns RESULT_CANCELED.
 */
package com.eldalin.onkioskfsr.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.adapter.WaiterPagerAdapter;
import com.eldalin.onkioskfsr.common.AuthManager;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.ui.view.HighLightTextView;
import com.eldalin.onkioskfsr.ui.view.PasswordInputView;
import com.eldalin.onkioskfsr.ui.view.PasswordSaveView;
import com.eldalin.onkioskfsr.util.SystemUtil;
import com.eldalin.onkioskfsr.util.ToastUtils;

import java.util.List;

public class WaiterVerifyActivity extends FullScreenActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener {
    public static final String TAG = WaiterVerifyActivity.class.getSimpleName();
    private WaiterPagerAdapter pagerAdapter;
    private HighLightTextView currentPageView;
    private TextView lastPageView, nextPageView;
    private ViewPager viewPager;
    private View backView;
    /**
     * Flat index of the chosen waiter across all pages; -1 until something is selected, and read
     * by onPageSelected whenever the page changes.
     */
    private int selectPosition = -1;

    private ImageView waiterIcon;
    private TextView waiterName;
    private TextView vertifyTip;
    private PasswordInputView passwordInputView;
    private PasswordSaveView passwordSaveView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiter_vertify);

        initMainTip();
        initView();
    }

    private void initMainTip() {
        TextView mainTip = (TextView) findViewById(R.id.waiter_verify_main_tip);
        List<UserInfo> userInfos = UserInfo.queryWaiterInfos();
        // With no waiters the tip switches to the empty message; otherwise the layout's own text
        // stays.
        if (userInfos.isEmpty()) {
            mainTip.setText(R.string.waiter_verify_empty_tip);
        }
    }

    private void initView() {
        backView = findViewById(R.id.back);
        backView.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new WaiterPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        lastPageView = (TextView) findViewById(R.id.last_page);

        nextPageView = (TextView) findViewById(R.id.next_page);
        currentPageView = (HighLightTextView) findViewById(R.id.current_page);
        currentPageView.setHighLightColor(getResources().getColor(R.color.waiter_list_page_text));
        // An empty adapter shows page 0 of 0 and never wires the previous and next labels, so they
        // stay inert.
        if (pagerAdapter.getCount() == 0) {
            currentPageView.setText(String.format(getString(R.string.waiter_current_page), String.valueOf(0), String.valueOf(0)));
            currentPageView.highLight(1, 2);
        } else {
            lastPageView.setOnClickListener(this);
            nextPageView.setOnClickListener(this);
        }

        waiterIcon = (ImageView) findViewById(R.id.waiter_icon);
        waiterName = (TextView) findViewById(R.id.waiter_name);
        vertifyTip = (TextView) findViewById(R.id.vertify_tip);
        passwordInputView = (PasswordInputView) findViewById(R.id.password_input);
        passwordInputView.setOnNumberClickListener(new PasswordInputView.OnNumberClickListener() {
            @Override
            public void onNumberClick(int number) {
                // passwordSaveView is assigned just below; this callback runs only on a tap, after
                // initView has finished.
                passwordSaveView.input(number);
            }

            @Override
            public void onDeleteClick() {
                passwordSaveView.delete();
            }
        });

        passwordSaveView = (PasswordSaveView) findViewById(R.id.password_save);
        passwordSaveView.setOnPasswordValidListener(new PasswordSaveView.OnPasswordValidListener() {

            @Override
            public void onResult(boolean result) {
                Resources resources = getResources();
                if (result) {
                    vertifyTip.setTextColor(resources.getColor(R.color.waiter_vertify_true));
                    vertifyTip.setText(R.string.password_true);

                    // Even a correct PIN only logs when no waiter is found at selectPosition, and
                    // the screen stays open.
                    UserInfo userInfo = pagerAdapter.getSelectWaiter(selectPosition);
                    if (userInfo != null) {
                        DinnerApplication.sendUmengEventData("Qiehuanfuwuyuan");
                        UserInfo.saveWaiterInfo(userInfo);
                        // Reloads the auth configuration for the newly saved waiter before
                        // returning RESULT_OK to the caller.
                        AuthManager.getInstance().loadAuthConfig(null, false);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Log.d(TAG, "异常错误：当前服务员为空");
                    }
                } else {
                    vertifyTip.setTextColor(resources.getColor(R.color.waiter_vertify_false));
                    vertifyTip.setText(R.string.password_false);
                    // On a wrong PIN the tip turns to the error color and a toast repeats the
                    // message; the screen stays open for another attempt.
                    ToastUtils.showToast(R.string.password_false);
                }
            }

            @Override
            public void onClear() {
                Resources resources = getResources();
                vertifyTip.setTextColor(resources.getColor(R.color.waiter_vertify_true));
                // Clearing the entry resets the tip to the prompt in the neutral color.
                vertifyTip.setText(R.string.password_tip);
            }
        });
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * Stores the index even when no waiter exists there; in that case the icon, the name and the
     * PIN target keep their previous values.
     */
    public void setSelectPosition(int position) {
        this.selectPosition = position;
        UserInfo userInfo = pagerAdapter.getSelectWaiter(position);
        if (userInfo != null) {
            passwordSaveView.setUserInfo(userInfo);
            // Icons cycle through five drawables by waiter position: position 7 gives 7 % 5 + 1 =
            // 3, so "waiter3".
            int waiterId = SystemUtil.getDrawableByName(this, "waiter" + (userInfo.position % 5 + 1));
            waiterIcon.setImageResource(waiterId);
            waiterName.setText(userInfo.userName);
        }

        // Twelve waiters per page: index 27 is on page 27 / 12 = 2, shown as page 3 of the
        // adapter's page count.
        int currentPageIndex = position / 12;
        int selectPos = position - currentPageIndex * 12;

        currentPageView.setText(String.format(getString(R.string.waiter_current_page), String.valueOf(currentPageIndex + 1), String.valueOf(pagerAdapter.getCount())));
        currentPageView.highLight(1, 2);
    }

    private void select(int position) {
        // Out-of-range indices and an empty adapter are ignored, so the page and the highlight do
        // not change.
        if (position >= 0 && position < pagerAdapter.getAllDataLength() && pagerAdapter.getCount() > 0) {
            setSelectPosition(position);

            int currentPageIndex = position / 12;
            int selectPos = position - currentPageIndex * 12;
            viewPager.setCurrentItem(currentPageIndex);
            // Moves the pager to the waiter's page and marks its slot, e.g. index 27 marks slot 27
            // - 24 = 3 on page 2.
            pagerAdapter.select(currentPageIndex, selectPos);

            currentPageView.setText(String.format(getString(R.string.waiter_current_page), String.valueOf(currentPageIndex + 1), String.valueOf(pagerAdapter.getCount())));
            currentPageView.highLight(1, 2);
        }
    }

    public void closeAllPageSelectStatus() {
        pagerAdapter.closeAllPageSelectStatus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.last_page:
                // Steps one page back or forward only when there are at least two pages and the
                // target page exists.
                if (pagerAdapter.getCount() > 1 && viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
                break;
            case R.id.next_page:
                if (pagerAdapter.getCount() > 1 && viewPager.getCurrentItem() < pagerAdapter.getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Marks the stored selection again on its own page, whatever page was swiped to, while the
        // page label follows the newly shown position.
        int currentPageIndex = selectPosition / 12;
        int selectPos = selectPosition - currentPageIndex * 12;
        pagerAdapter.select(currentPageIndex, selectPos);

        currentPageView.setText(String.format(getString(R.string.waiter_current_page), String.valueOf(position + 1), String.valueOf(pagerAdapter.getCount())));
        currentPageView.highLight(1, 2);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
