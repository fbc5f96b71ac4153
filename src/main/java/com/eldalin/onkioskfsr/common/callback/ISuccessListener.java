/*
 * Single-method callback taking no arguments and returning nothing.
 */
package com.eldalin.onkioskfsr.common.callback;

/**
 * 成功回调，在调用者所在线程执行
 */
public interface ISuccessListener {

    void success();
}
