/*
 * Extra charge entity (name, amount text in content, calculation way) with a static loader for
 * every charge marked valid. The loader calls DBManager.close() in a finally block and returns an
 * empty list instead of null when the query throws.
 */
package com.eldalin.onkioskfsr.common.entity;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.eldalin.onkioskfsr.common.entity.base.BasicEntityBase;
import com.eldalin.onkioskfsr.common.entity.enums.ExtraChargeCalcWay;
import com.eldalin.onkioskfsr.common.entity.enums.StatusFlag;
import com.eldalin.onkioskfsr.db.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 附加费（如按人数收取），content 为金额文本
 */
@DatabaseTable(tableName = "ExtraCharge")
public class ExtraCharge extends BasicEntityBase {

    @DatabaseField(columnName = "name")
    private String name;

    /**
     * Kept as text, so it must be parsed into a number before it can be used as an amount.
     */
    @DatabaseField(columnName = "content")
    private String content;

    /**
     * The calculation way is only stored and returned; this class computes no charge.
     */
    @DatabaseField(columnName = "calc_way")
    private ExtraChargeCalcWay calcWay;

    public ExtraCharge() {
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public ExtraChargeCalcWay getCalcWay() {
        return calcWay;
    }

    /**
     * 所有有效的附加费；出错时为空列表
     */
    public static List<ExtraCharge> getExtraCharges() {
        Dao<ExtraCharge, Long> dao = DBManager.getBaseClassDao(ExtraCharge.class);
        QueryBuilder<ExtraCharge, Long> queryBuilder = dao.queryBuilder();
        List<ExtraCharge> list = null;
        try {
            queryBuilder.where().eq($.statusFlag, StatusFlag.VALID);
            // No orderBy is set, so the list comes back in whatever order the database returns.
            list = queryBuilder.query();
        } catch (Exception e) {
            Log.i(ExtraCharge.class.getSimpleName(), "查询 ExtraCharge 出错");
        } finally {
            DBManager.close();
        }
        // Null here means the query threw.
        if (list == null) {
            list = new ArrayList<ExtraCharge>();
        }
        return list;
    }
}
