/*
 * Request body with a single nested marker under userInfo; its lastSyncMarker is a primitive long,
 * so it reads 0 until it is set.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

public class WaiterListReq {
	private SyncMarker userInfo;

	public SyncMarker getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(SyncMarker userInfo) {
		this.userInfo = userInfo;
	}
    
	public static class SyncMarker {
		private long lastSyncMarker;
		
		
		public long getLastSyncMarker() {
			return lastSyncMarker;
		}
		public void setLastSyncMarker(long lastSyncMarker) {
			this.lastSyncMarker = lastSyncMarker;
		}
		
	}
	
}
