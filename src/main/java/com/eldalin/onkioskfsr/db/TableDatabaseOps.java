/*
 * Upserts the table areas and tables of a TableAndAreaResp in one transaction, areas first, so an
 * exception in either list rolls back both. Rows are matched by id, so a repeated response updates
 * rows rather than duplicating them.
 */
package com.eldalin.onkioskfsr.db;

import android.content.Context;

import com.eldalin.onkioskfsr.common.entity.TableArea;
import com.eldalin.onkioskfsr.common.entity.Tables;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableAndAreaResp;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.util.concurrent.Callable;

/**
 * 保存桌台区域与桌台数据
 */
public class TableDatabaseOps {

    private static TableDatabaseOps sInstance;

    private TableDatabaseOps() {
    }

    public static synchronized TableDatabaseOps getInstance() {
        if (sInstance == null) {
            sInstance = new TableDatabaseOps();
        }
        return sInstance;
    }

    /**
     * 区域与桌台按 id 新增或更新
     */
    public void save(Context context, final TableAndAreaResp content) throws Exception {
        // The transaction runs on the helper's shared connection source, the same one behind the
        // DAOs that DBManager returns.
        TransactionManager.callInTransaction(CalmDatabaseHelper.getHelper(context).getConnectionSource(),
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // A null list is skipped, so a response carrying only areas or only tables
                        // updates just that part. An empty list writes nothing.
                        if (content.getTableAreas() != null) {
                            Dao<TableArea, Long> areaDao = DBManager.getBaseClassDao(TableArea.class);
                            for (TableArea tableArea : content.getTableAreas()) {
                                areaDao.createOrUpdate(tableArea);
                            }
                        }
                        if (content.getTables() != null) {
                            Dao<Tables, Long> tablesDao = DBManager.getBaseClassDao(Tables.class);
                            for (Tables tables : content.getTables()) {
                                tablesDao.createOrUpdate(tables);
                            }
                        }
                        return null;
                    }
                });
    }
}
