/*
 * Request body that carries the new extra-charge list of a trade together with the trade id, the
 * operator name, the server update time and the dish total; it has setters only.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import java.math.BigDecimal;
import java.util.List;

/**
 * Updates the extra charges (e.g. per person) of a trade.
 */
public class BatchUpdateExtraFeeReq {
    private Long tradeId;
    private String userName;
    /**
     * A primitive long, so it holds 0 when never set, while an unset tradeId stays null.
     */
    private long serverUpdateTime;
    private List<ExtraChargeReq> extraChargeInfoList;
    /** dish total without the extra charge */
    private BigDecimal dishAmount;

    public void setTradeId(Long tradeId) {
        this.tradeId = tradeId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setServerUpdateTime(long serverUpdateTime) {
        this.serverUpdateTime = serverUpdateTime;
    }

    public void setExtraChargeInfoList(List<ExtraChargeReq> extraChargeInfoList) {
        this.extraChargeInfoList = extraChargeInfoList;
    }

    public void setDishAmount(BigDecimal dishAmount) {
        this.dishAmount = dishAmount;
    }
}
