/*
 * Upserts a caller-supplied list of rows of one entity class as a single ORMLite batch. Failures
 * are logged rather than thrown.
 */
package com.eldalin.onkioskfsr.init;

import android.util.Log;

import com.eldalin.onkioskfsr.db.DBManager;
import com.j256.ormlite.dao.Dao;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 批量写入数据（id 由调用者给出，已存在则更新）
 */
public class DishBatchInsert {

    public static <T> void batchInsert(Class<T> entityClass, final List<T> rows) {
        final Dao<T, Long> dao = DBManager.getBaseClassDao(entityClass);
        try {
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (T row : rows) {
                        dao.createOrUpdate(row);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            // Errors are only logged, so a caller cannot tell a failed batch from a successful
            // one.
            Log.e(DishBatchInsert.class.getSimpleName(), "批量写入失败 " + entityClass.getSimpleName(), e);
        } finally {
            // close() is called after every batch, failed ones included. Per DBManager, it leaves
            // the shared connection open.
            DBManager.close();
        }
    }
}
