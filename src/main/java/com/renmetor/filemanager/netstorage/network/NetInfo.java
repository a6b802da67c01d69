package com.renmetor.filemanager.netstorage.network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * This box's address on the local network and the size of that network (its prefix length), as
 * the Wi-Fi connection reports them.
 */
public class NetInfo {

    public String ip = "0.0.0.0";

    public int cidr = 24;

    public NetInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        if (info != null && info.getIpAddress() != 0) {
            int a = info.getIpAddress();
            ip = (a & 0xff) + "." + (a >> 8 & 0xff) + "." + (a >> 16 & 0xff) + "." + (a >> 24 & 0xff);
        }
    }

    /** Tells networks apart: the same address on the same network size gives the same value. */
    @Override
    public int hashCode() {
        return (ip + "/" + cidr).hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NetInfo && ((NetInfo) o).ip.equals(ip) && ((NetInfo) o).cidr == cidr;
    }

    /** "192.168.1.2" as the number 0xC0A80102; 0 for text that is no address. */
    public static long getUnsignedLongFromIp(String ip) {
        String[] parts = ip == null ? new String[0] : ip.split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        long value = 0;
        try {
            for (String part : parts) {
                value = value << 8 | (Integer.parseInt(part) & 0xff);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return value;
    }

    public static String getIpFromLongUnsigned(long ip) {
        return (ip >> 24 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip & 0xff);
    }
}
