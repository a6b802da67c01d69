/*
 * Process-wide facade over DesktopManagerService for desktop switching: get lazily builds one
 * shared instance, and each method forwards to the service. Most calls swallow exceptions and fall
 * back to a default (index 2, or false), so callers see no failure; failures of the switches and
 * of isSwitching are logged. setNextDesktopIndex alone forwards without a guard.
 */
package com.renmetor.superlauncher.letv.desktop;

import android.content.Context;

import com.renmetor.superlauncher.util.LetvLog;

/**
 * 桌面切换管理类
 */
public class DesktopManager {
    /**
     * Created on the first call to get; the Context passed by later calls is not used.
     */
    private static DesktopManager sDesktopManager;
    private DesktopManagerService mDm;

    public static DesktopManager get(Context context) {
        if (sDesktopManager == null) {
            sDesktopManager = new DesktopManager(context);
        }
        return sDesktopManager ;
    }

    private DesktopManager(Context context) {
        mDm = new DesktopManagerService(context);
    }

    /**
     * 设置当前的桌面模块序号
     * 
     * @param desktopIndex
     *            指定桌面模块的index
     */
    public void setCurrentDesktopIndex(int desktopIndex) {
        try {
            mDm.setCurrentDesktopIndex(desktopIndex);
        } catch (Exception e) {
        }
    }

    /**
     * 获取当前的桌面模块序号
     * 
     * @return 桌面模块的index
     */
    public int getCurrentDesktopIndex() {
        // Returned when the service throws, so callers get desktop 2 rather than an exception.
        int result = 2;
        try {
            result = mDm.getCurrentDesktopIndex();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 获取下一个桌面的序号
     * 
     * @return 下一个桌面的索引
     */
    public int getNextDesktopIndex() {
        // The same fallback of 2 applies to the next index.
        int result = 2;
        try {
            result = mDm.getNextDesktopIndex();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 设置下一个桌面的序号
     * 
     * @param nextDesktopIndex
     *            下一个的桌面索引
     */
    public void setNextDesktopIndex(int nextDesktopIndex) {
        // Unlike the other methods, this call has no try/catch, so any exception from the service
        // reaches the caller.
        mDm.setNextDesktopIndex(nextDesktopIndex);
    }

    /**
     * 设置当前的桌面是否可见
     * 
     * @param isVisible
     *            是否可见
     */
    public void setCurrentDesktopVisibility(boolean isVisible) {
        try {
            mDm.setCurrentDesktopVisibility(isVisible);
        } catch (Exception e) {
        }
    }

    /**
     * 当前桌面是否可见
     * 
     * @return 是/否
     */
    public boolean isCurrentDesktopShowed() {
        boolean result = false;
        try {
            result = mDm.isCurrentDesktopShowed();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 切换到左边的桌面
     * 
     * @return 是否切换成功
     */
    public boolean switchToLeftDesktop() {
        boolean ret = false;
        try {
            // False both when the service declines the switch, as at the leftmost desktop, and
            // when it throws.
            ret = mDm.switchToLeftDesktop();
        } catch (Exception ex) {
            LetvLog.e("DesktopManager", "switchToLeftDesktop()", ex);
        }
        return ret;
    }

    /**
     * 切换到右边的桌面
     * 
     * @return 是否切换成功
     */
    public boolean switchToRightDesktop() {
        boolean ret = false;
        try {
            ret = mDm.switchToRightDesktop();
        } catch (Exception ex) {
            LetvLog.e("DesktopManager", "switchToRightDesktop()", ex);
        }
        return ret;
    }

    /**
     * 桌面是否在切换
     * 
     * @return 是/否
     */
    public boolean isSwitching() {
        boolean ret = false;
        try {
            // True only inside the animation window tracked by the service; false on error.
            ret = mDm.isSwitching();
        } catch (Exception ex) {
            LetvLog.e("DesktopManager", "isSwitching()", ex);
        }
        return ret;
    }

    /**
     * 设置当前播放的频道
     * 
     * @param channelId
     */
    public void setCurrentPlayChannel(String channelId) {
        try {
            mDm.setCurrentPlayChannel(channelId);
        } catch (Exception e) {
        }
    }

}
