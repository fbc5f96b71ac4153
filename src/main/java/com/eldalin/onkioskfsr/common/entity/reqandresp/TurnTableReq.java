/*
 * Request to move a trade to another table. It carries the trade-table id, the source and target
 * tables with their update times, the cash point and the operator, all set through setters only.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

/**
 * Moves a trade to another table (转台).
 */
public class TurnTableReq {
    private long tradeTableId;
    /**
     * The source and target table ids are boxed and may be null. tradeTableId and updatorId are
     * primitive and default to 0.
     */
    private Long fromTableId;
    /**
     * Table update times travel as Strings, unlike the long timestamps used in the other requests.
     */
    private String fromTableUpdateTime;
    private Long toTableId;
    private String toTableUpdateTime;
    private String cashPoints;
    private String updatorName;
    private long updatorId;

    public void setTradeTableId(long tradeTableId) {
        this.tradeTableId = tradeTableId;
    }

    public void setFromTableId(Long fromTableId) {
        this.fromTableId = fromTableId;
    }

    public void setFromTableUpdateTime(String fromTableUpdateTime) {
        this.fromTableUpdateTime = fromTableUpdateTime;
    }

    public void setToTableId(Long toTableId) {
        this.toTableId = toTableId;
    }

    public void setToTableUpdateTime(String toTableUpdateTime) {
        this.toTableUpdateTime = toTableUpdateTime;
    }

    public void setCashPoints(String cashPoints) {
        this.cashPoints = cashPoints;
    }

    public void setUpdatorName(String updatorName) {
        this.updatorName = updatorName;
    }

    public void setUpdatorId(long updatorId) {
        this.updatorId = updatorId;
    }
}
