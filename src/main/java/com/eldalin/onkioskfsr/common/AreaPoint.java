/*
 * Holds a start point (pointX, pointY), an end point (endX, endY) and an index, all set by the
 * constructor and exposed as public fields.
 */
package com.eldalin.onkioskfsr.common;

public class AreaPoint {

    public int pointX;
    public int pointY;
    public int index;
    public int endX;
    public int endY;

    public AreaPoint(int x, int y, int index, int endx, int endy) {
        this.pointX = x;
        this.pointY = y;
        this.index = index;
        this.endX = endx;
        this.endY = endy;
    }

}
