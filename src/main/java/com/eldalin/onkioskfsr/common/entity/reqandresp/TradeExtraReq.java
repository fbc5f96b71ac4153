/*
 * Request body holding a single number plate string, which is null until set.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

public class TradeExtraReq {

    public String getNumberPlate() {
        return numberPlate;
    }

    public void setNumberPlate(String numberPlate) {
        this.numberPlate = numberPlate;
    }

    /**
     * 车牌号
     */
    private String numberPlate;
}
