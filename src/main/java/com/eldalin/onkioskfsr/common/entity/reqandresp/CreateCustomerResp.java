package com.eldalin.onkioskfsr.common.entity.reqandresp;

/**
 * Reply of creating a member; nothing of it is read.
 */
public class CreateCustomerResp {
}
