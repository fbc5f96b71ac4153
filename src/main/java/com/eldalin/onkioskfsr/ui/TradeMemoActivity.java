/*
 * Edits a free-text order memo, prefilled from the "trade_memo" extra, with tappable preset tags
 * loaded from TakeawayMemo.queryAll and placed in a flow layout. Tapping a tag appends its
 * localized text to the input. The complete button or the IME done action returns the trimmed text
 * under KEY with RESULT_COMPLETE. Back returns RESULT_CANCLE with no data. onCreate must call
 * initView, then initData, then initFlowLayoutAndScrollView, because each step uses fields set by
 * the one before it.
 */
package com.eldalin.onkioskfsr.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.LanguageManager;
import com.eldalin.onkioskfsr.common.entity.TakeawayMemo;
import com.eldalin.onkioskfsr.ui.view.ClearEditText;
import com.eldalin.onkioskfsr.ui.view.FlowLayout;

import java.util.List;

/**
 * 订单备注页面
 */
public class TradeMemoActivity extends FullScreenActivity implements View.OnClickListener {

    /**
     * Extra key under which back(true) returns the trimmed memo text.
     */
    public static final String KEY = "TAKEAWAY_MEMO";
    public static final int RESULT_COMPLETE = 1004;
    public static final int RESULT_CANCLE = 1003;

    private List<TakeawayMemo> takeawayMemos;
    private ClearEditText clearEditText;
    private TextView completeView;

    private ScrollView scrollView;
    private FlowLayout flowLayout;
    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_memo);
        initView();
        initData();
        initFlowLayoutAndScrollView();
    }

    private void initView() {
        clearEditText = (ClearEditText) findViewById(R.id.editText);
        completeView = (TextView) findViewById(R.id.complete);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        flowLayout = (FlowLayout) findViewById(R.id.flowLayout);
        completeView.setOnClickListener(this);

        clearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean performed;
                // Only IME_ACTION_DONE finishes with the text. Any other action returns false,
                // leaving it to the default editor handling.
                if ((actionId == EditorInfo.IME_ACTION_DONE)) {
                    hideKeyBord();
                    back(true);
                    performed = true;
                } else {
                    performed = false;
                }

                return performed;
            }
        });
    }

    private void initData() {
        takeawayMemos = TakeawayMemo.queryAll();
        inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

        Intent intent = getIntent();

        // A missing or empty extra leaves the input blank; otherwise the cursor is put at the end
        // of the prefilled text.
        if (intent != null && intent.hasExtra("trade_memo")) {
            String data = intent.getStringExtra("trade_memo");

            if (!TextUtils.isEmpty(data)) {
                clearEditText.setText(data);
                clearEditText.setSelection(data.length());
            }
        }
    }

    private void initFlowLayoutAndScrollView() {
        // Each tag view gets its list index as its id, which onClick uses to find the matching
        // memo.
        for (int i = 0; i < takeawayMemos.size(); i++) {
            View view = createTagView(i, takeawayMemos.get(i));
            flowLayout.addView(view);
        }

        // With no presets, the whole scrolling tag area is hidden.
        if (takeawayMemos.size() == 0) {
            scrollView.setVisibility(View.GONE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    private TextView createTagView(int id, TakeawayMemo takeawayMemo) {
        TextView textView = new TextView(this);
        textView.setId(id);
        textView.setBackgroundResource(R.drawable.memo_tag_bg);
        int px10 = (int) getResources().getDimension(R.dimen.px10);
        textView.setPadding(px10, px10, px10, px10);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.px18s));
        textView.setTextColor(Color.parseColor("#666666"));
        textView.setText(LanguageManager.getInstance().findByTakeawayMemo(takeawayMemo));
        textView.setOnClickListener(this);
        return textView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.complete) {
            hideKeyBord();
            back(true);
            return;
        }

        // Checks the complete button first, then treats any id from 0 up to size-1 as a tag index;
        // the third tag, for example, has id 2.
        if (id >= 0 && id < takeawayMemos.size()) {
            insertEditText(takeawayMemos.get(id));
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideKeyBord();
            back(false);
            ret = true;
        } else {
            ret = super.onKeyUp(keyCode, event);
        }

        return ret;
    }

    private void insertEditText(TakeawayMemo takeawayMemo) {
        StringBuilder stringBuilder = new StringBuilder(clearEditText.getText());
        // A full-width comma separator is added only when text already exists. "less spicy" plus a
        // tag "no onion" gives "less spicy，no onion", with the cursor moved to the end.
        if (!TextUtils.isEmpty(clearEditText.getText())) {
            stringBuilder.append("，");
        }
        String contentText =  LanguageManager.getInstance().findByTakeawayMemo(takeawayMemo);
        stringBuilder.append(contentText);
        clearEditText.setText(stringBuilder.toString());
        clearEditText.setSelection(stringBuilder.length());
    }


    private void hideKeyBord() {
        // The keyboard is hidden only while the input method is active; inputMethodManager is set
        // in initData.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(clearEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void back(boolean isWithData) {
        // Both branches finish the screen; only the true branch attaches the memo text.
        if (isWithData) {
            Intent intent = new Intent();
            intent.putExtra(KEY, clearEditText.getText().toString().trim());
            setResult(RESULT_COMPLETE, intent);
            finish();
        } else {
            setResult(RESULT_CANCLE);
            finish();
        }
    }
}
