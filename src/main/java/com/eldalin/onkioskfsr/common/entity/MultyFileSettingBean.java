/*
 * Holds the media entries for a brand welcome screen, each with a file type, url, status flag,
 * carousel interval and a sort key. DatasBeanComparator orders entries by ascending sort, so
 * callers can sort the datas list before showing the entries.
 */
package com.eldalin.onkioskfsr.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 品牌欢迎页的媒体设置：fileType 1 为图片（轮播），2 为视频
 */
public class MultyFileSettingBean {

    /**
     * A new instance starts with an empty list, not null.
     */
    private List<DatasBean> datas = new ArrayList<DatasBean>();

    public List<DatasBean> getDatas() {
        return datas;
    }

    public static class DatasBean implements Serializable {

        private int statusFlag;

        private int fileType;

        private String multiFileUrl;

        // 轮播间隔（秒）
        private int carouselInterval;

        /**
         * There is no getter for this field. DatasBeanComparator reads it directly, which Java
         * allows between nested classes of the same outer class.
         */
        private int sort;

        public int getStatusFlag() {
            return statusFlag;
        }

        public int getFileType() {
            return fileType;
        }

        public String getMultiFileUrl() {
            return multiFileUrl;
        }

        public int getCarouselInterval() {
            return carouselInterval;
        }
    }

    /**
     * 按 sort 从小到大排序
     */
    public static class DatasBeanComparator implements Comparator<DatasBean> {
        @Override
        public int compare(DatasBean lhs, DatasBean rhs) {
            // A three-way test is used instead of lhs.sort - rhs.sort, which could overflow int at
            // extreme values. For example, sort 3 against 5 gives -1, and 5 against 5 gives 0.
            return lhs.sort < rhs.sort ? -1 : (lhs.sort == rhs.sort ? 0 : 1);
        }
    }
}
