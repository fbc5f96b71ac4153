/*
 * Owns the app's single SQLite database through ORMLite. One process-wide helper, built from the
 * application context, creates the twenty entity tables listed in TABLE_CLASSES, drops and
 * recreates them all on a version change, and can empty them. Before any DAO exists, a static
 * block registers a persister that stores ValueEnum enum fields as INTEGER columns holding
 * value(). DBManager and the table and dish save classes all reach the database through getHelper,
 * so they share one connection source.
 */
package com.eldalin.onkioskfsr.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.eldalin.onkioskfsr.common.entity.CrmCustomerLevelRights;
import com.eldalin.onkioskfsr.common.entity.CustomerLevel;
import com.eldalin.onkioskfsr.common.entity.DishBrandMedia;
import com.eldalin.onkioskfsr.common.entity.DishBrandProperty;
import com.eldalin.onkioskfsr.common.entity.DishBrandType;
import com.eldalin.onkioskfsr.common.entity.DishProperty;
import com.eldalin.onkioskfsr.common.entity.DishPropertyType;
import com.eldalin.onkioskfsr.common.entity.DishSetmeal;
import com.eldalin.onkioskfsr.common.entity.DishSetmealGroup;
import com.eldalin.onkioskfsr.common.entity.DishShop;
import com.eldalin.onkioskfsr.common.entity.DishUnitDictionary;
import com.eldalin.onkioskfsr.common.entity.ExtraCharge;
import com.eldalin.onkioskfsr.common.entity.MemberPriceTemplet;
import com.eldalin.onkioskfsr.common.entity.MemberPriceTempletDetail;
import com.eldalin.onkioskfsr.common.entity.ReasonSetting;
import com.eldalin.onkioskfsr.common.entity.ShopInit;
import com.eldalin.onkioskfsr.common.entity.TableArea;
import com.eldalin.onkioskfsr.common.entity.TableInfo;
import com.eldalin.onkioskfsr.common.entity.Tables;
import com.eldalin.onkioskfsr.common.entity.TakeawayMemo;
import com.eldalin.onkioskfsr.util.ValueEnum;
import com.eldalin.onkioskfsr.util.ValueEnumHelper;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.field.DataPersisterManager;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseResults;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Field;
import java.sql.SQLException;

/**
 * 本地数据库：菜品、桌台、店铺初始化等表
 */
public class CalmDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = CalmDatabaseHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "calm.db";
    /**
     * Raising this number makes onUpgrade drop and recreate every table, which leaves them empty
     * until the next sync.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * 所有表
     */
    private static final Class<?>[] TABLE_CLASSES = {
            DishShop.class, DishBrandType.class, DishUnitDictionary.class, DishProperty.class,
            DishPropertyType.class, DishSetmeal.class, DishSetmealGroup.class, DishBrandProperty.class,
            DishBrandMedia.class, ReasonSetting.class, TakeawayMemo.class, ExtraCharge.class,
            CrmCustomerLevelRights.class, MemberPriceTemplet.class, MemberPriceTempletDetail.class, CustomerLevel.class,
            TableArea.class, Tables.class, TableInfo.class, ShopInit.class
    };

    static {
        // 枚举字段按 ValueEnum 的数值存储（原生 SQL 中按数字比较，如 status_flag = 1）
        DataPersisterManager.registerDataPersisters(new ValueEnumPersister());
    }

    /**
     * This singleton is created lazily and guarded by the synchronized getHelper.
     */
    private static CalmDatabaseHelper sHelper;

    private CalmDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized CalmDatabaseHelper getHelper(Context context) {
        if (sHelper == null) {
            // Using the application context keeps the long-lived singleton from holding an
            // Activity. Later calls ignore their context argument and return this first helper.
            sHelper = new CalmDatabaseHelper(context.getApplicationContext());
        }
        return sHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // An entity missing from TABLE_CLASSES gets no table here, and onUpgrade and clearData
            // skip it as well.
            for (Class<?> cls : TABLE_CLASSES) {
                TableUtils.createTableIfNotExists(connectionSource, cls);
            }
        } catch (SQLException e) {
            Log.e(TAG, "创建数据库表失败", e);
            // Rethrowing unchecked makes opening the database fail rather than carry on with
            // missing tables.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // 数据均来自服务器，升级时重建表后重新同步
        try {
            for (Class<?> cls : TABLE_CLASSES) {
                // The true flag ignores errors, so a table that does not exist yet does not stop
                // the rest from being dropped.
                TableUtils.dropTable(connectionSource, cls, true);
            }
        } catch (SQLException e) {
            Log.e(TAG, "删除数据库表失败", e);
            throw new RuntimeException(e);
        }
        // Tables are rebuilt from the current entity definitions. oldVersion and newVersion are
        // not consulted, so any version change does a full rebuild.
        onCreate(database, connectionSource);
    }

    /**
     * 清空所有表（含店铺初始化状态，下次加载即为首次全量加载）
     */
    public void clearData() {
        for (Class<?> cls : TABLE_CLASSES) {
            try {
                // Each table is cleared in its own try. A failing table is only logged, the
                // remaining tables are still emptied, and the method never throws SQLException.
                TableUtils.clearTable(getConnectionSource(), cls);
            } catch (SQLException e) {
                Log.e(TAG, "清空表失败 " + cls.getSimpleName(), e);
            }
        }
    }

    /**
     * 实现 ValueEnum 的枚举字段存为 INTEGER，值为 value()
     */
    private static class ValueEnumPersister extends BaseDataType {

        ValueEnumPersister() {
            // The empty class list means this persister is picked only through isValidForField,
            // not by matching a field's declared class.
            super(SqlType.INTEGER, new Class<?>[0]);
        }

        @Override
        public boolean isValidForField(Field field) {
            // This matches enum fields whose type implements ValueEnum. Other enum fields keep
            // ORMLite's default handling.
            return field.getType().isEnum() && ValueEnum.class.isAssignableFrom(field.getType());
        }

        @Override
        public Object makeConfigObject(FieldType fieldType) throws SQLException {
            // The helper is built once per field and returned by getDataTypeConfigObj in
            // sqlArgToJava, so each field converts integers into its own enum type.
            return new ValueEnumHelper(fieldType.getType());
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr) {
            // A column default is written as its number. For example, defaultValue "1" becomes 1,
            // not an enum constant name.
            return Integer.parseInt(defaultStr);
        }

        @Override
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
            // This reads the raw int, and sqlArgToJava then maps it to the enum constant.
            return results.getInt(columnPos);
        }

        @Override
        public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
            return ((ValueEnumHelper) fieldType.getDataTypeConfigObj()).toEnum(sqlArg);
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
            // value() is stored, not ordinal() or name(), so reordering or renaming constants does
            // not change what existing rows mean.
            return ((ValueEnum) javaObject).value();
        }

        /**
         * 查询条件中的枚举值作为参数绑定
         */
        @Override
        public boolean isArgumentHolderRequired() {
            return true;
        }
    }
}
