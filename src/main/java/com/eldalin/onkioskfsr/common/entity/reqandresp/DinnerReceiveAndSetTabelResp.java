/*
 * Empty response type with no fields, usable only as a type marker.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

public class DinnerReceiveAndSetTabelResp {


}
