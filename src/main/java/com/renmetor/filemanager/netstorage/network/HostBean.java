package com.renmetor.filemanager.netstorage.network;

/**
 * A host that answered the share scan, and how fast.
 */
public class HostBean {

    public String ipAddress;

    public int responseTime;
}
