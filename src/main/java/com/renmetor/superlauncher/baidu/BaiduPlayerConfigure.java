package com.renmetor.superlauncher.baidu;

/**
 * Which decoder live TV plays with: 1 and 3 choose the Baidu player view, any other value the
 * system player.
 */
public class BaiduPlayerConfigure {

    public static int useBaiduPlayer = 2;
}
