/*
 * Runs the edit, cook, hurry, refund and cancel flows for the current order through one shared
 * instance. initSelectedItemMap rebuilds every valid dish from the dish cache into a snapshot
 * keyed by trade item uuid. The getBy… methods and getOperationByModifyData return deep clones of
 * snapshot entries overlaid with live server fields, and formatAddOrRetreat compares edited items
 * with that snapshot to split them into add and retreat lists for an IModifyResultCallback.
 * Operation configs fetched by doOperationConfigs are stored by trade item id and applied to live
 * items. The refund helpers split an item into an invalidated old row and a new row that carries
 * the kept quantity, properties, feeds and privilege, and the request methods hand built requests
 * to DinnerDalImpl or OpsRequest.
 */
package com.eldalin.onkioskfsr.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.entity.DishProperty;
import com.eldalin.onkioskfsr.common.entity.DishPropertyType;
import com.eldalin.onkioskfsr.common.entity.DishSetmealGroup;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.OrderTradePrivilege;
import com.eldalin.onkioskfsr.common.entity.TradeItem;
import com.eldalin.onkioskfsr.common.entity.TradeItemProperty;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.common.entity.enums.GuestPrinted;
import com.eldalin.onkioskfsr.common.entity.enums.InvalidType;
import com.eldalin.onkioskfsr.common.entity.enums.IssueStatus;
import com.eldalin.onkioskfsr.common.entity.enums.PrepareDishFlag;
import com.eldalin.onkioskfsr.common.entity.enums.PropertyKind;
import com.eldalin.onkioskfsr.common.entity.enums.SaleType;
import com.eldalin.onkioskfsr.common.entity.enums.StatusFlag;
import com.eldalin.onkioskfsr.common.entity.enums.TradeItemOperationType;
import com.eldalin.onkioskfsr.common.entity.reqandresp.BatchHurryReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.CancelTradeReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.CancelTradeResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.CookDishReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableInfoUI;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeItemOperation;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeItemOperationsReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradeLableListResp;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TradePrivilegeReq;
import com.eldalin.onkioskfsr.init.IOperates;
import com.eldalin.onkioskfsr.init.impl.DinnerDalImpl;
import com.eldalin.onkioskfsr.trade.ComboTradeItem;
import com.eldalin.onkioskfsr.trade.DishTradeItem;
import com.eldalin.onkioskfsr.trade.DishTradeItemProperty;
import com.eldalin.onkioskfsr.trade.PropertyStringTradeItem;
import com.eldalin.onkioskfsr.trade.SelectedDishManager;
import com.eldalin.onkioskfsr.trade.SingleTradeItem;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.eldalin.onkioskfsr.util.RuntimeTimeCheck;
import com.eldalin.onkioskfsr.util.ToastUtils;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Holds mutable state shared by every caller: the uuid-keyed snapshot, the operation map, a parked
 * dish item and the latest config callback. Apart from getInstance, no access to these fields is
 * synchronized.
 */
public class OrderOperationManager {
    /**
     * Snapshot of the order's dishes before editing, keyed by trade item uuid. initSelectedItemMap
     * fills it and clear empties it, and it is the baseline that formatAddOrRetreat compares
     * against. The methods that read it rebuild it when it is empty.
     */
    private Map<String, DishTradeItem> selectedItemMaps = new HashMap<>();
    private static OrderOperationManager instance;

    /**
     * Operation configs keyed by trade item id. It is created on first use by initOperationMap,
     * and while it is still null, operationConfigDataItem does nothing.
     */
    private Map<Long, TradeItemOperation> mOperationListMap;

    /**
     * Dish item parked by putSingleTradeItem so another caller can read it back through
     * getDishTradeItem.
     */
    private DishTradeItem mDishTradeItem;
    /**
     * Callback from the most recent doOperationConfigs call. A later call replaces it, so only the
     * newest caller is notified.
     */
    private IResultCallback mResultListener;

    /**
     * Creates the single instance on first use; synchronized so two threads calling at once cannot
     * each create one.
     */
    public static synchronized OrderOperationManager getInstance() {

        if (null == instance) {

            instance = new OrderOperationManager();
        }

        return instance;
    }


    /**
     * 根据界面数据转换成需要修改的
     *
     * @return 修改的地方
     */
    public List<DishTradeItem> getOperationByModifyData() {
        // Collects snapshot clones for live items whose issue status is FINISHED and overlays the
        // live trade id, trade uuid, server update time and quantity, so the edit screen starts
        // from the server's current numbers. Items missing from the snapshot are left out. An
        // exception stops the loop but keeps the items already collected.
        RuntimeTimeCheck.start();
        List<DishTradeItem> datas = new ArrayList<>();
        List<PropertyStringTradeItem> tradeData = new ArrayList<>();
        for (PropertyStringTradeItem pst : TradeManager.getInstance().getValidDishFunctionData()) {

            if (pst != null && isStatusFinished(pst.getTradeItem().getIssueStatus())) {

                tradeData.add(pst);
            }
        }

        if (tradeData.size() > 0) {

            // An empty snapshot is treated as not built yet and is rebuilt from the current trade
            // data before lookup.
            if (selectedItemMaps == null || selectedItemMaps.isEmpty()) {

                initSelectedItemMap();//取出初始化的map数据
            }

            if (selectedItemMaps != null && selectedItemMaps.size() > 0) {

                try {

                    for (PropertyStringTradeItem psti : tradeData) {

                        TradeItem tradeItem = psti.getTradeItem();

                        if (selectedItemMaps.containsKey(tradeItem.getUuid())) {

                            // The clone keeps the snapshot entry untouched, so edits made to dti
                            // do not move the baseline that formatAddOrRetreat later compares
                            // against.
                            DishTradeItem dti = (DishTradeItem) selectedItemMaps.get(tradeItem.getUuid()).deepClone();
                            dti.setTradeId(tradeItem.getTradeId());
                            dti.setTradeUuid(tradeItem.getTradeUuid());
                            dti.setServerUpdateTime(tradeItem.getServerUpdateTime());
                            dti.setQuantity(tradeItem.getQuantity());//这里数量有修改
                            datas.add(dti);
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }

        RuntimeTimeCheck.end();

        return datas;
    }

    /**
     * 菜的状态是否完成
     *
     * @param issueStatus
     * @return
     */
    private boolean isStatusFinished(IssueStatus issueStatus) {

        // A null status counts as not finished.
        return issueStatus != null && issueStatus == IssueStatus.FINISHED;
    }

    public void putSingleTradeItem(DishTradeItem mSingleTradeItem) {

        this.mDishTradeItem = mSingleTradeItem;
    }

    public DishTradeItem getDishTradeItem() {

        return mDishTradeItem;
    }

    /**
     * 根据购物车修改了的条目，更新到界面数据中
     */
    public List<DishTradeItem> updateSelectedItems(List<DishTradeItem> tradeData) {
        // Replaces each entry of tradeData with the cart item that has the same uuid and keeps the
        // order; entries with no cart match are kept as they are. For tradeData [A, B] and a cart
        // holding B' with B's uuid, the result is [A, B']. When the cart is empty, the result is
        // an empty list rather than tradeData.
        List<DishTradeItem> datas = new ArrayList<>();
        List<DishTradeItem> selectedItems = SelectedDishManager.getInstance().getSelectedItems();

        if (selectedItems.size() > 0) {
            Map<String, DishTradeItem> map = new HashMap<>();

            for (DishTradeItem selectedItem : selectedItems) {

                map.put(selectedItem.getUuid(), selectedItem);
            }

            for (DishTradeItem tradeItem : tradeData) {

                String key = tradeItem.getUuid();

                if (map.containsKey(key)) {

                    datas.add(map.get(key));
                } else {

                    datas.add(tradeItem);
                }
            }
        }

        return datas;
    }

    /**
     * 初始化菜品数据map
     */
    public void initSelectedItemMap() {

        // Each rebuild starts from a new map, so dishes no longer in the order drop out of the
        // snapshot.
        selectedItemMaps = new HashMap<>();

        for (PropertyStringTradeItem pstItem : TradeManager.getInstance().getValidDishFunctionData()) {
            TradeItem tradeItem = pstItem.getTradeItem();
            List<TradeItem> feeds = pstItem.getFeeds();
            List<TradeItemProperty> properties = pstItem.getItemProperties();

            //规格只有单菜有，但可能套餐中单菜有规格
            List<TradeItemProperty> hasStandards = pstItem.getHasStandards();
            List<PropertyStringTradeItem> sonItems = pstItem.getSonItems();

            // getDishShopData also matches spec uuids and then returns the parent dish, so
            // dishShop can be the parent of a spec item.
            DishShop dishShop = getDishShopData(tradeItem.getSkuUuid());

            if (dishShop == null) {

                // A dish missing from the cache is skipped. It is left out of the snapshot, and
                // formatAddOrRetreat then ignores it.
                continue;
            }

            // A fresh item is built from the cache entry and then given the order's own prep flag,
            // op type, uuid, sku uuid and quantity, so its key matches the live trade item.
            DishTradeItem dishTradeItem = dishShop.formatTradeItem();
            dishTradeItem.setPrepareFlag(tradeItem.getPrepareFlag());
            dishTradeItem.setOpType(tradeItem.getOpType());
            dishTradeItem.setUuid(tradeItem.getUuid());
            dishTradeItem.setSkuUuid(tradeItem.getSkuUuid());
            dishTradeItem.setQuantity(tradeItem.getQuantity());

            //组合项  tradeItem对象直接当成初始化值放进去
            if (dishTradeItem instanceof ComboTradeItem) {

                // Combo amounts are taken from the order rather than from the cache price.
                ComboTradeItem combo = (ComboTradeItem) dishTradeItem;
                combo.setActualAmount(tradeItem.getActualAmount());
                combo.setAmount(tradeItem.getAmount());

                //子项
                if (sonItems != null && sonItems.size() > 0) {
                    List<SingleTradeItem> subItems = new ArrayList<>();

                    for (PropertyStringTradeItem sonItem : sonItems) {

                        TradeItem ti = sonItem.getTradeItem();
                        // Sub-items are found by exact uuid only, unlike the parent, which also
                        // matches spec uuids. A sub-item that is not found is left out of subItems
                        // without notice.
                        DishShop shop = getDishShopData2(ti.getSkuUuid());

                        if (shop != null) {

                            SingleTradeItem sonsSti = (SingleTradeItem) shop.formatTradeItem();
                            sonsSti.setQuantity(ti.getQuantity());
                            sonsSti.setPrice(ti.getPrice());
                            sonsSti.setActualAmount(ti.getActualAmount());
                            // Both amount and actual amount take the order's actual amount.
                            sonsSti.setAmount(ti.getActualAmount());

                            sonsSti.setTradeId(ti.getTradeId());
                            sonsSti.setTradeUuid(ti.getTradeUuid());
                            sonsSti.setId(ti.getId());
                            sonsSti.setUuid(ti.getUuid());
                            sonsSti.setServerUpdateTime(ti.getServerUpdateTime());
                            // The quantity is also stored on the cached DishShop as tempCount,
                            // which setDishGroupList copies to the group entries. intValue drops
                            // any fraction, so 1.5 becomes 1.
                            shop.setTempCount(sonsSti.getQuantity().intValue());
                            sonsSti.setDishShop(shop);
                            subItems.add(sonsSti);
                        }
                    }

                    combo.setSubItems(subItems);
                }
                //子项结束

                setDishGroupList(dishShop, combo);

                // The combo is stored only after its groups are linked, under the live item's
                // uuid.
                selectedItemMaps.put(tradeItem.getUuid(), combo);
            } else if (dishTradeItem instanceof SingleTradeItem) {

                //单项  单菜项项  tradeItemproperty 对象在存入表中要根据属性类型，分别存入到单菜列表的三个属性存放类中
                dishTradeItem.setPrice(tradeItem.getPrice());
                dishTradeItem.setAmount(tradeItem.getAmount());

                // Properties are split by kind: MEMO goes to remarks and PROPERTY goes to cooking
                // methods. Other kinds are not kept here; specs come from hasStandards instead.
                List<TradeItemProperty> arrayMemo = new ArrayList<>();
                List<TradeItemProperty> arrayDo = new ArrayList<>();


                //做法由点选属性组，按照类型，存放在备注列表, 属性、做法列表
                for (TradeItemProperty property : properties) {

                    PropertyKind type = property.getPropertyType();

                    if (type == PropertyKind.MEMO) {

                        arrayMemo.add(property);
                    } else if (type == PropertyKind.PROPERTY) {
                        arrayDo.add(property);
                    }
                }

                //选用的方式，使用DishShop初始化菜品属性，数据源使用dataSource文件，匹配成功，添加都selmap文件中，在根据position选中界面    做法，备注，规格
                List<DishTradeItem> feedItems = new ArrayList<>();
                //实体属性单独传递，不在selMap中传递
                List<DishTradeItemProperty> itemProperties = new ArrayList<>();

                SingleTradeItem single = (SingleTradeItem) dishTradeItem;

                // The lists produced by formatTradeItem are emptied and later replaced by rebuilt
                // lists, so only entries matched from the order remain.
                single.getItemProperties().clear();
                single.getFeedItems().clear();

                // selMap records, for each picker section, the list positions to show as selected:
                // DISH_MAKE for feeds, DISH_Remark for remarks, DISH_STANDARD for specs, and one
                // DISH_DO<i> key per method group.
                Map<String, Set<Integer>> selMap = new HashMap<>();

                selMap.put("DISH_MAKE", getFeedIndexSet(feeds, dishShop, feedItems));

                selMap.put("DISH_Remark", getRemarkIndexSet(arrayMemo, dishShop, itemProperties));
                // getStandardIndexSet runs before getDoDataAndIndexSet because on a match it sets
                // the item's brand dish id, which the method-group lookup then reads.
                selMap.put("DISH_STANDARD", getStandardIndexSet(hasStandards, dishShop, itemProperties, single));

                getDoDataAndIndexSet(arrayDo, single.getBrandDishId(), itemProperties, selMap);
                single.setFeedItems(feedItems);
                single.setItemProperties(itemProperties);

                single.setSelMap(selMap);

                single.setDishShop(dishShop);
                single.setTradeMemo(tradeItem.getTradeMemo());

                selectedItemMaps.put(tradeItem.getUuid(), single);
            }
        }
    }

    /**
     * 设置属性组列表
     *
     * @param dishShop 菜品
     * @param combo
     */
    private void setDishGroupList(DishShop dishShop, ComboTradeItem combo) {
        // Uses the combo's own group list when it has one and otherwise the cache dish's groups.
        // For each group, it maps the group's dishes by uuid and marks as selected those that
        // match a sub-item's dish. The map is cleared for each group, so matches never carry over
        // from one group to the next.
        List<DishSetmealGroup> setmealGroupList = combo.getSetmealGroupList();
        if (setmealGroupList == null) {

            setmealGroupList = dishShop.getSetMealDishGroupes2();
        }

        List<SingleTradeItem> subItems = combo.getSubItems();

        Map<String, DishShop> shopMap = new HashMap<>();
        //所有分组
        for (DishSetmealGroup group : setmealGroupList) {

            shopMap.clear();
            //所有条目
            List<DishShop> dishShopList = group.getDishShopList();
            if (dishShopList != null) {

                for (DishShop selectDishShop : dishShopList) {

                    shopMap.put(selectDishShop.getUuid(), selectDishShop);
                }
            }

            //分组后被选中的条目
            List<DishShop> selectDishShops = new ArrayList<>();
            //遍历选中的条目
            for (SingleTradeItem subItem : subItems) {

                if (subItem.getDishShop() != null) {

                    if (shopMap.get(subItem.getDishShop().getUuid()) != null) {

                        // The group's own DishShop instance receives the count, and it is that
                        // instance, not the sub-item's, that goes into the selected list.
                        DishShop shop = shopMap.get(subItem.getDishShop().getUuid());
                        shop.setTempCount(subItem.getDishShop().getTempCount());
                        selectDishShops.add(shop);
                    }
                }
            }

            group.setSelectDishShopList(selectDishShops);
        }

        combo.setSetmealGroupList(setmealGroupList);
    }

    /**
     * 获取规格索引集合
     *
     * @param hasStandards 规格名称集合
     * @param dishShop     菜品
     * @param properties   属性实体
     * @param singleItem   初始化规格id,名称
     * @return
     */
    private Set<Integer> getStandardIndexSet(List<TradeItemProperty> hasStandards, DishShop dishShop, List<DishTradeItemProperty> properties, SingleTradeItem singleItem) {
        // A weighed dish offers one entry built from the dish itself, while other dishes use the
        // full list from getDishTradeItems. Positions in this list are the indices returned.
        List<DishTradeItem> tradeItems;

        if (dishShop.getSaleType() == SaleType.WEIGHING) {

            tradeItems = new ArrayList<>();
            tradeItems.add(dishShop.formatTradeItem());
        } else {
            tradeItems = DishShop.getDishTradeItems(dishShop);
        }

        Set<Integer> setList = new HashSet<>();

        // For each spec on the order, every position whose sku uuid equals the item's sku uuid is
        // selected, and the item takes that entry's brand dish id and id. With two recorded specs
        // that both match position 2, the set is {2} but two properties are appended.
        if (null != hasStandards && hasStandards.size() != 0) {

            for (TradeItemProperty hasStandard : hasStandards) {

                for (int i = 0; i < tradeItems.size(); i++) {

                    SingleTradeItem tradeItem = (SingleTradeItem) tradeItems.get(i);
                    String uuid = tradeItem.getSkuUuid();

                    if (uuid.equals(singleItem.getSkuUuid())) {

                        singleItem.setBrandDishId(tradeItem.getBrandDishId());
                        singleItem.setId(tradeItem.getId());

                        // The property is looked up in DishCache by the recorded property uuid; a
                        // null type id is stored as 0.
                        DishProperty dishProperty = DishCache.getInstance().getPropertyByUuid(hasStandard.getPropertyUuid());
                        DishTradeItemProperty itemProperty = dishProperty.formatTradeItemProperty();
                        // The link uses the id just copied from the matched entry.
                        itemProperty.setTradeItemUuid(singleItem.getUuid());
                        itemProperty.setTradeItemId(singleItem.getId());
                        itemProperty.setPropertyTypeId(dishProperty.getPropertyTypeId() == null ? 0L : dishProperty.getPropertyTypeId().longValue());
                        properties.add(itemProperty);
                        setList.add(i);
                    }
                }
            }
        }

        return setList;
    }

    /**
     * 获取做法集合
     *
     * @param arrayDo      做法名称集合
     * @param brandDishId  做法所属菜品id
     * @param itemProperties
     * @param selMap       做法获取坐标后，存入索引集合
     */
    private void getDoDataAndIndexSet(List<TradeItemProperty> arrayDo, Long brandDishId, List<DishTradeItemProperty> itemProperties, Map<String, Set<Integer>> selMap) {

        // Each element of data is a map that holds a dataSource list and its DishPropertyType.
        // Each element becomes its own DISH_DO<i> key, numbered by its position in data.
        List<Object> data = DishShop.dishShopTastesRecipesGroup(brandDishId);

        // When no methods are recorded or no groups exist, no DISH_DO keys are added at all.
        if (arrayDo.size() != 0 && data != null) {
            //每种做法分组一个索引集合
            int size = data.size();
            for (int i = 0; i < size; i++) {
                Map<String, List<DishProperty>> mapItem = (Map<String, List<DishProperty>>) data.get(i);
                List<DishProperty> list = mapItem.get("dataSource");
                DishPropertyType type = (DishPropertyType) mapItem.get("DishPropertyType");

                Set<Integer> setList = new HashSet<>();//一种做法的，列表位置  单选，多选

                // A group with no type or an empty list still gets an empty set, so every group
                // index has a key once the outer check passes.
                if (null != type && null != list && list.size() > 0) {

                    for (TradeItemProperty tip : arrayDo) {

                        String doUuid = tip.getPropertyUuid();
                        for (int j = 0; j < list.size(); j++) {

                            String uuid = list.get(j).getUuid();
                            // There is no break here, unlike the remark and feed lookups, so a
                            // uuid that appears twice in a list selects both positions.
                            if (uuid.equals(doUuid)) {

                                itemProperties.add(list.get(j).formatTradeItemProperty());

                                setList.add(j);
                            }
                        }
                    }
                }

                //整合所有菜品的记录，值记录位置
                selMap.put("DISH_DO" + i, setList);
            }
        }
    }

    /**
     * 获取备注集合
     *
     * @param arrayMemo 备注名称集合
     * @param dishShop  菜品信息
     * @param itemProperties 存入属性实体列表
     */
    private Set<Integer> getRemarkIndexSet(List<TradeItemProperty> arrayMemo, DishShop dishShop, List<DishTradeItemProperty> itemProperties) {

        Set<Integer> setList = new HashSet<>();//备注的列表位置

        // Remarks are matched against the cached memo list for the dish, which gives the display
        // order the indices refer to.
        List<DishProperty> data = DishShop.dishShopMemosGroup(dishShop.getBrandDishId());


        //与本地备注集合(正确顺序)比对，存入坐标
        if (arrayMemo.size() != 0 && data != null) {

            for (TradeItemProperty tip : arrayMemo) {

                String memoUuid = tip.getPropertyUuid();

                for (int i = 0; i < data.size(); i++) {

                    String uuid = data.get(i).getUuid();

                    if (uuid.equals(memoUuid)) {

                        itemProperties.add(data.get(i).formatTradeItemProperty());

                        setList.add(i);
                        // Stops at the first match, so each recorded memo adds one property and
                        // one index at most.
                        break;
                    }
                }
            }
        }

        return setList;
    }

    @NonNull
    private Set<Integer> getFeedIndexSet(List<TradeItem> feeds, DishShop dishShop, List<DishTradeItem> dishTradeItems) {

        // Feeds are matched by sku uuid against the dataSource list of the dish's extra-properties
        // group. Feeds at positions 0 and 3 give the set {0, 3}.
        Set<Integer> setFeed = new HashSet<>();

        Map<String, Object> extraProperties = DishShop.dishExtraPropertiesGroup(dishShop.getBrandDishId());

        // With no group or no recorded feeds, the set stays empty and no feed items are added.
        if (null != extraProperties && feeds.size() != 0) {

            List<DishShop> data = (List<DishShop>) extraProperties.get("dataSource");

            for (TradeItem feed : feeds) {
                String feedUuid = feed.getSkuUuid();
                for (int i = 0; i < data.size(); i++) {

                    String uuid = data.get(i).getUuid();

                    if (uuid.equals(feedUuid)) {
                        DishTradeItem dishTradeItem = data.get(i).formatTradeItem();
                        //这里强行初始化id
                        dishTradeItem.setId(feed.getId());
                        dishTradeItem.setUuid(feed.getUuid());
                        dishTradeItem.setQuantity(feed.getQuantity());
                        dishTradeItem.setParentId(feed.getParentId());
                        dishTradeItem.setParentUuid(feed.getParentUuid());
                        dishTradeItem.setServerUpdateTime(feed.getServerUpdateTime());
                        dishTradeItem.setTradeId(feed.getTradeId());
                        dishTradeItem.setTradeUuid(feed.getTradeUuid());

                        dishTradeItems.add(dishTradeItem);

                        setFeed.add(i);
                        break;
                    }
                }
            }
        }

        return setFeed;
    }

    //消除所有选中数据
    public void clear() {

        // Emptying the map makes the next getOperationByModifyData, getByCookDishData or
        // getByHurryDishData call rebuild the snapshot.
        if (selectedItemMaps != null) {

            selectedItemMaps.clear();
        }
    }

    /**
     * 做线路操作，判断添加，还是退单或者添加+退单
     *
     * @param tradeData
     * @param iModifyResultCallback
     */
    public void doOperationModify(List<DishTradeItem> tradeData, IModifyResultCallback iModifyResultCallback) {


        // Compares the edited items with the snapshot and routes by which lists are non-empty:
        // both go to subtractAndAdd, retreats alone to subtract, adds alone to add, and neither to
        // a toast.
        List<DishTradeItem> addList = new ArrayList<>();
        List<DishTradeItem> retreatList = new ArrayList<>();

        // The snapshot must already hold the state before editing. Edited items whose uuid is not
        // in it are ignored by the comparison.
        formatAddOrRetreat(tradeData, selectedItemMaps, addList, retreatList);

        if (retreatList.size() > 0 && addList.size() > 0) {

            iModifyResultCallback.subtractAndAdd(addList, retreatList);

        } else if (retreatList.size() > 0 && addList.size() == 0) {

            iModifyResultCallback.subtract(retreatList);

        } else if (retreatList.size() == 0 && addList.size() > 0) {

            iModifyResultCallback.add(addList);

        } else {

            ToastUtils.showToast(R.string.not_dish_empty);
        }
    }

    /**
     * 添加显示，数据刷新，ui重新赋值
     */
    public List<DishTradeItem> addDishData(List<DishTradeItem> addList) {

        // Gives every item to add, and its children, a fresh 32-character hex uuid, and relinks
        // the children to the new parent uuid. Items are changed in place, and the same list is
        // returned.
        for (DishTradeItem tradeItem : addList) {

            tradeItem.setUuid(UUID.randomUUID().toString().replaceAll("-", ""));

            if (tradeItem instanceof SingleTradeItem) {

                SingleTradeItem singleTradeItem = ((SingleTradeItem) tradeItem);
                //做法
                for (DishTradeItemProperty property : singleTradeItem.getItemProperties()) {

                    property.setUuid(UUID.randomUUID().toString().replaceAll("-", ""));

                    property.setTradeItemUuid(tradeItem.getUuid());
                    // Property links use the item's current id, which this loop does not clear.
                    property.setTradeItemId(tradeItem.getId());
                }

                //单菜下的加料
                for (DishTradeItem feed : singleTradeItem.getFeedItems()) {

                    feed.setUuid(UUID.randomUUID().toString().replaceAll("-", ""));
                    // The feed takes the parent's id as its own id as well as its parent id.
                    feed.setId(tradeItem.getId());

                    feed.setParentUuid(tradeItem.getUuid());
                    feed.setParentId(tradeItem.getId());
                }
            } else if (tradeItem instanceof ComboTradeItem) {

                ComboTradeItem comboItem = ((ComboTradeItem) tradeItem);
                //套餐下的单项菜品
                comboItem.setTradeUuid(null);
                comboItem.setTradeId(null);

                for (SingleTradeItem sub : comboItem.getSubItems()) {

                    sub.setId(null);
                    sub.setParentUuid(tradeItem.getUuid());
                    sub.setUuid(UUID.randomUUID().toString().replaceAll("-", ""));
                    // Sub-item properties are relinked to the sub-item's new uuid; a null property
                    // list is skipped.
                    if (sub.getItemProperties() != null) {
                        for (DishTradeItemProperty property : sub.getItemProperties()) {
                            property.setTradeItemUuid(sub.getUuid());

                        }
                    }
                }
            }
        }
        return addList;
    }

    /**
     * Compares each edited item with its snapshot entry by uuid. When compare returns false, the
     * whole old item is retreated and the whole edited clone is added. Otherwise only the quantity
     * difference moves: old 3 and edited 1 retreats the old item with return quantity -2, old 1
     * and edited 3 adds a clone with quantity 2, and equal quantities produce nothing. An
     * exception skips only that item.
     */
    private void formatAddOrRetreat(List<DishTradeItem> tradeData, Map<String, DishTradeItem> oldMap,
                                    List<DishTradeItem> addList, List<DishTradeItem> retreatList) {

        for (DishTradeItem dti : tradeData) {

            try {

                String uuid = dti.getUuid();

                if (oldMap.containsKey(uuid)) {

                    // The clone lets the quantity change for the add list without touching the
                    // caller's tradeData.
                    DishTradeItem selectedItem = (DishTradeItem) dti.deepClone();
                    DishTradeItem oldItem = oldMap.get(uuid);

                    BigDecimal oldQuantity = oldItem.getQuantity();
                    BigDecimal selQuantity = selectedItem.getQuantity();

                    int result = oldQuantity.compareTo(selQuantity);

                    if (!oldItem.compare(selectedItem)) {

                        //deepClone重新取值
                        oldItem.recalcPrice();
                        // Actual amount is reset to the recalculated amount before the item goes
                        // to the retreat list.
                        oldItem.setActualAmount(oldItem.getAmount());
                        // The full old quantity is returned, negated: 3 becomes -3.
                        oldItem.setReturnQuantity(oldItem.getQuantity().negate());
                        retreatList.add(oldItem);

                        addList.add(selectedItem);
                        continue;
                    }

                    if (result > 0) {//原有数据量多   退单

                        //deepClone重新取值
                        oldItem.recalcPrice();
                        oldItem.setActualAmount(oldItem.getAmount());
                        // For old 3 and edited 1, 3 - 1 = 2, negated to -2. The snapshot object
                        // itself goes into the list, so these changes also alter the stored
                        // snapshot.
                        oldItem.setReturnQuantity(oldQuantity.subtract(selQuantity).negate());
                        retreatList.add(oldItem);

                    } else if (result < 0) {//原有数据量少   添加

                        BigDecimal quantity = selQuantity.subtract(oldQuantity);
                        selectedItem.setQuantity(quantity);
                        //deepClone重新取值
                        addList.add(selectedItem);
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    public void doOperationConfigs(final Context context, IResultCallback callback) {

        this.mResultListener = callback;
        // Runs only when a valid trade label with a positive trade id exists; otherwise nothing is
        // requested and the callback is never called.
        if (null != TradeManager.getInstance().getValidTradeLabel() && TradeManager.getInstance().getValidTradeLabel().getTradeId() > 0L) {


            long tradeId = TradeManager.getInstance().getValidTradeLabel().getTradeId();
            TradeItemOperationsReq req = new TradeItemOperationsReq();
            req.setTradeId(tradeId);

            DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext() {
                @Override
                public Context getContext() {
                    return context;
                }
            });

            // On success, the configs are keyed by trade item id and applied to every valid dish
            // before resultSuccess is called. An empty list, a non-ok response or a network
            // failure leaves the existing data unchanged and does not call back.
            dinnerDal.getOperationConfig(req, new OnResponseListener<ResponseObject<ArrayList<TradeItemOperation>>>() {
                @Override
                public void onStart(int i) {

                }

                @Override
                public void onSucceed(int i, Response<ResponseObject<ArrayList<TradeItemOperation>>> response) {
                    if (null != response) {
                        ResponseObject<ArrayList<TradeItemOperation>> responseObject = response.get();

                        if (ResponseObject.isOk(responseObject)) {

                            List<TradeItemOperation> list = (response.get().getContent());

                            if (null != list && list.size() != 0) {

                                initOperationMap(list);
                                List<PropertyStringTradeItem> serverList = TradeManager.getInstance().getValidDishFunctionData();
                                for (PropertyStringTradeItem pst : serverList) {

                                    operationConfigDataItem(pst);
                                }
                                mResultListener.resultSuccess();

                            }
                        }
                    }
                }

                @Override
                public void onFailed(int i, Response<ResponseObject<ArrayList<TradeItemOperation>>> response) {

                }

                @Override
                public void onFinish(int i) {

                }
            });
        }
    }

    public void initOperationMap(List<TradeItemOperation> list) {

        // The existing map is cleared and reused, so stale configs never survive a new list. A
        // later entry with the same trade item id replaces an earlier one.
        if (mOperationListMap != null) {

            mOperationListMap.clear();
        } else {

            mOperationListMap = new HashMap<>();
        }


        for (TradeItemOperation tradeItemOperation : list) {

            mOperationListMap.put(tradeItemOperation.getTradeItemId(), tradeItemOperation);
        }
    }

    /**
     * 按位置赋值操作
     */
    public void operationConfigDataItem(PropertyStringTradeItem pst) {

        // Copies the configured op type onto the live trade item by matching its id. A PREPARE op
        // also sets the prepare flag to YES, which getByCookDishData later selects on; other op
        // types leave the flag as it was.
        if (pst != null && mOperationListMap != null) {

            Long pstId = pst.getTradeItem().getId();
            if (mOperationListMap.containsKey(pstId)) {

                TradeItemOperation tio = mOperationListMap.get(pstId);
                pst.getTradeItem().setOpType(tio.getOpType());

                if (tio.getOpType() == TradeItemOperationType.PREPARE) {

                    pst.getTradeItem().setPrepareFlag(PrepareDishFlag.YES);
                }
            }
        }
    }

    /**
     * 分析数据准备点菜
     *
     * @return 点菜项
     */
    public List<DishTradeItem> getByCookDishData() {


        // Selects finished items that are flagged for prepare and returns snapshot clones carrying
        // the live id, trade id and server update time. Any exception returns the items gathered
        // so far.
        List<DishTradeItem> list = new ArrayList<>();

        try {
            if (selectedItemMaps == null || selectedItemMaps.isEmpty()) {
                initSelectedItemMap();//取出初始化的map数据
            }

            if (selectedItemMaps != null) {

                for (PropertyStringTradeItem pst : TradeManager.getInstance().getValidDishFunctionData()) {

                    TradeItem item = pst.getTradeItem();

                    // Only FINISHED items with prepare flag YES qualify. getByHurryDishData takes
                    // items with the flag null or NO, so a finished item appears in at most one of
                    // the two lists.
                    if (pst != null && isStatusFinished(item.getIssueStatus())
                            && item.getPrepareFlag() == PrepareDishFlag.YES) {

                        if (selectedItemMaps.containsKey(item.getUuid())) {

                            DishTradeItem dti = (DishTradeItem) selectedItemMaps.get(item.getUuid()).deepClone();

                            dti.setPrepareFlag(PrepareDishFlag.YES);
                            dti.setServerUpdateTime(item.getServerUpdateTime());
                            dti.setId(item.getId());
                            dti.setTradeId(item.getTradeId());
                            list.add(dti);
                        }
                    }
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        return list;
    }

    /**
     * 分析数据准备加菜、催菜
     *
     * @return 加菜、催菜
     */
    public List<DishTradeItem> getByHurryDishData() {


        // Follows the same snapshot-and-overlay steps as getByCookDishData, but for finished items
        // not flagged for prepare. Each clone is tagged REMIND with prepare flag NO.
        List<DishTradeItem> list = new ArrayList<>();

        try {

            if (selectedItemMaps == null || selectedItemMaps.isEmpty()) {
                initSelectedItemMap();//取出初始化的map数据
            }

            if (selectedItemMaps != null) {

                for (PropertyStringTradeItem pst : TradeManager.getInstance().getValidDishFunctionData()) {

                    TradeItem item = pst.getTradeItem();

                    if (pst != null && isStatusFinished(item.getIssueStatus())
                            && (item.getPrepareFlag() == null || item.getPrepareFlag() == PrepareDishFlag.NO)) {

                        if (selectedItemMaps.containsKey(item.getUuid())) {

                            DishTradeItem dti = (DishTradeItem) selectedItemMaps.get(item.getUuid()).deepClone();
                            dti.setPrepareFlag(PrepareDishFlag.NO);
                            dti.setServerUpdateTime(item.getServerUpdateTime());
                            dti.setId(item.getId());
                            dti.setTradeId(item.getTradeId());
                            dti.setOpType(TradeItemOperationType.REMIND);
                            list.add(dti);
                        }
                    }
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        return list;
    }

    /**
     * 真正分配起菜请求
     *
     * @param context  必须上下文
     * @param items    数据项
     * @param listener 侦听
     */
    public void doCookingDish(final Context context, List<TradeItem> items, OnResponseListener<ResponseObject<String>> listener) {

        CookDishReq req = new CookDishReq();
        // Precondition: TradeManager must hold a valid trade label, because its trade id is read
        // directly.
        req.setTradeId(TradeManager.getInstance().getValidTradeLabel().getTradeId());
        req.setCashPoints(GlobalFileStorage.getCashierPointIds());  //收银点集
        UserInfo waiterInfo = UserInfo.getWaiterInfo();

        // The waiter name is sent only when a waiter is logged in.
        if (null != waiterInfo) {

            req.setUserName(waiterInfo.userName);
        }

        req.setTradeItems(items);

        Log.i("txg", "起菜数量：" + items.size());

        DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext() {
            @Override
            public Context getContext() {
                return context;
            }
        });


        // Returns at once; the listener receives the server's answer.
        dinnerDal.cookDish(req, listener);
    }

    /**
     * 真正分配加菜、催菜 请求
     *
     * @param context  必须上下文
     * @param list
     * @param listener 侦听
     */
    public void doHurryDish(final Context context, List<TradeItem> list, OnResponseListener<ResponseObject<String>> listener) {

        DinnerDalImpl dinnerDal = new DinnerDalImpl(new IOperates.ImplContext() {
            @Override
            public Context getContext() {
                return context;
            }
        });
        // Builds a batch hurry request from the current label's trade id and serial number, with
        // no cash points, and adds the current table id when it is known.
        BatchHurryReq req = new BatchHurryReq();
        req.setTradeId(TradeManager.getInstance().getValidTradeLabel().getTradeId());
        req.setSerialNumber(TradeManager.getInstance().getValidTradeLabel().getSerialNumber());
        req.setCashPoints(null);
        TableInfoUI mTabInfoBean = DinnerApplication.getInstance().getTabInfo();
        if (mTabInfoBean != null) {

            req.setTableId(mTabInfoBean.getId());
        }

        UserInfo waiterInfo = UserInfo.getWaiterInfo();
        if (null != waiterInfo) {
            req.setUserName(waiterInfo.userName);
        }

        // Only item ids are sent, in list order. Each item needs a non-null id, because getId is
        // unboxed into the array.
        long[] longs = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            longs[i] = list.get(i).getId();
        }

        req.setTradeItemIds(longs);

        dinnerDal.batchHurryDish(req, listener);
    }

    /**
     * @param skuUuid 菜品id
     * @return 根据uuid获得菜品
     */
    public DishShop getDishShopData2(String skuUuid) {
        // Looks up an exact uuid in the cache; unlike getDishShopData, it does not search specs.
        return DishCache.getInstance().getDishShopByUuid(skuUuid);
    }

    /**
     * 根据uuid在缓存菜品及其规格中查找菜品
     *
     * @param skuUuid 菜单Uuid
     * @return
     */
    public DishShop getDishShopData(String skuUuid) {
        // Scans the cached dishes in order and returns the first whose own uuid, or one of whose
        // spec uuids, equals skuUuid. For a spec uuid S under dish D, D is returned rather than
        // the spec. Returns null when nothing matches.
        List<DishShop> dishShops = DishCache.getInstance().getCacheDishShops();

        for (DishShop shop : dishShops) {

            if (shop.getUuid().equals(skuUuid)) {
                Log.i("txg", "getDishShopData: A");
                return shop;
            }

            for (DishShop dishShop : shop.getStandardList()) {

                if (dishShop.getUuid().equals(skuUuid)) {
                    Log.i("txg", "getDishShopData: A");
                    return shop;
                }
            }
        }

        return null;
    }

    /**
     * Receives the outcome of doOperationModify: exactly one method is called per call, and only
     * when at least one list is non-empty.
     */
    public interface IModifyResultCallback {
        /**
         * 只有退单
         *
         * @param retreatList
         */

        public void subtract(List<DishTradeItem> retreatList);

        /**
         * 只有添加
         *
         * @param addList
         */
        public void add(List<DishTradeItem> addList);

        /**
         * 添加和退单
         *
         * @param addList
         * @param retreatList
         */
        public void subtractAndAdd(List<DishTradeItem> addList, List<DishTradeItem> retreatList);
    }

    /**
     * Called by doOperationConfigs only after a non-empty config list has been applied.
     */
    public interface IResultCallback {

        /**
         * 配置成功
         */
        public void resultSuccess();
    }

    /**
     * 退菜时候优化（把需要退菜的数据封装到对象里面）
     *
     * @param retreatList   封装退货数据的列表
     * @param waiterInfo    waiterInfo
     * @param refundQuantity 退菜份数
     * @param remainQuantity 退菜后剩余份数
     */
    public void setSubmitSubOldData(List<DishTradeItem> retreatList, UserInfo waiterInfo, BigDecimal refundQuantity, BigDecimal remainQuantity) {
        // Turns each retreat item into an invalidated RETURN_QTY row after syncing its ids and
        // quantity from the live trade item with the same uuid. When both quantities are null,
        // they come from the item: return quantity -2 and quantity 5 give refund 2 and remain 3,
        // so quantity is set back to 5 and amount to price × 5.
        for (DishTradeItem tradeItem : retreatList) {

            List<TradeItem> items = TradeManager.getInstance().getTradeItems();

            //用服务器数据同步退菜项的id、uuid
            for (TradeItem ti : items) {

                if (ti.getUuid().equals(tradeItem.getUuid())) {

                    tradeItem.setId(ti.getId());
                    tradeItem.setUuid(ti.getUuid());
                    tradeItem.setTradeId(ti.getTradeId());
                    tradeItem.setTradeUuid(ti.getTradeUuid());
                    tradeItem.setServerUpdateTime(ti.getServerUpdateTime());
                    tradeItem.setQuantity(ti.getQuantity());
                }
            }


            // The derived values are kept in the parameters, so in a list of several items the
            // first item's refund and remain are used for all later items.
            if (refundQuantity == null && remainQuantity == null) {
                refundQuantity = tradeItem.getReturnQuantity().abs();
                remainQuantity = tradeItem.getQuantity().subtract(refundQuantity);
            }

            tradeItem.setQuantity(refundQuantity.add(remainQuantity));
            tradeItem.setAmount(tradeItem.getPrice().multiply(tradeItem.getQuantity()));
            tradeItem.setStatusFlag(StatusFlag.INVALID);
            tradeItem.setInvalidType(InvalidType.RETURN_QTY);
            // Member special data and, for single items, the dish reference are cleared before the
            // row is submitted.
            tradeItem.setMemberSpecialHashMap(null);

            if (tradeItem instanceof SingleTradeItem) {

                ((SingleTradeItem) tradeItem).setDishShop(null);
            }

            if (waiterInfo != null) {
                // userId must be numeric text, because it is parsed to a long.
                tradeItem.setUpdatorId(Long.parseLong(waiterInfo.userId));
                tradeItem.setUpdatorName(waiterInfo.userName);
            }
        }
    }

    /**
     * 套餐子项添加单项菜品
     *
     * @param waiterInfo
     * @param printItemList       要打印的菜，包括退菜和不退菜的情况的菜，以及子项
     * @param tprList             privilege的列表
     * @param propertyList        子项的属性，如果是单菜的话，则是单菜的属性
     * @param feedList            子项的加料项列表
     * @param items               新增退菜项，新增正项
     * @param newItem             新对象，没有id信息
     * @param quantitySum         选择的子项菜品份数
     * @param refundQuantity      退菜份数
     * @param sonUuid             子项的父uuid
     * @param comboNewUuid 套餐uuid
     */
    public void addComboSubItem(UserInfo waiterInfo, List<TradeItem> printItemList,
                                List<TradePrivilegeReq> tprList, List<TradeItemProperty> propertyList,
                                List<DishTradeItem> feedList, List<TradeItem> items, DishTradeItem newItem,
                                BigDecimal quantitySum, BigDecimal refundQuantity, String sonUuid, String comboNewUuid) throws Exception {

        // Maps the old combo's sub-items from the snapshot by sku uuid, so new sub-items can reuse
        // their ids and uuids.
        Map<String, TradeItem> comboNewMap = new HashMap<>();
        //原套餐子项按skuUuid建立的map
        ComboTradeItem comboOld = (ComboTradeItem) selectedItemMaps.get(comboNewUuid);
        if (null != comboOld && comboOld.getSubItems() != null) {

            for (SingleTradeItem sonItem : comboOld.getSubItems()) {

                comboNewMap.put(sonItem.getSkuUuid(), sonItem);
            }
        }

        ComboTradeItem comboNew = (ComboTradeItem) newItem;
        for (SingleTradeItem sub : comboNew.getSubItems()) {

            String sonUuid2 = UUID.randomUUID().toString().replaceAll("-", "");
            //退款新老单品份数
            BigDecimal sonRefundQuantity = sub.getQuantity().multiply(refundQuantity);
            BigDecimal sonRemainQuantity = sub.getQuantity().multiply(quantitySum).subtract(sonRefundQuantity);
            //存储的旧套餐item，可能没有数据
            TradeItem tempTi = comboNewMap.get(sub.getSkuUuid());

            // Without a match, the sub keeps its own id and uuid.
            if (null != tempTi) {

                sub.setId(tempTi.getId());
                sub.setUuid(tempTi.getUuid());
            }

            // Two clones of the same sub feed the invalidated old row and the new kept row
            // separately.
            SingleTradeItem oldSonItem = (SingleTradeItem) sub.deepClone();
            SingleTradeItem newSonItem = (SingleTradeItem) sub.deepClone();

            List<DishTradeItem> oldList = new ArrayList<>();
            oldSonItem.setReturnQuantity(sonRefundQuantity.negate());
            oldList.add(oldSonItem);

            // Explicit quantities are passed, so the refund and remain are not derived from the
            // return quantity.
            setSubmitSubOldData(oldList, waiterInfo, sonRefundQuantity, sonRemainQuantity);
            items.addAll(oldList);

            // The new row gets a fresh uuid, is parented to sonUuid and is marked as a combo sub,
            // so its actual amount is price × remain.
            setSubmitSubNewData(newSonItem, tprList, propertyList, feedList, sonUuid2,
                    sonUuid, sonRemainQuantity, sonRefundQuantity, true);

            items.add(newSonItem);
            printItemList.add(newSonItem);
        }

        // The group list and sub-items are cleared on the new combo after its subs have been
        // expanded into rows.
        comboNew.setSetmealGroupList(null);
        comboNew.setSubItems(null);
    }

    /**
     * 退菜时候的优化 给正常的新对象赋值
     *
     * @param newItem       新对象
     * @param tradePrivilegeList
     * @param propertyList       属性列表
     * @param feedList           加料列表
     * @param sonUuid            新对象uuid
     * @param parentUuid         父对象uuid
     * @param remainQuantity     退菜后剩余份数
     * @param refundQuantity     退菜份数
     * @param isCombo 是否是套餐的子项
     */
    public void setSubmitSubNewData(DishTradeItem newItem, List<TradePrivilegeReq> tradePrivilegeList,
                                    List<TradeItemProperty> propertyList, List<DishTradeItem> feedList,
                                    String sonUuid, String parentUuid, BigDecimal remainQuantity,
                                    BigDecimal refundQuantity, boolean isCombo) throws Exception {

        // Member special must be read before it is cleared. newItemUpdate then reloads the id,
        // uuid, trade links and amounts from the live item, and the privilege price and request
        // below use those values.
        MemberSpecial memberSpecial = SelectedDishManager.getInstance().getMemberSpecial(newItem);
        newItem.setMemberSpecialHashMap(null);
        newItemUpdate(newItem);

        String newUuid = newItem.getUuid();
        Long newId = newItem.getId();
        long time = System.currentTimeMillis();
        boolean isZero = false;

        // A quantity of zero or less marks a fully returned item.
        if (newItem.getQuantity().compareTo(BigDecimal.ZERO) <= 0) {

            isZero = true;
        }

        //折扣计算
        BigDecimal privilegePrice = SelectedDishManager.getInstance().getPrivilegePriceByLocalItem(memberSpecial, newItem);
        // A zero privilege leaves privilegeAmount unchanged; otherwise it is stored negated.
        if (privilegePrice.doubleValue() != 0) {

            newItem.setPrivilegeAmount(privilegePrice.negate());
        }

        // A privilege request is always added, linked to the new row's uuid sonUuid.
        TradePrivilegeReq privilegeReq = getItemTradePrivilegeReq(newItem, memberSpecial, sonUuid);
        tradePrivilegeList.add(privilegeReq);

        if (isZero) {     //退光的菜

            // A fully returned top-level item still produces a row: zero quantity and amounts,
            // VALID, related to the old id and uuid, with its id cleared and its uuid set to
            // sonUuid.
            if (TextUtils.isEmpty(parentUuid)) {        //没有父项

                newItem.setStatusFlag(StatusFlag.VALID);
                newItem.setIssueStatus(IssueStatus.ISSUING);

                newItem.setActualAmount(BigDecimal.ZERO);
                newItem.setAmount(BigDecimal.ZERO);
                newItem.setPropertyAmount(BigDecimal.ZERO);
                newItem.setFeedsAmount(BigDecimal.ZERO);
                newItem.setQuantity(BigDecimal.ZERO);

                //老数据已经打印
                newItem.setGuestPrinted(GuestPrinted.PRINTED);

                newItem.setClientCreateTime(time);
                newItem.setClientUpdateTime(time);

                newItem.setRelateTradeItemId(newItem.getId());
                newItem.setRelateTradeItemUuid(newItem.getUuid());
                //新项没有Id，uuid临时赋值
                newItem.setId(null);
                newItem.setUuid(sonUuid);
            } else {    //有父项的子项

                // A fully returned child keeps its old id and uuid and is submitted INVALID with
                // the refund quantity.
                newItem.setStatusFlag(StatusFlag.INVALID);
                newItem.setQuantity(refundQuantity);
                newItem.setIssueStatus(IssueStatus.ISSUING);
            }
        } else {     //退部分的菜

            newItem.setQuantity(remainQuantity);    //退菜之后不变的数量
            newItem.setAmount(newItem.getPrice().multiply(remainQuantity));     //不变的数量乘以单价

            //套餐子项的实收为单价乘以数量
            if (isCombo) {
                newItem.setActualAmount(newItem.getAmount());
            } else {

                BigDecimal realQuantity = refundQuantity.add(remainQuantity);
                // For non-combo items, the per-unit actual amount, rounded half up to 2 decimals,
                // times the refund is taken off. Actual 30.00 over 3 with 1 refunded gives 10.00 ×
                // 1 = 10.00, leaving 20.00 on the new row.
                BigDecimal refundAmount = newItem.getActualAmount().divide(realQuantity, 2, BigDecimal.ROUND_HALF_UP)
                        .multiply(refundQuantity);
                //新单的actualAmount
                newItem.setActualAmount(newItem.getActualAmount().subtract(refundAmount));
            }

            newItem.setIssueStatus(IssueStatus.ISSUING);
            newItem.setGuestPrinted(GuestPrinted.PRINTED);
            newItem.setStatusFlag(StatusFlag.VALID);

            newItem.setClientCreateTime(time);
            newItem.setClientUpdateTime(time);

            // The relation fields must be set before id and uuid are overwritten, because they
            // copy the old values.
            newItem.setRelateTradeItemId(newItem.getId());
            newItem.setRelateTradeItemUuid(newItem.getUuid());

            newItem.setId(null);
            newItem.setUuid(sonUuid);

            newItem.setBatchNo("");
        }

        // A non-empty parentUuid reparents the row; otherwise the existing parent link is kept.
        if (!TextUtils.isEmpty(parentUuid)) {

            newItem.setParentUuid(parentUuid);
        }

        //单菜
        if (newItem instanceof SingleTradeItem) {

            // Properties and feeds are linked with newUuid and newId captured before the uuid
            // change, so old rows point to the original item and new rows point to sonUuid.
            SingleTradeItem singleNew = ((SingleTradeItem) newItem);
            singleNew.setDishShop(null);

            long time2 = System.currentTimeMillis();
            //做法属性转化
            for (DishTradeItemProperty property : singleNew.getItemProperties()) {

                addSubmitNewProperty(propertyList, sonUuid, newUuid, newId, time2, isZero, property);
            }

            //单菜下的加料
            for (DishTradeItem oldFeed : singleNew.getFeedItems()) {

                addSubmitNewFeed(feedList, sonUuid, time2, isZero, oldFeed, remainQuantity,
                        refundQuantity, newUuid);
            }
        }
    }

    /**
     * 给正常的新对象赋值
     *
     * @param newItem        新对象
     * @param propertyList       属性列表
     * @param feedList           加料列表
     * @param sonUuid            新对象uuid
     * @param parentUuid         父对象uuid
     * @param remainQuantity     退菜后剩余份数
     * @param refundQuantity     退菜份数
     * @param isCombo 是否是套餐的子项
     */
    public void setNewItemData(DishTradeItem newItem, List<TradeItemProperty> propertyList,
                               List<DishTradeItem> feedList, String sonUuid, String parentUuid,
                               BigDecimal remainQuantity, BigDecimal refundQuantity, boolean isCombo) throws Exception {

        // Applies the same quantity, amount and status rules as setSubmitSubNewData, but without
        // the member special sync, newItemUpdate or a privilege request. newUuid and newId are
        // taken as the item holds them.
        String newUuid = newItem.getUuid();
        Long newId = newItem.getId();
        long time = System.currentTimeMillis();
        boolean isZero = false;

        // A quantity of zero or less selects the fully returned branch.
        if (newItem.getQuantity().compareTo(BigDecimal.ZERO) <= 0) {

            isZero = true;
        }

        if (isZero) {     //退光的菜

            if (TextUtils.isEmpty(parentUuid)) {        //没有父项

                newItem.setStatusFlag(StatusFlag.VALID);
                newItem.setIssueStatus(IssueStatus.ISSUING);

                newItem.setActualAmount(BigDecimal.ZERO);
                newItem.setAmount(BigDecimal.ZERO);
                newItem.setPropertyAmount(BigDecimal.ZERO);
                newItem.setFeedsAmount(BigDecimal.ZERO);
                newItem.setQuantity(BigDecimal.ZERO);

                //老数据已经打印
                newItem.setGuestPrinted(GuestPrinted.PRINTED);

                newItem.setClientCreateTime(time);
                newItem.setClientUpdateTime(time);

                newItem.setRelateTradeItemId(newItem.getId());
                newItem.setRelateTradeItemUuid(newItem.getUuid());
                //新项没有Id，uuid临时赋值
                newItem.setId(null);
                newItem.setUuid(sonUuid);
            } else {    //有父项的子项

                // A fully returned child keeps its id and uuid and carries the refund quantity as
                // an INVALID row.
                newItem.setStatusFlag(StatusFlag.INVALID);
                newItem.setQuantity(refundQuantity);
                newItem.setIssueStatus(IssueStatus.ISSUING);
            }
        } else {     //退部分的菜

            newItem.setQuantity(remainQuantity);    //退菜之后不变的数量
            newItem.setAmount(newItem.getPrice().multiply(remainQuantity));     //不变的数量乘以单价

            //套餐子项的实收为单价乘以数量
            if (isCombo) {
                newItem.setActualAmount(newItem.getAmount());
            } else {

                BigDecimal realQuantity = refundQuantity.add(remainQuantity);
                // Actual 25.00 over 2 with 1 refunded gives 12.50 × 1 = 12.50 off, leaving 12.50.
                BigDecimal refundAmount = newItem.getActualAmount().divide(realQuantity, 2, BigDecimal.ROUND_HALF_UP)
                        .multiply(refundQuantity);
                //新单的actualAmount
                newItem.setActualAmount(newItem.getActualAmount().subtract(refundAmount));
            }

            newItem.setIssueStatus(IssueStatus.ISSUING);
            newItem.setGuestPrinted(GuestPrinted.PRINTED);
            newItem.setStatusFlag(StatusFlag.VALID);

            newItem.setClientCreateTime(time);
            newItem.setClientUpdateTime(time);

            newItem.setRelateTradeItemId(newItem.getId());
            newItem.setRelateTradeItemUuid(newItem.getUuid());

            newItem.setId(null);
            // The relation fields above already hold the old id and uuid, so the new row can drop
            // its id and take sonUuid.
            newItem.setUuid(sonUuid);

            newItem.setBatchNo("");
        }

        if (!TextUtils.isEmpty(parentUuid)) {

            newItem.setParentUuid(parentUuid);
        }

        //单菜
        if (newItem instanceof SingleTradeItem) {

            SingleTradeItem singleNew = ((SingleTradeItem) newItem);
            singleNew.setDishShop(null);

            long time2 = System.currentTimeMillis();
            //做法属性转化
            for (DishTradeItemProperty property : singleNew.getItemProperties()) {

                // Each property yields an old invalid row and a new row, both added to
                // propertyList.
                addSubmitNewProperty(propertyList, sonUuid, newUuid, newId, time2, isZero, property);
            }

            //单菜下的加料
            for (DishTradeItem oldFeed : singleNew.getFeedItems()) {

                addSubmitNewFeed(feedList, sonUuid, time2, isZero, oldFeed, remainQuantity,
                        refundQuantity, newUuid);
            }
        }
    }

    /**
     * 获取优惠类型
     *
     * @param newItem 新对象
     * @param sonUuid 优惠关联的新对象uuid
     * @return 优惠请求
     */
    public TradePrivilegeReq getRetDishPrivilege(DishTradeItem newItem, String sonUuid) {

        //获取优惠类型
        MemberSpecial memberSpecial = SelectedDishManager.getInstance().getMemberSpecial(newItem);
        // Member special is read, then cleared, and newItemUpdate reloads the id, amounts and
        // links from the live item so that the privilege price uses server values. Unlike
        // setSubmitSubNewData, the request is returned rather than added to a list.
        newItem.setMemberSpecialHashMap(null);
        newItemUpdate(newItem);
        //折扣计算
        BigDecimal privilegePrice = SelectedDishManager.getInstance().getPrivilegePriceByLocalItem(memberSpecial, newItem);
        if (privilegePrice.doubleValue() != 0) {

            newItem.setPrivilegeAmount(privilegePrice.negate());
        }
        return getItemTradePrivilegeReq(newItem, memberSpecial, sonUuid);
    }

    /**
     * @param newItem 菜新对象
     */
    public void newItemUpdate(DishTradeItem newItem) {

        // Overwrites the item's id, trade links, server update time and amounts from the first
        // live trade item with the same uuid; with no match, the item is unchanged.
        List<TradeItem> tempItems = TradeManager.getInstance().getTradeItems();

        for (TradeItem ti : tempItems) {

            if (ti.getUuid().equals(newItem.getUuid())) {

                newItem.setId(ti.getId());
                newItem.setUuid(ti.getUuid());
                newItem.setTradeId(ti.getTradeId());
                newItem.setTradeUuid(ti.getTradeUuid());
                newItem.setServerUpdateTime(ti.getServerUpdateTime());
                newItem.setActualAmount(ti.getActualAmount());
                newItem.setAmount(ti.getAmount());

                break;
            }
        }
    }

    /**
     * 生成条目的优惠请求，已有的优惠带上id
     *
     * @param newItem
     * @param memberSpecial
     * @return ,TradePrivilegeReq
     */
    @NonNull
    private TradePrivilegeReq getItemTradePrivilegeReq(DishTradeItem newItem, MemberSpecial memberSpecial, String sonUuid) {

        // Builds the member privilege request and, when an existing member privilege has the same
        // trade item id, reuses its id, server update time and type so the existing privilege is
        // referenced. Each match overwrites, so the last match wins.
        TradePrivilegeReq privilegeReq = new TradePrivilegeReq();
        privilegeReq.createMemberReq(newItem, memberSpecial);
        privilegeReq.setTradeItemUuid(sonUuid);
        privilegeReq.setStatusFlag(2);       //条目的状态
        for (OrderTradePrivilege privilegeOld : TradeManager.getInstance().getPrivilegeMemberList()) {

            if (privilegeOld.getTradeItemId().equals(privilegeReq.getTradeItemId())) {

                privilegeReq.setId(privilegeOld.getId());
                privilegeReq.setServerUpdateTime(privilegeOld.getServerUpdateTime());

                privilegeReq.setPrivilegeType(privilegeOld.getPrivilegeType());

                Log.i("txg", "setSubmitSubNewData: " + privilegeOld.getId());
            }
        }
        return privilegeReq;
    }

    /**
     * @param feedList            加料列表
     * @param sonUuid             新加料的父uuid
     * @param time                时间戳
     * @param isZero              是否退光
     * @param oldFeed             依据加料对象
     * @param remainQuantity      不变份数
     * @param refundQuantity      退货份数
     * @param newUuid             原父对象uuid
     */
    public void addSubmitNewFeed(List<DishTradeItem> feedList, String sonUuid, long time,
                                 boolean isZero, DishTradeItem oldFeed, BigDecimal remainQuantity, BigDecimal refundQuantity, String newUuid) throws Exception {

        // Feed quantities are per unit of the parent: a feed of 2 with refund 1 and remain 3 gives
        // 2 returned, 6 kept and 8 in all.
        BigDecimal refundFeedQuantity = oldFeed.getQuantity().multiply(refundQuantity);
        BigDecimal remainFeedQuantity = oldFeed.getQuantity().multiply(remainQuantity);

        BigDecimal realFeedQuantity = refundFeedQuantity.add(remainFeedQuantity);

        // The feed's id and uuid come from the snapshot first, so both the invalidated row and the
        // clone's relation fields point at the stored feed.
        setOldFeedId(oldFeed, newUuid);

        //生成新的对象
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        // The clone is taken before the old feed is modified, so the new feed starts from the
        // original values.
        DishTradeItem newFeed = (DishTradeItem) oldFeed.deepClone();
        oldFeed.setInvalidType(InvalidType.RETURN_QTY);
        oldFeed.setClientUpdateTime(time);
        oldFeed.setStatusFlag(StatusFlag.INVALID);
        oldFeed.setQuantity(realFeedQuantity);
        // The return quantity is the refunded feed count negated: 2 becomes -2.
        oldFeed.setReturnQuantity(refundFeedQuantity.multiply(new BigDecimal(-1)));
        feedList.add(oldFeed);

        newFeed.setId(null);
        newFeed.setRelateTradeItemId(oldFeed.getId());
        newFeed.setRelateTradeItemUuid(oldFeed.getUuid());
        newFeed.setUuid(uuid);

        newFeed.setBatchNo("");
        // The new feed hangs under the new parent row sonUuid and has no parent id yet.
        newFeed.setParentId(null);
        newFeed.setParentUuid(sonUuid);
        newFeed.setClientCreateTime(time);
        newFeed.setClientUpdateTime(time);

        if (isZero) {     //全都退光

            newFeed.setStatusFlag(StatusFlag.INVALID);
            newFeed.setQuantity(refundFeedQuantity);    //退菜
            newFeed.setIssueStatus(IssueStatus.ISSUING);
        } else {        //退部分

            newFeed.setIssueStatus(IssueStatus.ISSUING);
            newFeed.setGuestPrinted(GuestPrinted.PRINTED);
            newFeed.setStatusFlag(StatusFlag.VALID);
            newFeed.setQuantity(remainFeedQuantity);    //不变
            // The kept amount is the per-unit amount, rounded half up to 2 decimals, times the
            // kept count: 16.00 over 8 gives 2.00 × 6 = 12.00.
            BigDecimal amountFeed = oldFeed.getAmount().divide(realFeedQuantity, 2, BigDecimal.ROUND_HALF_UP).multiply(remainFeedQuantity);
            newFeed.setAmount(amountFeed);
            newFeed.setActualAmount(newFeed.getAmount());
        }

        feedList.add(newFeed);
    }

    /**
     * Looks up the parent's snapshot entry by newUuid and copies the id, uuid and server update
     * time from the first stored feed with the same sku name and sku uuid. Combos and missing
     * entries leave the feed unchanged.
     */
    public void setOldFeedId(DishTradeItem oldFeed, String newUuid) {
        //寻找原始加料id
        if (null != selectedItemMaps.get(newUuid) && selectedItemMaps.get(newUuid) instanceof SingleTradeItem) {

            SingleTradeItem oldItem = (SingleTradeItem) selectedItemMaps.get(newUuid);
            for (DishTradeItem feedOld : oldItem.getFeedItems()) {

                if (oldFeed.getSkuName().equals(feedOld.getSkuName()) &&
                        oldFeed.getSkuUuid().equals(feedOld.getSkuUuid())) {

                    oldFeed.setId(feedOld.getId());
                    oldFeed.setUuid(feedOld.getUuid());
                    oldFeed.setServerUpdateTime(feedOld.getServerUpdateTime());

                    break;
                }
            }
        }
    }

    /**
     * 将做法，属性等信息存入超类
     *
     * @param propertyList 属性列表
     * @param sonUuid      子对象uuid
     * @param newUuid      父类对象uuid
     * @param newId        父类对象id
     * @param time         时间戳
     * @param isZero       是否退光
     * @param property     属性对象
     */
    public void addSubmitNewProperty(List<TradeItemProperty> propertyList, String sonUuid, String newUuid, Long newId,
                                     long time, boolean isZero, DishTradeItemProperty property) throws Exception {
        //*老数据化
        property.setStatusFlag(StatusFlag.INVALID);
        // The original property becomes the invalid old row linked to the original item's id and
        // uuid, and a clone with a fresh uuid and no id becomes the new row under sonUuid. Each
        // call adds two entries to propertyList.
        property.setTradeItemId(newId);
        property.setTradeItemUuid(newUuid);
        property.setClientUpdateTime(time);

        propertyList.add(property);
        //*温老故新克隆
        DishTradeItemProperty newProperty = (DishTradeItemProperty) property.deepClone();

        newProperty.setId(null);
        newProperty.setTradeItemUuid(sonUuid);
        newProperty.setClientUpdateTime(time);
        // When the item is fully returned, the new property is also invalid.
        newProperty.setStatusFlag(isZero ? StatusFlag.INVALID : StatusFlag.VALID);
        newProperty.setUuid(UUID.randomUUID().toString().replaceAll("-", ""));
        propertyList.add(newProperty);
    }

    /**
     * 取消整个订单
     *
     * @param cancelReson         取消原因
     * @param mDeleteTradeLabel   订单对象
     * @param onTradeCancelListener 状态侦听
     */
    public void tradeCancel(String cancelReson, TradeLableListResp.TradeLabel mDeleteTradeLabel, final OnTradeCancelListener onTradeCancelListener) {

        // Failure codes passed to onFailed: 2 for no trade label, 4 for no positive table id, 3
        // for no logged-in waiter, 1 for a network failure and 0 for a non-ok or empty response.
        TradeLableListResp.TradeLabel reqLabel = mDeleteTradeLabel;

        if (reqLabel == null) {
            if (onTradeCancelListener != null) {
                onTradeCancelListener.onFailed(2, null);
            }
            return;
        }

        Long tabId = DinnerApplication.getInstance().getTabId();

        if (tabId <= 0L) {
            if (onTradeCancelListener != null) {
                onTradeCancelListener.onFailed(4, null);
            }
            return;
        }

        // The trade's server update time is taken from TradeManager rather than from the label.
        tradeCancel(tabId, reqLabel.getTradeId(), TradeManager.getInstance().getServerUpdateTime(), cancelReson, onTradeCancelListener);

    }

    public void tradeCancel(long tableId, final Long tradeId, final Long tradeServerUpdateTime,
                            final String cancelReson,
                            final OnTradeCancelListener onTradeCancelListener) {
        String requestURL = GlobalConstants.getTradeCancelURL();
        UserInfo userInfo = UserInfo.getWaiterInfo();
        if (userInfo == null) {
            if (onTradeCancelListener != null) {
                onTradeCancelListener.onFailed(3, null);
            }
            return;
        }
        // The request carries the waiter as updater, the current client time, the table id and a
        // print flag of 1.
        CancelTradeReq cancelTradeReq = new CancelTradeReq();
        cancelTradeReq.setTradeId(tradeId);
        cancelTradeReq.setReasonContent(cancelReson);
        cancelTradeReq.setServerUpdateTime(tradeServerUpdateTime);
        cancelTradeReq.setUpdatorId(userInfo.userId);
        cancelTradeReq.setUpdatorName(userInfo.userName);
        cancelTradeReq.setClientUpdateTime(System.currentTimeMillis());
        cancelTradeReq.setTableId(tableId);
        cancelTradeReq.setIsPrint(1);
        OnResponseListener<ResponseObject<CancelTradeResp>> responseHandler = new OnResponseListener<ResponseObject<CancelTradeResp>>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<ResponseObject<CancelTradeResp>> response) {
                if (response == null || !ResponseObject.isOk(response.get())) {
                    if (onTradeCancelListener != null) {
                        // The server message is passed on only when a response object exists;
                        // otherwise it is null.
                        onTradeCancelListener.onFailed(0, response == null ? null : response.get() == null ? null : response.get().getMessage());
                    }
                    return;
                }
                CancelTradeResp cancelTradeResp = response.get().getContent();
                if (cancelTradeResp != null) {
                    if (onTradeCancelListener != null) {
                        // Success reports the response's health status to the listener.
                        onTradeCancelListener.onSuccess(cancelTradeResp.getHealthStatus());
                    }
                } else {
                    if (onTradeCancelListener != null) {
                        onTradeCancelListener.onFailed(0, null);
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<ResponseObject<CancelTradeResp>> response) {
                if (onTradeCancelListener != null) {
                    onTradeCancelListener.onFailed(1, null);
                }
            }

            @Override
            public void onFinish(int what) {

            }
        };
        // The request is sent under the tag tradeCancel, and the response is parsed as
        // CancelTradeResp.
        OpsRequest.createRequest("tradeCancel", requestURL, cancelTradeReq,
                OpsRequest.getResponseType(CancelTradeResp.class), responseHandler);
    }


    public interface OnTradeCancelListener {
        void onSuccess(int healthStatus);

        /**
         * msgId is one of the failure codes used by tradeCancel, and message is the server text or
         * null.
         */
        void onFailed(int msgId, String message);
    }

}
