/*
 * Maps the DishShop table to a dish entity and gathers the queries a kiosk menu needs around it:
 * the sellable menu, combo groups with their child dishes, extras, tastes, memos, labels and
 * standard (variant) properties. Raw SQL rows arrive as String arrays that are read by column
 * position, so each select list must stay in step with its readers: the grouping loops, the static
 * is* checks and the String[] constructor. queryAllAndFormatDishShop builds the menu and folds
 * same-named standard dishes into the first one's standardList. getSetMealDishGroupes2 fills combo
 * groups, and formatTradeItem turns a dish into a trade line. Some instance fields are lazy caches
 * (displayName, unitName) and some hold selection state (tempCount, comboType, mustSelectSaleOut).
 */
package com.eldalin.onkioskfsr.common.entity;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.eldalin.onkioskfsr.common.DishCache;
import com.eldalin.onkioskfsr.common.LanguageManager;
import com.eldalin.onkioskfsr.common.MemberSpecial;
import com.eldalin.onkioskfsr.common.entity.base.BasicEntityBase;
import com.eldalin.onkioskfsr.common.entity.base.ICreator;
import com.eldalin.onkioskfsr.common.entity.base.IUpdator;
import com.eldalin.onkioskfsr.common.entity.enums.Bool;
import com.eldalin.onkioskfsr.common.entity.enums.ChildDishType;
import com.eldalin.onkioskfsr.common.entity.enums.ClearStatus;
import com.eldalin.onkioskfsr.common.entity.enums.DishType;
import com.eldalin.onkioskfsr.common.entity.enums.IssueStatus;
import com.eldalin.onkioskfsr.common.entity.enums.PropertyKind;
import com.eldalin.onkioskfsr.common.entity.enums.SaleType;
import com.eldalin.onkioskfsr.common.entity.enums.StatusFlag;
import com.eldalin.onkioskfsr.customer.MemberLevelEnum;
import com.eldalin.onkioskfsr.db.DBManager;
import com.eldalin.onkioskfsr.trade.ComboTradeItem;
import com.eldalin.onkioskfsr.trade.DishTradeItem;
import com.eldalin.onkioskfsr.trade.SingleTradeItem;
import com.eldalin.onkioskfsr.util.ValueEnumHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@DatabaseTable(tableName = "DishShop")
public class DishShop extends BasicEntityBase implements ICreator ,IUpdator , Serializable {

    /**
     * Starts at zero rather than null, so formatTradeItem always passes a value to the trade item
     * unless setPrivilegeAmount stores null.
     */
    private BigDecimal privilegeAmount = BigDecimal.ZERO;

    /**
     * How this dish is picked inside a combo group, derived by setComboType from its DishSetmeal
     * flags. It stays 1 until setComboType runs.
     */
    private int comboType = 1; // 默认换购单品

    /**
     * Preselected count for a default or replace child in a combo. getSetMealDishGroupes2 sets it
     * to the integer part of dishIncreaseUnit, and formatTradeItem uses it instead of
     * dishIncreaseUnit when it is above zero.
     */
    private int tempCount = 0;

    /**
     * Keyed by member level and handed to the trade item by formatTradeItem. It starts empty, so
     * it is non-null unless a caller stores null.
     */
    private HashMap<MemberLevelEnum, MemberSpecial> memberSpecialHashMap = new HashMap<MemberLevelEnum, MemberSpecial>();

    public void setPrivilegeAmount(BigDecimal privilegeAmount) {
        this.privilegeAmount = privilegeAmount;
    }

    public BigDecimal getPrivilegeAmount() {
        return privilegeAmount;
    }

    public HashMap<MemberLevelEnum, MemberSpecial> getMemberSpecialHashMap() {
        return memberSpecialHashMap;
    }

    public void setMemberSpecialHashMap(HashMap<MemberLevelEnum, MemberSpecial> memberSpecialHashMap) {
        this.memberSpecialHashMap = memberSpecialHashMap;
    }

    public int getTempCount() {
        return tempCount;
    }

    public void setTempCount(int tempCount) {
        this.tempCount = tempCount;
    }

    /**
     * Checks isReplace first, then isDefault, and isMulti then raises the base value by one.
     * Example: isReplace NO, isDefault YES, isMulti YES gives 5, then 6; all three NO gives 3. A
     * null ds throws NullPointerException, so callers pass the child's own DishSetmeal row.
     */
    public void setComboType(DishSetmeal ds) {
        if (ds.getIsReplace() == Bool.YES) {
            comboType = 1; // 换购
            if (ds.getIsMulti() == Bool.YES) {
                comboType = 2;// 组合换购
            }

        } else {
            if (ds.getIsDefault() == Bool.YES) {
                comboType = 5; // 搭配
                if (ds.getIsMulti() == Bool.YES) {
                    comboType = 6;// 组合搭配
                }
            } else {
                comboType = 3;//搭配单品
                if (ds.getIsMulti() == Bool.YES) {
                    comboType = 4;// 搭配组合
                }
            }
        }
    }

    public int getComboType() {
        return comboType;
    }

    /**
     * 套餐里的单品信息
     */
    private List<String[]> setmealList = new ArrayList<String[]>();

    /**
     * queryAllAndFormatDishShop fills this for combos. Rows follow the select order of
     * getSetmealWithJoinSQL: clear_status, scene, name, is_default, is_replace, price,
     * least_cell_num. The static checks below read them by those indexes.
     */
    public List<String[]> getSetmealList() {
        return setmealList;
    }

    public void setSetmealList(List<String[]> setmealList) {
        this.setmealList = setmealList;
    }

    /**
     * Loads this combo's child rows by joining DishShop to DishSetmeal on the child's brand dish
     * id, and DishSetmeal to its group, with the flag filters written in the WHERE clause. Each
     * row is seven strings in select order, and this dish's brand id is concatenated into the SQL
     * text. An SQLException is printed and an empty list is returned instead.
     */
    public List<String[]> getSetmealWithJoinSQL() {
        Dao dishShopDao = DBManager.getBaseClassDao(DishShop.class);
        List<String[]> list;
        try {
            String sql = "SELECT DishShop.clear_status, DishShop.scene, DishShop.name, DishSetmeal.is_default, "
                         + "DishSetmeal.is_replace, DishSetmeal.price, DishSetmeal.least_cell_num "
                         + "FROM DishShop INNER JOIN DishSetmeal ON DishShop.brand_dish_id = "
                         + "DishSetmeal.child_dish_id INNER JOIN DishSetmealGroup ON DishSetmeal.combo_dish_type_id "
                         + "= DishSetmealGroup.id " + "WHERE DishSetmealGroup.status_flag = 1 AND DishSetmealGroup.setmeal_dish_id = '"
                         + getBrandDishId() + "' AND DishSetmeal.status_flag = 1 " + "AND DishShop.enabled_flag = 1 AND DishShop.status_flag = 1 AND DishShop.sale_type = 2";
            // queryRaw hands back every column as text, so the callers compare against strings
            // such as "1" and "2" rather than enums.
            GenericRawResults<String[]> rawResults = dishShopDao.queryRaw(sql);
            list = rawResults.getResults();
        } catch (SQLException e) {
            e.printStackTrace();
            list = new ArrayList<String[]>();
        }

        return list;
    }

    /**
     * Runs the same join for every combo at once, with setmeal_dish_id added as column 7, so
     * queryAllAndFormatDishShop needs one query instead of one per combo. Rows are grouped into
     * lists keyed by that id; on SQLException an empty map comes back.
     */
    public static Map<Long, List<String[]>> getAllSetmealWithJoinSQL() {
        Map<Long, List<String[]>> map;
        Dao dishShopDao = DBManager.getBaseClassDao(DishShop.class);
        try {
            String sql = "SELECT DishShop.clear_status, DishShop.scene, DishShop.name, DishSetmeal.is_default, "
                         + "DishSetmeal.is_replace, DishSetmeal.price, DishSetmeal.least_cell_num, DishSetmealGroup.setmeal_dish_id "
                         + "FROM DishShop INNER JOIN DishSetmeal ON DishShop.brand_dish_id = "
                         + "DishSetmeal.child_dish_id INNER JOIN DishSetmealGroup ON DishSetmeal.combo_dish_type_id "
                         + "= DishSetmealGroup.id " + "WHERE DishSetmealGroup.status_flag = 1 AND DishSetmeal.status_flag = 1 "
                         + "AND DishShop.enabled_flag = 1 AND DishShop.status_flag = 1 AND DishShop.sale_type = 2 ORDER BY DishSetmealGroup.setmeal_dish_id";
            GenericRawResults<String[]> rawResults = dishShopDao.queryRaw(sql);
            List<String[]> list = rawResults.getResults();
            map = new HashMap<Long, List<String[]>>();
            // Grouping depends on the ORDER BY setmeal_dish_id: each run of equal ids becomes one
            // list, and a new list starts when the id changes. Trace for ids 7, 7, 9: row 0 opens
            // list A under 7, row 1 joins A, and row 2 differs. So A is put again under 7, list B
            // starts with row 2 and, being the last row, is stored under 9. A single row is stored
            // by the put before the loop; an empty result gives an empty map.
            if (list.size() >= 1) {
                List<String[]> tempList = new ArrayList<String[]>();
                String[] tempString = list.get(0);
                tempList.add(tempString);
                map.put(Long.valueOf(tempString[7]), tempList);
                for (int i = 1; i < list.size(); i++) {
                    String[] item1 = list.get(i);
                    String[] item2 = list.get(i - 1);
                    if (!item1[7].equals(item2[7])) {
                        // Stores the finished run under the previous row's id before a new list
                        // starts. For the first run this repeats the earlier put with the same
                        // list.
                        map.put(Long.valueOf(item2[7]), tempList);
                        tempList = new ArrayList<String[]>();
                    }
                    tempList.add(item1);
                    // The final row closes its own run here, because no later change of id will
                    // store it.
                    if (i == list.size() - 1) {
                        map.put(Long.valueOf(item1[7]), tempList);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            map = new HashMap<Long, List<String[]>>();
        }
        return map;
    }

    /**
     * Returns false as soon as one row has is_replace "1" (the text getBoolText maps to YES) and a
     * scene ending in "0". queryAllAndFormatDishShop drops a combo when this returns false. An
     * empty list gives true.
     */
    public static boolean isAllMustDishCheckKiosk(List<String[]> setmealList) {
        boolean result = true;
        for (String[] strings : setmealList) {
            if (strings[4].equals("1") && strings[1].endsWith("0")) {
                result = false;
                break;
            }
        }
        return result;
    }


    /**
     * Returns true unless both times parse, the end lies after the start and the current time of
     * day falls outside that window. Example: valid 10:00:00, unvalid 14:00:00. At 12:30 now is
     * after the start and before the end, so the result is true; at 15:00 it is false. Because
     * after() and before() are strict, the window's exact edges count as outside.
     */
    public boolean isBetweenValidTime() {
        boolean result = true;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Calendar calendarNow = Calendar.getInstance();
        Calendar calendarUnVild = Calendar.getInstance();
        Calendar calendarVild = Calendar.getInstance();
        try {
            calendarUnVild.setTime(sdf.parse(unvalidTime));
            calendarVild.setTime(sdf.parse(validTime));
            // All three calendars get the same date (month index 1 is February, as Calendar months
            // count from zero) while keeping their clock fields, so the comparisons measure time
            // of day only. calendarNow keeps its current seconds and milliseconds.
            calendarNow.set(1970, 1, 1);
            calendarUnVild.set(1970, 1, 1);
            calendarVild.set(1970, 1, 1);
            int compareResult = calendarUnVild.compareTo(calendarVild);
            // Calendar.compareTo returns 1 only when the end is later than the start. An end equal
            // to or earlier than the start, as in a window across midnight, skips the check and
            // the dish counts as valid.
            if (compareResult == 1) {
                if (!calendarNow.after(calendarVild) || !calendarNow.before(calendarUnVild)) {
                    result = false;
                }
            }
        } catch (ParseException e) {
        }
        // A time string that fails to parse leaves result true, so a bad window never hides a
        // dish.
        return result;
    }

    /**
     * Returns false when any row has is_replace "2", the text getBoolText maps to NO. It is true
     * when every row is a replace row or the list is empty.
     */
    public static boolean isAllMustDish(List<String[]> setmealList) {
        boolean result = true;
        for (String[] strings : setmealList) {
            if (strings[4].equals("2")) {
                result = false;
                break;
            }
        }
        return result;
    }

    public static boolean isAllSubDishEmpty(List<String[]> setmealList) {
        // Empty means no child row of the combo passed the join's filters.
        return setmealList.isEmpty();
    }

    /**
     * Returns false as soon as a row with is_replace "1" has clear_status "2", the text the
     * String[] constructor maps to CLEAR. Otherwise, including for an empty list, it returns true.
     * Rows that are not replace rows are ignored whatever their clear status.
     */
    public static boolean isAllMustDishSaled(List<String[]> setmealList) {
        boolean result = false;
        for (String[] strings : setmealList) {
            if (strings[4].equals("1")) {
                if (strings[0].equals("2")) {
                    return result;
                }
            }
        }
        result = true;
        return result;
    }

    /**
     * Sums price times least_cell_num over replace rows (is_replace "1") whose price is above
     * zero; zero or negative prices add nothing. Example: rows of 3.50 × 2 and 0 × 1 give 7.00.
     * Text that is not a number makes the BigDecimal constructor throw NumberFormatException,
     * which is not caught here.
     */
    public static BigDecimal getAllMustDishPrice(List<String[]> setmealList) {
        BigDecimal price = BigDecimal.ZERO;
        for (String[] strings : setmealList) {
            if (strings[4].equals("1")) {
                BigDecimal tempPrice = new BigDecimal(strings[5]);
                if (tempPrice.compareTo(BigDecimal.ZERO) == 1) {
                    price = price.add(tempPrice.multiply(new BigDecimal(strings[6])));
                }
            }
        }
        return price;
    }

    /**
     * 查询所有菜品并且格式化
     *
     * @return
     */
    public static List<DishShop> queryAllAndFormatDishShop() {
        // Loads dishes that are single-flagged, enabled, valid and of type SINGLE or COMBO,
        // ordered by sort and then id, then filters them and folds variants together. On
        // SQLException tmpRes stays null and an empty list is returned.
        List<DishShop> tmpRes = null;
        Dao dao = DBManager.getBaseClassDao(DishShop.class);
        QueryBuilder qb = dao.queryBuilder();
        try {
            qb.where().eq("is_single", Bool.YES).and().eq("enabled_flag", Bool.YES).and()
                    .eq("status_flag", StatusFlag.VALID).and().in("type", DishType.SINGLE, DishType.COMBO);
            qb.orderBy("sort", true).orderBy("id", true);
            tmpRes = qb.query();
        } catch (SQLException e) {
            Log.i(DishBrandType.class.getSimpleName(), e.getMessage());
        }

        List<DishShop> res = new ArrayList<DishShop>();
        if (tmpRes != null && !tmpRes.isEmpty()) {

            // Loaded once, so the loop can look each combo up by brandDishId without a query per
            // dish.
            Map<Long, List<String[]>> allSetmealMap = DishShop.getAllSetmealWithJoinSQL();
            for (DishShop tmpDishshop : tmpRes) {
                // A dish is dropped if it has no dish type id, carries the fixed excluded dish
                // code, or has a scene ending in "0". These checks run before the combo check.
                if (tmpDishshop.getDishTypeId() != null) {
                    if (!"kry_linshicai".equals(tmpDishshop.getDishCode())) {
                        if (!tmpDishshop.getScene().endsWith("0")) {
                            // Combos get their child rows attached, or an empty list when the map
                            // has none, and are dropped when isAllMustDishCheckKiosk fails. With
                            // no rows they pass, since that check returns true on an empty list.
                            if (tmpDishshop.getType() == DishType.COMBO) {
                                List<String[]> list = allSetmealMap.get(tmpDishshop.getBrandDishId());
                                if (list == null) {
                                    list = new ArrayList<String[]>();
                                }
                                tmpDishshop.setSetmealList(list);
                                if (!isAllMustDishCheckKiosk(list)) {
                                    continue;
                                }
                            }
                            // Weighing dishes and dishes without standards always become their own
                            // menu entries, even when they share a name.
                            if (tmpDishshop.getSaleType() == SaleType.WEIGHING) {
                                res.add(tmpDishshop);
                            } else if (tmpDishshop.getHasStandard() != Bool.YES) {
                                res.add(tmpDishshop);
                            } else {
                                // A standard dish joins the standardList of the first listed
                                // standard dish with the same name, sale type and dish type id.
                                // Only when none matches does it become a new entry. Example: two
                                // standard "Latte" rows of the same type and sale type: the first
                                // is added to res and the second goes into the first's
                                // standardList. The menu then shows one Latte whose entry holds
                                // the other as a variant.
                                boolean isAdded = false;
                                for (DishShop tmpStandardDishshop : res) {
                                    if (tmpStandardDishshop.getHasStandard() == Bool.YES) {
                                        if (tmpStandardDishshop.getName().equals(tmpDishshop.getName())) {
                                            if (tmpStandardDishshop.getSaleType() == tmpDishshop.getSaleType()) {
                                                if (tmpStandardDishshop.getDishTypeId().equals(tmpDishshop.getDishTypeId())) {
                                                    tmpStandardDishshop.getStandardList().add(tmpDishshop);
                                                    isAdded = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (!isAdded) {
                                    res.add(tmpDishshop);
                                }
                            }
                        }
                    }
                }
            }
            // Empties the query list after copying. The returned list holds the same DishShop
            // objects that were queried.
            tmpRes.clear();
        }
        return res;
    }

    /**
     * Cached label built on the first getDisplayName call. A non-empty value stored by
     * setDisplayName is returned as is.
     */
    private String displayName;
    /**
     * Cached unit name that getUnitName resolves from DishCache.
     */
    private String unitName;
    private List<DishTradeItem> defaultSetMeals;
    private List<DishSetmeal> mustSetMeals;
    private String propertyName;

    /**
     * Builds the label once: the name alone, or for standard dishes the name, a space and the
     * standard property names joined with "x". Example: name "Tea" with properties "Large" and
     * "Hot" gives "Tea LargexHot". Null properties and empty names are skipped; if none remain,
     * the label is just the name.
     */
    public String getDisplayName() {
        if (TextUtils.isEmpty(displayName)) {
            displayName = name;
            if (Bool.YES == hasStandard) {
                List<DishProperty> properties = getDishHasStandardList();
                List<String> propertyNameList = new ArrayList<String>();
                for (DishProperty dishProperty : properties) {
                    if (dishProperty != null && !TextUtils.isEmpty(dishProperty.getName())) {
                        propertyNameList.add(dishProperty.getName());
                    }
                }

                if (propertyNameList.size() > 0) {
                    StringBuilder propertyName = new StringBuilder();
                    for (String tem : propertyNameList) {
                        propertyName.append(tem + "x");
                    }
                    // Removes the "x" that was appended after the last property name.
                    propertyName.deleteCharAt(propertyName.length() - 1);
                    displayName = displayName.concat(" " + propertyName.toString());
                }
            }
        }
        return displayName;
    }

    /**
     * For a standard dish, reads its STANDARD links from DishBrandProperty ordered by
     * property_type_id, then fetches each linked DishProperty by id. Missing properties and ones
     * already in the list (judged by DishProperty's equals) are skipped. Dishes without standards
     * get an empty list. An SQLException returns null instead, and DBManager.close() runs in the
     * finally block on every path.
     */
    public List<DishProperty> getDishHasStandardList() {
        List<DishProperty> dishProperties = new ArrayList<DishProperty>();
        if (Bool.YES == hasStandard) {

            Dao dishBrandPropertyDao = DBManager.getBaseClassDao(DishBrandProperty.class);
            QueryBuilder queryBuilder = dishBrandPropertyDao.queryBuilder().distinct();

            try {
                queryBuilder.distinct().orderBy("property_type_id", true).where()

                        .eq("dish_id", brandDishId).and().eq("property_kind", PropertyKind.STANDARD);
                List<DishBrandProperty> dishBrandProperties = queryBuilder.query();
                for (DishBrandProperty dishBrandProperty : dishBrandProperties) {
                    // One query per link, so the cost grows with the number of standard links.
                    Dao dishPropertyDao = DBManager.getBaseClassDao(DishProperty.class);
                    QueryBuilder dishPropertyQueryBuilder = dishPropertyDao.queryBuilder().distinct();

                    dishPropertyQueryBuilder.where().eq("id", dishBrandProperty.getPropertyId());
                    DishProperty dishProperty = (DishProperty) dishPropertyQueryBuilder.queryForFirst();
                    if (dishProperty != null && !dishProperties.contains(dishProperty)) {
                        dishProperties.add(dishProperty);
                    }
                }
            } catch (SQLException e) {
                Log.i(this.getClass().getSimpleName(), "查询DishProperty 出错");
                dishProperties = null;
            } finally {
                DBManager.close();
            }
        }
        return dishProperties;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Looks up the unit by unitId in DishCache on first use and caches its name. When the unit is
     * not found the value stays empty and the lookup repeats on the next call.
     */
    public String getUnitName() {
        if (TextUtils.isEmpty(unitName)) {
            DishUnitDictionary tmep = DishCache.getInstance().getUnitById(getUnitId());
            if (tmep != null) {
                unitName = tmep.getName();
            }
        }
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public List<DishTradeItem> getDefaultSetMeals() {
        return defaultSetMeals;
    }

    public void setDefaultSetMeals(List<DishTradeItem> defaultSetMeals) {
        this.defaultSetMeals = defaultSetMeals;
    }

    public List<DishSetmeal> getMustSetMeals() {
        return mustSetMeals;
    }

    public void setMustSetMeals(List<DishSetmeal> mustSetMeals) {
        this.mustSetMeals = mustSetMeals;
    }

    private List<DishShop> defaultDishShop;

    public List<DishShop> getDefaultDishShop() {
        return defaultDishShop;
    }

    public void setDefaultDishShop(List<DishShop> defaultDishShop) {
        this.defaultDishShop = defaultDishShop;
    }

    /** 根据单品id获取搭配信息列表 */
    public List<DishSetmealGroup> getSetMealDishGroupes2() {
        // Loads this combo's valid groups ordered by id and then sort. For each group it fills the
        // setmeal rows, the child DishShop list and the preselected list. Child dishes come from
        // getAppendSql's raw join, so their price, count and isMulti come from the DishSetmeal row
        // rather than the dish's own columns. Any exception returns an empty list and discards the
        // groups already filled.
        long start = System.currentTimeMillis();
        // Reset first, so the flag reflects only the groups loaded by this call.
        mustSelectSaleOut = false;
        Dao dishSetmealGroupDao = DBManager.getBaseClassDao(DishSetmealGroup.class);
        QueryBuilder queryBuilder = dishSetmealGroupDao.queryBuilder().distinct();
        List<DishSetmealGroup> allDishSetmealGroupes;
        try {
            queryBuilder.orderBy("id", true).orderBy("sort", true).where().eq("status_flag", StatusFlag.VALID).and()
                    .eq("setmeal_dish_id", brandDishId);

            allDishSetmealGroupes = queryBuilder.query();
            Dao shopDao = DBManager.getBaseClassDao(DishShop.class); //商品表
            for (DishSetmealGroup dishSetmealGroup : allDishSetmealGroupes) {
                Dao dishSetmealDao = DBManager.getBaseClassDao(DishSetmeal.class);
                QueryBuilder dishSetmealQueryBuilder = dishSetmealDao.queryBuilder().distinct();
                // Subquery limiting child_dish_id to brand ids of enabled, valid DishShop rows.
                // Setmeal rows whose child dish is disabled drop out.
                QueryBuilder childShopQueryBuilder = shopDao.queryBuilder();
                childShopQueryBuilder.selectColumns("brand_dish_id");
                childShopQueryBuilder.where().eq("enabled_flag", Bool.YES).and()
                        .eq("status_flag", StatusFlag.VALID);
                dishSetmealQueryBuilder.orderBy("id", true).orderBy("sort", true).where()
                        .eq("status_flag", StatusFlag.VALID).and()
                        .eq("combo_dish_type_id", dishSetmealGroup.getId()).and()
                        .in("child_dish_id", childShopQueryBuilder);

                List<DishSetmeal> setMeales = dishSetmealQueryBuilder.query();
                dishSetmealGroup.setSetMeales(setMeales);
                List<DishShop> tempDishShopList = new ArrayList<DishShop>();
                List<DishShop> tempSelectDishShopList = new ArrayList<DishShop>();
                // Raw rows go through the String[] constructor, so the column order built by
                // getAppendSql must match the indexes that constructor reads.
                String sql = getAppendSql(dishSetmealGroup.getId());
                GenericRawResults<DishShop> subResults = shopDao.queryRaw(sql, new RawRowMapper<DishShop>() {
                    @Override
                    public DishShop mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                        return new DishShop(resultColumns);
                    }
                });

                for (DishShop dishShop : subResults) {
                    // Standard children get their name, or their alias when the language is
                    // English, rewritten to include their standard properties before being kept.
                    setDishShopStandardName(dishShop);
                    tempDishShopList.add(dishShop);
                }

                // Closes the raw results once iterated, releasing the database cursor behind them.
                subResults.close();

                // Setmeal rows and child dishes are paired by position. This holds only while both
                // lists have the same length and order; both sort by DishSetmeal id and then sort.
                // If the child list is shorter, get(i) throws and the outer catch returns an empty
                // result.
                if (setMeales != null) {
                    if (setMeales.size() > 0) {
                        for (int i = 0; i < setMeales.size(); i++) {
                            DishSetmeal tempDishSetmeal = setMeales.get(i);
                            DishShop tempDishShop = tempDishShopList.get(i);
                            // Default or replace children that are on sale and inside their time
                            // window are preselected, with a count equal to the integer part of
                            // their increase unit. Cleared children and those outside their window
                            // are not preselected.
                            if (tempDishSetmeal != null && (tempDishSetmeal.getIsDefault() == Bool.YES
                                                            || tempDishSetmeal.getIsReplace() == Bool.YES)) {
                                // 默认或者换购项目 优先售卖的时候 清空不能选择
                                if (tempDishShop.getClearStatus() == ClearStatus.SALE && tempDishShop.isBetweenValidTime()) {
                                    tempDishShop.setTempCount(tempDishShop.getDishIncreaseUnit().intValue());
                                    tempSelectDishShopList.add(tempDishShop);
                                }
                            }
                            // Every paired child gets its comboType. A replace child that is
                            // cleared or outside its time window sets mustSelectSaleOut for the
                            // whole combo.
                            if (tempDishSetmeal != null) {
                                tempDishShop.setComboType(tempDishSetmeal);
                                if (tempDishSetmeal.getIsReplace() == Bool.YES) {
                                    if ((tempDishShop.getClearStatus() == ClearStatus.CLEAR || !tempDishShop.isBetweenValidTime())) {
                                        mustSelectSaleOut = true;
                                    }
                                }

                            }
                        }
                    }
                }

                dishSetmealGroup.setDishShopList(tempDishShopList);
                dishSetmealGroup.setSelectDishShopList(tempSelectDishShopList);
            }
        } catch (Exception e) {
            // The elapsed-time log is written only on this failure path.
            e.printStackTrace();
            long end = System.currentTimeMillis();
            Log.i("txg", "group time:" + (end - start));
            allDishSetmealGroupes = new ArrayList<DishSetmealGroup>();
        }
        return allDishSetmealGroupes;
    }

    /**
     * 是否存在必选的清空项目 点击搭配列表的时候 控制是否有滑动效果
     */
    public boolean mustSelectSaleOut = false;

    /**
     * Builds the raw child-dish query for one group, and its select order is the contract with the
     * String[] constructor. Index 10 takes DishSetmeal.least_cell_num under the dish_increase_unit
     * alias, and indexes 20 and 21 both take DishSetmeal.price. Index 22 takes
     * DishSetmeal.is_multi and index 47 takes DishShop.id. Columns 43 to 46 are selected but never
     * read, and the group id is appended as a number.
     */
    private String getAppendSql(Long id) {
        StringBuffer sb = new StringBuffer();
        sb.append("select  alias_name, barcode, brand_dish_id,brand_dish_uuid,");
        sb.append("clear_status,wm_type,DishShop.creator_id,DishShop.creator_name,");
        sb.append("dish_code,dish_desc,DishSetmeal.least_cell_num dish_increase_unit,");
        sb.append("dish_name_index,dish_type_id,enabled_flag,has_standard,is_change_price,");
        sb.append("is_discount_all,video_url,is_send_outside,is_single,");
        sb.append("DishSetmeal.price market_price ,");
        sb.append("DishSetmeal.price changePrice,");
        sb.append("DishSetmeal.is_multi isMulti,");
        sb.append("max_num,min_num,valid_time,");
        sb.append("name,residue_total,residue_total_wechat,sale_total,");
        sb.append("sale_total_wechat,sale_type,scene,shop_identy,sku_key,DishShop.sort,");
        sb.append("step_num,uuid,type,unit_id,unvalid_time,DishShop.updator_id,DishShop.updator_name,");
        sb.append("DishShop.brand_identy,DishShop.server_create_time,DishShop.server_update_time,DishShop.status_flag,DishShop.id ");
        // The WHERE conditions on DishSetmeal discard rows with no matching setmeal, so this left
        // join keeps only dishes that belong to the given group.
        sb.append("from DishShop  left join DishSetmeal on DishShop.brand_dish_id = DishSetmeal.child_dish_id ");
        sb.append("where DishShop.enabled_flag = '1' and DishShop.status_flag = '1' ");
        sb.append("and DishSetmeal.status_flag = '1' and DishSetmeal.combo_dish_type_id = ");
        sb.append(id);
        sb.append(" order by DishSetmeal.id,DishSetmeal.sort");

        return sb.toString();
    }

    /**
     * 获得dishShop对应的规格关联
     *
     * @param dishShop
     * @return
     */
    public List<DishBrandProperty> getDishBrandProperty(DishShop dishShop) {
        // Returns the STANDARD links for the given dish's brand id. If the query throws, the
        // exception is printed and null comes back.
        List<DishBrandProperty> dishBrandPropertyList = null;
        Dao dishBrandPropertyDao = DBManager.getBaseClassDao(DishBrandProperty.class);
        QueryBuilder dishShopQueryBuilder = dishBrandPropertyDao.queryBuilder().distinct();

        try {
            dishShopQueryBuilder.where().eq("dish_id", dishShop.getBrandDishId()).and()
                    .eq("property_kind", PropertyKind.STANDARD);
            dishBrandPropertyList = dishShopQueryBuilder.query();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return dishBrandPropertyList;
    }

    /**
     * 获得property
     *
     * @param dishBrandProperty
     * @return
     */
    public List<DishProperty> getDishProperty(DishBrandProperty dishBrandProperty) {
        // Returns the DishProperty rows whose id equals the link's property id, or null if the
        // query throws.
        List<DishProperty> dishPropertyList = null;
        Dao dishPropertyDao = DBManager.getBaseClassDao(DishProperty.class);
        QueryBuilder dishPropertyQueryBuilder = dishPropertyDao.queryBuilder().distinct();
        try {
            dishPropertyQueryBuilder.where().eq("id", dishBrandProperty.getPropertyId());
            dishPropertyList = dishPropertyQueryBuilder.query();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return dishPropertyList;
    }

    /**
     * 获取菜品属性名称
     *
     * @param dishShop
     */
    public void setDishShopDishPlayName(DishShop dishShop) {

        // Sets the displayName of the dish passed in, not of this one. The label is its name
        // followed by the property names of each standard link: those of the first link are
        // prefixed with two tabs, later ones with "X". Example: "Tea" with links to "Large" and
        // then "Hot" gives "Tea\t\tLargeXHot".
        String tempDisplayName = dishShop.getName();
        List<DishBrandProperty> dishBrandPropertyList = getDishBrandProperty(dishShop);
        if (dishBrandPropertyList != null && dishBrandPropertyList.size() > 0) {
            for (int k = 0; k < dishBrandPropertyList.size(); k++) {
                List<DishProperty> dishPropertyList = getDishProperty(dishBrandPropertyList.get(k));
                int size = dishPropertyList.size();
                if (dishPropertyList != null && size > 0) {
                    for (int m = 0; m < size; m++) {
                        if (k == 0) {
                            tempDisplayName += "\t\t" + dishPropertyList.get(m).getName();
                        } else {
                            tempDisplayName += "X" + dishPropertyList.get(m).getName();
                        }
                    }
                }

            }

        }
        dishShop.setDisplayName(tempDisplayName);
    }

    /***************************************** 发生交易时使用 ****************************************/
    // 格式化成交易实例
    public DishTradeItem formatTradeItem() {
        // The trade item class follows the dish type: SINGLE, COMBO, or the base class for any
        // other type.
        DishTradeItem tradeItem = null;
        DishType type = this.getType();
        if (DishType.SINGLE == type) {
            tradeItem = new SingleTradeItem();
        } else if (DishType.COMBO == type) {
            tradeItem = new ComboTradeItem();
        } else {
            tradeItem = new DishTradeItem();
        }

        // Each call gets a new 32-character uuid (a random UUID with its dashes removed), so two
        // calls on one dish give two separate trade lines. The dish's own uuid becomes skuUuid.
        tradeItem.setUuid(UUID.randomUUID().toString().replaceAll("-", ""));
        tradeItem.setSkuUuid(this.getUuid());
        tradeItem.setSkuName(this.getName());
        tradeItem.setPrivilegeAmount(this.getPrivilegeAmount());
        tradeItem.setUnitName(this.getUnitName());
        tradeItem.setPrice(this.getMarketPrice());
        tradeItem.setQuantity(this.getDishIncreaseUnit());
        tradeItem.setDisplayName(this.getName());
        tradeItem.setType(this.getType());
        tradeItem.setSaleType(this.getSaleType());
        // Amount is the market price times the increase unit, and both must be non-null or
        // multiply throws. Example: 12.00 × 1 = 12.00.
        tradeItem.setAmount(this.getMarketPrice().multiply(this.getDishIncreaseUnit()));
        tradeItem.setDishIncreaseUnit(this.getDishIncreaseUnit());// 为份量定义一个 每份的信息 因为在ui上修改份量的时候 数量如果除不尽就不做修改
        tradeItem.setStepNum(this.getStepNum());
        tradeItem.setIssueStatus(IssueStatus.ISSUING);
        tradeItem.setIsChangePrice(this.getIsChangePrice());
        tradeItem.setEnableWholePrivilege(this.getIsDiscountAll());
        tradeItem.setResidueTotal(this.getResidueTotal());
        tradeItem.setSaleTotal(this.getSaleTotal());
        tradeItem.setBrandDishId(getBrandDishId());
        tradeItem.setClearStatus(getClearStatus());
        // The time-window check runs now, and its result is stored on the item as a snapshot.
        tradeItem.setBetweenValidTime(isBetweenValidTime());
        tradeItem.setDishDesc(getDishDesc());
        tradeItem.setDishTypeId(getDishTypeId());
        tradeItem.setMemberSpecialHashMap(getMemberSpecialHashMap());

        /********************** 换购单品 *********************/
        if (getTempCount() > 0) {
            BigDecimal tem = new BigDecimal(getTempCount());
            tradeItem.setQuantity(tem);
            tradeItem.setAmount(tem.multiply(tradeItem.getPrice()));
        }

        // Only single items receive standard properties. getDishHasStandardList returns an empty
        // list for dishes without standards, so nothing is added for them.
        if (tradeItem instanceof SingleTradeItem) {
            List<DishProperty> properties = this.getDishHasStandardList();
            if (properties.size() > 0) {
                SingleTradeItem singleTradeItem = (SingleTradeItem) tradeItem;
                for (DishProperty dishProperty : properties) {
                    singleTradeItem.addDishProperty(dishProperty);
                }

            }

        }
        return tradeItem;
    }

    /** 查询碟餐单品的配料 */
    public static Map<String, Object> dishExtraPropertiesGroup(Long brandDishId) {
        // Finds the dish's extras in two steps. First, the child dish ids of valid EXTRA setmeal
        // rows under this dish_id. Second, the valid DishShop rows with those brand ids, grouped
        // by brand_dish_id so each extra appears once, ordered by sort and id. Returns null when
        // there are none or on SQLException; otherwise a map holding "title" and "dataSource" (the
        // List<DishShop>).
        Map<String, Object> model = null;

        Dao dishShopDao = DBManager.getBaseClassDao(DishShop.class);
        Dao dishSetMealdao = DBManager.getBaseClassDao(DishSetmeal.class);
        // 查询此单品下面的所有配料组
        QueryBuilder dishSetmealQueryBuilder = dishSetMealdao.queryBuilder().distinct();
        List<DishShop> dishShops;
        try {

            // Selecting only child_dish_id lets this builder serve as the IN subquery below.
            dishSetmealQueryBuilder.selectColumns("child_dish_id");
            dishSetmealQueryBuilder.where()
                    .eq("status_flag", StatusFlag.VALID)
                    .and()
                    .eq("dish_id", brandDishId)
                    .and()
                    .eq("child_dish_type", ChildDishType.EXTRA);

            QueryBuilder qb = dishShopDao.queryBuilder();
            qb.orderBy("sort", true).orderBy("id", true).groupBy("brand_dish_id");
            qb.where().eq("status_flag", StatusFlag.VALID).and()
                    .in("brand_dish_id", dishSetmealQueryBuilder);
            dishShops = qb.query();

            // No extras yields null rather than an empty map, so callers must check for null.
            if (dishShops == null || dishShops.isEmpty()) {
                return model;
            }

            // Each extra's changePrice is set to its market price before the list is returned.
            for (DishShop ds : dishShops) {// 临时处理，不太清楚变价逻辑
                ds.changePrice = ds.getMarketPrice();
            }

            if (dishShops.isEmpty() == false) {
                model = new HashMap<String, Object>();
                model.put("title", "配料");
                model.put("dataSource", dishShops);
            }
        } catch (SQLException e) {
            Log.i("SQLException", e.getMessage());
        }

        return model;
    }

    /**
     * 碟餐配料是否为空
     *
     * @param brandDishId
     * @return true - 配料为 null ， false - 配料有效，不为空
     */
    public static boolean isEmptyDishExtraProperties(Long brandDishId) {

        // Builds the same subquery as dishExtraPropertiesGroup but only counts the matching valid
        // dishes. Returns true when the count is zero or the query fails.
        boolean isEmptyFlag = true;
        Dao dishShopDao = DBManager.getBaseClassDao(DishShop.class);

        Dao dishSetMealdao = DBManager.getBaseClassDao(DishSetmeal.class);
        // 查询此单品下面的所有配料组
        QueryBuilder dishSetmealQueryBuilder = dishSetMealdao.queryBuilder().distinct();
        try {
            dishSetmealQueryBuilder.selectColumns("child_dish_id");
            dishSetmealQueryBuilder.where()
                    .eq("status_flag", StatusFlag.VALID)
                    .and()
                    .eq("dish_id", brandDishId)
                    .and()
                    .eq("child_dish_type", ChildDishType.EXTRA);
            // Ordering an IN subquery does not change which ids match.
            dishSetmealQueryBuilder.orderBy("sort", true);

            QueryBuilder qb = dishShopDao.queryBuilder();
            qb.where().eq("status_flag", StatusFlag.VALID).and()
                    .in("brand_dish_id", dishSetmealQueryBuilder);
            long count = qb.countOf();

            if (count > 0) {
                isEmptyFlag = false;
            }
        } catch (SQLException e) {
            Log.i("SQLException", e.getMessage());
        }

        return isEmptyFlag;
    }

    /**
     * 单品的口味/做法是否为空
     *
     * @param brandDishId
     * @return true - 口味/做法为空 ， false - 存在有效的口味/做法
     */
    public static boolean isEmptyDishShopTastesRecipes(Long brandDishId) {
        // Counts valid DishProperty rows through three nested queries. The first gives the type
        // ids of the dish's PROPERTY links that have a type id and a dish name. The second gives
        // the property ids of this dish's links of those types. The third counts valid properties
        // with those ids. Returns true when the count is zero or any query fails.
        boolean isEmpty = true;
        Dao dishBrandPropertyDao = DBManager.getBaseClassDao(DishBrandProperty.class);
        QueryBuilder dishSetmealGroupQueryBuilder = dishBrandPropertyDao.queryBuilder().distinct();

        try {
            dishSetmealGroupQueryBuilder.selectColumns("property_type_id");
            dishSetmealGroupQueryBuilder.where()
                    .eq("dish_id", brandDishId)
                    .and()

                    .eq("property_kind", PropertyKind.PROPERTY)
                    .and()
                    .isNotNull("property_type_id")
                    .and()
                    .isNotNull("dish_name");
            dishSetmealGroupQueryBuilder.groupBy("property_type_id");

            Dao dishPropertyDao = DBManager.getBaseClassDao(DishProperty.class);
            QueryBuilder dishIdQueryBuilder = dishBrandPropertyDao.queryBuilder().distinct();
            dishIdQueryBuilder.selectColumns("property_id");
            dishIdQueryBuilder.where().eq("property_kind", PropertyKind.PROPERTY)
                    .and()
                    .eq("dish_id", brandDishId)
                    .and()
                    .in("property_type_id", dishSetmealGroupQueryBuilder)
                    .and()
                    .isNotNull("dish_name")
                    .and()
                    .isNotNull("property_type_id");
            dishIdQueryBuilder.groupBy("property_id");

            QueryBuilder dp = dishPropertyDao.queryBuilder().distinct();// 属性
            dp.where().eq("status_flag", StatusFlag.VALID).and()
                    .in("id", dishIdQueryBuilder);
            long count = dp.countOf();
            if (count > 0) {
                isEmpty = false;
            }
        } catch (SQLException e) {
            Log.i("SQLException", e.getMessage());
        }
        return isEmpty;
    }

    /**
     * 获取菜品做法
     *
     * @param brandDishId
     * @return List
     */
    public static List dishShopTastesRecipesGroup(Long brandDishId) {
        // PROPERTY takes the grouped branch of singleDishProperties. The result is a list of maps,
        // each holding a DishPropertyType and its properties, or null.
        return singleDishProperties(PropertyKind.PROPERTY, brandDishId);
    }

    /** 制作要求数据 */
    public static List dishShopMemosGroup(Long brandDishId) {
        // MEMO takes the flat branch of singleDishProperties. The result is the valid DishProperty
        // rows ordered by id, or null on failure.
        return singleDishProperties(PropertyKind.MEMO, brandDishId);
    }

    /** 由查询结果的一行构建属性 */
    private static DishProperty newDishPropertyItem(String[] rawResult) throws NumberFormatException {
        // Reads one raw row by position, in the select order of getAllDishLabelsWithJoinSQL. The
        // reprice is parsed as a double and then converted with BigDecimal.valueOf. A non-numeric
        // id, kind, reprice or sort throws NumberFormatException to the caller.
        DishProperty obj = new DishProperty();
        // dish_id | id | property_kind | name | alias_name | reprice | sort | uuid
        obj.setId(Long.valueOf(rawResult[1]));
        obj.setPropertyKind(
                new ValueEnumHelper<Integer, PropertyKind>(PropertyKind.class).toEnum(Integer.valueOf(rawResult[2])));
        obj.setName(rawResult[3]);
        obj.setAliasName(rawResult[4]);
        obj.setReprice(BigDecimal.valueOf(Double.valueOf(rawResult[5])));
        obj.setSort(Integer.valueOf(rawResult[6]));
        obj.setUuid(rawResult[7]);
        return obj;
    }

    /** 查询所有单品的标签 */
    public static Map<Long, List<DishProperty>> getAllDishLabelsWithJoinSQL() {
        // Loads the properties with property_kind 2 that are linked through valid
        // DishBrandProperty rows, ordered by dish_id and then property id. They are grouped by
        // dish_id with the same run-based loop as getAllSetmealWithJoinSQL. A row whose numbers
        // fail to parse is skipped, but its dish still gets a map entry, which may be empty. On
        // SQLException an empty map is returned.
        Map<Long, List<DishProperty>> map;
        Dao dao = DBManager.getBaseClassDao(DishProperty.class);
        try {
            String sql = "select b.dish_id,p.id,p.property_kind,p.name,p.alias_name,p.reprice,p.sort,p.uuid from DishBrandProperty b,DishProperty p where b.property_id = p.id and b.status_flag=1 and p.status_flag=1 and p.property_kind=2 order by b.dish_id,p.id";
            GenericRawResults<String[]> rawResults = dao.queryRaw(sql);
            List<String[]> list = rawResults.getResults();
            map = new HashMap<Long, List<DishProperty>>();
            if (list.size() >= 1) {
                List<DishProperty> tempList = new ArrayList<DishProperty>();
                String[] tempString = list.get(0);
                try {
                    tempList.add(newDishPropertyItem(tempString));
                } catch (NumberFormatException e) {
                }
                map.put(Long.valueOf(tempString[0]), tempList);
                for (int i = 1; i < list.size(); i++) {
                    String[] item1 = list.get(i);
                    String[] item2 = list.get(i - 1);
                    // A change of dish_id stores the finished list under the previous dish and
                    // starts a new list. The last row stores its own run below.
                    if (!item1[0].equals(item2[0])) {
                        map.put(Long.valueOf(item2[0]), tempList);
                        tempList = new ArrayList<DishProperty>();
                    }

                    try {
                        tempList.add(newDishPropertyItem(item1));
                    } catch (NumberFormatException e) {
                    }

                    if (i == list.size() - 1) {
                        map.put(Long.valueOf(item1[0]), tempList);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            map = new HashMap<Long, List<DishProperty>>();
        }
        return map;
    }

    /**
     * Only for standard dishes: builds "name(prop1,prop2)" from the names LanguageManager returns
     * for the dish and for each property. Example: "Latte" with "Large" and "Hot" gives
     * "Latte(Large,Hot)". The result goes to aliasName when the current language is English and to
     * name otherwise. With no properties the dish is left unchanged.
     */
    public void setDishShopStandardName(DishShop dishShop) {
        if (dishShop == null || dishShop.getHasStandard() != Bool.YES) {
            return;
        }
        StringBuilder tempDisplayName = new StringBuilder();
        String splitStr = ",";
        boolean isFirst = true;
        List<DishProperty> properties = dishShop.getDishHasStandardList();
        if (properties.size() > 0) {
            tempDisplayName
                    .append(LanguageManager
                            .getInstance().findByDishName(dishShop));
            for (DishProperty dishProperty : properties) {
                if (isFirst) {
                    tempDisplayName.append("(");
                }
                isFirst = false;

                tempDisplayName.append(LanguageManager.getInstance().findByDishPropertyName(dishProperty)).append(splitStr);
            }
            if (!isFirst) {
                // Turns the trailing comma into the closing parenthesis. isFirst is false only if
                // at least one property was appended.
                tempDisplayName.replace(tempDisplayName.length() - 1, tempDisplayName.length(), ")");
            }
            String newName = tempDisplayName.toString();
            if (LanguageManager.getInstance().isCurrentLanguageEn()) {
                dishShop.setAliasName(newName);
            } else {
                dishShop.setName(newName);
            }
        }
    }

    /**
     * Works in two modes depending on the kind. LABEL and MEMO give a flat list of valid
     * DishProperty rows linked to the dish by valid links of that kind, ordered by id. STANDARD
     * and PROPERTY give one map per property type, holding "DishPropertyType" and "dataSource",
     * with each property tagged with its type name. Any other kind returns an empty list; an
     * SQLException or finding no types returns null.
     */
    private static List singleDishProperties(PropertyKind propertyKind, Long brandDishId) {
        Dao dishBrandPropertyDao = DBManager.getBaseClassDao(DishBrandProperty.class);
        QueryBuilder dishSetmealGroupQueryBuilder = dishBrandPropertyDao.queryBuilder().distinct();
        Map<String, Object> model = null;
        List<Object> data = new ArrayList<Object>();
        if (propertyKind == PropertyKind.LABEL || propertyKind == PropertyKind.MEMO) {

            try {

                // 获取做法列表property_id，然后获取属性
                dishSetmealGroupQueryBuilder.selectColumns("property_id");
                dishSetmealGroupQueryBuilder.where().eq("dish_id", brandDishId).and()
                        .eq("status_flag", StatusFlag.VALID).and()
                        .eq("property_kind", propertyKind);

                Dao dishPropertyDao = DBManager.getBaseClassDao(DishProperty.class);
                QueryBuilder dp = dishPropertyDao.queryBuilder().distinct();// 属性

                dp.where().eq("status_flag", StatusFlag.VALID).and()
                        .in("id", dishSetmealGroupQueryBuilder);
                dp.orderBy("id", true);

                data = dp.query();
            } catch (SQLException e) {
                Log.i("singleDishProperties", e.getMessage());
                return null;
            }

        } else if (propertyKind == PropertyKind.STANDARD || propertyKind == PropertyKind.PROPERTY) {// 标准或属性

            try {
                dishSetmealGroupQueryBuilder.selectColumns("property_type_id");
                dishSetmealGroupQueryBuilder.where().eq("dish_id", brandDishId).and()
                        .eq("property_kind", propertyKind).and()
                        .isNotNull("property_type_id")
                        .and()
                        .isNotNull("dish_name");
                dishSetmealGroupQueryBuilder.groupBy("property_type_id");

                // Queries the grouped builder itself, so each DishBrandProperty here carries only
                // property_type_id, one object per type.
                List<DishBrandProperty> dishBrandProperties = dishSetmealGroupQueryBuilder.query();// 属性类型id列表
                if (dishBrandProperties == null || dishBrandProperties.isEmpty()) {
                    return null;
                }
                Dao dpt = DBManager.getBaseClassDao(DishPropertyType.class);
                QueryBuilder ptQueryBuilder = dpt.queryBuilder().distinct();
                ptQueryBuilder.selectColumns("name", "alias_name", "id");
                // Reuses the same builder as an IN subquery, since its single selected column
                // holds the type ids.
                ptQueryBuilder.where().eq("status_flag", StatusFlag.VALID).and()
                        .in("id", dishSetmealGroupQueryBuilder);

                List<DishPropertyType> propertyTypeList = ptQueryBuilder.query();// DishPropertyType

                if (propertyTypeList == null || propertyTypeList.isEmpty()) {
                    return null;
                }

                Dao dishPropertyDao = DBManager.getBaseClassDao(DishProperty.class);

                // Output follows the order of dishBrandProperties. Types missing from
                // propertyTypeList, or with no valid properties, are skipped, so the list can be
                // shorter than the number of types.
                for (DishBrandProperty dishBrandProperty : dishBrandProperties) {
                    DishPropertyType pt = null;
                    for (DishPropertyType dishPropertyType : propertyTypeList) {
                        if (dishPropertyType.getId().equals(dishBrandProperty.getPropertyTypeId())) {
                            pt = dishPropertyType;
                            break;
                        }
                    }

                    if (pt == null) {
                        continue;
                    }

                    // 查询该类型下的属性id
                    QueryBuilder dpQueryBuilder = dishBrandPropertyDao.queryBuilder().distinct();
                    dpQueryBuilder.selectColumns("property_id");
                    dpQueryBuilder.where()
                            .eq("property_kind", propertyKind)
                            .and()
                            .eq("dish_id", brandDishId)
                            .and()
                            .eq("property_type_id", dishBrandProperty.getPropertyTypeId())
                            .and()
                            .isNotNull("dish_name")
                            .and()
                            .isNotNull("property_type_id");
                    dpQueryBuilder.groupBy("property_id");

                    QueryBuilder dp = dishPropertyDao.queryBuilder().distinct();// 属性
                    dp.where().eq("status_flag", StatusFlag.VALID).and()
                            .in("id", dpQueryBuilder);
                    List<DishProperty> dishPropertyList = dp.query();
                    if (dishPropertyList == null || dishPropertyList.isEmpty()) {
                        continue;
                    }

                    for (DishProperty dishProperty : dishPropertyList) {
                        dishProperty.setPropertyTypeName(pt.getName());
                    }

                    if (dishPropertyList != null && !dishPropertyList.isEmpty()) {
                        // Each type gets its own map, which is appended to data in type order.
                        model = new HashMap<String, Object>();
                        model.put("DishPropertyType", pt);
                        model.put("dataSource", dishPropertyList);// 查询出来的属性列表
                        data.add(model);
                    }
                }
            } catch (SQLException e) {
                Log.i("singleDishProperties", e.getMessage());
                return null;
            }

        }
        return data;
    }

    /***
     * find by uuid
     * @param uuid
     * @return
     */
    public static DishShop dishShopByUuid(String uuid) {
        // Returns the first DishShop row with this uuid, or null when there is none or the query
        // throws.
        DishShop result = null;
        Dao dishShopDao = DBManager.getBaseClassDao(DishShop.class);
        QueryBuilder dishSetmealQueryBuilder = dishShopDao.queryBuilder().distinct();

        try {
            dishSetmealQueryBuilder.where().eq("uuid", uuid);

            result = (DishShop) dishSetmealQueryBuilder.queryForFirst();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public static DishShop dishShopByBrandDishId(long brand_id) {
        // Returns the first row with this brand dish id, whatever its enabled or status flags, or
        // null.
        DishShop result = null;

        Dao dishShopDao = DBManager.getBaseClassDao(DishShop.class);
        QueryBuilder dishShopQueryBuilder = dishShopDao.queryBuilder().distinct();

        try {
            dishShopQueryBuilder.where().eq("brand_dish_id", brand_id);

            result = (DishShop) dishShopQueryBuilder.queryForFirst();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public static List<DishShop> dishShopByBrandDishIdAndClearStatus(List<Long> brand_ids, ClearStatus clearStatus) {
        // Returns every row with the given clear status whose brand id is in the list, or null if
        // the query throws.
        List<DishShop> result = null;

        Dao dishShopDao = DBManager.getBaseClassDao(DishShop.class);
        QueryBuilder dishShopQueryBuilder = dishShopDao.queryBuilder().distinct();

        try {
            dishShopQueryBuilder.where().eq("clear_status", clearStatus).and().in("brand_dish_id", brand_ids);
            result = dishShopQueryBuilder.query();

            Log.d("dishshop:", "list size:" + result.size());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /** 获取推荐数据 */
    public static List<DishShop> getRecommendDishShop() {
        // Returns enabled, valid dishes whose brand id is linked by a valid DishBrandProperty to
        // an enabled, valid LABEL property with the fixed name, ordered by sort and then id.
        // Returns null if any query throws.
        List<DishShop> dishShops = null;

        Dao dishShopDao = DBManager.getBaseClassDao(DishShop.class);
        Dao dishPropertyDao = DBManager.getBaseClassDao(DishProperty.class);
        Dao dishBrandPropertyDao = DBManager.getBaseClassDao(DishBrandProperty.class);
        QueryBuilder dishShopQueryBuilder = dishShopDao.queryBuilder().distinct();
        QueryBuilder dishPropertyQueryBuilder = dishPropertyDao.queryBuilder().distinct();
        QueryBuilder dishBrandPropertyQueryBuilder = dishBrandPropertyDao.queryBuilder().distinct();

        try {
            dishPropertyQueryBuilder.selectColumns("id");
            dishPropertyQueryBuilder.where()
                    .eq("name", "推荐")
                    .and()
                    .eq("property_kind", PropertyKind.LABEL)
                    .and()
                    .eq("enabled_flag", Bool.YES)
                    .and()
                    .eq("status_flag", StatusFlag.VALID);

            dishBrandPropertyQueryBuilder.selectColumns("dish_id");
            dishBrandPropertyQueryBuilder.where().in("property_id", dishPropertyQueryBuilder).and()
                    .eq("status_flag", StatusFlag.VALID);

            dishShopQueryBuilder.where().eq("enabled_flag", Bool.YES).and()
                    .eq("status_flag", StatusFlag.VALID).and()
                    .isNotNull("brand_dish_id")
                    .and()
                    .in("brand_dish_id", dishBrandPropertyQueryBuilder);

            dishShopQueryBuilder.orderBy("sort", true).orderBy("id", true);
            dishShops = dishShopQueryBuilder.query();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return dishShops;
    }

    /**
     * The dish's own trade item always comes first, followed by one per variant in standardList
     * when hasStandard is YES. Every call creates fresh items with new uuids.
     */
    public static List<DishTradeItem> getDishTradeItems(DishShop dishshop) {
        List<DishTradeItem> res = new ArrayList<DishTradeItem>(1);
        DishTradeItem item = dishshop.formatTradeItem();
        res.add(item);
        List<DishShop> standardList = dishshop.getStandardList();
        if (dishshop.getHasStandard() == Bool.YES && standardList != null && !standardList.isEmpty()) {
            for (DishShop standardDishshop : standardList) {
                standardDishshop.getEnabledFlag();
                DishTradeItem standardDishItem = standardDishshop.formatTradeItem();
                res.add(standardDishItem);
            }
        }
        return res;
    }

    /**
     * True when variants have been placed in standardList; it does not check hasStandard.
     */
    public boolean hasMultiDishShopWithStandard() {
        return getStandardList() != null && !getStandardList().isEmpty();
    }

    /**
     * The dish's uuid comes first, then each variant's uuid in standardList order, but only when
     * hasStandard is YES.
     */
    public static List<String> getAllDishShopUuid(DishShop dishshop) {
        List<String> res = new ArrayList<String>(1);
        res.add(dishshop.getUuid());
        List<DishShop> standardList = dishshop.getStandardList();
        if (dishshop.getHasStandard() == Bool.YES && standardList != null && !standardList.isEmpty()) {
            for (DishShop standardDishshop : standardList) {
                res.add(standardDishshop.getUuid());
            }
        }
        return res;
    }

    /**
     * Like getAllDishShopUuid but keeps only the dish and variants whose clear status is SALE, so
     * the list may be empty.
     */
    public static List<String> getAllSaleDishShopUuid(DishShop dishshop) {
        List<String> res = new ArrayList<String>(1);
        if (dishshop.getClearStatus() == ClearStatus.SALE) {
            res.add(dishshop.getUuid());
        }
        List<DishShop> standardList = dishshop.getStandardList();
        if (dishshop.getHasStandard() == Bool.YES && standardList != null && !standardList.isEmpty()) {
            for (DishShop standardDishshop : standardList) {
                if (standardDishshop.getClearStatus() == ClearStatus.SALE) {
                    res.add(standardDishshop.getUuid());
                }
            }
        }
        return res;
    }

    /**
     * Applies the same SALE filter as getAllSaleDishShopUuid but returns the dish objects
     * themselves.
     */
    public static List<DishShop> getAllSaleDishShop(DishShop dishshop) {
        List<DishShop> res = new ArrayList<DishShop>(1);
        if (dishshop.getClearStatus() == ClearStatus.SALE) {
            res.add(dishshop);
        }
        List<DishShop> standardList = dishshop.getStandardList();
        if (dishshop.getHasStandard() == Bool.YES && standardList != null && !standardList.isEmpty()) {
            for (DishShop standardDishshop : standardList) {
                if (standardDishshop.getClearStatus() == ClearStatus.SALE) {
                    res.add(standardDishshop);
                }
            }
        }
        return res;
    }

    /**
     * True when neither the dish nor any of its variants has clear status SALE.
     */
    public static boolean isClearStatus(DishShop dishShop) {
        boolean isClearStatus = false;
        List<String> dishShopUuids = getAllSaleDishShopUuid(dishShop);
        if (dishShopUuids.isEmpty()) {
            isClearStatus = true;
        }
        return isClearStatus;
    }

    @DatabaseField(columnName = "alias_name")
    private String aliasName;

    @DatabaseField(columnName = "barcode")
    private String barcode;

    /**
     * Key shared with DishSetmeal.child_dish_id, DishSetmealGroup.setmeal_dish_id and
     * DishBrandProperty.dish_id in the joins above; the combo map in queryAllAndFormatDishShop is
     * looked up by it.
     */
    @DatabaseField(canBeNull = false, columnName = "brand_dish_id")
    private Long brandDishId;

    @DatabaseField(canBeNull = false, columnName = "brand_dish_uuid")
    private String brandDishUuid;

    /**
     * Checked against SALE and CLEAR. Cleared children are never preselected in a combo, and
     * dishes not on SALE are left out of the sale lists.
     */
    @DatabaseField(canBeNull = false, columnName = "clear_status")
    private ClearStatus clearStatus;

    @DatabaseField(columnName = "creator_id")
    private Long creatorId;

    @DatabaseField(columnName = "creator_name")
    private String creatorName;

    @DatabaseField(columnName = "dish_code")
    private String dishCode;

    @DatabaseField(columnName = "dish_desc")
    private String dishDesc;

    /**
     * For rows built by the String[] constructor that are not weighed, this is truncated to a
     * whole number of at least 1. formatTradeItem uses it as the default quantity.
     */
    @DatabaseField(canBeNull = false, columnName = "dish_increase_unit")
    private BigDecimal dishIncreaseUnit;// 菜品份量递增单位

    @DatabaseField(columnName = "dish_name_index")
    private String dishNameIndex;

    @DatabaseField(columnName = "dish_type_id")
    private Long dishTypeId;

    @DatabaseField(columnName = "enabled_flag")
    private Bool enabledFlag;

    /**
     * YES enables the standard-property lookups and the variant folding in
     * queryAllAndFormatDishShop.
     */
    @DatabaseField(columnName = "has_standard")
    private Bool hasStandard;

    @DatabaseField(columnName = "is_change_price")
    private Bool isChangePrice;

    @DatabaseField(canBeNull = false, columnName = "is_discount_all")
    private Bool isDiscountAll;

    @DatabaseField(columnName = "video_url")
    private String videoUrl;

    @DatabaseField(canBeNull = false, columnName = "is_send_outside")
    private Bool isSendOutside;

    @DatabaseField(canBeNull = false, columnName = "is_single")
    private Bool isSingle;

    @DatabaseField(columnName = "wm_type")
    private Byte wmType;

    /**
     * Unit price. In rows built from getAppendSql it holds the combo's DishSetmeal.price instead
     * of the dish's own price.
     */
    @DatabaseField(canBeNull = false, columnName = "market_price")
    private BigDecimal marketPrice;

    // 改价逻辑 临时这样处理
    private BigDecimal changePrice;

    /**
     * Set only by the String[] constructor, from DishSetmeal.is_multi; it is not stored in this
     * table.
     */
    private int isMulti;

    @DatabaseField(canBeNull = false, columnName = "max_num")
    private BigDecimal maxNum;

    @DatabaseField(canBeNull = false, columnName = "min_num")
    private BigDecimal minNum;

    @DatabaseField(canBeNull = false, columnName = "name")
    private String name;

    @DatabaseField(canBeNull = false, columnName = "residue_total")
    private BigDecimal residueTotal;

    @DatabaseField(canBeNull = false, columnName = "residue_total_wechat")
    private BigDecimal residueTotalWechat;

    @DatabaseField(canBeNull = false, columnName = "sale_total")
    private BigDecimal saleTotal;

    @DatabaseField(canBeNull = false, columnName = "sale_total_wechat")
    private BigDecimal saleTotalWechat;

    @DatabaseField(canBeNull = false, columnName = "sale_type")
    private SaleType saleType;

    /**
     * The menu filters check whether its last character is "0".
     */
    @DatabaseField(canBeNull = false, columnName = "scene")
    private String scene;

    @DatabaseField(canBeNull = false, columnName = "shop_identy")
    private Long shopIdenty;

    @DatabaseField(columnName = "sku_key")
    private String skuKey;

    @DatabaseField(canBeNull = false, columnName = "sort")
    private Integer sort;

    @DatabaseField(canBeNull = false, columnName = "step_num")
    private BigDecimal stepNum;

    @DatabaseField(canBeNull = false, columnName = "type")
    private DishType type;

    @DatabaseField(columnName = "unit_id")
    private Long unitId;

    /**
     * Parsed as "HH:mm:ss" by isBetweenValidTime together with validTime.
     */
    @DatabaseField(canBeNull = false, columnName = "unvalid_time")
    private String unvalidTime;

    @DatabaseField(columnName = "updator_id")
    private Long updatorId;

    @DatabaseField(columnName = "updator_name")
    private String updatorName;

    @DatabaseField(canBeNull = false, columnName = "uuid")
    private String uuid;

    /**
     * Start of the daily window that isBetweenValidTime compares with unvalidTime.
     */
    @DatabaseField(canBeNull = false, columnName = "valid_time")
    private String validTime;

    /**
     * Variants folded into this dish. It starts as an empty list, so callers only see null if
     * setStandardList stores it.
     */
    private List<DishShop> standardList = new ArrayList<DishShop>(0);

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public Long getBrandDishId() {
        return brandDishId;
    }

    public void setBrandDishId(Long brandDishId) {
        this.brandDishId = brandDishId;
    }

    public String getBrandDishUuid() {
        return brandDishUuid;
    }

    public void setBrandDishUuid(String brandDishUuid) {
        this.brandDishUuid = brandDishUuid;
    }

    public ClearStatus getClearStatus() {
        return clearStatus;
    }

    public void setClearStatus(ClearStatus clearStatus) {
        this.clearStatus = clearStatus;
    }

    @Override
    public Long getCreatorId() {
        return creatorId;
    }

    @Override
    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    @Override
    public String getCreatorName() {
        return creatorName;
    }

    @Override
    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getDishCode() {
        return dishCode;
    }

    public void setDishCode(String dishCode) {
        this.dishCode = dishCode;
    }

    public String getDishDesc() {
        return dishDesc;
    }

    public void setDishDesc(String dishDesc) {
        this.dishDesc = dishDesc;
    }

    public BigDecimal getDishIncreaseUnit() {
        return dishIncreaseUnit;
    }

    public void setDishIncreaseUnit(BigDecimal dishIncreaseUnit) {
        this.dishIncreaseUnit = dishIncreaseUnit;
    }

    public String getDishNameIndex() {
        return dishNameIndex;
    }

    public void setDishNameIndex(String dishNameIndex) {
        this.dishNameIndex = dishNameIndex;
    }

    public Long getDishTypeId() {
        return dishTypeId;
    }

    public void setDishTypeId(Long dishTypeId) {
        this.dishTypeId = dishTypeId;
    }

    public Bool getEnabledFlag() {
        return enabledFlag;
    }

    public void setEnabledFlag(Bool enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    public Bool getHasStandard() {
        return hasStandard;
    }

    public void setHasStandard(Bool hasStandard) {
        this.hasStandard = hasStandard;
    }

    public Bool getIsDiscountAll() {
        return isDiscountAll;
    }

    public void setIsDiscountAll(Bool isDiscountAll) {
        this.isDiscountAll = isDiscountAll;
    }

    public Bool getIsSendOutside() {
        return isSendOutside;
    }

    public void setIsSendOutside(Bool isSendOutside) {
        this.isSendOutside = isSendOutside;
    }

    public Bool getIsSingle() {
        return isSingle;
    }

    public void setIsSingle(Bool isSingle) {
        this.isSingle = isSingle;
    }

    public BigDecimal getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(BigDecimal marketPrice) {
        this.marketPrice = marketPrice;
    }

    public BigDecimal getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(BigDecimal maxNum) {
        this.maxNum = maxNum;
    }

    public BigDecimal getMinNum() {
        return minNum;
    }

    public void setMinNum(BigDecimal minNum) {
        this.minNum = minNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getResidueTotal() {
        return residueTotal;
    }

    public void setResidueTotal(BigDecimal residueTotal) {
        this.residueTotal = residueTotal;
    }

    public BigDecimal getResidueTotalWechat() {
        return residueTotalWechat;
    }

    public void setResidueTotalWechat(BigDecimal residueTotalWechat) {
        this.residueTotalWechat = residueTotalWechat;
    }

    public BigDecimal getSaleTotal() {
        return saleTotal;
    }

    public void setSaleTotal(BigDecimal saleTotal) {
        this.saleTotal = saleTotal;
    }

    public BigDecimal getSaleTotalWechat() {
        return saleTotalWechat;
    }

    public void setSaleTotalWechat(BigDecimal saleTotalWechat) {
        this.saleTotalWechat = saleTotalWechat;
    }

    public SaleType getSaleType() {
        return saleType;
    }

    public void setSaleType(SaleType saleType) {
        this.saleType = saleType;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public Long getShopIdenty() {
        return shopIdenty;
    }

    public void setShopIdenty(Long shopIdenty) {
        this.shopIdenty = shopIdenty;
    }

    public String getSkuKey() {
        return skuKey;
    }

    public void setSkuKey(String skuKey) {
        this.skuKey = skuKey;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public BigDecimal getStepNum() {
        return stepNum;
    }

    public void setStepNum(BigDecimal stepNum) {
        this.stepNum = stepNum;
    }

    public DishType getType() {
        return type;
    }

    public void setType(DishType type) {
        this.type = type;
    }

    public Long getUnitId() {
        return unitId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    public String getUnvalidTime() {
        return unvalidTime;
    }

    public void setUnvalidTime(String unvalidTime) {
        this.unvalidTime = unvalidTime;
    }

    @Override
    public Long getUpdatorId() {
        return updatorId;
    }

    @Override
    public void setUpdatorId(Long updatorId) {
        this.updatorId = updatorId;
    }

    @Override
    public String getUpdatorName() {
        return updatorName;
    }

    @Override
    public void setUpdatorName(String updatorName) {
        this.updatorName = updatorName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getValidTime() {
        return validTime;
    }

    public void setValidTime(String validTime) {
        this.validTime = validTime;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public Byte getWmType() {
        return wmType;
    }

    public void setWmType(Byte wmType) {
        this.wmType = wmType;
    }

    public BigDecimal getChangePrice() {
        return changePrice;
    }

    public void setChangePrice(BigDecimal changePrice) {
        this.changePrice = changePrice;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    /**
     * Compares by uuid only. other must be a DishShop or the cast throws ClassCastException, and
     * this.uuid must be set. A null other falls through to super.equals(null).
     */
    public boolean compare(Object other) {
        if (other != null) {
            return this.uuid.equals(((DishShop) other).uuid);
        }
        return super.equals(other);
    }

    public int getIsMulti() {
        return isMulti;
    }

    public void setIsMulti(int isMulti) {
        this.isMulti = isMulti;
    }

    public Bool getIsChangePrice() {
        return isChangePrice;
    }

    public void setIsChangePrice(Bool isChangePrice) {
        this.isChangePrice = isChangePrice;
    }

    public List<DishShop> getStandardList() {
        return standardList;
    }

    public void setStandardList(List<DishShop> standardList) {
        this.standardList = standardList;
    }

    public DishShop() {

    }

    /**
     * Builds a dish from one getAppendSql row by fixed index. Enum columns are mapped from text:
     * clear status "1"/"2" to SALE/CLEAR, sale type "1"/"2" to WEIGHING/UNWEIGHING, type
     * "0"/"1"/"2" to SINGLE/COMBO/EXTRA, and flags through getBoolText. Other text is passed to
     * valueOf under a placeholder name. Empty columns leave fields null, and a null or empty array
     * leaves every field at its default. Any exception stops parsing and is printed, leaving the
     * later fields unset.
     */
    public DishShop(String[] resultColumns) {
        if (resultColumns != null && resultColumns.length > 0) {
            try {
                this.aliasName = resultColumns[0];

                this.barcode = resultColumns[1];

                this.brandDishId = Long.parseLong(resultColumns[2]);

                this.brandDishUuid = resultColumns[3];

                if (!TextUtils.isEmpty(resultColumns[4])) {
                    String name = "__UNKNOWN__";

                    if (resultColumns[4].equals("1")) {
                        name = "SALE";
                    } else if (resultColumns[4].equals("2")) {
                        name = "CLEAR";
                    }
                    this.clearStatus = ClearStatus.valueOf(name);
                }

                if (!TextUtils.isEmpty(resultColumns[5])) {
                    // Byte.decode also accepts a sign and hex or octal prefixes, not just plain
                    // decimals.
                    wmType = Byte.decode(resultColumns[5]);
                }

                if (!TextUtils.isEmpty(resultColumns[6])) {
                    this.creatorId = Long.parseLong(resultColumns[6]);
                }

                this.creatorName = resultColumns[7];

                this.dishCode = resultColumns[8];

                this.dishDesc = resultColumns[9];

                if (!TextUtils.isEmpty(resultColumns[10])) {
                    this.dishIncreaseUnit = new BigDecimal(resultColumns[10]);
                }

                this.dishNameIndex = resultColumns[11];

                if (!TextUtils.isEmpty(resultColumns[12])) {
                    this.dishTypeId = Long.parseLong(resultColumns[12]);
                }

                if (!TextUtils.isEmpty(resultColumns[13])) {
                    this.enabledFlag = Bool.valueOf(getBoolText(resultColumns[13]));
                }

                if (!TextUtils.isEmpty(resultColumns[14])) {
                    this.hasStandard = Bool.valueOf(getBoolText(resultColumns[14]));
                }

                if (!TextUtils.isEmpty(resultColumns[15])) {
                    this.isChangePrice = Bool.valueOf(getBoolText(resultColumns[15]));
                }

                if (!TextUtils.isEmpty(resultColumns[16])) {
                    this.isDiscountAll = Bool.valueOf(getBoolText(resultColumns[16]));
                }

                this.videoUrl = resultColumns[17];

                if (!TextUtils.isEmpty(resultColumns[18])) {
                    this.isSendOutside = Bool.valueOf(getBoolText(resultColumns[18]));
                }

                if (!TextUtils.isEmpty(resultColumns[19])) {
                    this.isSingle = Bool.valueOf(getBoolText(resultColumns[19]));
                }

                if (!TextUtils.isEmpty(resultColumns[20])) {
                    this.marketPrice = new BigDecimal(resultColumns[20]);
                }

                if (!TextUtils.isEmpty(resultColumns[21])) {
                    this.changePrice = new BigDecimal(resultColumns[21]);
                }

                if (!TextUtils.isEmpty(resultColumns[22])) {
                    isMulti = Integer.valueOf(resultColumns[22]);
                }

                if (!TextUtils.isEmpty(resultColumns[23])) {
                    this.maxNum = new BigDecimal(resultColumns[23]);
                }

                if (!TextUtils.isEmpty(resultColumns[24])) {
                    this.minNum = new BigDecimal(resultColumns[24]);
                }

                this.validTime = resultColumns[25];

                this.name = resultColumns[26];

                if (!TextUtils.isEmpty(resultColumns[27])) {
                    this.residueTotal = new BigDecimal(resultColumns[27]);
                }

                if (!TextUtils.isEmpty(resultColumns[28])) {
                    this.residueTotalWechat = new BigDecimal(resultColumns[28]);
                }

                if (!TextUtils.isEmpty(resultColumns[29])) {
                    this.saleTotal = new BigDecimal(resultColumns[29]);
                }

                if (!TextUtils.isEmpty(resultColumns[30])) {
                    this.saleTotalWechat = new BigDecimal(resultColumns[30]);
                }

                if (!TextUtils.isEmpty(resultColumns[31])) {
                    String name = "";
                    if (resultColumns[31].equals("1")) {
                        name = "WEIGHING";
                    } else if (resultColumns[31].equals("2")) {
                        name = "UNWEIGHING";
                    }
                    this.saleType = SaleType.valueOf(name);
                }

                this.scene = resultColumns[32];

                if (!TextUtils.isEmpty(resultColumns[33])) {
                    this.shopIdenty = Long.parseLong(resultColumns[33]);
                }

                this.skuKey = resultColumns[34];

                if (!TextUtils.isEmpty(resultColumns[35])) {
                    this.sort = Integer.valueOf(resultColumns[35]);
                }

                if (!TextUtils.isEmpty(resultColumns[36])) {
                    this.stepNum = new BigDecimal(resultColumns[36]);
                }

                this.uuid = resultColumns[37];

                if (!TextUtils.isEmpty(resultColumns[38])) {
                    String name = "__UNKNOWN__";
                    if (resultColumns[38].equals("0")) {
                        name = "SINGLE";
                    } else if (resultColumns[38].equals("1")) {
                        name = "COMBO";
                    } else if (resultColumns[38].equals("2")) {
                        name = "EXTRA";
                    }
                    this.type = DishType.valueOf(name);
                }

                if (!TextUtils.isEmpty(resultColumns[39])) {
                    this.unitId = Long.parseLong(resultColumns[39]);
                }

                this.unvalidTime = resultColumns[40];

                if (!TextUtils.isEmpty(resultColumns[41])) {
                    this.updatorId = Long.parseLong(resultColumns[41]);
                }

                this.updatorName = resultColumns[42];

                // The row id sits at index 47, after the unread columns 43 to 46.
                this.setId(Long.parseLong(resultColumns[47]));

                // 非称重菜品的份量取整，最少为1
                if (this.saleType != SaleType.WEIGHING) {
                    // Truncates: 2.7 becomes 2, while 0.5 becomes 0 and is then raised to 1. A
                    // null saleType also counts as not weighed. A null increase unit throws here,
                    // and the catch below swallows it.
                    int least = this.dishIncreaseUnit.intValue();

                    if (least == 0) {
                        least = 1;
                    }

                    this.dishIncreaseUnit = new BigDecimal(least);

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    public interface $ extends BasicEntityBase.$ {
        public final static String aliasName = "alias_name";

        public final static String barcode = "barcode";

        public final static String brandDishId = "brand_dish_id";

        public final static String brandDishUuid = "brand_dish_uuid";

        public final static String clearStatus = "clear_status";

        public final static String creatorId = "creator_id";

        public final static String creatorName = "creator_name";

        public final static String dishCode = "dish_code";

        public final static String dishDesc = "dish_desc";

        public final static String dishIncreaseUnit = "dish_increase_unit";// 菜品份量递增单位

        public final static String dishNameIndex = "dish_name_index";

        public final static String dishTypeId = "dish_type_id";

        public final static String enabledFlag = "enabled_flag";

        public final static String hasStandard = "has_standard";

        public final static String isChangePrice = "is_change_price";

        public final static String isDiscountAll = "is_discount_all";// 是否参与全单折扣,YES/NO

        public final static String videoUrl = "video_url";

        public final static String isSendOutside = "is_send_outside";

        public final static String isSingle = "is_single";

        public final static String wmType = "wm_type";

        public final static String marketPrice = "market_price";

        public final static String maxNum = "max_num";

        public final static String minNum = "min_num";

        public final static String name = "name";

        public final static String residueTotal = "residue_total";

        public final static String residueTotalWechat = "residue_total_wechat";

        public final static String saleTotal = "sale_total";

        public final static String saleTotalWechat = "sale_total_wechat";

        public final static String saleType = "sale_type";

        public final static String scene = "scene";

        public final static String shopIdenty = "shop_identy";

        public final static String skuKey = "sku_key";

        public final static String sort = "sort";

        public final static String stepNum = "step_num";

        public final static String type = "type";

        public final static String unitId = "unit_id";

        public final static String unvalidTime = "unvalid_time";

        public final static String updatorId = "updator_id";

        public final static String updatorName = "updator_name";

        public final static String uuid = "uuid";

        public final static String validTime = "valid_time";

    }

    /**
     * Copies the dish by serializing and deserializing it in memory, so standardList,
     * memberSpecialHashMap and other reachable objects are copied rather than shared. Every object
     * reachable through non-transient fields must be Serializable, or writeObject throws
     * NotSerializableException.
     */
    public Object deepClone() throws Exception {

        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oo = new ObjectOutputStream(bo);
        oo.writeObject(this);
        ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
        ObjectInputStream oi = new ObjectInputStream(bi);
        return (oi.readObject());
    }

    /**
     * Maps flag text "1" to YES and "2" to NO. Anything else yields a placeholder name, which
     * Bool.valueOf then has to resolve.
     */
    private String getBoolText(String str) {
        String boolName = "__UNKNOWN__";
        if (str.equals("1")) {
            boolName = "YES";
        } else if (str.equals("2")) {
            boolName = "NO";
        }
        return boolName;
    }

}
