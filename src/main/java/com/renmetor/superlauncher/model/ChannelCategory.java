/*
 * Holds one channel category as a code and a name.
 */
package com.renmetor.superlauncher.model;

public class ChannelCategory {
    public String code;
    public String name;
}
