package com.renmetor.filemanager.netstorage.network;

/**
 * How long, in milliseconds, the share scan waits for each host to answer.
 */
public class RateControl {

    public int rate = 500;
}
