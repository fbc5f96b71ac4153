/*
 * Holds a total and a used point count, read through getters; both are 0 unless set.
 */
package com.eldalin.onkioskfsr.common.entity;

/**
 * 品牌的激活点数：已用数小于总数时才可激活
 */
public class ActivationPointCount {

    private int totalPointCount;

    private int usedPointCount;

    public int getTotalPointCount() {
        return totalPointCount;
    }

    public int getUsedPointCount() {
        return usedPointCount;
    }
}
