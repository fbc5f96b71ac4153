/*
 * Persists per-shop initialization state in the shopinit table: an init flag keyed by shop number,
 * three sync timestamps and a print device id defaulting to -1. Static helpers read the row for a
 * shop number and create or update it, and new rows take an id one above the current highest,
 * computed by generateShopInitId. Each helper closes DBManager in its finally block and logs
 * exceptions at info level instead of throwing, so a failure shows up as a null result or as no
 * change. isValid always returns false and verValue always returns null for this entity.
 */
package com.eldalin.onkioskfsr.common.entity;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.eldalin.onkioskfsr.common.entity.base.IdEntityBase;
import com.eldalin.onkioskfsr.db.DBManager;

import java.io.Serializable;

/**
 * 店铺数据初始化状态
 */

@DatabaseTable(tableName = "shopinit")
public class ShopInit extends IdEntityBase implements Serializable {
    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public Long verValue() {
        return null;
    }

    /**
     * Set only through updateOrCreateShopInitByShopNumber or the setter; 0 when never written.
     */
    @DatabaseField(columnName = $.shopisinit)
    private int isInit;

    @DatabaseField(columnName = $.shopnumber)
    private String shopnumber;
    @DatabaseField(columnName = "shop_tableinfotime")
    private long tableinfotime;
    @DatabaseField(columnName = "shop_tableareaandtaletime")
    private long tableareaandtaletime;
    @DatabaseField(columnName = "shop_dishtime")
    private long dishtime;
    /**
     * The -1 default applies to the column; a newly constructed object still holds 0 in Java,
     * which is why creation sets -1 explicitly.
     */
    @DatabaseField(columnName = "shop_print_device_id", defaultValue = "-1")
    private long printdeviceid;

    public int getIsInit() {
        return isInit;
    }

    public void setIsInit(int isInit) {
        this.isInit = isInit;
    }

    public String getShopnumber() {
        return shopnumber;
    }

    public void setShopnumber(String shopnumber) {
        this.shopnumber = shopnumber;
    }

    public long getTableinfotime() {
        return tableinfotime;
    }

    public void setTableinfotime(long tableinfotime) {
        this.tableinfotime = tableinfotime;
    }

    public long getTableareaandtaletime() {
        return tableareaandtaletime;
    }

    public void setTableareaandtaletime(long tableareaandtaletime) {
        this.tableareaandtaletime = tableareaandtaletime;
    }

    public long getDishtime() {
        return dishtime;
    }

    public void setDishtime(long dishtime) {
        this.dishtime = dishtime;
    }

    public long getPrintdeviceid() { return printdeviceid; }

    public void setPrintdeviceid(final long printdeviceid) { this.printdeviceid = printdeviceid; }

    /**
     * 通过商户号查询店铺初始化状态
     */
    public static ShopInit getShopInitByShopNumber(String shopNumber) {
        Dao baseClassDao = DBManager.getBaseClassDao(ShopInit.class);
        QueryBuilder queryBuilder = baseClassDao.queryBuilder().distinct();
        ShopInit shopInit = null;
        try {
            // queryForFirst gives null when no row has this shop number, so null means either not
            // found or a failed query.
            shopInit = (ShopInit) queryBuilder.where().eq($.shopnumber, shopNumber).queryForFirst();
        } catch (Exception e) {
            Log.i(ShopInit.class.getSimpleName(), e.getMessage());
        } finally {
            DBManager.close();
        }

        return shopInit;
    }

    public static interface $ extends IdEntityBase.$ {
        static final String shopisinit = "shop_isinit";
        static final String shopnumber = "shop_number";
    }

    /**
     * Orders by id descending and takes the first row, so with ids 1, 2 and 5 present it returns
     * 6; an empty table or a failed query yields 1.
     */
    private static long generateShopInitId() {
        Dao baseClassDao = DBManager.getBaseClassDao(ShopInit.class);
        QueryBuilder queryBuilder = baseClassDao.queryBuilder().distinct();
        long id = 1;
        try {
            queryBuilder.orderBy("id", false);
            ShopInit result = (ShopInit) queryBuilder.queryForFirst();
            if (result != null) {
                id = result.getId() + 1;
            }
        } catch (Exception e) {
            Log.i(ShopInit.class.getSimpleName(), e.getMessage());
        } finally {
            DBManager.close();
        }
        return id;
    }

    /**
     * 通过商户号更新商户的初始化状态
     */
    public static void updateOrCreateShopInitByShopNumber(String shopNumber, int isInit) {
        Dao baseClassDao = DBManager.getBaseClassDao(ShopInit.class);
        QueryBuilder queryBuilder = baseClassDao.queryBuilder().distinct();
        try {
            ShopInit shopInit = (ShopInit) queryBuilder.where().eq($.shopnumber, shopNumber).queryForFirst();
            if (shopInit == null) {
                shopInit = new ShopInit();
                shopInit.setShopnumber(shopNumber);
                shopInit.setId(generateShopInitId());
                // Without this the new row would store 0 instead of the column's -1 default,
                // because createOrUpdate writes the field's value.
                shopInit.setPrintdeviceid(-1);
            }
            shopInit.setIsInit(isInit);
            // createOrUpdate inserts or updates according to the id, so the id assigned above
            // decides whether a new row is created.
            baseClassDao.createOrUpdate(shopInit);
        } catch (Exception e) {
            Log.i(ShopInit.class.getSimpleName(), e.getMessage());
        } finally {
            DBManager.close();
        }
        return;
    }
}
