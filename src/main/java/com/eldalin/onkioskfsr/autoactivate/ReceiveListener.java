/*
 * Handler message codes the receive thread posts, plus callbacks for a decoded message or an error
 * code.
 */
package com.eldalin.onkioskfsr.autoactivate;

public interface ReceiveListener {
    public static final int SOCKET_ERROR = 1001;
    public static final int ENCODE_ERROR = 1002;
    public static final int RECEIVE_ERROR = 1005;
    public static final int RECEIVE_SUCCESS = 1006;
    
    public void receive(String message);
    public void error(int errorCode);
}
