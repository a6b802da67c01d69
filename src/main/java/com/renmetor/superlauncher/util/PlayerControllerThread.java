/*
 * Lazily created singleton that owns one background HandlerThread for player operations. Call init
 * before getControllerHandler: the handler is built on the first request from the thread's looper,
 * and it is null if init has not run or quit has run. quit stops the thread and drops both, so a
 * later init starts a fresh thread.
 */
package com.renmetor.superlauncher.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 播放器的操作线程
 * 
 */
public class PlayerControllerThread {
    private static PlayerControllerThread sInstance;
    private HandlerThread mControllerThread;
    private Handler mControllerHandler;

    public static PlayerControllerThread getInstance() {
        if(sInstance == null){
            sInstance = new PlayerControllerThread() ;
        }
        return sInstance;

    }

    /**
     * 初始化
     */
    public void init(){
        // Each call starts a new thread and replaces the reference, so pair every init with a
        // quit.
        mControllerThread = new HandlerThread("PlayController");
        mControllerThread.start();

    }

    /**
     * 退出
     */
    public void quit(){
        if(mControllerThread != null) {
            // The handler is cleared too, so the next getControllerHandler builds one for the next
            // thread's looper.
            mControllerThread.quit();
            mControllerThread = null;
            mControllerHandler = null ;
        }
    }

    /**
     * 获得控制器的Handler
     */
    public Handler getControllerHandler(){
        if(mControllerHandler == null && mControllerThread != null){
            // getLooper blocks until the started thread has its looper ready.
            mControllerHandler = new Handler(mControllerThread.getLooper()) ;
        }
        return mControllerHandler;
    }
}
