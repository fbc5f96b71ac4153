/*
 * Builds the request that unbinds a customer from a trade. Besides the trade id, operator and
 * timestamps, it carries two lists of TradePrivilegesBean. setTradeCustomers wraps one customer id
 * with its server update time, and setTradePrivileges copies qualifying privileges from a
 * TradeDetailResp, marking each with statusFlag 2. Both list setters create a new list on each
 * call, so a second call discards the earlier entries. The amounts are passed through unchanged.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import com.eldalin.onkioskfsr.common.entity.OrderTradePrivilege;
import com.eldalin.onkioskfsr.common.entity.enums.PrivilegeType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TradeCustomerUnBindReq {
    /**
     * 交易ID
     */
    private long tradeId;
    /**
     * 操作人
     */
    private long updatorId;
    /**
     * 操作人名
     */
    private String updatorName;

    private long clientUpdateTime;

    private long serverUpdateTime;

    private BigDecimal dishAmount;

    private BigDecimal discountBaseAmount;

    /**
     * Stays null until setTradePrivileges receives a response with a non-empty privilege list; no
     * setter takes a list directly.
     */
    private List<TradePrivilegesBean> tradePrivileges;

    /**
     * Reuses TradePrivilegesBean to carry only an id and a server update time; null until
     * setTradeCustomers is called.
     */
    private List<TradePrivilegesBean> tradeCustomers;

    public void setDiscountBaseAmount(BigDecimal discountBaseAmount) {
        this.discountBaseAmount = discountBaseAmount;
    }
    public void setDishAmount(BigDecimal dishAmount) {
        this.dishAmount = dishAmount;
    }

    public BigDecimal getDishAmount() {
        return dishAmount;
    }

    public BigDecimal getDiscountBaseAmount() {
        return discountBaseAmount;
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public List<TradePrivilegesBean> getTradeCustomers() {
        return tradeCustomers;
    }

    /**
     * Replaces any earlier list with a one-element list. That entry's statusFlag stays at its
     * default 0, unlike the privilege entries, and its amount, name, type, promo id and item uuid
     * stay null.
     */
    public void setTradeCustomers(long tradeCustomerId, long serverUpdateTime) {
        tradeCustomers = new ArrayList<>();
        TradePrivilegesBean privilegesBean = new TradePrivilegesBean();
        privilegesBean.setServerUpdateTime(serverUpdateTime);
        privilegesBean.setId(tradeCustomerId);
        tradeCustomers.add(privilegesBean);
    }


    public long getUpdatorId() {
        return updatorId;
    }

    public void setUpdatorId(long updatorId) {
        this.updatorId = updatorId;
    }

    public String getUpdatorName() {
        return updatorName;
    }

    public void setUpdatorName(String updatorName) {
        this.updatorName = updatorName;
    }

    public long getClientUpdateTime() {
        return clientUpdateTime;
    }

    public void setClientUpdateTime(long clientUpdateTime) {
        this.clientUpdateTime = clientUpdateTime;
    }

    public long getServerUpdateTime() {
        return serverUpdateTime;
    }

    public void setServerUpdateTime(long serverUpdateTime) {
        this.serverUpdateTime = serverUpdateTime;
    }

    public List<TradePrivilegesBean> getTradePrivileges() {
        return tradePrivileges;
    }

    public void setTradePrivileges(TradeDetailResp tradeDetailResp) {
        // The ternary avoids calling getTradePrivileges on a null response, so the check below can
        // test both cases in one condition.
        List<OrderTradePrivilege> orderTradePrivileges = tradeDetailResp == null ? null : tradeDetailResp.getTradePrivileges();
        // On a null response, or a null or empty privilege list, this returns early and leaves
        // tradePrivileges as it was: possibly null, or the list from a prior call.
        if (tradeDetailResp==null || orderTradePrivileges==null || orderTradePrivileges.size()<=0) {
            return;
        }
        // A fresh list on every call; if no privilege passes the filter below, the field ends up
        // as an empty list rather than null.
        tradePrivileges = new ArrayList<>();
        for (OrderTradePrivilege bean : orderTradePrivileges) {
            // Only AUTO_DISCOUNT, MEMBERSHIP, COUPON and INTEGRAL privileges are copied. For
            // example, a response with one COUPON, one MEMBERSHIP and one privilege of another
            // type yields two entries, kept in source order.
            if ((bean.getPrivilegeType() == PrivilegeType.AUTO_DISCOUNT)
                    || (bean.getPrivilegeType() == PrivilegeType.MEMBERSHIP)
                    || (bean.getPrivilegeType() == PrivilegeType.COUPON)
                    || (bean.getPrivilegeType() == PrivilegeType.INTEGRAL)) {
                TradePrivilegesBean privilegesBean = new TradePrivilegesBean();
                privilegesBean.setServerUpdateTime(bean.getServerUpdateTime());
                privilegesBean.setId(bean.getId());
                //表示删除
                privilegesBean.setStatusFlag(2);

                // These fields are copied straight from the source privilege, so the request
                // echoes what the trade detail held.
                privilegesBean.setPrivilegeAmount(bean.getPrivilegeAmount());
                privilegesBean.setPrivilegeName(bean.getPrivilegeName());
                privilegesBean.setPrivilegeType(bean.getPrivilegeType());
                privilegesBean.setPromoId(bean.getPromoId());
                privilegesBean.setTradeItemUuid(bean.getTradeItemUuid());

                tradePrivileges.add(privilegesBean);
            }
        }
    }

    public static class TradePrivilegesBean {

        private Long id;

        private long serverUpdateTime;

        /**
         * Defaults to 0 when not set; setTradePrivileges sets 2 on every entry it builds.
         */
        private int statusFlag;

        private BigDecimal privilegeAmount;

        private String privilegeName;

        private PrivilegeType privilegeType;

        private Long promoId;

        private String tradeItemUuid;


        public String getPrivilegeName() {
            return privilegeName;
        }

        public Long getPromoId() {
            return promoId;
        }

        public String getTradeItemUuid() {
            return tradeItemUuid;
        }

        public PrivilegeType getPrivilegeType() {
            return privilegeType;
        }

        public void setPrivilegeName(String privilegeName) {
            this.privilegeName = privilegeName;
        }

        public void setPromoId(Long promoId) {
            this.promoId = promoId;
        }

        public void setTradeItemUuid(String tradeItemUuid) {
            this.tradeItemUuid = tradeItemUuid;
        }

        public void setPrivilegeType(PrivilegeType privilegeType) {
            this.privilegeType = privilegeType;
        }

        public void setPrivilegeAmount(BigDecimal privilegeAmount) {
            this.privilegeAmount = privilegeAmount;
        }

        public BigDecimal getPrivilegeAmount() {
            return privilegeAmount;
        }

        public int getStatusFlag() {
            return statusFlag;
        }

        public void setStatusFlag(int statusFlag) {
            this.statusFlag = statusFlag;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public long getServerUpdateTime() {
            return serverUpdateTime;
        }

        public void setServerUpdateTime(long serverUpdateTime) {
            this.serverUpdateTime = serverUpdateTime;
        }
    }
}
