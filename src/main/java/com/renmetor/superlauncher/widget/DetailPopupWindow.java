/*
 * Keeps one popup window and one controller in static fields. getInstace creates them on demand,
 * setData picks and installs the detail layout for a search item, and showWindow displays the
 * popup and starts loading. setData must run before showWindow, which reads mData and mCurView.
 * closeWindow dismisses the popup and clears both statics, so the next getInstace starts fresh.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.renmetor.superlauncher.model.SearchResult;
import com.renmetor.superlauncher.util.AppUtil;
import com.renmetor.superlauncher.util.NetworkCheckUtil;
import com.renmetor.superlauncher.util.QSPToast;

public class DetailPopupWindow {
    private Context mCon;
    private static PopupWindow mWindow;
    private static DetailPopupWindow mDPW;
    private View mRootView;
    private SearchResult.Data mData;
    private DetailBaseClass mCurView;

    private DetailPopupWindow(Context con,View view){
        mCon = con;
        mRootView = view;
    }

    /**
     * The context and root view come from the first call only; later arguments are ignored until
     * closeWindow clears the instance.
     */
    public static DetailPopupWindow getInstace(Context con,View view) {
        if (mDPW == null){
            mDPW = new DetailPopupWindow(con,view);
        }
        
        if (mWindow == null){
            initWindow();
        }
        return mDPW;
    }
    
    public static void initWindow(){
        // Creates a full-screen, focusable popup. The background drawable lets it be dismissed by
        // touches outside it and by the back key.
        mWindow = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mWindow.setFocusable(true);
        mWindow.setBackgroundDrawable(new BitmapDrawable());
        mWindow.setAnimationStyle(2131558696);
    }
    
    public void setData(SearchResult.Data data){
        if (data != null){
            mData = data;
            mCurView = null;
            // Categories "1", "2" and "5" use DetailTeleplayLayout and all others use
            // DetailOtherLayout; every call builds a new view.
            if (data.category != null && (
                    data.category.equals("1") 
                   || data.category.equals("2") 
                   || data.category.equals("5"))){
                mCurView = new DetailTeleplayLayout(mCon);
            }else{
                mCurView = new DetailOtherLayout(mCon);
            }
            mWindow.setContentView(mCurView);
        }
    }

    public void showWindow(PopupWindow.OnDismissListener listener) {
        mWindow.setOnDismissListener(listener);
        // The "special_singer" category opens its URL in the browser instead of the popup.
        // Otherwise the popup needs a network connection, and when offline only a toast is shown.
        if ("special_singer".equals(mData.categoryName)){
            
            AppUtil.openDefaultBrower(mCon, mData.url);
        } else if (NetworkCheckUtil.checkNetWork(mCon)) {
            mWindow.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
            mCurView.getDetail(mData);
        } else {
            QSPToast.makeText(mCon, mCon.getResources().getString(2131493492), Toast.LENGTH_SHORT)
                    .show();
        }
    }
    
    public static void closeWindow(){
        if (mWindow != null){
            mWindow.dismiss();
            mWindow = null;
        }
        if(mDPW != null){
            mDPW = null;
        }

    }
}
