package com.eldalin.onkioskfsr.common.entity.reqandresp;

import com.eldalin.onkioskfsr.customer.Customer;

/**
 * Reply of the member login. code "1" = a member was found.
 */
public class MemberLoginResp {
    private String code;
    private Customer result;

    public String getCode() {
        return code;
    }

    public Customer getResult() {
        return result;
    }
}
