/*
 * Reports the usable space on the storage holding the app's files directory.
 */
package com.eldalin.onkioskfsr.util;

import com.eldalin.onkioskfsr.common.DinnerApplication;

/**
 * 文件/存储工具
 */
public class FileUtil {

    /**
     * 应用数据所在存储的可用空间，单位 MB
     */
    public static long getAvailaleSize() {
        // Integer division rounds down, so 1.5 MB reports 1.
        return DinnerApplication.getInstance().getFilesDir().getUsableSpace() / (1024 * 1024);
    }
}
