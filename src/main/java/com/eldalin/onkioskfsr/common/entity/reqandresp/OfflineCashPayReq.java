/*
 * Request body for paying a trade from a member's stored value: the trade fields, operator,
 * amounts and pay model group sit at the top level, and the member id with the payment code
 * travels in the nested StoredValueBean.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import java.math.BigDecimal;

/**
 * Pays a trade with the stored value (储值) of the logged-in member.
 */
public class OfflineCashPayReq {
    private Long tradeId;
    private long serverUpdateTime;
    private long operateId;
    private String operateName;
    /**
     * The three amounts are BigDecimal, which keeps decimal money exact where double would round.
     */
    private BigDecimal receivableAmount;
    private BigDecimal exemptAmount;
    private BigDecimal actualAmount;
    /**
     * The int and long fields here hold 0 if never set; tradeId, the amounts and storedValue stay
     * null.
     */
    private int payModelGroup;
    private StoredValueBean storedValue;

    public void setTradeId(Long tradeId) {
        this.tradeId = tradeId;
    }

    public void setServerUpdateTime(long serverUpdateTime) {
        this.serverUpdateTime = serverUpdateTime;
    }

    public void setOperateId(long operateId) {
        this.operateId = operateId;
    }

    public void setOperateName(String operateName) {
        this.operateName = operateName;
    }

    public void setReceivableAmount(BigDecimal receivableAmount) {
        this.receivableAmount = receivableAmount;
    }

    public void setExemptAmount(BigDecimal exemptAmount) {
        this.exemptAmount = exemptAmount;
    }

    public void setActualAmount(BigDecimal actualAmount) {
        this.actualAmount = actualAmount;
    }

    public void setPayModelGroup(int payModelGroup) {
        this.payModelGroup = payModelGroup;
    }

    public void setStoredValue(StoredValueBean storedValue) {
        this.storedValue = storedValue;
    }

    /**
     * Static nested, so it is built without an outer instance and attached with setStoredValue.
     */
    public static class StoredValueBean {
        private long customerId;
        /** MD5 of the password, upper case */
        private String paymentCode;

        public void setCustomerId(long customerId) {
            this.customerId = customerId;
        }

        public void setPaymentCode(String paymentCode) {
            this.paymentCode = paymentCode;
        }
    }
}
