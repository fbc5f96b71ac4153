/*
 * Lazily creates one shared instance through a synchronized getInstance, and the private
 * constructor stops any other creation.
 */
package com.eldalin.onkioskfsr.common;

import android.content.Context;

public class TradeCustomManager {
    // 所属单例模式(枚举除外)
    private static TradeCustomManager instance = null;
    //上下文
    private Context context;

    private TradeCustomManager() {

    }

    public static synchronized TradeCustomManager getInstance() {
        if (instance == null) {
            instance = new TradeCustomManager();
        }
        return instance;
    }


}
