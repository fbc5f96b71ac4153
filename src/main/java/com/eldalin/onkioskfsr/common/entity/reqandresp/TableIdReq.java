package com.eldalin.onkioskfsr.common.entity.reqandresp;

/**
 * Request of the table part info; it carries nothing.
 */
public class TableIdReq {
}
