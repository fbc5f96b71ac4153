/*
 * Hands out ORMLite DAOs keyed by Long for entity classes. Every DAO comes from the process-wide
 * CalmDatabaseHelper, built from the application instance.
 */
package com.eldalin.onkioskfsr.db;

import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * 数据库访问入口：DAO 由 CalmDatabaseHelper 创建并缓存
 */
public class DBManager {

    public static <T> Dao<T, Long> getBaseClassDao(Class<T> entityClass) {
        try {
            return CalmDatabaseHelper.getHelper(DinnerApplication.getInstance()).getDao(entityClass);
        } catch (SQLException e) {
            // The SQLException is rethrown unchecked, so callers need no try block, but a failed
            // DAO lookup propagates to them.
            throw new RuntimeException(e);
        }
    }

    /**
     * 数据库连接由 CalmDatabaseHelper 单例在整个进程中共用，各处用完后调用此方法但不真正关闭，
     * 以免关闭其他线程或外层调用仍在使用的连接与 DAO。
     */
    public static void close() {
    }
}
