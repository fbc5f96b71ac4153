/*
 * A mutable record for one property on an order line, such as a cooking style, spec or note,
 * linked to its line by tradeItemId and tradeItemUuid and carrying its own price, quantity and
 * amount. Reading is narrower than writing: id, uuid, tradeItemUuid, clientUpdateTime and
 * statusFlag have setters but no getters. As a result, the line link can only be read back by
 * numeric id through this class.
 */
package com.eldalin.onkioskfsr.common.entity;

import com.eldalin.onkioskfsr.common.entity.enums.PropertyKind;
import com.eldalin.onkioskfsr.common.entity.enums.StatusFlag;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 订单行上的做法、规格或备注，通过 tradeItemUuid / tradeItemId 关联订单行
 */
public class TradeItemProperty implements Serializable {

    private Long id;

    private String uuid;

    private Long tradeItemId;

    private String tradeItemUuid;

    /**
     * propertyType says which kind of property the row holds. Callers branch on it, because name
     * and price mean different things per kind.
     */
    private PropertyKind propertyType;

    private String propertyUuid;

    private String propertyName;

    /**
     * price, quantity and amount are stored separately, and nothing here multiplies them. For
     * example, price 2 and quantity 3 leave amount as whatever was set, not 6.
     */
    private BigDecimal price;

    private BigDecimal quantity;

    private BigDecimal amount;

    private Long clientUpdateTime;

    private StatusFlag statusFlag;

    public Long getTradeItemId() {
        return tradeItemId;
    }

    public PropertyKind getPropertyType() {
        return propertyType;
    }

    public String getPropertyUuid() {
        return propertyUuid;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setTradeItemId(Long tradeItemId) {
        this.tradeItemId = tradeItemId;
    }

    public void setTradeItemUuid(String tradeItemUuid) {
        this.tradeItemUuid = tradeItemUuid;
    }

    public void setPropertyType(PropertyKind propertyType) {
        this.propertyType = propertyType;
    }

    public void setPropertyUuid(String propertyUuid) {
        this.propertyUuid = propertyUuid;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setClientUpdateTime(Long clientUpdateTime) {
        this.clientUpdateTime = clientUpdateTime;
    }

    public void setStatusFlag(StatusFlag statusFlag) {
        this.statusFlag = statusFlag;
    }
}
