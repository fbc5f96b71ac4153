/*
 * Print request that builds its extStr JSON once, in the constructor. That JSON holds the trade id
 * and source 19, plus valueCardBalance when the logged-in customer is a member and stored payment
 * is active.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

import com.eldalin.onkioskfsr.common.PayManager;
import com.eldalin.onkioskfsr.customer.CustomerManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudPrintReq {
    private int opType;
    private long tradeId;
    private String extStr;
    private String cashPoints;

    public CloudPrintReq(int opType, long tradeId) {
        this.opType = opType;
        this.tradeId = tradeId;
        // extStr is built only here, so a later setTradeId does not update the tradeId inside it.
        this.extStr = generateExtStr(tradeId, 19);
    }

    private String generateExtStr(long tradeId, int source) {
        // If building the JSON throws, extStr is the literal text "JSONException" rather than
        // JSON.
        String extParam = "JSONException";
        try {
            JSONObject object = new JSONObject();
            object.put("tradeId", tradeId);
            object.put("source", source);
            // Both singletons are read at construction time, so the balance reflects that moment.
            // For a non-member and tradeId 5, the result holds only tradeId 5 and source 19.
            if (CustomerManager.getInstance().isMember() && PayManager.getInstance().isStoredPayment()) {
                object.put("valueCardBalance", CustomerManager.getInstance().getLoginCustomer().getRemainValue());
            }
            extParam = object.toString();
        } catch (JSONException e) {
        }
        return extParam;
    }

    public int getOpType() {
        return opType;
    }

    public void setOpType(int opType) {
        this.opType = opType;
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public String getExtStr() {
        return extStr;
    }

    public void setExtStr(String extStr) {
        this.extStr = extStr;
    }

    public String getCashPoints() {
        return cashPoints;
    }

    public void setCashPoints(String cashPoints) {
        this.cashPoints = cashPoints;
    }
}
