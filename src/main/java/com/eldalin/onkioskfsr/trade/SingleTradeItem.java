/*
 * Models one ordered dish line with its chosen properties (做法, standards, memos) and add-on feed
 * items, and works out the line's amount from all of them. Properties and feeds sit in two lists
 * that private index helpers search by UUID. The add, desc and del methods change those lists, and
 * recalcPrice folds property prices, feed amounts and the base price into the stored amount.
 * compare pairs up two lines' feeds and properties in any order, and allMemoString renders the
 * same lists as display text.
 */
package com.eldalin.onkioskfsr.trade;

import android.text.TextUtils;

import com.eldalin.onkioskfsr.common.entity.DishProperty;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.TradeItem;
import com.eldalin.onkioskfsr.common.entity.TradeItemProperty;
import com.eldalin.onkioskfsr.common.entity.TradeLabel;
import com.eldalin.onkioskfsr.common.entity.enums.PropertyKind;
import com.eldalin.onkioskfsr.common.entity.enums.SaleType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SingleTradeItem extends DishTradeItem {

	private List<DishTradeItem> feedItems = new ArrayList<>();   //加料 dishShop.formatTradeItem()
	private List<DishTradeItemProperty> itemProperties = new ArrayList<>();//做法 dishProperty.formatTradeItemProperty()
	private Map<String, Set<Integer>> selMap = new HashMap<>();

	private DishShop dishShop;

	public SingleTradeItem() {
		this.feedItems = new ArrayList<>();
		this.itemProperties = new ArrayList<>();
	}
	
    public Map<String, Set<Integer>> getSelMap() {
        return selMap;
    }

    public void setSelMap(Map<String, Set<Integer>> selMap) {
        this.selMap = selMap;
    }

    public List<DishTradeItem> getFeedItems(){
		return feedItems;
	}

	/**
	 * Sentinel returned by the index helpers when nothing matches; callers compare against it
	 * rather than against a literal.
	 */
	private int notFound = -1;
	
	private int indexOfDishProperty(DishProperty dishProperty){
		for(int i =0; i<this.itemProperties.size(); i++){
			DishTradeItemProperty dishTradeItemProperty = this.itemProperties.get(i);
			// Matches the dish property's UUID against each stored entry's propertyUuid; the first
			// hit wins.
			if(dishProperty.getUuid().equals(dishTradeItemProperty.getPropertyUuid())){
				return i;
			}
		}
		return notFound;
	}
	
	private int indexOfFeed(DishShop dishShop){
		for(int i =0; i<this.feedItems.size(); i++){
			DishTradeItem feed = this.feedItems.get(i);
			// A feed is identified by its skuUuid being equal to the DishShop's UUID.
			if(feed.getSkuUuid().equals(dishShop.getUuid())){
				return i;
			}
		}
		return notFound;
	}
	
	/**
	 * Removes only the first entry of the given type and then breaks, so the index shift caused by
	 * remove() never affects the loop.
	 */
	private void removeTasteRecipe(long propertyTypeId){
		for(int i =0; i<this.itemProperties.size(); i++){
			DishTradeItemProperty dishTradeItemProperty = this.itemProperties.get(i);
			if(dishTradeItemProperty.getPropertyTypeId()==propertyTypeId){
				itemProperties.remove(i);
				break;
			}
		}
	}
	public void setFeedItems(List<DishTradeItem> feedItems) {
		this.feedItems = feedItems;
	}

	public List<DishTradeItemProperty> getItemProperties() {
		return itemProperties;
	}

	public void setItemProperties(List<DishTradeItemProperty> itemProperties) {
		this.itemProperties = itemProperties;
	}

	public boolean isCheckedDishProperty(DishProperty dishProperty){
		return this.indexOfDishProperty(dishProperty) != notFound;
	}
	
	public boolean isCheckedFeed(DishShop dishShop){
		int index = this.indexOfFeed(dishShop);
		// A feed counts as checked only when it is present and its quantity is above zero.
		if(index != notFound){
			TradeItem item = feedItems.get(index);
			if(item.getQuantity().doubleValue() > 0)
				return true;
		}
		return false;
	}
	
	public void addDishProperty(DishProperty dishProperty) {
		PropertyKind kind = dishProperty.getPropertyKind();
		// PROPERTY and STANDARD kinds allow one choice per property type, so an existing entry of
		// that type is dropped before the new one is added. A null type id becomes 0 here and at
		// storage, so the two stay consistent. Other kinds are appended with no existing-entry
		// check.
		if (PropertyKind.PROPERTY == kind || PropertyKind.STANDARD == kind) {
			this.removeTasteRecipe(dishProperty.getPropertyTypeId()==null?0:dishProperty.getPropertyTypeId());
		}
		DishTradeItemProperty itemProperty = dishProperty.formatTradeItemProperty();
		// Ties the new property to this line by both UUID and id.
		itemProperty.setTradeItemUuid(this.getUuid());
		itemProperty.setTradeItemId(this.getId());
		itemProperty.setPropertyTypeId(dishProperty.getPropertyTypeId()==null?0:dishProperty.getPropertyTypeId());
		itemProperties.add(itemProperty);
	}
	
	public void descDishProperty(DishProperty dishProperty){
		int index = this.indexOfDishProperty(dishProperty);
		if(index!=notFound){
			itemProperties.remove(index);
		}
	}

	public void addFeed(DishShop dishShop){
		DishTradeItem item = this.findFeed(dishShop);
		// A new feed starts at whatever quantity formatTradeItem gives it and is parented by this
		// line's UUID. An existing feed gains one.
		if(item == null){
			item = dishShop.formatTradeItem();
			item.setParentUuid(this.getUuid());
			feedItems.add(item);			
		}else{
			item.setQuantity(item.getQuantity().add(BigDecimal.ONE));
		}

		// Caps feed quantity at 999: 999 plus one is 1000 and is reset to 999. intValue truncates,
		// so 999.5 is left as it is.
		if(item.getQuantity().intValue() >= 1000){
		    item.setQuantity(new BigDecimal(999));
		}
	}
	
	public void descFeed(DishShop dishShop){
		DishTradeItem item = this.findFeed(dishShop);
		if(item!=null){
		    // Removes the feed when its quantity is at or below its increase unit; otherwise it
		    // lowers the quantity by one. With unit 1, quantity 1 is removed and quantity 3
		    // becomes 2.
		    if(item.getQuantity().compareTo(item.getDishIncreaseUnit()) <= 0){ //数量小于等于递增数量 就删除
                feedItems.remove(item);
            }else{
                item.setQuantity(item.getQuantity().subtract(BigDecimal.ONE));
            }
		}
	}
	
	public void delFeed(DishShop dishShop){
		DishTradeItem item = this.findFeed(dishShop);
		if(item != null){
			feedItems.remove(item);
		}
	}
	
	public DishTradeItem findFeed(DishShop dishShop){
		int index = this.indexOfFeed(dishShop);
		return index!=notFound? feedItems.get(index):null;
	}
	
	/**
	 * Property amounts are price times quantity, scaled by the dish weight for weighed dishes.
	 * Feed amounts are added, the sum is multiplied by quantitiyOfCalcFeed, and base price times
	 * quantity is added. Example: property 2, feed 3, quantity 2, base 15 gives (2+3)×2+30=40. A
	 * weighed 0.5 kg dish gives 1+3=4, ×1, +7.5 = 11.5.
	 */
	@Override
	public BigDecimal recalcPrice(){
		BigDecimal price = BigDecimal.ZERO;
		for(TradeItemProperty itemProperty : itemProperties){
			BigDecimal tmp = itemProperty.getPrice().multiply(itemProperty.getQuantity());
			itemProperty.setAmount(tmp);
			price = price.add(tmp);
		}
		if(this.getSaleType()==SaleType.WEIGHING){ //称重菜
			price = price.multiply(getQuantity());
		}
		for(DishTradeItem item : feedItems){
			 price = price.add(item.recalcPrice());
		}
		price = price.multiply(quantitiyOfCalcFeed());
		
		price = price.add(this.getPrice().multiply(this.getQuantity()));
		// Any total at or below zero is stored as zero, so the amount is never negative.
		if(price.doubleValue()<=BigDecimal.ZERO.doubleValue()) { //价格小于0 确保不能为负数
            price = BigDecimal.ZERO;
        }
		
		this.setAmount(price);
		return price;
	}
	
	/**
	 * Same sum as recalcPrice, but uses the given dishPrice instead of this line's price. It
	 * neither clamps nor stores the line amount, though it still writes each property's amount.
	 */
	public BigDecimal recalcPrivilegePrice(BigDecimal dishPrice){
	    BigDecimal price = BigDecimal.ZERO;
	    for(TradeItemProperty itemProperty : itemProperties){
	        BigDecimal tmp = itemProperty.getPrice().multiply(itemProperty.getQuantity());
	        itemProperty.setAmount(tmp);
	        price = price.add(tmp);
	    }
	    if(this.getSaleType()==SaleType.WEIGHING){ //称重菜
	        price = price.multiply(getQuantity());
	    }
	    for(DishTradeItem item : feedItems){
	         price = price.add(item.recalcPrice());
	    }
	    price = price.multiply(quantitiyOfCalcFeed());
	    return price.add(dishPrice.multiply(getQuantity()));
	}
	
	public BigDecimal quantitiyOfCalcFeed(){
		// A weighed dish with positive quantity counts add-ons once instead of per weight unit.
		// Every other case multiplies by the quantity, including a weighed dish at zero.
		return getSaleType()== SaleType.WEIGHING && getQuantity().compareTo(BigDecimal.ZERO)>0 ? BigDecimal.ONE : getQuantity();
	}
	
	@Override
	public String allMemoString() {
		StringBuilder sb = new StringBuilder();
		List<TradeItemProperty> customMemos = new ArrayList<TradeItemProperty>();
		List<TradeItemProperty> customProperties = new ArrayList<TradeItemProperty>();
		
		if (itemProperties.size() > 0) {
			for (TradeItemProperty property : itemProperties) {
				if (property.getPropertyType().equals(PropertyKind.MEMO)) {
					customMemos.add(property);
				} else if (!property.getPropertyType().equals(PropertyKind.STANDARD)) {//标准属性不显示
					customProperties.add(property);
				}
			}
			if (customProperties.size() > 0) {
				sb.append("做法:");
				for (TradeItemProperty property : customProperties) {
					sb.append(property.getPropertyName() + " ");
				}
				sb.deleteCharAt(sb.length()-1);
			}
		}
		if (feedItems.size() > 0) {
			if (sb.length() > 0)
				sb.append(";  ");
			sb.append("加料:");
			for (TradeItem item : feedItems) {
				sb.append(item.getSkuName() + "x" + item.getQuantity().intValue() + " ");
			}
			sb.deleteCharAt(sb.length()-1);
		}
		if (customMemos.size() > 0) {
			if (sb.length() > 0)
				sb.append(";  ");
			sb.append("备注:");
			for (TradeItemProperty property : customMemos) {
				sb.append(property.getPropertyName() + " ");
			}
			// The free-text trade memo follows the memo properties; when there are none, it forms
			// the memo section alone, with a trailing space.
			if(!TextUtils.isEmpty(getTradeMemo()))
				sb.append(getTradeMemo());
		} else if (!TextUtils.isEmpty(getTradeMemo())) {
			if (sb.length() > 0)
				sb.append(";  ");
			sb.append("备注:" + getTradeMemo() + " ");
		}
		return sb.toString();
	}
	
	@Override
	public boolean compare(Object obj) {
		if(super.compare(obj) && obj != null && obj instanceof SingleTradeItem){
			SingleTradeItem item = (SingleTradeItem) obj;
			if(item.getPrice().compareTo(getPrice()) == 0){
				if(feedItems.size() == item.feedItems.size()){
					int existNum = 0;
					for(DishTradeItem selfItem : feedItems){
						for(DishTradeItem otherItem : item.feedItems){
							if(selfItem.compare(otherItem)){
								existNum++;
								break;
							}
						}
					}
					if(existNum == feedItems.size()){
						if(itemProperties.size() == item.itemProperties.size()){
							existNum = 0;
							// Works on a copy so that removing matched properties leaves the other
							// line's list untouched.
							List<DishTradeItemProperty> otherProps = new ArrayList<>(item.itemProperties);
							for(DishTradeItemProperty selfProp : itemProperties){
								for(int j = 0; j < otherProps.size(); j++){
									if(selfProp.compare(otherProps.get(j))){
										otherProps.remove(j);
										existNum++;
										break;
									}
								}
							}
							if(existNum == itemProperties.size()){
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public void changeTableData(TradeLabel tradeLabel) {
		super.changeTableData(tradeLabel);
		for (DishTradeItem dishTradeItem : feedItems) {
			dishTradeItem.changeTableData(tradeLabel);
		}
	}

	public boolean hasMemo(){
        // Returns true when the trade memo has non-blank text or any property is of MEMO kind.
        if (TextUtils.isEmpty(getTradeMemo()) || getTradeMemo().trim().length() <= 0) {
            for(DishTradeItemProperty property : itemProperties){
                if(property.getPropertyType() == PropertyKind.MEMO){
                    return true;
                }
            }
            return false;
        }
	    return true;
	}

	public void setDishShop(DishShop dishShop) {
		this.dishShop = dishShop;
	}

	public DishShop getDishShop() {
		return dishShop;
	}
}
