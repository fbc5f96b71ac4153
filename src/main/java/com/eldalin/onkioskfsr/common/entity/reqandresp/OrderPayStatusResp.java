package com.eldalin.onkioskfsr.common.entity.reqandresp;

import java.util.List;

/**
 * Pay status of a trade; 3 = paid.
 */
public class OrderPayStatusResp {
    private List<Integer> tradePayStatus;

    public List<Integer> getTradePayStatus() {
        return tradePayStatus;
    }
}
