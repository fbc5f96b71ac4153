/*
 * A store employee row persisted by ORMLite in the UserInfo table, with static helpers for two
 * lookups. The single waiter bound to this device is saved to and loaded from ACacheUtils under
 * one fixed key, while the full employee list is fetched from UserManager.
 */
package com.eldalin.onkioskfsr.common.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.eldalin.onkioskfsr.common.UserManager;
import com.eldalin.onkioskfsr.common.entity.base.BasicEntityBase;
import com.eldalin.onkioskfsr.util.ACacheUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 门店员工（服务员）。本机绑定的服务员保存在 ACacheUtils 中，重启后仍在
 */
@DatabaseTable(tableName = "UserInfo")
public class UserInfo extends BasicEntityBase {

    private static final String KEY_WAITER_INFO = "KEY_WAITER_INFO";

    @DatabaseField(columnName = "user_id")
    public String userId;

    @DatabaseField(columnName = "user_name")
    public String userName;

    @DatabaseField(columnName = "account")
    public String account;

    @DatabaseField(columnName = "account_id")
    public Long accountId;

    // 在员工列表中的位置，界面用
    public int position;

    /**
     * ORMLite uses this no-argument constructor to build instances for rows it reads back.
     */
    public UserInfo() {
    }

    /**
     * 本机绑定的服务员，没有时为 null
     */
    public static UserInfo getWaiterInfo() {
        Object info = ACacheUtils.getInstance().loadCacheObject(KEY_WAITER_INFO);
        // instanceof is false for null as well, so a missing entry or one of another type returns
        // null instead of throwing ClassCastException.
        return info instanceof UserInfo ? (UserInfo) info : null;
    }

    public static void saveWaiterInfo(UserInfo userInfo) {
        // Writes under the same key that getWaiterInfo reads, replacing any waiter saved before.
        ACacheUtils.getInstance().putCache(KEY_WAITER_INFO, userInfo);
    }

    /**
     * 门店的员工列表（加载员工信息时缓存的），没有时为空列表
     */
    public static List<UserInfo> queryWaiterInfos() {
        List<UserInfo> list = UserManager.getInstance().getAllUserInfos();
        // The result is never null: an absent list becomes a new empty list. That list is not
        // stored anywhere, so items added to it are lost.
        if (list == null) {
            list = new ArrayList<UserInfo>();
        }
        return list;
    }
}
