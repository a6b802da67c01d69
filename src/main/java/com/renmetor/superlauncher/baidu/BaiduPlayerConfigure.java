package com.renmetor.superlauncher.baidu;

/**
 * Which engine the live TV plays with: 0 the system player for network streams, 2 the system
 * player for local streams, 1 and 3 the Baidu engine first.
 */
public class BaiduPlayerConfigure {
    public static int useBaiduPlayer = 2;
}
