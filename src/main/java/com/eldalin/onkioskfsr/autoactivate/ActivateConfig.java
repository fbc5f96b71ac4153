package com.eldalin.onkioskfsr.autoactivate;

/**
 * Des: 激活配置
 */
public class ActivateConfig {

    /** 字符集 */
    public static final String CHARSET = "UTF-8";
    /** 端口 */
    public static final int PORT = 8333;
    /** 消息标志 */
    public static final String FLAG = "#!this.string.is.a.message.flag!#";
    /** 接收超时时间,1分钟 */
    public static final int RECEIVE_TIME_OUT = 60 * 1000;
    /** 发送超时时间,1小时 */
    public static final int SEND_TIME_OUT = 3600 * 1000;
    /** 发送消息间隔时间,毫秒 */
    public static final int SEND_INTERVAL = 1000;
    /** 广播发送者出错时,发送消息广播的Action */
    public static final String ACTION_SEND_ACTIVATE_ERROR = "com.eldalin.onkioskfsr.send.activate.error";
    /** 广播发送者出错时,Intent中消息的key */
    public static final String KEY_SEND_ACTIVATE_ERROR = "error.code";

}
