/*
 * Holds a list of trade label records. The nested TradeLabel carries the per-trade fields: ids,
 * numbers, status codes, table link, people count, timestamps and three BigDecimal amounts.
 * TableInfoUI keeps lists of this nested type as its labels. formatValid converts one record into
 * the entity TradeLabel, copying a subset of the fields.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class TradeLableListResp implements Serializable {
    /**
     * Null until set; the list holds the nested TradeLabel declared below, not the entity class of
     * the same name.
     */
    private List<TradeLabel> tradeLabels;

    public List<TradeLabel> getTradeLabels() {
        return tradeLabels;
    }

    public void setTradeLabels(List<TradeLabel> tradeLabels) {
        this.tradeLabels = tradeLabels;
    }

    /**
     * Shares its simple name with com.eldalin.onkioskfsr.common.entity.TradeLabel, which is why
     * formatValid spells out the entity class in full.
     */
    public static class TradeLabel implements Serializable {
      /**
       * Boxed, so it can be null; the int and long fields below read 0 instead.
       */
      private Long tradeId;

      private String tradeNo;

      private String serialNumber;

      /**
       * The status codes are plain ints with no mapping in this class, so 0 means either unset or
       * a real 0.
       */
      private int tradeStatus;

      private int orderingStatus;

      private int tradeSource;

      /**
       * A primitive long that reads 0 by default, kept alongside the boxed tableId further down;
       * formatValid copies this one, not tableId.
       */
      private long tradeTableId;

      private long tradeTableCreateTime;

      private long tradeTableUpdateTime;

      private int tradePeopleCount;

      private long tradeServerCreateTime;

      private long tradeServerUpdateTime;

      private int businessType;

      private String tradeUuid;

      private int tradePayStatus;

      /**
       * The three amounts are null until set, and formatValid copies none of them.
       */
      private BigDecimal saleAmount;

      private BigDecimal privilegeAmount;

      private BigDecimal tradeAmount;

      private Long tableId;

        /**
         * Copied into the entity by formatValid, along with tradeUuid.
         */
        private String tradeTableUuid;

        public Long getTableId() {
            return tableId;
        }

        public void setTableId(Long tableId) {
            this.tableId = tableId;
        }

        public Long getTradeId() {
            return tradeId;
        }

        public void setTradeId(Long tradeId) {
            this.tradeId = tradeId;
        }

        public String getTradeNo() {
            return tradeNo;
        }

        public void setTradeNo(String tradeNo) {
            this.tradeNo = tradeNo;
        }

        public int getTradeStatus() {
            return tradeStatus;
        }

        public void setTradeStatus(int tradeStatus) {
            this.tradeStatus = tradeStatus;
        }

        public int getOrderingStatus() {
            return orderingStatus;
        }

        public void setOrderingStatus(int orderingStatus) {
            this.orderingStatus = orderingStatus;
        }

        public int getTradePeopleCount() {
            return tradePeopleCount;
        }

        public void setTradePeopleCount(int tradePeopleCount) {
            this.tradePeopleCount = tradePeopleCount;
        }

        public long getTradeServerCreateTime() {
            return tradeServerCreateTime;
        }

        public void setTradeServerCreateTime(long tradeServerCreateTime) {
            this.tradeServerCreateTime = tradeServerCreateTime;
        }

        public long getTradeServerUpdateTime() {
            return tradeServerUpdateTime;
        }

        public void setTradeServerUpdateTime(long tradeServerUpdateTime) {
            this.tradeServerUpdateTime = tradeServerUpdateTime;
        }

        public int getTradeSource() {
            return tradeSource;
        }

        public void setTradeSource(int tradeSource) {
            this.tradeSource = tradeSource;
        }

        public long getTradeTableId() {
            return tradeTableId;
        }

        public void setTradeTableId(long tradeTableId) {
            this.tradeTableId = tradeTableId;
        }

        public long getTradeTableCreateTime() {
            return tradeTableCreateTime;
        }

        public void setTradeTableCreateTime(long tradeTableCreateTime) {
            this.tradeTableCreateTime = tradeTableCreateTime;
        }

        public long getTradeTableUpdateTime() {
            return tradeTableUpdateTime;
        }

        public void setTradeTableUpdateTime(long tradeTableUpdateTime) {
            this.tradeTableUpdateTime = tradeTableUpdateTime;
        }

        public int getBusinessType() {
            return businessType;
        }

        public void setBusinessType(int businessType) {
            this.businessType = businessType;
        }

        public String getTradeUuid() {
            return tradeUuid;
        }

        public void setTradeUuid(String tradeUuid) {
            this.tradeUuid = tradeUuid;
        }

        public int getTradePayStatus() {
            return tradePayStatus;
        }

        public void setTradePayStatus(int tradePayStatus) {
            this.tradePayStatus = tradePayStatus;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public String getTradeTableUuid() {
            return tradeTableUuid;
        }

        public void setTradeTableUuid(String tradeTableUuid) {
            this.tradeTableUuid = tradeTableUuid;
        }

        public void setSaleAmount(BigDecimal saleAmount) {
            this.saleAmount = saleAmount;
        }

        public void setPrivilegeAmount(BigDecimal privilegeAmount) {
            this.privilegeAmount = privilegeAmount;
        }

        public void setTradeAmount(BigDecimal tradeAmount) {
            this.tradeAmount = tradeAmount;
        }

        public BigDecimal getSaleAmount() {
            return saleAmount;
        }

        public BigDecimal getPrivilegeAmount() {
            return privilegeAmount;
        }

        public BigDecimal getTradeAmount() {
            return tradeAmount;
        }

        /**
         * Builds a new entity TradeLabel from this record's values. tableId, businessType, the
         * three amounts and the table create and update times are left out, so those values do not
         * reach the returned object.
         */
        public com.eldalin.onkioskfsr.common.entity.TradeLabel formatValid() {
          com.eldalin.onkioskfsr.common.entity.TradeLabel tradeLabel = new com.eldalin.onkioskfsr.common.entity.TradeLabel();
          tradeLabel.setTradePeopleCount(tradePeopleCount);
          tradeLabel.setSerialNumber(serialNumber);
          tradeLabel.setTradeNo(tradeNo);
          tradeLabel.setTradeTableId(tradeTableId);
          tradeLabel.setOrderingStatus(orderingStatus);
          tradeLabel.setTradeSource(tradeSource);
          tradeLabel.setTradeStatus(tradeStatus);
          tradeLabel.setTradeTableId(tradeTableId);
          tradeLabel.setTradeTableUuid(tradeTableUuid);
          tradeLabel.setTradeUuid(tradeUuid);
          // tradeId is passed as the boxed Long held here, so a record without a trade id hands
          // null to setTradeId.
          tradeLabel.setTradeId(tradeId);

          // The pay status and both server times are copied as primitives, so later changes to
          // this record do not affect the returned object.
          tradeLabel.setTradePayStatus(this.tradePayStatus);
          tradeLabel.setTradeServerCreateTime(this.tradeServerCreateTime);
            tradeLabel.setTradeServerUpdateTime(this.tradeServerUpdateTime);
            return tradeLabel;
        }
    }
}
