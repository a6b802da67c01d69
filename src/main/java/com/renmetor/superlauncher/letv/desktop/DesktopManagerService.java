/*
 * Keeps desktop-switching state and performs switches by launching T2LauncherActivity with extras
 * naming the target desktop. Desktops are numbered 1 to 3. The current index is loaded from
 * PreferenceHelper at construction and written back by setCurrentDesktopIndex. The left and right
 * switches only compute and record nextDesktopIndex and leave the current index for the caller to
 * update. An animated switch stamps the time that isSwitching compares against.
 */
package com.renmetor.superlauncher.letv.desktop;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.renmetor.superlauncher.T2LauncherActivity;
import com.renmetor.superlauncher.util.LetvLog;
import com.renmetor.superlauncher.util.PreferenceHelper;

/**
 * 桌面切换的具体实现类
 */
public class DesktopManagerService {
    private Context mContext;
    private int mCurrentDesktopIndex;// 当前显示的桌面索引
    private int nextDesktopIndex;// 下一个桌面索引
    private boolean mCurrentDesktopVisible;// 当前的桌面是否可见
    private long mLastAnimateTime;

    private String mChannel = "";

    private boolean mSwitchForward;

    public DesktopManagerService (Context context) {
        mContext = context;
        mCurrentDesktopIndex = PreferenceHelper.getDesktopIndex(context);
        nextDesktopIndex = mCurrentDesktopIndex;
        mSwitchForward = true;
    }

    public void setCurrentDesktopIndex(int desktopIndex) {
        mCurrentDesktopIndex = desktopIndex;
        PreferenceHelper.setDesktopIndex(mContext, desktopIndex);
    }

    public int getCurrentDesktopIndex() {
        return mCurrentDesktopIndex;
    }

    public int getNextDesktopIndex() {
        return nextDesktopIndex;
    }

    public void setNextDesktopIndex(int nextDesktopIndex) {
        this.nextDesktopIndex = nextDesktopIndex;
    }

    public void setCurrentDesktopVisibility(boolean isVisible) {
        mCurrentDesktopVisible = isVisible;
    }

    public boolean isCurrentDesktopShowed() {
        return mCurrentDesktopVisible;
    }

    /**
     * Shared launch path: rejects any toDesktopIndex outside 1 to 3, including the -1 default when
     * the key is missing. Otherwise it starts the launcher activity with all extras attached and
     * returns false if the start throws.
     */
    private boolean switchToDesktop(Bundle extras) {
        boolean isSuccess = true;
        int toDesktopIndex = extras.getInt("toDesktopIndex", -1);
        if (toDesktopIndex < 1
                || toDesktopIndex > 3) {
            isSuccess = false;
        } else {
            Intent intent = new Intent(mContext, T2LauncherActivity.class);
            // NEW_TASK lets the start succeed from a non-Activity Context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.putExtras(extras);
            try {
                mContext.startActivity(intent);
                boolean withAnim = extras.getBoolean("extraWithAnim", false);
                if (withAnim) {
                    // Recorded only after startActivity returns, so a failed launch does not make
                    // isSwitching report true.
                    mLastAnimateTime = SystemClock.elapsedRealtime();
                }
            } catch (ActivityNotFoundException e) {
                LetvLog.w("DesktopManagerService",
                        "Can't find specified desktop activity.", e);
                isSuccess = false;
            } catch (Exception e) {
                LetvLog.w("DesktopManagerService",
                        "Error while switching to specified desktop.", e);
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * 切换到左边的桌面
     * 
     * @return 是否成功切换
     */
    public boolean switchToLeftDesktop() {
        boolean isSuccess = false;
        // Written even when the switch is refused; from desktop 1 this leaves nextDesktopIndex at
        // 0.
        nextDesktopIndex = mCurrentDesktopIndex - 1;
        if (nextDesktopIndex >= 1) {
            mSwitchForward = false;
            Bundle extras = new Bundle();
            extras.putInt("toDesktopIndex", nextDesktopIndex);
            extras.putBoolean("extraWithAnim", true);
            isSuccess = switchToDesktop(extras);
        }
        return isSuccess;
    }

    /**
     * 切换到右边的桌面
     * 
     * @return 是否成功切换
     */
    public boolean switchToRightDesktop() {
        boolean isSuccess = false;
        // From desktop 3 this yields 4, which fails the bound and returns false without launching;
        // from 2 it yields 3 and launches.
        nextDesktopIndex = mCurrentDesktopIndex + 1;
        if (nextDesktopIndex <= 3) {
            mSwitchForward = true;
            Bundle extras = new Bundle();
            extras.putInt("toDesktopIndex", nextDesktopIndex);
            extras.putBoolean("extraWithAnim", true);

            isSuccess = switchToDesktop(extras);
        }
        return isSuccess;
    }

    public boolean isSwitching() {
        long cur = SystemClock.elapsedRealtime();
        // Example: a switch stamped at 10000 ms reads as switching until 11299 ms.
        // mLastAnimateTime starts at 0, so before any switch this is true only within 1300 ms of
        // boot.
        return (cur - mLastAnimateTime < 1300);
    }

    /**
     * 设置当前播放的频道
     * 
     * @param channelId
     */
    public void setCurrentPlayChannel(String channelId) {
        mChannel = channelId;
    }

}
