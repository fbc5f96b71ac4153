/*
 * Holds a privilege type with its amount for a trade item, keeping the amount as a magnitude when
 * it is set through the constructor.
 */
package com.eldalin.onkioskfsr.common.entity;

import com.eldalin.onkioskfsr.common.entity.enums.PrivilegeType;

import java.io.Serializable;
import java.math.BigDecimal;

public class TradeItemPrivilegeInfo implements Serializable {

    private PrivilegeType privilegeType;

    private BigDecimal privilegeAmount;

    public TradeItemPrivilegeInfo(PrivilegeType privilegeType ,BigDecimal amount) {
        this.privilegeType = privilegeType;
        // Stores the absolute value. For example, -0.1 becomes
        // 0.1, and a null amount throws.
        this.privilegeAmount = amount.abs();

    }

    public PrivilegeType getPrivilegeType() {
        return privilegeType;
    }

    public BigDecimal getPrivilegeAmount() {
        return privilegeAmount;
    }


    /**
     * Unlike the constructor, this stores the value as given, so a negative amount stays negative
     * and null is accepted.
     */
    public void setPrivilegeAmount(BigDecimal privilegeAmount) {
        this.privilegeAmount = privilegeAmount;
    }

}
