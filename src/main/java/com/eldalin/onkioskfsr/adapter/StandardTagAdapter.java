/*
 * Shows the spec choices of a dish as tags. Each tag's text joins the localized names of its
 * STANDARD properties and adds a surcharge when the choice costs more than a baseline price. The
 * baseline is the default item's price unless the IS_SPEC_SORT setting is on, in which case it is
 * the price of the last item in the list.
 */
package com.eldalin.onkioskfsr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.GlobalFileStorage;
import com.eldalin.onkioskfsr.common.LanguageManager;
import com.eldalin.onkioskfsr.common.entity.DishProperty;
import com.eldalin.onkioskfsr.common.entity.enums.PropertyKind;
import com.eldalin.onkioskfsr.trade.DishTradeItemProperty;
import com.eldalin.onkioskfsr.trade.SingleTradeItem;
import com.eldalin.onkioskfsr.ui.view.flowlayout.FlowLayout;
import com.eldalin.onkioskfsr.ui.view.flowlayout.TagAdapter;
import com.eldalin.onkioskfsr.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StandardTagAdapter extends TagAdapter<SingleTradeItem> {

    /**
     * Baseline price that each choice is compared with when building its surcharge suffix.
     */
    private BigDecimal defaultPrice;

    private LayoutInflater mInflater;
    private Context context;
    private ViewGroup view;

    private boolean isSpecCk = false;//是否按规格比较
    private SingleTradeItem mDefaultSingleTradeItem;

    public StandardTagAdapter(SingleTradeItem defaultSingleTradeItem, List<SingleTradeItem> datas, Context context, ViewGroup view) {
        super(datas);
        this.mDefaultSingleTradeItem = defaultSingleTradeItem;
        this.defaultPrice = defaultSingleTradeItem.getPrice();
        this.context = context;
        this.view = view;
        mInflater = LayoutInflater.from(context);
        isSpecCk = GlobalFileStorage.getBooleanInfo("IS_SPEC_SORT");
        // With spec sorting on, the last entry sets the baseline. For example, prices [12, 10]
        // give a baseline of 10, so the first tag gets a surcharge of 2 and the last gets none.
        if (isSpecCk && datas.size() > 0) {
            defaultPrice = datas.get(datas.size() - 1).getPrice();
        }
    }

    @Override
    public View getView(FlowLayout parent, int position, SingleTradeItem sti) {
        TextView tv = (TextView) mInflater.inflate(R.layout.layout_text,
                view, false);
        String text = "";

        // Assumes every item has a non-null property list; only STANDARD entries add to the tag
        // text.
        List<DishTradeItemProperty> propertyList = sti.getItemProperties();
        Set<Long> ids = new HashSet<>();
        for (DishTradeItemProperty t : propertyList) {
            if (t.getPropertyType() == PropertyKind.STANDARD) {
                text += LanguageManager.getInstance().findByTradeConvertName(t);
                ids.add(t.getPropertyTypeId());
            }
        }
        //弹出面板的价格与属性的价格计算的议程（1、当属性价格大于面板价格； 2、属性价格大于规格默认价格）
        if (isSpecCk) {
            // Only a price strictly above the baseline produces a suffix: a tab, "+¥" and the
            // scaled difference as a double. A difference that scales to zero adds nothing.
            if (defaultPrice.compareTo(sti.getPrice()) < 0) {

                BigDecimal result = sti.getPrice().subtract(defaultPrice);
                double dvalue = Utils.setBigDecimalScale(result).doubleValue();
                String reprice = "";
                if (dvalue == 0) {
                    reprice = "";
                } else {
                    if (dvalue < 0) {
                        reprice = "\t-¥" + Math.abs(dvalue);
                    } else {
                        reprice = "\t+¥" + dvalue;
                    }
                }

                // The suffix is also stored as the view's tag; rows without a surcharge get no tag
                // here.
                tv.setTag(reprice);
                text += reprice;
            }
        } else {
            //默认价格等属性价格
            if (position != 0 && defaultPrice.compareTo(sti.getPrice()) < 0) {

                BigDecimal result = sti.getPrice().subtract(defaultPrice);
                double dvalue = Utils.setBigDecimalScale(result).doubleValue();
                String reprice = "";
                if (dvalue == 0) {
                    reprice = "";
                } else {
                    if (dvalue < 0) {
                        reprice = "\t-¥" + Math.abs(dvalue);
                    } else {
                        reprice = "\t+¥" + dvalue;
                    }
                }

                tv.setTag(reprice);
                text += reprice;
            }
        }

        tv.setText(text);
        return tv;
    }

    /**
     * 获取在propertyList中存在的属性列表
     */
    private List<DishProperty> getValidDishProperty(List<DishProperty> properties, List<DishTradeItemProperty> propertyList) {
        List<DishProperty> availableList = new ArrayList<>();
        for (DishProperty property : properties) {
            for (DishTradeItemProperty tradeItemProperty : propertyList) {
                if (tradeItemProperty.getPropertyUuid().equals(property.getUuid())) {
                    availableList.add(property);
                    break;
                }
            }
        }
        return availableList;
    }

}
