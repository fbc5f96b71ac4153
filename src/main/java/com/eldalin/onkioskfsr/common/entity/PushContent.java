/*
 * Holds the module names carried by a push message and answers three questions: whether
 * dish-related data, table data, or a call-waiter query should be refreshed. Each check returns
 * false when the list is null or empty, otherwise scans the entries and returns true on the first
 * exact, case-sensitive match against its own fixed names.
 */
package com.eldalin.onkioskfsr.common.entity;

import java.io.Serializable;
import java.util.List;

public class PushContent implements Serializable {

    /**
     * May be null; the setter stores the caller's list as given, so later changes to that list
     * show through every check.
     */
    private List<String> modules;

    public boolean isShouldLoadDish() {
        if (modules == null || modules.size() == 0) {
            return false;
        }

        for (String module : modules) {
            // Twelve names count as dish data, including some without the dish prefix, so a push
            // of ["reasonSetting"] or ["extraCharge"] also returns true.
            if ("dishPropertyType".equals(module)
                    || "dishShop".equals(module)
                    || "dishBrandProperty".equals(module)
                    || "dishBrandType".equals(module)
                    || "dishProperty".equals(module)
                    || "dishSetmeal".equals(module)
                    || "dishSetmealGroup".equals(module)
                    || "dishUnitDictionary".equals(module)
                    || "reasonSetting".equals(module)
                    || "takeawayMemo".equals(module)
                    || "extraCharge".equals(module)
                    || "dishBrandMedia".equals(module)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断是否需要刷新桌台信息 tables格式： <br>
     * "modules": [<br>
     * "tables"<br>
     * ] <br>
     * 或者 <br>
     * "modules": [ <br>
     * "tradeTable" <br>
     * ]
     */
    public boolean isShouldLoadTable() {
        if (modules == null || modules.size() == 0) {
            return false;
        }
        for (String module : modules) {
            // Other entries never block a match: ["callWaiter", "tables"] returns true here and in
            // the call-waiter check.
            if ("tables".equals(module)
                    || "tradeTable".equals(module)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 字符串格式：<br>
     * "module": <br>
     * "callWaiter" 判断是否有callWaiter桌号
     */
    public boolean isShouldQueryCallWaiter() {
        if (modules == null || modules.size() == 0) {
            return false;
        }

        for (String module : modules) {
            if ("callWaiter".equals(module)) {
                return true;
            }
        }

        return false;
    }

    public List<String> getModules() {
        return modules;
    }

    public void setModules(List<String> modules) {
        this.modules = modules;
    }

    @Override
    public String toString() {
        return "PushContent{" +
                "modules=" + modules +
                '}';
    }
}
