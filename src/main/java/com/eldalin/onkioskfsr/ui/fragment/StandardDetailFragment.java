/*
 * Shows a right-docked dialog where the user configures one dish (standard, tastes and recipes,
 * extra feed items, remarks, weight and a free-text memo) and then adds the configured trade item
 * to the order, or replaces an existing one. The factories pack the dish's candidate trade items
 * into the arguments. onCreateView unpacks them, sorts them, takes the first as both default and
 * current item, and builds every tag group through showData. Each tag click writes the chosen
 * indices into mSingleTradeItem's selection map and reprices that item through initPrice;
 * mSingleTradeItem is the one item all handlers edit. In modify mode the edited item's selection
 * map and uuid are replayed, so the groups reopen preselected. mISInit stays true until the first
 * change, and confirming clones the dish onto the item, stores every group's selections and the
 * memo, hands the item to the operation or selection manager, and dismisses.
 */
package com.eldalin.onkioskfsr.ui.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.adapter.DoTagAdapter;
import com.eldalin.onkioskfsr.adapter.MakeTagAdapter;
import com.eldalin.onkioskfsr.adapter.RemarkTagAdapter;
import com.eldalin.onkioskfsr.adapter.StandardTagAdapter;
import com.eldalin.onkioskfsr.common.DishCache;
import com.eldalin.onkioskfsr.common.LanguageManager;
import com.eldalin.onkioskfsr.common.MemberSpecial;
import com.eldalin.onkioskfsr.common.OrderOperationManager;
import com.eldalin.onkioskfsr.common.callback.DismissCallBack;
import com.eldalin.onkioskfsr.common.entity.DishBrandMedia;
import com.eldalin.onkioskfsr.common.entity.DishProperty;
import com.eldalin.onkioskfsr.common.entity.DishPropertyType;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.enums.ClearStatus;
import com.eldalin.onkioskfsr.common.entity.enums.PropertyKind;
import com.eldalin.onkioskfsr.customer.Customer;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.trade.DishTradeItem;
import com.eldalin.onkioskfsr.trade.DishTradeItemProperty;
import com.eldalin.onkioskfsr.trade.SelectedDishManager;
import com.eldalin.onkioskfsr.trade.SingleTradeItem;
import com.eldalin.onkioskfsr.ui.view.MyScrollView;
import com.eldalin.onkioskfsr.ui.view.NumberInputDialog;
import com.eldalin.onkioskfsr.ui.view.SoldOutRoundImageView;
import com.eldalin.onkioskfsr.ui.view.flowlayout.FlowLayout;
import com.eldalin.onkioskfsr.ui.view.flowlayout.TagAdapter;
import com.eldalin.onkioskfsr.ui.view.flowlayout.TagFlowLayout;
import com.eldalin.onkioskfsr.ui.view.flowlayout.TagFlowLayoutSingle;
import com.eldalin.onkioskfsr.ui.view.flowlayout.TagView;
import com.eldalin.onkioskfsr.util.SortByPrice;
import com.eldalin.onkioskfsr.util.Utils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandardDetailFragment extends UmengDialogFragment implements View.OnClickListener,
        MyScrollView.OnScrollListener {

    /**
     * Argument keys. TRADE_ITEMS holds the serialized list of candidate items, and the two flags
     * switch on the standard-choice group and the weight row.
     */
    public static final String TRADE_ITEMS = "tradeItems";
    public static final String IS_STANDARD = "isStandard";
    public static final String IS_WEIGH = "isWeigh";

    private MyScrollView mScrollContentView;

    /**
     * 菜品名称
     */
    private TextView mDishNameView;
    /**
     * 价格
     */
    private TextView mPriceView;
    /**
     * 折扣价格
     */
    private TextView mPriceView2;

    /**
     * 带滚动的标准项标题
     */
    private TextView mTextView;
    private TagFlowLayout mFlowMakeContent;//特殊做法
    /**
     * 带滚动的特殊做法标题
     */
    private TextView mMakeTextView;
    private TagFlowLayout mFlowRemarkContent;//其它备注
    private FrameLayout mFlContent;
    private TagFlowLayoutSingle mFlowStandardContent;//标准项
    private LinearLayout mDoLayout;//做法
    private TagFlowLayout mFlowTagContent;

    private SoldOutRoundImageView mIvCover;

    private TextView mLabel;
    private Button mBtnAddMallView;

    private TextView mDepictView;

    private String weightText;

    private LayoutInflater mInflater;

    private GestureDetector mGestureDetector;

    private LinearLayout mLlWeigh;

    private TextView mTagTextView;
    private TextView mRemarkTextView;
    private EditText mCustomRemarkView;
    private TextWatcher mMemoWatcher;

    /**
     * Candidate trade items read from the arguments and sorted in place by initData. Standard tag
     * positions and stored "DISH_STANDARD" indices are positions in this list.
     */
    private List<SingleTradeItem> mListData;
    private boolean isStandard = false;

    private boolean isWeigh = false;

    /**
     * First item after sorting. It is also passed to StandardTagAdapter.
     */
    private SingleTradeItem mDefaultSingleTradeItem;
    /**
     * Item every click handler, the memo watcher and the confirm path edit. It changes when
     * another standard is picked.
     */
    private SingleTradeItem mSingleTradeItem;
    private TextView mWeighText;

    private DismissCallBack dismissCallBack;

    private TextView mHintView;
    /**
     * Selection indices keyed by group: "DISH_STANDARD", "DISH_MAKE", "DISH_Remark", and "DISH_DO"
     * followed by the do-group position. showData repoints it to the shown item's own map.
     */
    private Map<String, Set<Integer>> mSelectMap;
    /**
     * True only when the dialog was built through tradeItemModify. It switches the button text,
     * replays the memo and lets an unchanged confirm close without saving.
     */
    private boolean mISModify = false;

    /**
     * Dish the dialog was opened for. Its localized name is shown for every standard, and a
     * deepClone copy of it is attached to the item on confirm.
     */
    private DishShop mOriginalDishShop;
    /**
     * Edited item in modify mode. Its quantity, memo, op type, prepare flag and uuid are carried
     * forward, and it is removed from the selection before the new item is added.
     */
    private SingleTradeItem mOriginalSingleTradeItem;
    /**
     * Stays true until the first user change (a tag click, a new weight or a memo edit). While it
     * is true in modify mode, the button reads confirm and tapping it only closes the dialog.
     */
    private boolean mISInit = true;

    /**
     * 置顶的标准项标题
     */
    private LinearLayout mLlTopTakeView;
    private TextView mNameTakeView;
    private TextView mPriceTakeView;
    private TextView mCountTakeView;
    /**
     * True while the pinned row stands in for the name and price after scrolling. Each price
     * display then also copies its text into the pinned price.
     */
    private boolean mIsTopTake = false;


    private TextView mCountView;
    private List<DishProperty> doDishProperty;

    /**
     * Animator of the latest addCartAnim call. onDismiss cancels it.
     */
    private ValueAnimator mValueAnimator;
    /**
     * Buffer reused on every animation frame for the x,y point read from the path.
     */
    private float[] mCurrentPosition = new float[2];
    /**
     * Uuid of the item whose stored selections initMake, initRemark and setDoSubDataView may
     * replay. tradeItemModify sets it to the edited item's uuid, and putSelectIndexChange sets it
     * to the current item after each change.
     */
    private String mCurrentUUID = "";

    /**
     * Weighed dishes get a one-item list from formatTradeItem. Other dishes get the list from
     * DishShop.getDishTradeItems. The dish itself is kept in a field, not in the bundle.
     */
    public static StandardDetailFragment newInstance(DishShop dishShop, boolean isStandard, boolean isWeigh) {
        Bundle bundle = new Bundle();
        List<DishTradeItem> tradeItems;

        if (isWeigh) {
            tradeItems = new ArrayList<>();
            tradeItems.add(dishShop.formatTradeItem());
        } else {
            tradeItems = DishShop.getDishTradeItems(dishShop);
        }

        bundle.putBoolean(IS_STANDARD, isStandard);
        bundle.putBoolean(IS_WEIGH, isWeigh);
        // When no list is returned the key stays absent, mListData stays null and process builds
        // nothing.
        if (tradeItems != null) {
            // The cast requires the returned list to be serializable, or putSerializable cannot
            // store it.
            bundle.putSerializable(TRADE_ITEMS, (Serializable) tradeItems);
        }
        StandardDetailFragment f = new StandardDetailFragment();
        f.mISModify = false;
        f.mOriginalDishShop = dishShop;
        f.setArguments(bundle);
        return f;
    }

    /**
     * Same as the five-argument form with isOperation false, so the result goes to
     * SelectedDishManager.
     */
    public static StandardDetailFragment tradeItemModify(SingleTradeItem singleTradeItem, DishShop dishShop, boolean isStandard, boolean isWeigh) {
        return tradeItemModify(singleTradeItem, dishShop, isStandard, isWeigh, false);
    }

    /**
     * Builds a normal instance, then marks it as an edit. The edited item's selection map and uuid
     * are copied so the group init methods can replay its choices. isOperation sends the confirmed
     * item to OrderOperationManager instead of SelectedDishManager.
     */
    public static StandardDetailFragment tradeItemModify(SingleTradeItem singleTradeItem, DishShop dishShop, boolean isStandard, boolean isWeigh, boolean isOperation) {
        StandardDetailFragment f = newInstance(dishShop, isStandard, isWeigh);
        f.mOriginalSingleTradeItem = singleTradeItem;
        f.mISModify = true;
        f.mSelectMap = f.mOriginalSingleTradeItem.getSelMap();
        f.mCurrentUUID = f.mOriginalSingleTradeItem.getUuid();
        f.mIsOperation = isOperation;
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Style 0 is DialogFragment.STYLE_NORMAL, combined with the app's dialog theme.
        setStyle(0, R.style.dialog_fragment);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window placement uses getDialog(), which a DialogFragment has already created by the
        // time onCreateView runs.
        setDialogWindow();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Stays null when the factory had no items. process then leaves every view unfilled.
            mListData = (List<SingleTradeItem>) bundle.getSerializable(TRADE_ITEMS);
            isStandard = bundle.getBoolean(IS_STANDARD, false);
            isWeigh = bundle.getBoolean(IS_WEIGH, false);
        }
        View view = inflater.inflate(R.layout.frm_standard_detail, null);
        mInflater = inflater;

        // Order matters: initView must find the views before initEvent attaches listeners and
        // before process fills the views.
        setDialogWidth();

        initView(view);

        initEvent();

        process();

        return view;
    }

    private void initView(View view) {

        mLlTopTakeView = (LinearLayout) view.findViewById(R.id.llTopTake);
        mNameTakeView = (TextView) view.findViewById(R.id.tvStandardNameTake);
        mPriceTakeView = (TextView) view.findViewById(R.id.tvPriceTake);
        mCountTakeView = (TextView) view.findViewById(R.id.tvCountTake);

        mFlContent = (FrameLayout) view.findViewById(R.id.fl_content);
        mScrollContentView = (MyScrollView) view.findViewById(R.id.scrollContentView);//添加触摸事件
        mDishNameView = (TextView) view.findViewById(R.id.tvStandardName);
        mPriceView = (TextView) view.findViewById(R.id.tvPrice);
        mPriceView2 = (TextView) view.findViewById(R.id.tvPrice2);

        mTextView = (TextView) view.findViewById(R.id.tvSelectText);
        mMakeTextView = (TextView) view.findViewById(R.id.tvMakeText);
        mTagTextView = (TextView) view.findViewById(R.id.tvTagText);
        mRemarkTextView = (TextView) view.findViewById(R.id.tvRemarkText);
        mFlowStandardContent = (TagFlowLayoutSingle) view.findViewById(R.id.fl_standard_content);
        mDoLayout = (LinearLayout) view.findViewById(R.id.ll_do_content);
        mFlowMakeContent = (TagFlowLayout) view.findViewById(R.id.fl_make_content);
        mFlowTagContent = (TagFlowLayout) view.findViewById(R.id.fl_tag_content);
        mFlowRemarkContent = (TagFlowLayout) view.findViewById(R.id.fl_remark_content);

        mIvCover = (SoldOutRoundImageView) view.findViewById(R.id.ivCover);
        mLabel = (TextView) view.findViewById(R.id.label);
        mBtnAddMallView = (Button) view.findViewById(R.id.btnAddMall);
        mHintView = (TextView) view.findViewById(R.id.tvTextHint);
        mDepictView = (TextView) view.findViewById(R.id.tvDepict);
        mWeighText = (TextView) view.findViewById(R.id.tvWeigh);
        mLlWeigh = (LinearLayout) view.findViewById(R.id.ll_Weigh);
        mCountView = (TextView) view.findViewById(R.id.tvCount);
        mCustomRemarkView = (EditText) view.findViewById(R.id.etCustomRemark);//备注


    }

    private void initEvent() {
        mBtnAddMallView.setOnClickListener(this);
        mWeighText.setOnClickListener(this);
        mScrollContentView.setOnScrollListener(this);
        mFlContent.setOnClickListener(this);//防止穿透布局
        // The cursor stays hidden until the memo field is tapped. It is hidden again after Done
        // and after every text change.
        mCustomRemarkView.setCursorVisible(false);
        mCustomRemarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomRemarkView.setCursorVisible(true);
            }
        });
        mCustomRemarkView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 当按了完成键
                boolean handled = false;
                // Only the Done action is consumed. Any other action returns false and keeps its
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mCustomRemarkView.setCursorVisible(false);
                    hideKeyboard();
                    //关闭软键盘
                    handled = true;
                }
                return handled;
            }
        });

        // Tapping the scroll area also closes the keyboard.
        mScrollContentView.setOnMyClickListener(new MyScrollView.OnScrollClikListener() {
            @Override
            public void onClik() {
                hideKeyboard();
            }
        });
    }

    private void process() {
        // Order matters here. initData picks the default item before initStandard hands it to
        // StandardTagAdapter, and initStandard must create that adapter before initModify casts
        // and uses it.
        if (mListData != null && mListData.size() > 0) {
            setCoverHeight();
            SingleTradeItem itemDef = initData();
            initStandard();
            if (mISModify) {
                initModify(itemDef);
            } else {
                showData(itemDef);
            }
        }
    }

    /**
     * In the standard branch showData runs only when a saved standard index exists. The views are
     * filled from the candidate that index names.
     */
    private void initModify(SingleTradeItem itemDef) {
        if (!isStandard) {
            // Copies the edited item's selections and uuid into the default item before showData.
            // The init methods can then restore them, because mCurrentUUID was set to the edited
            // item's uuid.
            itemDef.setUuid(mOriginalSingleTradeItem.getUuid());
            itemDef.getSelMap().putAll(mOriginalSingleTradeItem.getSelMap());
            initQuantity(itemDef);
            showData(itemDef);
        } else {
            // Indices are positions in mListData as sorted by initData, which is also the order
            // the standard tags are built from.
            Set<Integer> standardSet = mSelectMap.get("DISH_STANDARD");
            if (standardSet != null && standardSet.size() > 0) {
                StandardTagAdapter standardAdapter = (StandardTagAdapter) mFlowStandardContent.getAdapter();
                standardAdapter.setSelectedList(standardSet);
                // Only the first saved standard index is used. That standard becomes current,
                // takes the original selections and uuid, and is shown.
                for (Integer i : standardSet) {
                    SingleTradeItem sti = mListData.get(i);
                    // Candidates that never had a map get an empty one, so the clear and putAll
                    // below can run.
                    if (sti.getSelMap() == null) {
                        sti.setSelMap(new HashMap<String, Set<Integer>>());
                    }
                    mSingleTradeItem = sti;
                    sti.setUuid(mOriginalSingleTradeItem.getUuid());
                    sti.getSelMap().clear();
                    sti.getSelMap().putAll(mOriginalSingleTradeItem.getSelMap());
                    showData(sti);
                    break;
                }
            }
        }
    }

    /**
     * Detaches the previous watcher first, so setting the text below is not counted as a user
     * edit. The edited item's memo wins when the shown item has the same uuid; otherwise the shown
     * item's own memo is used, and otherwise the field is cleared. The new watcher writes every
     * change into mSingleTradeItem, not into sti. Its first call clears mISInit and switches the
     * button text. Only showData calls this, and only in modify mode.
     */
    private void initMemo(SingleTradeItem sti) {
        if (mMemoWatcher != null) {
            mCustomRemarkView.removeTextChangedListener(mMemoWatcher);
        }
        String tradeCustomMemo = mOriginalSingleTradeItem.getTradeMemo();
        String tradeCustomMemo2 = sti.getTradeMemo();
        if (!TextUtils.isEmpty(tradeCustomMemo) && mOriginalSingleTradeItem.getUuid().equals(sti.getUuid())) {
            if (!TextUtils.isEmpty(tradeCustomMemo)) {
                tradeCustomMemo2 = tradeCustomMemo;
            }
            mCustomRemarkView.setText(tradeCustomMemo2);
            mCustomRemarkView.setSelection(tradeCustomMemo2.length());
        } else if (!TextUtils.isEmpty(tradeCustomMemo2)) {
            mCustomRemarkView.setText(tradeCustomMemo2);
            mCustomRemarkView.setSelection(tradeCustomMemo2.length());
        } else {
            mCustomRemarkView.setText("");
            mCustomRemarkView.setCursorVisible(false);
        }
        // A fresh watcher is made on every call. The one removed above is the only one ever
        // attached.
        mMemoWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mSingleTradeItem.setTradeMemo(s.toString());
                if (mISInit) {
                    mISInit = false;
                    changeButtonText();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The cursor is hidden after every edit. Tapping the field shows it again.
                mCustomRemarkView.setCursorVisible(false);
            }
        };
        mCustomRemarkView.addTextChangedListener(mMemoWatcher);
    }

    /**
     * The sold-out and out-of-time flags drive the overlays of SoldOutRoundImageView. Without
     * cached media for the brand dish id, the default cover loads without being kept in Picasso's
     * memory cache.
     */
    private void loadCover(SingleTradeItem itemDef) {
        /* 绑定售罄状态 */
        mIvCover.setSoldOut(itemDef.getClearStatus()== ClearStatus.CLEAR);
        /* 绑定超出供应时段 */
        mIvCover.setOutOfTime(!itemDef.isBetweenValidTime());
        DishBrandMedia dishBrandMedia = DishCache.getInstance().getDishMediaCache(itemDef.getBrandDishId(), false);

        if (dishBrandMedia != null) {
            Picasso.with(getActivity())
                    .load(dishBrandMedia.getFileUrl())
                    .fit()
                    .placeholder(R.drawable.loading_cover_detail)
                    .error(R.drawable.def_cover_detail)
                    .into(mIvCover);
        } else {
            Picasso.with(getActivity())
                    .load(R.drawable.def_cover_detail)
                    .fit()
                    .memoryPolicy(MemoryPolicy.NO_STORE)
                    .into(mIvCover);
        }

    }

    /**
     * Acts only for weighed dishes in modify mode. Quantity and increase unit are copied from the
     * edited item, and the weight is shown. weightText is seeded only while empty, so
     * NumberInputDialog opens with the saved weight and a weight already entered is kept.
     */
    private void initQuantity(SingleTradeItem itemDef) {
        if (isWeigh && mOriginalSingleTradeItem != null) {
            itemDef.setQuantity(mOriginalSingleTradeItem.getQuantity());
            itemDef.setDishIncreaseUnit(mOriginalSingleTradeItem.getDishIncreaseUnit());
            mWeighText.setText("" + Utils.setBigDecimalScale(mOriginalSingleTradeItem.getQuantity()).toString());
            if (TextUtils.isEmpty(weightText)) {
                weightText = Utils.setBigDecimalScale(mOriginalSingleTradeItem.getQuantity()).toString();
            }
        }
    }

    private SingleTradeItem initData() {
        // Sorts mListData in place with SortByPrice. The first element becomes both the default
        // and the current item.
        Collections.sort(mListData, new SortByPrice());
        SingleTradeItem itemDef = mListData.get(0);
        mSingleTradeItem = itemDef;
        mDefaultSingleTradeItem = itemDef;
        return itemDef;
    }

    private void showData(SingleTradeItem sti) {
        // mSelectMap is repointed before the group init methods run. They replay its indices only
        // when sti's uuid equals mCurrentUUID. initBasicInfo prices the item first, and initDo and
        // initMake may price it again after replaying selections.
        mSelectMap = sti.getSelMap();
        loadCover(sti);

        initBasicInfo(sti);
        initAddBtnMall(sti);

        initDo(sti);
        initMake(sti);
        initRemark(sti);
        initDishLabel(sti.getBrandDishId());
        if (mISModify) {
            initMemo(sti);
        }
    }

    /**
     * Without standards: a weighed dish depends on checkWeigh, and any other dish is always
     * enabled. With standards: the button is enabled only when a standard tag is selected and the
     * item is neither sold out nor outside its valid time. When no standard is selected, the hint
     * asks for one and the button is only restyled; addDishToTradeItem then ignores the tap
     * because the set is empty.
     */
    private void initAddBtnMall(SingleTradeItem sti) {
        mBtnAddMallView.setTextColor(getActivity().getResources().getColor(R.color.fontBlack));
        if (!isStandard) {
            if (isWeigh) {
                checkWeigh();
            } else {
                mBtnAddMallView.setBackgroundResource(R.drawable.sel_addmall);
                mBtnAddMallView.setEnabled(true);
            }
        } else {
            int size = mFlowStandardContent.getSelectedList().size();
            if (size > 0) {//判断选中的
                mHintView.setVisibility(View.GONE);
                if (sti.getClearStatus() != ClearStatus.CLEAR && sti.isBetweenValidTime()) {
                    mBtnAddMallView.setBackgroundResource(R.drawable.sel_addmall);
                    mBtnAddMallView.setEnabled(true);
                } else {
                    setAddMallNotEnabled();
                    mBtnAddMallView.setEnabled(false);
                }
            } else {
                mHintView.setVisibility(View.VISIBLE);
                mHintView.setText(R.string.select_standard);
                setAddMallNotEnabled();
            }
        }
    }

    /**
     * Only modify mode changes the text: confirm while nothing has changed, confirm_update after
     * the first change. In add mode the text comes from the layout.
     */
    private void changeButtonText() {
        if (mISModify) {
            if (mISInit) {
                mBtnAddMallView.setText(R.string.confirm);
            } else {
                mBtnAddMallView.setText(R.string.confirm_update);
            }
        }
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    private void initDishLabel(Long brandDishId) {
        // The label is shown only when the cache has a non-empty tag name for this brand dish.
        String name = DishCache.getInstance().getTagName(brandDishId);
        if (!TextUtils.isEmpty(name)) {
            mLabel.setVisibility(View.VISIBLE);
            mLabel.setText(name);
        } else {
            mLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the shown weight as a double. For example, 0.35 enables the button and returns true,
     * while 0 or text that is not a number restyles it and returns false. The false branches only
     * restyle the button, so it stays clickable; addDishToTradeItem calls this again and refuses.
     */
    private boolean checkWeigh() {
        boolean isValid = true;
        try {
            String weigthval = mWeighText.getText().toString();
            BigDecimal weight = BigDecimal.valueOf(Double.valueOf(weigthval));
            if (weight.doubleValue() > 0) {
                mBtnAddMallView.setBackgroundResource(R.drawable.sel_addmall);
                int color = getActivity().getResources().getColor(R.color.fontBlack);
                mBtnAddMallView.setTextColor(color);
                mBtnAddMallView.setEnabled(true);
            } else {
                setAddMallNotEnabled();
                isValid = false;
            }
        } catch (Exception e) {
            setAddMallNotEnabled();
            isValid = false;
        }
        return isValid;
    }

    /**
     * Changes background and text colour only. Callers set the enabled state themselves when they
     * need to.
     */
    private void setAddMallNotEnabled() {
        mBtnAddMallView.setBackgroundResource(R.drawable.add_mall_dis);
        int color = getActivity().getResources().getColor(R.color.fontGrey2);
        mBtnAddMallView.setTextColor(color);
    }

    private void initBasicInfo(SingleTradeItem item) {
        // The name comes from the original dish, so it stays the same whichever standard is shown.
        String dishName = LanguageManager.getInstance().findByDishName(mOriginalDishShop);
        mDishNameView.setText(dishName);
        String text = getString(R.string.dish_desc);
        mDepictView.setText(text + "\n");

        String s = TextUtils.isEmpty(item.getDishDesc()) ? getString(R.string.not_dish_desc) : item.getDishDesc();
        mDepictView.append(s);

        // The weight row is only ever made visible here, never hidden.
        if (isWeigh) {
            mLlWeigh.setVisibility(View.VISIBLE);
        }
        initPrice(item);
        changeButtonText();
    }

    /**
     * Chooses the member special: for a logged-in member, the entry for the customer's level in
     * the item's map, which may be null; otherwise the default special. recalcPrice refreshes the
     * amount, which getSinglePrice turns into a per-unit price. A null special shows the plain
     * price. Otherwise the template picks the display, and a negative privilege price falls back
     * to the plain price.
     */
    private void initPrice(SingleTradeItem singleTradeItem) {
        CustomerManager customerManager = CustomerManager.getInstance();
        MemberSpecial memberSpecial;

        if (customerManager.isMember()) {
            Customer customer = customerManager.getLoginCustomer();
            memberSpecial = (MemberSpecial) singleTradeItem.getMemberSpecialHashMap().get(customer.getLevel());
        } else {
            memberSpecial = MemberSpecial.getDefaultMemberSpecial(singleTradeItem);
        }

        singleTradeItem.recalcPrice();
        BigDecimal srcPrice = BigDecimal.ZERO;
        // An amount of zero or less is shown as 0 and also written back to the item as zero.
        if (singleTradeItem.getAmount().doubleValue() <= BigDecimal.ZERO.doubleValue()) {
            srcPrice = BigDecimal.ZERO;
            singleTradeItem.setAmount(BigDecimal.ZERO);
        } else  {
            srcPrice = getSinglePrice(singleTradeItem, singleTradeItem.getAmount());
        }
        // The unit name comes from the SKU's dish. That dish must be in DishCache, because
        // getUnitId is called on it directly.
        DishShop dishShop = DishCache.getInstance().getDishShopByUuid(singleTradeItem.getSkuUuid());
        String unitName = LanguageManager.getInstance().findByUnitName(dishShop.getUnitId());

        if (memberSpecial == null) {
            //原价显示
            showNoneMemberPrice(srcPrice, singleTradeItem.getQuantity().intValue(), unitName);
        } else {
            BigDecimal memberPrice = BigDecimal.ZERO;

            switch (memberSpecial.getMemberShowTemplet(singleTradeItem)) {
                case MEMBER_LOGIN:
                    memberPrice = memberSpecial.toPrivilegesPrice(singleTradeItem);// 计算会员优惠价格
                    if (memberPrice.compareTo(BigDecimal.ZERO) < 0) {
                        showNoneMemberPrice(srcPrice, singleTradeItem.getQuantity().intValue(), unitName);
                    } else {
                        // The privilege price passes through the same per-unit conversion as
                        // srcPrice, so the two shown prices can be compared.
                        memberPrice = singleTradeItem.recalcPrivilegePrice(memberPrice);
                        memberPrice = getSinglePrice(singleTradeItem, memberPrice);
                        showLoginMemberPrice(srcPrice, memberPrice, singleTradeItem);
                    }
                    break;
                case MEMBER_NONE:
                    //原价显示
                    showNoneMemberPrice(srcPrice, singleTradeItem.getQuantity().intValue(), unitName);
                    break;
                case MEMBER_DEFAULT:
                    memberPrice = memberSpecial.toPrivilegesPrice(singleTradeItem);// 计算会员优惠价格
                    if (memberPrice.compareTo(BigDecimal.ZERO) < 0) {
                        showNoneMemberPrice(srcPrice, singleTradeItem.getQuantity().intValue(), unitName);
                    } else {
                        memberPrice = singleTradeItem.recalcPrivilegePrice(memberPrice);
                        memberPrice = getSinglePrice(singleTradeItem, memberPrice);
                        showDefaultMemberPrice(srcPrice, memberPrice, singleTradeItem.getQuantity().intValue());
                    }
                    break;
                // Any other template leaves the price views as they were.
                default:
            }
        }

    }

    /**
     * Returns a per-unit price to two decimals. Plain dish: amount 30.00 and quantity 3 give
     * 10.00. Weighed dish: the feed-item prices are taken out before dividing and added back
     * after, so amount 45.00, feed items totalling 5.00 and quantity 2 give (45.00 - 5.00) / 2 +
     * 5.00 = 25.00. A negative input is treated as zero.
     */
    private BigDecimal getSinglePrice(SingleTradeItem singleTradeItem, BigDecimal dishPrice) {
        BigDecimal makePrice = BigDecimal.ZERO;
        if (dishPrice.doubleValue() < 0) {
            dishPrice = new BigDecimal(0);
        }

        if (isWeigh) {// 称重菜品要特殊处理一下，减去加工品单价，加工品不参与计算，在总额中累加
            for (DishTradeItem item : singleTradeItem.getFeedItems()) {
                makePrice = makePrice.add(item.recalcPrice());
            }
            dishPrice = dishPrice.subtract(makePrice);
        }

        // A quantity of zero keeps the undivided amount, which avoids dividing by zero. Otherwise
        // the result is rounded half-up to two places.
        dishPrice = singleTradeItem.getQuantity().doubleValue() != 0 ? dishPrice.divide(singleTradeItem.getQuantity(), 2, BigDecimal.ROUND_HALF_UP) : dishPrice;
        dishPrice = dishPrice.add(makePrice);

        return dishPrice;
    }

    /**
     * The member price is the main price and the original is shown struck through. The privilege
     * stored on the item is per-unit member price minus per-unit original price; for example, 8.50
     * - 10.00 gives -1.50.
     */
    private void showLoginMemberPrice(BigDecimal srcPrice, BigDecimal memberPrice, SingleTradeItem singleTradeItem) {
        mPriceView.setVisibility(View.VISIBLE);
        mPriceView2.setVisibility(View.VISIBLE);
        mCountView.setVisibility(View.VISIBLE);

        mPriceView.setTextColor(Color.parseColor("#ff5a34"));
        mPriceView2.setTextColor(Color.parseColor("#666666"));
        // setFlags replaces every paint flag with strike-through plus anti-alias.
        mPriceView2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mCountView.setTextColor(Color.parseColor("#ff5a34"));
        mPriceView.setText("¥" + Utils.setBigDecimalScale(memberPrice).toPlainString());
        mPriceView2.setText("¥" + Utils.setBigDecimalScale(srcPrice).toPlainString());

        mCountTakeView.setText("");

        // intValue truncates, so a quantity of 1.9 counts as 1 and hides the count line. Weighed
        // dishes never show it.
        if (!isWeigh && singleTradeItem.getQuantity().intValue() > 1) {
            mCountView.setVisibility(View.VISIBLE);
            mCountView.setText(String.format(getString(R.string.text_price_count), "" + singleTradeItem.getQuantity().intValue()));
            mCountTakeView.setText(mCountView.getText().toString());
        } else {
            mCountView.setVisibility(View.GONE);
        }

        if (mIsTopTake) {
            mPriceTakeView.setText(mPriceView.getText().toString());
        }

        singleTradeItem.setPrivilegeAmount(memberPrice.subtract(srcPrice));
    }

    /**
     * The main price shows the original price, and the member price appears only inside the count
     * line: text_price_count2 with price and quantity when the quantity is above 1, otherwise
     * text_price_count3. Only the first case is copied to the pinned row. Unlike the login
     * display, no privilege amount is written to the item.
     */
    private void showDefaultMemberPrice(BigDecimal srcPrice, BigDecimal memberPrice, int quantity) {
        mPriceView.setVisibility(View.VISIBLE);
        mPriceView2.setVisibility(View.GONE);
        mCountView.setVisibility(View.VISIBLE);

        mPriceView.setTextColor(Color.parseColor("#333333"));
        mCountView.setTextColor(Color.parseColor("#ff5a34"));
        mPriceView.setText("¥" + Utils.setBigDecimalScale(srcPrice).toPlainString());

        mCountTakeView.setText("");

        if (!isWeigh && quantity > 1) {
            mCountView.setVisibility(View.VISIBLE);
            mCountView.setText(String.format(getString(R.string.text_price_count2), Utils.setBigDecimalScale(memberPrice).toPlainString(), "" + quantity));
            mCountTakeView.setText(mCountView.getText().toString());
        } else {
            mCountView.setVisibility(View.VISIBLE);
            mCountView.setText(String.format(getString(R.string.text_price_count3), Utils.setBigDecimalScale(memberPrice).toPlainString()));
        }

        if (mIsTopTake) {
            mPriceTakeView.setText(mPriceView.getText().toString());
        }
    }

    /**
     * The plain price is followed by "/" and the unit name, for example "¥10.00/" plus the unit
     * from findByUnitName.
     */
    private void showNoneMemberPrice(BigDecimal srcPrice, int quantity, String unitName) {
        mPriceView.setVisibility(View.VISIBLE);
        mPriceView2.setVisibility(View.GONE);
        mCountView.setVisibility(View.VISIBLE);

        mPriceView.setTextColor(Color.parseColor("#333333"));
        mCountView.setTextColor(Color.parseColor("#ff5a34"));
        mPriceView.setText("¥" + Utils.setBigDecimalScale(srcPrice).toPlainString());
        mPriceView.append("/" + unitName);

        mCountTakeView.setText("");

        if (!isWeigh && quantity > 1) {
            mCountView.setVisibility(View.VISIBLE);
            mCountView.setText(String.format(getString(R.string.text_price_count), "" + quantity));
            mCountTakeView.setText(mCountView.getText().toString());
        } else {
            mCountView.setVisibility(View.GONE);
        }

        if (mIsTopTake) {
            mPriceTakeView.setText(mPriceView.getText().toString());
        }
    }

    /**
     * Sets the cover to 60% of the screen height, so a 1080 px tall screen gives 648 px. In
     * English the weight field's layout width is doubled in place.
     */
    private void setCoverHeight() {
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int height = (int) (metric.heightPixels * 0.6);
        ViewGroup.LayoutParams params = mIvCover.getLayoutParams();
        params.height = height;
        mIvCover.setLayoutParams(params);
        if (LanguageManager.getInstance().isCurrentLanguageEn()) {
            ViewGroup.LayoutParams layoutParams = mWeighText.getLayoutParams();
            layoutParams.width *= 2;
            mWeighText.setLayoutParams(layoutParams);
        }
    }

    /**
     * The adapter gets the default item and the whole list, and tag 0 is preselected, so a
     * standard dish opens on the item initData chose. Dishes without standards hide the group and
     * its title.
     */
    private void initStandard() {
        if (isStandard && mListData != null) {
            StandardTagAdapter standardAdapter = new StandardTagAdapter(mDefaultSingleTradeItem, mListData, getActivity(), mFlowStandardContent);
            mFlowStandardContent.setAdapter(standardAdapter);
            standardAdapter.setSelectedList(0);
            mFlowStandardContent.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    tagClick((TextView) view, position);
                    return true;
                }
            });
        } else {
            //如果不是标准菜品隐藏掉这两项
            mTextView.setVisibility(View.GONE);
            mFlowStandardContent.setVisibility(View.GONE);
        }
    }

    /**
     * The pinned row is reset because showData rebuilds the content under it. mISInit is cleared
     * only if a standard is still selected after the click, so a click that leaves nothing
     * selected does not count as a change. The newly picked item loses every non-standard property
     * and all feed items, so earlier choices for it do not carry over before showData rebuilds the
     * groups.
     */
    private void tagClick(TextView view, int position) {
        tagClickAnim(view);
        mIsTopTake = false;
        mLlTopTakeView.setVisibility(View.GONE);
        mDishNameView.setVisibility(View.VISIBLE);
        mPriceView.setVisibility(View.VISIBLE);

        Set<Integer> setList = mFlowStandardContent.getSelectedList();
        if (setList != null && setList.size() > 0) {
            mISInit = false;
        }
        SingleTradeItem sti = mListData.get(position);
        mSingleTradeItem = sti;
        // Removing through the iterator avoids a ConcurrentModificationException while filtering
        // the property list.
        for (Iterator<DishTradeItemProperty> iterator = mSingleTradeItem.getItemProperties().iterator(); iterator.hasNext(); ) {
            DishTradeItemProperty property = iterator.next();
            if (property.getPropertyType() != PropertyKind.STANDARD) {
                iterator.remove();
            }
        }
        mSingleTradeItem.getFeedItems().clear();//加工品的集合清除
        showData(sti);
        changeButtonText();
    }

    private void tagClickAnim(TextView view) {

    }

    /**
     * An empty or missing group list hides the whole do section. Otherwise the section is rebuilt
     * for this item's brand dish.
     */
    private void initDo(SingleTradeItem tmpItem) {
        List<Object> data = DishShop.dishShopTastesRecipesGroup(tmpItem.getBrandDishId());
        if (data == null || data.isEmpty()) {
            mDoLayout.setVisibility(View.GONE);
        } else {
            mDoLayout.setVisibility(View.VISIBLE);
            setDoView(data, tmpItem);
        }

    }

    /**
     * A null map hides the group, and the dish list is read from "dataSource". The adapter is
     * reused across showData calls: its pre-checked list is cleared and its data replaced. The
     * listener is registered again each time, so it captures the current data and item. Stored
     * "DISH_MAKE" indices are replayed only when the item's uuid equals mCurrentUUID, for example
     * on the first showData in modify mode.
     */
    private void initMake(final SingleTradeItem tmpItem) {
        Map<String, Object> extraProperties = DishShop.dishExtraPropertiesGroup(tmpItem.getBrandDishId());
        if (extraProperties == null) {
            mMakeTextView.setVisibility(View.GONE);
            mFlowMakeContent.setVisibility(View.GONE);
        } else {
            mMakeTextView.setVisibility(View.VISIBLE);
            mFlowMakeContent.setVisibility(View.VISIBLE);

            final List<DishShop> data = (List<DishShop>) extraProperties.get("dataSource");
            MakeTagAdapter adapter;
            if (mFlowMakeContent.getAdapter() == null) {
                adapter = new MakeTagAdapter(getActivity(), data, mFlowMakeContent);
                mFlowMakeContent.setAdapter(adapter);
            } else {
                adapter = (MakeTagAdapter) mFlowMakeContent.getAdapter();
                adapter.getPreCheckedList().clear();
                adapter.putData(data);
            }

            mFlowMakeContent.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    tagClickAnim((TextView) view);
                    mISInit = false;
                    clickMake(data, tmpItem);
                    changeButtonText();
                    return true;
                }
            });

            if (mCurrentUUID.equals(tmpItem.getUuid()) && mSelectMap != null) {
                Set<Integer> set = mSelectMap.get("DISH_MAKE");
                if (set != null && set.size() > 0) {
                    adapter.setSelectedList(set);
                    clickMake(data, tmpItem);
                }
            }

        }

    }

    /**
     * Same pattern as initMake, for remark properties stored under "DISH_Remark". An empty list
     * also hides the group here.
     */
    private void initRemark(final SingleTradeItem item) {
        final List<DishProperty> data = DishShop.dishShopMemosGroup(item.getBrandDishId());
        if (data == null || data.isEmpty()) {
            mRemarkTextView.setVisibility(View.GONE);
            mFlowRemarkContent.setVisibility(View.GONE);
        } else {
            mRemarkTextView.setVisibility(View.VISIBLE);
            mFlowRemarkContent.setVisibility(View.VISIBLE);
            RemarkTagAdapter adapter;
            if (mFlowRemarkContent.getAdapter() == null) {
                adapter = new RemarkTagAdapter(getActivity(), data, mFlowRemarkContent);
                mFlowRemarkContent.setAdapter(adapter);
            } else {
                adapter = (RemarkTagAdapter) mFlowRemarkContent.getAdapter();
                adapter.getPreCheckedList().clear();
                adapter.putData(data);
            }

            mFlowRemarkContent.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    mISInit = false;
                    clickItemRemark(data, item);
                    changeButtonText();
                    return true;
                }
            });

            if (mCurrentUUID.equals(item.getUuid()) && mSelectMap != null) {
                Set<Integer> set = mSelectMap.get("DISH_Remark");
                if (set != null && set.size() > 0) {
                    adapter.setSelectedList(set);
                    clickItemRemark(data, item);
                }
            }

        }

    }

    /**
     * Records the remark indices (type 3), then rebuilds the item's remarks instead of toggling
     * one. Every remark in the group is removed, and each selected one is added back. With data A,
     * B, C and tags 0 and 2 selected, the item ends up holding A and C whatever it held before.
     */
    private void clickItemRemark(List<DishProperty> data, SingleTradeItem item) {
        putSelectIndexChange(3);
        for (DishProperty property : data) {
            item.descDishProperty(property);
        }
        Set<Integer> set = mFlowRemarkContent.getSelectedList();

        for (Integer i : set) {
            DishProperty dishProperty = data.get(i);
            if (!item.isCheckedDishProperty(dishProperty)) {
                item.addDishProperty(dishProperty);
            }
        }

    }

    /**
     * Keeps one choice per do-group through propertyTemp, which is stored on that group's adapter.
     * The previously remembered property is removed from the item; a different property is then
     * added and remembered. Clicking the remembered one again re-adds it only if its tag is still
     * selected. Example: Mild is chosen, then Hot is clicked, so Mild is removed and Hot added;
     * Hot is clicked again and deselected, so Hot is removed and stays off.
     */
    private void clickTastesRecipes(DishProperty property, SingleTradeItem tmpItem, TagFlowLayout view) {
        putSelectIndexChange(2);
        DoTagAdapter doAdapter = (DoTagAdapter) view.getAdapter();
        DishProperty propertyTemp = doAdapter.propertyTemp;
        if (propertyTemp != null && tmpItem.isCheckedDishProperty(propertyTemp)) {
            tmpItem.descDishProperty(propertyTemp);
        }

        // This compares references, so only the same DishProperty instance counts as the
        // remembered one.
        if (property != (propertyTemp)) {
            tmpItem.addDishProperty(property);
            propertyTemp = property;
            doAdapter.propertyTemp = propertyTemp;
        } else {
            if (view.getSelectedList().size() > 0) {
                tmpItem.addDishProperty(property);
            }
        }
    }

    /**
     * Same rebuild as clickItemRemark, for feed items under "DISH_MAKE" (type 1). The item is then
     * repriced because feed items change its amount, and for weighed dishes getSinglePrice adds
     * them per unit.
     */
    private void clickMake(List<DishShop> data, SingleTradeItem tmpItem) {
        putSelectIndexChange(1);
        for (DishShop dish : data) {
            tmpItem.descFeed(dish);
        }
        Set<Integer> set = mFlowMakeContent.getSelectedList();
        for (Integer i : set) {
            DishShop dishShop = data.get(i);
            if (!(tmpItem.isCheckedFeed(dishShop))) {
                tmpItem.addFeed(dishShop);
            }
        }
        //每次选中一个加工品后重新计算一次价格
        updateDishProcessPrice(tmpItem);

    }

    /**
     * The keyboard stays hidden on open, the dialog docks to the right, and a touch outside closes
     * it.
     */
    private void setDialogWindow() {
        Window window = getDialog().getWindow();
        Utils.setWindowArrtibutes(window);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setGravity(Gravity.RIGHT);
        //点击区域外消失
        getDialog().setCanceledOnTouchOutside(true);
    }

    /**
     * Uses 55% of the screen width at full height; a 1920 px wide screen gives 1056 px.
     */
    private void setDialogWidth() {
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int maxWidth = (int) (metric.widthPixels * 0.55);
        getDialog().getWindow().setLayout(maxWidth, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * A full reprice, which also redraws the price views and the pinned row.
     */
    private void updateDishProcessPrice(SingleTradeItem sti) {
        initPrice(sti);//得到目前多个价格总和
    }

    /**
     * Shown only if no fragment with this tag is already in the manager, so a second call with the
     * same tag, such as a double tap, does nothing.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        //判断对话框是否没有被添加
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddMall:
                btnAddMall();
                break;
            case R.id.tvWeigh:
                clickWeigh();
                break;
        }
    }

    /**
     * Opens NumberInputDialog with the last entered weight. The callback stores the text and the
     * new quantity, reprices, shows the add hint, re-evaluates the button and counts as a user
     * change.
     */
    private void clickWeigh() {
        NumberInputDialog.openWeigh(getActivity(), new NumberInputDialog.MyCallBack() {
            @Override
            public void returnText(BigDecimal weightSum, String weigthVal) {
                weightText = weigthVal;
                mWeighText.setText(weigthVal);
                mSingleTradeItem.setQuantity(weightSum);

                mHintView.setVisibility(View.VISIBLE);
                mHintView.setText(R.string.add_tips_text);
                updateDishProcessPrice(mSingleTradeItem);

                checkWeigh();
                mISInit = false;
                changeButtonText();
            }
        }, weightText);
    }

    /**
     * Removes the old rows, then inflates one row for each group that has a DishPropertyType and a
     * non-empty "dataSource" list. i is the group's position in data and builds its "DISH_DO" key.
     */
    public void setDoView(List<Object> data, SingleTradeItem tmpItem) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mDoLayout.removeAllViews();
        int size = data.size();

        for (int i = 0; i < size; i++) {
            Map<String, List<DishProperty>> mapItem = (Map<String, List<DishProperty>>) data.get(i);
            List<DishProperty> list = mapItem.get("dataSource");
            DishPropertyType type = (DishPropertyType) mapItem.get("DishPropertyType");
            // Each row is inflated fresh, so its TagFlowLayout starts without an adapter.
            View view = inflater.inflate(R.layout.layout_item_do, null);
            if (type != null && list != null && list.size() > 0) {
                setDoSubDataView(view, list, type, tmpItem, i);
                mDoLayout.addView(view);
            }
        }
    }

    /**
     * The row title is the localized property type name. Stored "DISH_DO" plus i indices are
     * replayed when the item's uuid equals mCurrentUUID; each index goes through
     * clickTastesRecipes and a reprice, so with several stored indices the last one remains the
     * group's choice.
     */
    private void setDoSubDataView(View view, List<DishProperty> list, final DishPropertyType type, final SingleTradeItem tmpItem, int i) {
        TextView doText = (TextView) view.findViewById(R.id.tvDoText);
        final TagFlowLayout doTagLaypout = (TagFlowLayout) view.findViewById(R.id.fl_do_content);
        doText.setText(LanguageManager.getInstance().findByPropertyTypeName(type));

        DoTagAdapter adapter;
        if (doTagLaypout.getAdapter() == null) {
            adapter = new DoTagAdapter(list, getActivity(), doTagLaypout);
            doTagLaypout.setAdapter(adapter);
        } else {
            adapter = ((DoTagAdapter) doTagLaypout.getAdapter());
            adapter.getPreCheckedList().clear();
            adapter.putData(list);
        }

        if (mCurrentUUID.equals(tmpItem.getUuid()) && mSelectMap != null) {
            Set<Integer> set = mSelectMap.get("DISH_DO" + i);
            if (set != null && set.size() > 0) {
                adapter.setSelectedList(set);

                for (Integer position : set) {
                    DishProperty property = list.get(position);
                    clickTastesRecipes(property, tmpItem, doTagLaypout);
                    updateDishProcessPrice(tmpItem);
                }
            }
        }

        final List<DishProperty> propertyList = list;
        doTagLaypout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                mISInit = false;
                tagClickAnim((TextView) view);
                DishProperty property = propertyList.get(position);
                clickTastesRecipes(property, tmpItem, doTagLaypout);
                updateDishProcessPrice(tmpItem);
                changeButtonText();
                return true;
            }
        });
    }

    /**
     * Rewrites the item's whole selection map from the current state of every group, plus the memo
     * text. It runs just before the item is handed off, so the stored map matches what is on
     * screen. Do keys use the row's child position in mDoLayout.
     */
    private void putSelectIndexAlls() {
        mSingleTradeItem.getSelMap().clear();
        Map<String, Set<Integer>> map = mSingleTradeItem.getSelMap();
        map.put("DISH_STANDARD", mFlowStandardContent.getSelectedList());
        map.put("DISH_MAKE", mFlowMakeContent.getSelectedList());
        map.put("DISH_Remark", mFlowRemarkContent.getSelectedList());
        for (int i = 0; i < mDoLayout.getChildCount(); i++) {
            TagFlowLayout doTagLaypout = (TagFlowLayout) mDoLayout.getChildAt(i).findViewById(R.id.fl_do_content);
            TagAdapter adapter = doTagLaypout.getAdapter();
            if (adapter != null) {
                map.put("DISH_DO" + i, doTagLaypout.getSelectedList());
            }
        }

        mSingleTradeItem.setTradeMemo(mCustomRemarkView.getText().toString());

    }

    /**
     * First clears the selection maps of every other candidate, so only the current item carries
     * selections. Then it updates just the group that changed: 1 is the feed items, 2 is all do
     * rows, 3 is the remarks. mCurrentUUID then points at the current item, so a later showData
     * for it replays these indices.
     */
    private void putSelectIndexChange(int type) {
        Map<String, Set<Integer>> map = mSingleTradeItem.getSelMap();

        for (SingleTradeItem sti : mListData) {
            if (sti.getSelMap() != null && !sti.getUuid().equals(mSingleTradeItem.getUuid())) {
                sti.getSelMap().clear();
            }
        }

        if (map == null) {
            map = new HashMap<>();
        }
        switch (type) {
            case 1:
                map.put("DISH_MAKE", mFlowMakeContent.getSelectedList());
                break;
            case 2:
                for (int i = 0; i < mDoLayout.getChildCount(); i++) {
                    TagFlowLayout doTagLaypout = (TagFlowLayout) mDoLayout.getChildAt(i).findViewById(R.id.fl_do_content);
                    TagAdapter adapter = doTagLaypout.getAdapter();
                    if (adapter != null) {
                        map.put("DISH_DO" + i, doTagLaypout.getSelectedList());
                    }
                }
                break;
            case 3:
                map.put("DISH_Remark", mFlowRemarkContent.getSelectedList());
                break;

        }
        mCurrentUUID = mSingleTradeItem.getUuid();

    }

    /**
     * Set only by tradeItemModify. When true, the item goes to OrderOperationManager and the UI is
     * notified; otherwise it goes to SelectedDishManager.addOrEditTradeItem.
     */
    private boolean mIsOperation;

    /**
     * Does nothing without a current item or dish. An unchanged edit only closes the dialog.
     * Otherwise setDishState copies the edited item's state first, then the item is added; any
     * exception is printed and the dialog stays open.
     */
    private void btnAddMall() {
        if (mSingleTradeItem == null || mOriginalDishShop == null) {
            return;
        }
        if (mISModify && mISInit) {//修改模式下, 没有做任何改变
            dismissAllowingStateLoss();
        } else {
            //之前状态
            setDishState();
            try {
                addDishToTradeItem();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Modify mode keeps the edited item's op type and prepare flag. Its uuid is copied only in
     * operation mode; in selection mode the item keeps its own uuid.
     */
    private void setDishState() {
        if (mISModify) {
            mSingleTradeItem.setOpType(mOriginalSingleTradeItem.getOpType());
            mSingleTradeItem.setPrepareFlag(mOriginalSingleTradeItem.getPrepareFlag());
            if (mIsOperation) {
                mSingleTradeItem.setUuid(mOriginalSingleTradeItem.getUuid());
            }
        }
    }

    /**
     * All three paths follow the same order: setModifyShop, then putSelectIndexAlls, then the
     * hand-off, then dismiss. A standard dish with no standard selected does nothing. A weighed
     * dish with an invalid weight shows a hint and stays open.
     */
    private void addDishToTradeItem() throws Exception {
        //如果这个菜品是具有 标准项  比如 小菜和大菜
        if (isStandard) {
            Set<Integer> set = mFlowStandardContent.getSelectedList();
            //小菜和大菜 有选择标准
            if (set != null && set.size() > 0) {
                //把shop重新添加到mSingleTradeItem
                setModifyShop();
                putSelectIndexAlls();
                //添加到操作列表 或 添加到 等业务模型
                if (mIsOperation) {
                    OrderOperationManager.getInstance().putSingleTradeItem(mSingleTradeItem);
                    SelectedDishManager.getInstance().sendNotifyUI();
                } else {
                    SelectedDishManager.getInstance().addOrEditTradeItem(mSingleTradeItem);
                }
                dismissAllowingStateLoss();
            }
            //比如称重
        } else if (isWeigh) {
            //检查称重
            if (checkWeigh()) {
                setModifyShop();
                putSelectIndexAlls();
                if (mIsOperation) {
                    OrderOperationManager.getInstance().putSingleTradeItem(mSingleTradeItem);
                    SelectedDishManager.getInstance().sendNotifyUI();
                } else {
                    SelectedDishManager.getInstance().addOrEditTradeItem(mSingleTradeItem);
                }
                dismissAllowingStateLoss();
            } else {
                mHintView.setVisibility(View.VISIBLE);
                mHintView.setText(R.string.please_input_sum);
            }
        } else {//普通菜品
            setModifyShop();
            putSelectIndexAlls();
            if (mIsOperation) {
                OrderOperationManager.getInstance().putSingleTradeItem(mSingleTradeItem);
                SelectedDishManager.getInstance().sendNotifyUI();
            } else {
                SelectedDishManager.getInstance().addOrEditTradeItem(mSingleTradeItem);
                //添加或编辑一个商品
            }
            dismissAllowingStateLoss();
        }
    }


    /**
     * In modify mode a non-weighed item's quantity is never lowered below the original: original 3
     * and current 1 give 3, while current 5 stays 5. The original item is then removed from the
     * selected items before the new one is added. deepClone may throw, and btnAddMall catches
     * that.
     */
    private void setModifyShop() throws Exception {
        if (mISModify) {
            if (!isWeigh && mOriginalSingleTradeItem != null) {
                if (mOriginalSingleTradeItem.getQuantity().doubleValue() > (mSingleTradeItem.getQuantity().doubleValue())) {
                    mSingleTradeItem.setQuantity(mOriginalSingleTradeItem.getQuantity());
                }
            }
            SelectedDishManager.getInstance().removeTradeItem(mOriginalSingleTradeItem, SelectedDishManager.getInstance().getSelectedItems());
        }
        DishShop shop = (DishShop) mOriginalDishShop.deepClone();
        //都是对历史数据 做的备份的
        mSingleTradeItem.setDishShop(shop);
    }

    /**
     * Once scrolling passes the name's y position, the pinned row takes over and copies the name
     * and price. This happens only on the change from GONE, so repeated scroll events do not redo
     * it. Scrolling back restores the normal header.
     */
    @Override
    public void onScroll(int scrollY) {
        if (scrollY >= mDishNameView.getY()) {
            if (mLlTopTakeView.getVisibility() == View.GONE) {
                mIsTopTake = true;
                mDishNameView.setVisibility(View.INVISIBLE);
                mPriceView.setVisibility(View.INVISIBLE);
                mLlTopTakeView.setVisibility(View.VISIBLE);
                mNameTakeView.setText(mDishNameView.getText().toString());
                mPriceTakeView.setText(mPriceView.getText().toString());
            }
        } else {
            mIsTopTake = false;
            mLlTopTakeView.setVisibility(View.GONE);
            mDishNameView.setVisibility(View.VISIBLE);
            mPriceView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Floats a copy of the clicked tag's text from the tag to the target view. Coordinates are
     * window positions made relative to mFlContent. A click at (500,700) on a 100x40 tag, with the
     * parent at (0,100), starts at (550,620). The end is the target's top edge plus a fifth of its
     * width.
     */
    public void addCartAnim(View clikView, View mTvDishPrice) {
        final TextView goods = new TextView(getActivity());
        goods.setTextColor(this.getResources().getColor(R.color.dialog_weight_input));
        goods.setTextSize(16);
        String tagText = clikView.getTag().toString();
        goods.setText(tagText);
        TagView tag = (TagView) clikView.getParent();
        // When the parent TagView is no longer checked, the sign before ¥ is swapped between the
        // dash and the plus.
        if (!tag.isChecked()) {
            if (tagText.indexOf("—¥") != -1) {
                goods.setText(tagText.replace("—", "+"));
            } else if (tagText.indexOf("+¥") != -1) {
                goods.setText(tagText.replace("+", "—"));
            }

        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(200, 100);
        mFlContent.addView(goods, params);

        int[] parentLocation = new int[2];
        mFlContent.getLocationInWindow(parentLocation);

        int[] startLoc = new int[2];
        clikView.getLocationInWindow(startLoc);
        // 这是获取目标控件在屏幕的X、Y坐标
        int[] endLoc = new int[2];
        //设置目标地址
        mTvDishPrice.getLocationInWindow(endLoc);

        // 起始点：点击控件X坐标 - 父布局X坐标 + 该控件一半宽度
        // 起始点：点击控件Y坐标 - 父布局Y坐标 + 该控件一半高度
        float startX = startLoc[0] - parentLocation[0] + clikView.getWidth() / 2;
        float startY = startLoc[1] - parentLocation[1] + clikView.getHeight() / 2;

        // 终点坐标：目标控件X坐标 - 父布局X坐标 + 目标控件的1/5宽度
        float toX = endLoc[0] - parentLocation[0] + mTvDishPrice.getWidth() / 5;
        float toY = endLoc[1] - parentLocation[1];

        // 画一条贝塞尔曲线
        final Path path = new Path();
        path.moveTo(startX, startY);
        // Quadratic curve whose control point sits halfway across at the start height, so the text
        // rises or falls mostly near the end.
        path.quadTo((startX + toX) / 2, startY, toX, toY);

        final PathMeasure mPathMeasure = new PathMeasure(path, false);

        // 属性动画
        mValueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        mValueAnimator.setDuration(800);
        mValueAnimator.setInterpolator(new LinearInterpolator());

        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // 获取当前点坐标封装到mCurrentPosition
                mPathMeasure.getPosTan(value, mCurrentPosition, null);
                // 设置移动的坐标
                goods.setTranslationX(mCurrentPosition[0]);
                goods.setTranslationY(mCurrentPosition[1]);
            }
        });

        mValueAnimator.start();

        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator.cancel also calls onAnimationEnd, so cancelling in onDismiss
                // removes the floating text too.
                mFlContent.removeView(goods);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
        // The callback fires here only for a new standard dish whose hint reads add_standard_ok.
        // Closes through dismissAllowingStateLoss notify the callback there instead.
        if (this.isAdded() && !mISModify && isStandard && mHintView.getText().toString().equals(
                getString(R.string.add_standard_ok))) {
            if (dismissCallBack != null)
                dismissCallBack.retClikView();
        }
        // Also closes any NumberInputDialog opened by clickWeigh.
        NumberInputDialog.close();
    }

    /**
     * Every close through this method notifies the callback. A close by touching outside goes only
     * through onDismiss.
     */
    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        if (dismissCallBack != null)
            dismissCallBack.retClikView();
    }

    public void setDismissCallBack(DismissCallBack dismissCallBack) {
        this.dismissCallBack = dismissCallBack;
    }

    /**
     * Does nothing once the fragment has no activity. The keyboard is hidden only when the memo
     * field is the active input target.
     */
    private void hideKeyboard() {
        if (getActivity() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // 隐藏软键盘
            if (inputMethodManager.isActive(mCustomRemarkView)) {
                Utils.hideKeyboard(getActivity(), mCustomRemarkView);
            }
        }
    }
}
