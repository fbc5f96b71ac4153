/*
 * Wraps a trade item with the extra data a list or receipt needs to show it: a property string,
 * nested child wrappers, chosen properties and standards, feed items, a selection flag, refund
 * text and the latest operation type. On first use, getDisplayName and getPrinterDisplayName build
 * a name from the SKU name plus the names of the chosen standards and keep it in displayName.
 * setDisplayName can replace that stored name.
 */
package com.eldalin.onkioskfsr.trade;

import android.text.TextUtils;

import com.eldalin.onkioskfsr.common.entity.TradeItem;
import com.eldalin.onkioskfsr.common.entity.TradeItemProperty;
import com.eldalin.onkioskfsr.common.entity.enums.TradeItemOperationType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 包装TradeItem，添加新的属性
 *
 */

public class PropertyStringTradeItem implements Serializable {

    /**
     * Both display-name getters read this item's SKU name, so it must be set before either is
     * called.
     */
    private TradeItem tradeItem;
    private String propertyString;
    private List<PropertyStringTradeItem> sonItems =new ArrayList<PropertyStringTradeItem>();
    private List<TradeItemProperty> itemProperties = new ArrayList<>();
    /**
     * Standards whose names are appended to the display name; null entries and entries without a
     * name are skipped.
     */
    private List<TradeItemProperty> hasStandards = new ArrayList<>();
    private String displayName;
    private boolean isNewOrder;
    private List<TradeItem> feeds = new ArrayList<>();
    /**是否选中*/
    private boolean isSelected;
    /**
     * 退菜相关的展示文字
     * */
    private String refundStr ="";
    /**
     * 最新的操作类型
     */
    private TradeItemOperationType operationType;

    public TradeItem getTradeItem() {
        return tradeItem;
    }

    public void setTradeItem(TradeItem tradeItem) {
        this.tradeItem = tradeItem;
    }

    public String getPropertyString() {
        return propertyString;
    }

    public void setPropertyString(String propertyString) {
        this.propertyString = propertyString;
    }

    public List<PropertyStringTradeItem> getSonItems() {
        return sonItems;
    }

    public void setSonItems(List<PropertyStringTradeItem> sonItems) {
        this.sonItems = sonItems;
    }

    public boolean isNewOrder() {
        return this.isNewOrder;
    }

    public void setIsNewOrder(boolean isNewOrder) {
        this.isNewOrder = isNewOrder;
    }

    public List<TradeItem> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<TradeItem> feeds) {
        this.feeds = feeds;
    }

    public List<TradeItemProperty> getItemProperties() {
        return itemProperties;
    }

    public void setItemProperties(List<TradeItemProperty> itemProperties) {
        this.itemProperties = itemProperties;
    }

    public List<TradeItemProperty> getHasStandards()
    {
        return hasStandards;
    }

    public void setHasStandards(List<TradeItemProperty> hasStandards) {
        this.hasStandards = hasStandards;
    }

    /**
     * Builds the name lazily and caches it: SKU name, a space, then the standard names joined with
     * x, so SKU Latte with standards Large and Hot gives Latte LargexHot. Once stored, later
     * changes to the standards are not picked up until displayName is reset to null or empty.
     */
    public String getDisplayName() {
        if (TextUtils.isEmpty(displayName)) {
            displayName = getTradeItem().getSkuName();
            List<TradeItemProperty> properties = this.getHasStandards();
            List<String> propertyNameList = new ArrayList<>();
            for (TradeItemProperty property : properties){
                if (property != null && !TextUtils.isEmpty(property.getPropertyName())) {
                    propertyNameList.add(property.getPropertyName());
                }
            }
            if (propertyNameList.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (String str : propertyNameList) {
                    sb.append(str + "x");
                }
                // Drops the trailing x left after the last name.
                sb.deleteCharAt(sb.length() - 1);

                displayName = displayName.concat(" " + sb.toString());
            }

        }
        return displayName;
    }
    //打印用的显示名称，规格部分放在方括号中
    public String getPrinterDisplayName()
    {
        // Same lazy build as getDisplayName on the same cached field, so whichever getter runs
        // first fixes the name.
        if (TextUtils.isEmpty(displayName)) {
            displayName = getTradeItem().getSkuName();
            List<TradeItemProperty> hasStandards = this.getHasStandards();
            List<String> propertyNameList = new ArrayList<>();
            for (TradeItemProperty property : hasStandards){
                if (property != null && !TextUtils.isEmpty(property.getPropertyName())) {
                    propertyNameList.add(property.getPropertyName());
                }
            }
            if (propertyNameList.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (String str : propertyNameList) {
                    sb.append(str + "x");
                }
                sb.deleteCharAt(sb.length() - 1);

                displayName = displayName.concat(" " + sb.toString());
            }

        }
        // With no standards the name is the bare SKU name and gets no brackets.
        if (displayName.equals(getTradeItem().getSkuName()))
        {
            return displayName;
        }
        // A name set with a double-tab separator gets the bracket at the tabs instead of at a
        // space. The bracketed form is returned, not kept in displayName.
        if (displayName.contains("\t\t")){
            return displayName.replaceFirst("\t\t","[").concat("]");
        }
        else {
            // The first space becomes the opening bracket and a closing bracket is appended, so
            // Latte LargexHot prints as Latte[LargexHot].
            return displayName.replaceFirst(" ", "[").concat("]");

        }
    }

    /**
     * A set value overrides the built name in both getters; null or empty makes the next call
     * rebuild it.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getRefundStr() {
        return refundStr;
    }

    public void setRefundStr(String refundStr) {
        this.refundStr = refundStr;
    }

    public boolean isSelected()
    {
        return this.isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public TradeItemOperationType getOperationType() {
        return operationType;
    }

    public void setOperationType(TradeItemOperationType operationType) {
        this.operationType = operationType;
    }

}
