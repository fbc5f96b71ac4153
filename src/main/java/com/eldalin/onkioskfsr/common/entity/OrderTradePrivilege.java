/*
 * A read-only record of one discount or surcharge on an order: its kind, display name and amount,
 * the promotion it came from, and the order line it applies to, by both id and uuid. The class has
 * only getters, so its values come from whatever fills the fields directly.
 */
package com.eldalin.onkioskfsr.common.entity;

import com.eldalin.onkioskfsr.common.entity.enums.PrivilegeType;

import java.math.BigDecimal;

/**
 * 订单上的一条优惠（会员价、折扣、优惠券、积分抵现、附加费），tradeItemUuid 关联订单行
 */
public class OrderTradePrivilege {

    private Long id;

    private String uuid;

    private PrivilegeType privilegeType;

    private String privilegeName;

    /**
     * BigDecimal keeps the amount exact; it is null when nothing has filled it.
     */
    private BigDecimal privilegeAmount;

    private Long promoId;

    private Long tradeItemId;

    /**
     * Links to the affected line's TradeItem uuid; tradeItemId carries the same link by numeric
     * id.
     */
    private String tradeItemUuid;

    private Long serverUpdateTime;

    public Long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public PrivilegeType getPrivilegeType() {
        return privilegeType;
    }

    public String getPrivilegeName() {
        return privilegeName;
    }

    public BigDecimal getPrivilegeAmount() {
        return privilegeAmount;
    }

    public Long getPromoId() {
        return promoId;
    }

    public Long getTradeItemId() {
        return tradeItemId;
    }

    public String getTradeItemUuid() {
        return tradeItemUuid;
    }

    public Long getServerUpdateTime() {
        return serverUpdateTime;
    }
}
