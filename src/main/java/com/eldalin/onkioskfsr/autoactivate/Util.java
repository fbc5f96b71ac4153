/*
 * Helpers for the activation datagrams. getBroadcastAddress derives the Wi-Fi subnet's broadcast
 * address from DHCP info, and encode and decode frame a string behind a fixed flag and a one-byte
 * length.
 */
package com.eldalin.onkioskfsr.autoactivate;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.io.UnsupportedEncodingException;

public class Util {
    /**
     * Reads the int lowest byte first, so 0x0101A8C0 gives 192.168.1.1.
     */
    public static String intToIp(int i) {
        
        return (i & 0xFF)+ "." + 
        ((i >> 8) & 0xFF) + "." + 
        ((i >> 16) & 0xFF) + "." + 
        ( i >> 24 & 0xFF) ;
    }
    
    public static String getBroadcastAddress(Context context) {
        WifiManager myWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo myDhcpInfo = myWifiManager.getDhcpInfo();
        int broadcast = (myDhcpInfo.ipAddress & myDhcpInfo.netmask) | ~myDhcpInfo.netmask;
        return intToIp(broadcast);
    }
    
    // Packet layout: flag bytes, one length byte, then the UTF-8 content
    public static byte[] encode(String message) throws UnsupportedEncodingException {
        byte[] messageFlag = "#!this.string.is.a.message.flag!#".getBytes("UTF-8");
        byte[] messageBytes = message.getBytes("UTF-8");
        byte messageLength = (byte) messageBytes.length;
        byte[] data = new byte[messageFlag.length + messageBytes.length + 1];
        // For "abc", the 33-byte flag fills indices 0 to 32, index 33 holds 3 and indices 34 to 36
        // hold the letters, 37 bytes in all.
        for (int i = 0; i < data.length; i++) {
            if (i < messageFlag.length) {
                data[i] = messageFlag[i];
            } else if (i == messageFlag.length) {
                data[i] = messageLength ;
            } else {
                data[i] = messageBytes[i - messageFlag.length - 1];
            }
        }
        return data;
    }
    
    /**
     * Returns null when the flag does not match or when any step throws. Examples are an array
     * shorter than the flag or a length byte whose signed value is negative.
     */
    public static String decode(byte[] receiveData) throws UnsupportedEncodingException {
        String message = null;
        try {
            byte[] messageFlag = "#!this.string.is.a.message.flag!#".getBytes("UTF-8");
            byte[] dataFlag = new byte[messageFlag.length];
            System.arraycopy(receiveData, 0, dataFlag, 0, messageFlag.length);
            if ("#!this.string.is.a.message.flag!#".equals(new String(dataFlag, "UTF-8"))) {
                byte messageLength = receiveData[messageFlag.length];
                byte[] data = new byte[messageLength];
                System.arraycopy(receiveData, messageFlag.length + 1, data, 0, data.length);
                message = new String(data, "UTF-8");
            }
        } catch (Exception e) {
        }
        return message;
    }
}
