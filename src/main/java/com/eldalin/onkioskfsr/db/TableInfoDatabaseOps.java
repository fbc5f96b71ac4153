/*
 * Upserts a list of TableInfo rows in one transaction on the shared connection source. Either the
 * whole list is saved or, on an exception, none of it is.
 */
package com.eldalin.onkioskfsr.db;

import android.content.Context;

import com.eldalin.onkioskfsr.common.entity.TableInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * 保存桌台详情数据
 */
public class TableInfoDatabaseOps {

    private static TableInfoDatabaseOps sInstance;

    private TableInfoDatabaseOps() {
    }

    public static synchronized TableInfoDatabaseOps getInstance() {
        if (sInstance == null) {
            sInstance = new TableInfoDatabaseOps();
        }
        return sInstance;
    }

    /**
     * 按 id（即桌台 id）新增或更新
     */
    public void save(Context context, final ArrayList<TableInfo> list) throws Exception {
        TransactionManager.callInTransaction(CalmDatabaseHelper.getHelper(context).getConnectionSource(),
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        Dao<TableInfo, Long> dao = DBManager.getBaseClassDao(TableInfo.class);
                        // The list must be non-null. Rows are matched by id, which is the table
                        // id, so saving again replaces the existing detail.
                        for (TableInfo tableInfo : list) {
                            dao.createOrUpdate(tableInfo);
                        }
                        return null;
                    }
                });
    }
}
