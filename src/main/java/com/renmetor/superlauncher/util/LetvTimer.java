package com.renmetor.superlauncher.util;

import java.util.Timer;

/**
 * The live TV screen's timer.
 */
public class LetvTimer extends Timer {
}
