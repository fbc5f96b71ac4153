/*
 * Response type with no fields or methods, so it carries nothing beyond its type.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

public class MergeResp {
}
