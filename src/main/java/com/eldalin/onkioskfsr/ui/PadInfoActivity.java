/*
 * Settings screen that shows one panel at a time in the fl_content container, picked from a side
 * list of seven items. process runs once from onCreate: it drops any fragments the system restored
 * into that container, adds the table-binding panel and highlights its item. onClick then swaps
 * panels. In one transaction it hides every fragment created so far and either shows the chosen
 * one or adds it on first use. Every switch shares mTransaction and the fragment fields. The
 * table-binding panel passes the chosen table and waiter names to the header text and to the
 * system-info panel.
 */
package com.eldalin.onkioskfsr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.LanguageManager;
import com.eldalin.onkioskfsr.common.callback.ChangeListener;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableInfoUI;
import com.eldalin.onkioskfsr.ui.fragment.ActivateFragment;
import com.eldalin.onkioskfsr.ui.fragment.CashierPointFragment;
import com.eldalin.onkioskfsr.ui.fragment.LanguageFragment;
import com.eldalin.onkioskfsr.ui.fragment.OtherSetingFragment;
import com.eldalin.onkioskfsr.ui.fragment.SceneFragment;
import com.eldalin.onkioskfsr.ui.fragment.SystemInfoFragment;
import com.eldalin.onkioskfsr.ui.fragment.TabBindFragment;

import java.util.List;

/**
 * Handles clicks for all seven list items itself; only the back frame has a separate listener.
 */
public class PadInfoActivity extends FullScreenActivity implements View.OnClickListener {

    private LinearLayout mLlSystemInfo;
    private RelativeLayout mLlTab;
    private RelativeLayout mLlCashier;
    private RelativeLayout mLlActivate;
    private RelativeLayout mLlLanguage;
    private RelativeLayout mLLScene;

    private ImageView mIvSystemInfo;
    private ImageView mIvTab;
    private ImageView mIvCashier;
    private ImageView mIvScene;
    private TextView mTvTab;
    private TextView mTvSystemInfo;
    private TextView mTvCashier;
    private TextView mTvScene;
    private TextView mTableText;
    private FrameLayout mFl_back;
    /**
     * Each panel fragment is created on its first selection and then kept, so later selections
     * only show it again and its state survives switching.
     */
    private SystemInfoFragment mFrmInfo;
    private FragmentManager mFragmentManager;
    /**
     * Begun afresh by process and by each handled click; hideFragment queues its hide operations
     * on whichever transaction is current, so it must only run after one has been begun.
     */
    private FragmentTransaction mTransaction;
    private TabBindFragment mFrmTab;
    private CashierPointFragment mFrmCashier;
    private ActivateFragment mFrmActivate;
    private LanguageFragment mFrmLanguage;
    private SceneFragment mFrmScene;
    private OtherSetingFragment mOtherSetingFragment;

    /**
     * Id of the last list item whose click was handled, so a second click on the same item is
     * ignored. It starts at -1, which no clicked item has, so the first click on any item is
     * processed, even on the preselected table item.
     */
    private int tagId = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_padinfo);
        // Views must be looked up before listeners are attached and before process writes to them.
        initView();
        initEvent();
        process();
    }

    private void initView() {
        mLlSystemInfo = (LinearLayout) findViewById(R.id.ll_SystemInfo);
        mLlTab = (RelativeLayout) findViewById(R.id.ll_tab);
        mLlCashier = (RelativeLayout) findViewById(R.id.ll_cashier);
        mLlActivate = (RelativeLayout) findViewById(R.id.ll_activate);
        mLlLanguage = (RelativeLayout) findViewById(R.id.ll_Language);
        mLLScene = (RelativeLayout) findViewById(R.id.ll_scene);

        mIvSystemInfo = (ImageView) findViewById(R.id.iv_SystemInfo);
        mIvTab = (ImageView) findViewById(R.id.iv_tab);
        mIvCashier = (ImageView) findViewById(R.id.iv_cashier);
        mIvScene = (ImageView) findViewById(R.id.iv_scene);

        mTvTab = (TextView) findViewById(R.id.tv_tab);
        mTvSystemInfo = (TextView) findViewById(R.id.tv_SystemInfo);
        mTvCashier = (TextView) findViewById(R.id.tv_cashier);
        mTvScene = (TextView) findViewById(R.id.tv_scene);

        mTableText = (TextView) findViewById(R.id.tv_tab_text);
        mFl_back = (FrameLayout) findViewById(R.id.fl_back);
    }

    private void initEvent() {
        mLlSystemInfo.setOnClickListener(this);
        mLlTab.setOnClickListener(this);
        mLlCashier.setOnClickListener(this);
        mLlActivate.setOnClickListener(this);
        mLlLanguage.setOnClickListener(this);
        mLLScene.setOnClickListener(this);
        // The extra settings row has no field; it is looked up by id here, in onClick and in
        // hideColorBackground.
        findViewById(R.id.rl_sysseting).setOnClickListener(this);

        mFl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void process() {
        // The table-binding item is highlighted here because its panel is added below without
        // going through onClick.
        mLlTab.setBackgroundResource(R.color.selcolor_pink);

        mFragmentManager = getSupportFragmentManager();
        mTransaction = mFragmentManager.beginTransaction();
        // Fragments restored by the system into fl_content are not tracked here, so they are removed.
        List<Fragment> restored = mFragmentManager.getFragments();
        for (Fragment fragment : restored) {
            // Only fragments in the content container are removed; fragments held elsewhere stay
            // attached.
            if (fragment.getId() == R.id.fl_content) {
                mTransaction.remove(fragment);
            }
        }
        // The fields are new on each onCreate, so this branch creates the panel, and the change
        // listener is attached only here.
        if (mFrmTab == null) {
            mFrmTab = new TabBindFragment();
            mFrmTab.setChangeListener(new ChangeListener() {
                @Override
                public void retTabName(String tabName) {
                    // The header shows the newly bound table name, and the system-info panel gets
                    // the same name only if it has already been opened.
                    mTableText.setText(tabName);
                    if (mFrmInfo != null) {
                        mFrmInfo.setTabName(tabName);
                    }
                }

                @Override
                public void retWaiterName(String waiterName) {
                    if (mFrmInfo != null) {
                        mFrmInfo.setWaiterName(waiterName);
                    }
                }
            });
        }
        // Removing the restored fragments and adding the first panel go into one commit, so the
        // container never holds both.
        mTransaction.add(R.id.fl_content, mFrmTab);
        mTransaction.commit();

        // The header is then filled from the table info stored in the application and is left
        // unchanged when none is stored.
        TableInfoUI tabinfo = DinnerApplication.getInstance().getTabInfo();
        if (tabinfo != null) {
            mTableText.setText(tabinfo.getTableName());
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A repeated click on the current item only logs and touches neither the fragments nor the
        // backgrounds.
        if (id == tagId) {
            Log.i("txg", "重复点击");
        } else {
            // A fresh transaction is begun before the helpers run because hideFragment queues its
            // work on mTransaction. Hiding every created panel and then showing or adding one
            // leaves at most one panel visible.
            mTransaction = mFragmentManager.beginTransaction();
            hideFragment();
            hideColorBackground();
            // Each case highlights its own item, then adds its panel on first use or shows the
            // kept instance.
            switch (id) {
                case R.id.ll_SystemInfo://系统信息
                    mLlSystemInfo.setBackgroundResource(R.color.selcolor_pink);
                    if (mFrmInfo == null) {
                        mFrmInfo = new SystemInfoFragment();
                        mTransaction.add(R.id.fl_content, mFrmInfo);
                    } else {
                        mTransaction.show(mFrmInfo);
                    }
                    break;
                case R.id.ll_tab://桌位绑定
                    mLlTab.setBackgroundResource(R.color.selcolor_pink);
                    if (mFrmTab == null) {
                        mFrmTab = new TabBindFragment();
                        mTransaction.add(R.id.fl_content, mFrmTab);
                    } else {
                        mTransaction.show(mFrmTab);
                    }
                    break;
                case R.id.ll_cashier://收银点绑定
                    mLlCashier.setBackgroundResource(R.color.selcolor_pink);
                    if (mFrmCashier == null) {
                        mFrmCashier = new CashierPointFragment();
                        mTransaction.add(R.id.fl_content, mFrmCashier);
                    } else {
                        mTransaction.show(mFrmCashier);
                    }
                    break;
                case R.id.ll_activate://设备激活
                    mLlActivate.setBackgroundResource(R.color.selcolor_pink);
                    if (mFrmActivate == null) {
                        mFrmActivate = new ActivateFragment();
                        mTransaction.add(R.id.fl_content, mFrmActivate);
                    } else {
                        mTransaction.show(mFrmActivate);
                    }
                    break;
                case R.id.ll_Language://语言设置
                    mLlLanguage.setBackgroundResource(R.color.selcolor_pink);
                    if (mFrmLanguage == null) {
                        mFrmLanguage = new LanguageFragment();
                        // When the language update ends, the activity starts a new copy of itself
                        // as the root of a new task. CLEAR_TASK removes the activities already in
                        // the task, so every screen is rebuilt.
                        mFrmLanguage.setLanguageListener(new LanguageManager.LanguageCallBack() {
                            @Override
                            public void updateEnd() {
                                Intent intent = new Intent(PadInfoActivity.this, PadInfoActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
                        mTransaction.add(R.id.fl_content, mFrmLanguage);
                    } else {
                        mTransaction.show(mFrmLanguage);
                    }
                    break;
                case R.id.ll_scene://场景
                    mLLScene.setBackgroundResource(R.color.selcolor_pink);
                    if (mFrmScene == null) {
                        mFrmScene = new SceneFragment();
                        mTransaction.add(R.id.fl_content, mFrmScene);
                    } else {
                        mTransaction.show(mFrmScene);
                    }
                    break;
                case R.id.rl_sysseting:
                    findViewById(R.id.rl_sysseting).setBackgroundResource(R.color.selcolor_pink);

                    if (mOtherSetingFragment == null) {
                        mOtherSetingFragment = new OtherSetingFragment();
                        mTransaction.add(R.id.fl_content, mOtherSetingFragment);
                    } else {
                        mTransaction.show(mOtherSetingFragment);
                    }
                    break;
                default:
                    break;
            }
            // The id is stored before the commit, so the next click on the same item becomes a
            // no-op.
            tagId = id;
            mTransaction.commit();
        }
    }

    /**
     * 隐藏全部fragment
     */
    private void hideFragment() {
        // The null checks skip panels that were never opened; every created panel is hidden,
        // whichever one was last shown.
        if (mFrmInfo != null) {
            mTransaction.hide(mFrmInfo);
        }
        if (mFrmTab != null) {
            mTransaction.hide(mFrmTab);
        }
        if (mFrmCashier != null) {
            mTransaction.hide(mFrmCashier);
        }
        if (mFrmActivate != null) {
            mTransaction.hide(mFrmActivate);
        }
        if (mFrmLanguage != null) {
            mTransaction.hide(mFrmLanguage);
        }
        if (mFrmScene != null) {
            mTransaction.hide(mFrmScene);
        }
        if (mOtherSetingFragment != null) {
            mTransaction.hide(mOtherSetingFragment);
        }
    }

    /**
     * 隐藏选中item背景
     */
    private void hideColorBackground() {

        // Every item, including the one about to be selected, is reset to the normal selector
        // before onClick sets the chosen item to pink.
        mLlSystemInfo.setBackgroundResource(R.drawable.sel_itemtext);
        mLlTab.setBackgroundResource(R.drawable.sel_itemtext);
        mLlCashier.setBackgroundResource(R.drawable.sel_itemtext);
        mLlActivate.setBackgroundResource(R.drawable.sel_itemtext);
        mLlLanguage.setBackgroundResource(R.drawable.sel_itemtext);
        mLLScene.setBackgroundResource(R.drawable.sel_itemtext);

        findViewById(R.id.rl_sysseting).setBackgroundResource(R.drawable.sel_itemtext);
    }

}
