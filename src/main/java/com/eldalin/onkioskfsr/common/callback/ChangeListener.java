package com.eldalin.onkioskfsr.common.callback;

/**
 * 台位绑定/服务员选择变化回调
 */
public interface ChangeListener {

    /**
     * 新绑定的台位名称
     */
    void retTabName(String tabName);

    /**
     * 选中的服务员名称
     */
    void retWaiterName(String waiterName);
}
