/*
 * Writes one synced page of dish, reason, charge and member-price data into the local tables. save
 * bundles sixteen list writes into one task and either runs that task inside a single ORMLite
 * transaction or calls it directly. saveItem upserts each non-empty list through the DAO for its
 * element class.
 */
package com.eldalin.onkioskfsr.db;

import android.content.Context;

import com.eldalin.onkioskfsr.common.entity.DishContent;
import com.eldalin.onkioskfsr.common.entity.DishItem;
import com.eldalin.onkioskfsr.common.entity.base.BasicEntityBase;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 保存同步下来的一页菜品（及会员价等）数据
 */
public class DishDatabaseOps {

    private static DishDatabaseOps sInstance;

    private DishDatabaseOps() {
    }

    public static synchronized DishDatabaseOps getInstance() {
        if (sInstance == null) {
            sInstance = new DishDatabaseOps();
        }
        return sInstance;
    }

    /**
     * 每个返回的数据列表按 id 新增或更新（无效数据也保存，查询时按状态过滤）
     *
     * @param inTransaction 是否在一个事务中保存整页数据
     */
    public void save(Context context, final DishContent content, boolean inTransaction) throws Exception {
        Callable<Void> task = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                saveItem(content.getDishShop());
                saveItem(content.getDishBrandType());
                saveItem(content.getDishUnitDictionary());
                saveItem(content.getDishProperty());
                saveItem(content.getDishPropertyType());
                saveItem(content.getDishSetmeal());
                saveItem(content.getDishSetmealGroup());
                saveItem(content.getDishBrandProperty());
                saveItem(content.getReasonSetting());
                saveItem(content.getTakeawayMemo());
                saveItem(content.getExtraCharge());
                saveItem(content.getDishBrandMedia());
                saveItem(content.getCrmCustomerLevelRights());
                saveItem(content.getMemberPriceTemplet());
                saveItem(content.getMemberPriceTempletDetail());
                saveItem(content.getCustomerLevel());
                return null;
            }
        };
        // With a transaction, an exception from any list rolls back the whole page. Without one,
        // each createOrUpdate stands on its own, and rows written before a failure stay.
        if (inTransaction) {
            // The context is used only here, to reach the shared connection source.
            TransactionManager.callInTransaction(CalmDatabaseHelper.getHelper(context).getConnectionSource(), task);
        } else {
            task.call();
        }
    }

    private <T extends BasicEntityBase> void saveItem(DishItem<T> item) throws Exception {
        // Null or empty lists are skipped, which also keeps data.get(0) below from failing on an
        // empty list.
        if (item == null || item.getData() == null || item.getData().isEmpty()) {
            return;
        }
        List<T> data = item.getData();
        @SuppressWarnings("unchecked")
        Dao<T, Long> dao = (Dao<T, Long>) DBManager.getBaseClassDao(data.get(0).getClass());
        for (T entity : data) {
            // createOrUpdate inserts when the id is new and updates otherwise, so saving the same
            // page again leaves one row per id.
            dao.createOrUpdate(entity);
        }
    }
}
