/*
 * Request data holder for cancelling a trade, with reason, updator, print flag, table and
 * timestamps. tradeId, serverUpdateTime and tableId are boxed Long and stay null until set.
 * clientUpdateTime, isPrint and reasonId are primitives that default to 0.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

public class CancelTradeReq {

   private long clientUpdateTime;

   /**
    * An int flag rather than a boolean.
    */
   private int isPrint;

   private Long tradeId;
   private long  reasonId;
   private String reasonContent;
   /**
    * The updator id is a String here.
    */
   private String updatorId;
   private String updatorName;
   private Long serverUpdateTime;
   private Long tableId;

   public int getIsPrint() {
      return isPrint;
   }

   public void setIsPrint(int isPrint) {
      this.isPrint = isPrint;
   }

   /**
    * Returns a Long, so a caller unboxing it into a long gets a NullPointerException while it is
    * unset.
    */
   public Long getTradeId() {
      return tradeId;
   }

   public void setTradeId(Long tradeId) {
      this.tradeId = tradeId;
   }

   public long getReasonId() {
      return reasonId;
   }

   public void setReasonId(long reasonId) {
      this.reasonId = reasonId;
   }

   public String getReasonContent() {
      return reasonContent;
   }

   public void setReasonContent(String reasonContent) {
      this.reasonContent = reasonContent;
   }

   public Long getServerUpdateTime() {
      return serverUpdateTime;
   }

   public void setServerUpdateTime(Long serverUpdateTime) {
      this.serverUpdateTime = serverUpdateTime;
   }

   public String getUpdatorId() {
      return updatorId;
   }

   public void setUpdatorId(String updatorId) {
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

   public Long getTableId() {
      return tableId;
   }

   public void setTableId(Long tableId) {
      this.tableId = tableId;
   }
}
