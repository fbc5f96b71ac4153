/*
 * Error codes the send thread broadcasts, with one callback that receives them; 1001 and 1002
 * match ReceiveListener.
 */
package com.eldalin.onkioskfsr.autoactivate;

public interface SendListener {
    public static final int SOCKET_ERROR = 1001;
    public static final int ENCODE_ERROR = 1002;
    public static final int BROADCAST_IP_ERROR = 1003;
    public static final int SEND_ERROR = 1004;
    public static final int TIME_OUT_ERROR = 1007;
    
    public void error(int errorCode);
}
