/*
 * Models a set-meal order line that carries its own price and quantity plus a list of single-dish
 * sub-items. A sub-item is found by matching its SKU UUID against a shop dish's UUID. recalcPrice,
 * compare and changeTableData each walk the sub-item list, so sub-item prices, equality and table
 * data all feed into this line. deepClone copies the line together with its sub-items.
 */
package com.eldalin.onkioskfsr.trade;

import android.text.TextUtils;

import com.eldalin.onkioskfsr.common.entity.DishSetmeal;
import com.eldalin.onkioskfsr.common.entity.DishSetmealGroup;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.TradeLabel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 套餐TradeItem
 */
public class ComboTradeItem extends DishTradeItem
{

	private List<DishSetmealGroup> setmealGroupList;

	private int notFound = -1;

	private List<SingleTradeItem> subItems = new ArrayList<SingleTradeItem>();

	// 从subItems数组中查找与给定的dishShop一致的子项目
	private int indexOfSubItem(DishShop dishShop)
	{
		// Returns the index of the first sub-item whose SKU UUID equals the dish's UUID, or
		// notFound (-1) when none does.
		for (int i = 0; i < subItems.size(); i++)
		{
			SingleTradeItem item = subItems.get(i);
			if (item.getSkuUuid().equals(dishShop.getUuid()))
			{
				return i;
			}
		}

		return notFound;
	}

	// 目前固定返回1
	public int numberInSetmealGroup(int groupId)
	{
		return 1;
	}

	/**
	 * Allows another pick while the count from numberInSetmealGroup stays below the group's order
	 * maximum. With that count fixed at 1, a maximum of 3 gives true and a maximum of 1 gives
	 * false; the dish and set-meal arguments are not consulted.
	 */
	public boolean addSubItem(DishShop dishShop, DishSetmeal dishSetmeal, DishSetmealGroup setmealGroup)
	{
		// 比较设定的数量
		int selectedNum = this.numberInSetmealGroup(setmealGroup.getId().intValue());
		int maxNum = setmealGroup.getOrderMax().intValue();
		if (selectedNum < maxNum)
		{
			return true;
		}

		return false;
	}

	public List<DishSetmealGroup> getSetmealGroupList()
	{
		return setmealGroupList;
	}

	public void setSetmealGroupList(List<DishSetmealGroup> setmealGroupList)
	{
		this.setmealGroupList = setmealGroupList;
	}

	public boolean descSubItem(DishShop dishShop, DishSetmeal dishSetmeal, DishSetmealGroup setmealGroup)
	{

		return true;
	}

	// 查找指定dishShop的子项目
	public SingleTradeItem findSubItem(DishShop dishShop)
	{
		int index = indexOfSubItem(dishShop);
		return index != notFound ? subItems.get(index) : null;
	}

	/**
	 * Sums each sub-item's recalcPrice result, adds this line's own price, then multiplies by this
	 * line's quantity before storing the amount: sub-items 5 and 3, price 10 and quantity 2 give
	 * (5 + 3 + 10) × 2 = 36.
	 */
	@Override
    public BigDecimal recalcPrice()
    {
        BigDecimal price = BigDecimal.ZERO;
        for (SingleTradeItem singleItem : subItems) {
            price = price.add(singleItem.recalcPrice());
        }
        price = price.add(getPrice());
        price = price.multiply(getQuantity());
        setAmount(price);
        return price;
    }

    @Override
    public String allMemoString() {
        // 菜品备注
        StringBuilder sb = new StringBuilder();
        String memo = getTradeMemo();
        if (!TextUtils.isEmpty(memo)) {
            sb.append("备注:" + memo);
        }

        return sb.toString();
    }

	@Override
	public boolean compare(Object obj)
	{
		boolean superResult = super.compare(obj);
		if (!superResult || obj == null)
		{
			return false;
		}

		if (obj instanceof ComboTradeItem)
		{
			ComboTradeItem item = (ComboTradeItem) obj;
			if (subItems.size() != item.subItems.size())
			{
				return false;
			}

			int existNum = 0;
			// Each of this line's sub-items counts once if some sub-item of the other line
			// compares equal with the same quantity by compareTo, so 2 equals 2.00; the lines
			// match only when every one found a partner.
			for (SingleTradeItem iteml : subItems)
			{
				for (SingleTradeItem item2 : item.subItems)
				{
					boolean isEq = iteml.compare(item2);
					if (isEq && iteml.getQuantity().compareTo(item2.getQuantity()) == 0)
					{
						existNum++;
						break;
					}
				}
			}
			return existNum == subItems.size();
		}

		return false;
	}

	public List<SingleTradeItem> getSubItems()
	{
		return subItems;
	}

	public void addSingleTradeItem(SingleTradeItem singleTradeItem)
	{
		subItems.add(singleTradeItem);
	}

	public void setSubItems(List<SingleTradeItem> subItems)
	{
		this.subItems = subItems;
	}

	@Override
	public void changeTableData(TradeLabel tradeLabel)
	{
		super.changeTableData(tradeLabel);

		// Sub-items get the parent's table and trade identifiers so the whole combo moves as one.
		for (SingleTradeItem singleTradeItem : subItems)
		{
			singleTradeItem.changeTableData(tradeLabel);
		}
	}

	/**
	 * The serialization round trip also copies the sub-item list and its elements; any
	 * non-serializable object reachable from this item makes writeObject throw.
	 */
	@Override
	public Object deepClone() throws Exception
	{
		// 将对象写到流里
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ObjectOutputStream oo = new ObjectOutputStream(bo);
		oo.writeObject(this);
		// 从流里读出来
		ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
		ObjectInputStream oi = new ObjectInputStream(bi);
		return (oi.readObject());
	}

}
