/*
 * Persists data fetched for the kiosk. Each commit overload hands the context and its payload to a
 * different database-ops singleton: table-and-area responses, table info lists and dish content in
 * turn. Nothing is caught here, so any exception from a save reaches the caller.
 */
package com.eldalin.onkioskfsr.init;

import android.content.Context;

import com.eldalin.onkioskfsr.common.entity.DishContent;
import com.eldalin.onkioskfsr.common.entity.TableInfo;
import com.eldalin.onkioskfsr.common.entity.reqandresp.TableAndAreaResp;
import com.eldalin.onkioskfsr.db.DishDatabaseOps;
import com.eldalin.onkioskfsr.db.TableDatabaseOps;
import com.eldalin.onkioskfsr.db.TableInfoDatabaseOps;

import java.util.ArrayList;

/**
 * 桌号和餐品数据处理
 */
public class DinnerSession {

    private final static String TAG = DinnerSession.class.getName();

    public DinnerSession() {

    }

    public void commit(Context context, TableAndAreaResp content) throws Exception {
        TableDatabaseOps.getInstance().save(context, content);
    }

    public void commit(Context context, ArrayList<TableInfo> tableInfoList) throws Exception {
        TableInfoDatabaseOps.getInstance().save(context, tableInfoList);
    }

    public void commit(Context context, DishContent dishContent) throws Exception {
        DishDatabaseOps.getInstance().save(context, dishContent, true);
    }
}
