/*
 * Builds a push packet whose headers carry the current shop id, the device id and the business
 * name appClientInit, all read when the packet is constructed.
 */
package com.eldalin.onkioskfsr.push;

import com.eldalin.onkioskfsr.common.DinnerApplication;

public class AppClientInitPacket extends PushPacket {
	public AppClientInitPacket() {
		this.setHeader("shopID", DinnerApplication.getInstance().getShopId());
		this.setHeader("deviceID", DinnerApplication.getInstance().getDeviceID());
		this.setHeader("buss", "appClientInit");
	}
}
