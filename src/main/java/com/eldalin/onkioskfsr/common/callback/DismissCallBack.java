/*
 * Callback with one no-argument method and no result.
 */
package com.eldalin.onkioskfsr.common.callback;

/**
 * 菜品详情弹框加入购物车后关闭的回调
 */
public interface DismissCallBack {

    void retClikView();
}
