package com.renmetor.superlauncher.baidu;

import android.content.Context;
import android.os.Build;

/**
 * Whether this processor runs the Baidu engine's native libraries (ARM builds only).
 */
public class BaiduCpuSoChecker {

    private static boolean sChecked;
    private static boolean sSupported;

    public static void checkCPU(Context context) {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("arm")) {
                sSupported = true;
            }
        }
        sChecked = true;
    }

    /** True once checkCPU has run and found an ARM processor. */
    public static boolean checkCpuName() {
        return sChecked && sSupported;
    }
}
