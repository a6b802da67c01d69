/*
 * Shows a detail screen for one installed app, opened by an Intent that carries the package name,
 * display name, a fallback icon resource id and the app's launch Intent. onCreate resolves the
 * launch Intent to an activity and builds an icon bitmap before inflating the layout, so initUi
 * can choose between that bitmap and the resource id. The buttons share one click handler: stop
 * force-stops the package, cleanup shows a toast, and uninstall starts the system uninstall
 * screen, closing this screen when it reports success. Focus changes on the buttons move a
 * FocusView highlight, and onResume/onPause report the screen to the analytics agent.
 */
package com.renmetor.superlauncher;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renmetor.superlauncher.model.AppInfo;
import com.renmetor.superlauncher.util.AppUtil;
import com.renmetor.superlauncher.util.IconFilterUtil;
import com.renmetor.superlauncher.util.LetvLog;
import com.renmetor.superlauncher.util.QSPToast;
import com.renmetor.superlauncher.util.Utilities;
import com.renmetor.superlauncher.widget.FocusView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AppDetailActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Sent with the uninstall Intent so onActivityResult can tell that result apart and finish
     * only after an uninstall.
     */
    private static final int REQ_CODE_UNINSTALL = 1;
    private String mAppName;
    /**
     * Fallback icon resource, 0 when the extra is absent; with 0 and no bitmap, initUi leaves the
     * layout's own icon in place.
     */
    private int mResId;
    private Button mUnInstallButton;
    private Button mStopButton;
    private Button mCleanButton;
    private FocusView mFocusView;
    private String mPkgName;
    /**
     * Stays null when the launch Intent resolves to nothing or the icon cannot be loaded.
     */
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        mPkgName = intent.getStringExtra("pkgName");
        mAppName = intent.getStringExtra("appname");
        mResId = intent.getIntExtra("resId", 0);
        // The launch Intent is read as a Parcelable extra and used only to find which activity's
        // icon to show.
        Intent appIntent = (Intent) intent.getExtras().get("launchIntent");
        List<ResolveInfo> homeInfo = getPackageManager().queryIntentActivities(appIntent, 0);
        if (homeInfo != null && homeInfo.size() > 0) {
            // Only the first match is used, so with several matches the icon comes from whichever
            // activity the package manager lists first.
            ResolveInfo resolveInfo = homeInfo.get(0);
            mBitmap = getActivityBitmap(resolveInfo);
        }

        // initUi looks views up, so it must run after setContentView, and it reads mBitmap, so it
        // must run after the icon lookup above.
        setContentView(R.layout.app_detail);
        initUi();
    }

    /**
     * init components
     */
    public void initUi() {
        mStopButton = (Button) findViewById(R.id.stop_app_btn);
        mCleanButton = (Button) findViewById(R.id.cleanup_btn);
        mUnInstallButton = (Button) findViewById(R.id.uninstall_app_btn);
        mFocusView = (FocusView) findViewById(R.id.focus);
        mStopButton.setOnClickListener(this);
        mCleanButton.setOnClickListener(this);
        mStopButton.setOnFocusChangeListener(this);
        mCleanButton.setOnFocusChangeListener(this);
        mUnInstallButton.setOnFocusChangeListener(this);
        findViewById(R.id.uninstall_app_btn).setOnClickListener(this);
        ImageView imageView = (ImageView) findViewById(R.id.app_icon);
        // The resolved bitmap wins over the resource id.
        if (mBitmap != null) {
            imageView.setImageBitmap(mBitmap);
        } else if (mResId != 0) {
            imageView.setImageResource(mResId);
        }
        TextView appName = (TextView) findViewById(R.id.app_name);
        appName.setText(mAppName);
        TextView appVersion = (TextView) findViewById(R.id.app_version);
        appVersion.setText(String.format(getString(R.string.app_version), AppUtil.getAppVersion(this, mPkgName)));
        // System apps get no uninstall button; GONE also takes it out of the focus order between
        // the other two buttons.
        if (AppUtil.isSystemApp(this, mPkgName)) {
            mUnInstallButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed uninstall keeps this screen open; the EXTRA_RETURN_RESULT flag set
        // in onClick is what makes the uninstaller send a result code back.
        if (REQ_CODE_UNINSTALL == requestCode && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stop_app_btn:
                // When the detail screen is for this launcher's own package it is not
                // force-stopped; only the toast is shown, using the launcher's title string
                // instead of mAppName.
                if (this.getPackageName().equals(mPkgName)) {
                    QSPToast.makeText(this, String.format(this.getString(R.string.stop_success),
                            getString(R.string.localapk_title)), Toast.LENGTH_SHORT).show();
                } else {
                    AppUtil.forceStopPackage(this, mPkgName);
                    QSPToast.makeText(this, String.format(this.getString(R.string.stop_success), mAppName),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.cleanup_btn:
                QSPToast.makeText(this, R.string.cleanup_success, Toast.LENGTH_SHORT).show();
                break;
            case R.id.uninstall_app_btn:
                // The "package:" URI names the package that ACTION_DELETE should remove.
                Uri packageURI = Uri.parse("package:" + mPkgName);
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                startActivityForResult(uninstallIntent, REQ_CODE_UNINSTALL);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDown = false;
        switch (keyCode) {
            // MENU is consumed by returning true so it never reaches the default handling; every
            // other key goes to super.
            case KeyEvent.KEYCODE_MENU:
                isDown = true;
                break;

            default:
                isDown = super.onKeyDown(keyCode, event);
                break;
        }
        return isDown;

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        final View view = v;
        // Only gaining focus moves the highlight; the check reads view.hasFocus() itself rather
        // than the hasFocus argument.
        if (view != null && view.hasFocus()) {
            // A view that has not been laid out yet reports 0 width or height, so dealFocus is
            // posted to the view's queue to run later with real bounds.
            if (view.getWidth() != 0 && view.getHeight() != 0) {
                dealFocus(view);
            } else {
                v.post(new Runnable() {

                    @Override
                    public void run() {
                        dealFocus(view);
                    }
                });

            }
        }
    }

    /**
     * Derives the title bar height as the gap between the top of the visible frame (the bottom of
     * the status bar) and the top of the content view, e.g. frame top 25 and content top 25 give
     * 0, then places or moves the FocusView over the focused button.
     */
    private void dealFocus(final View view) {
        Rect r = new Rect();
        Window window = this.getWindow();
        view.getWindowVisibleDisplayFrame(r);  
          
        int statusBarHeight = r.top;   
        int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();  
        int titleBarHeight = contentViewTop - statusBarHeight;
        mFocusView.showAppDetailFocus();
        // The first focus anchors the highlight directly on the view; once the FocusView is
        // showing, later focus changes move it instead.
        if (mFocusView.isShown()) {
            mFocusView.moveAppDatailFocus(view, titleBarHeight);
        } else {
            mFocusView.setAppDetailAnthorView(view, titleBarHeight);
        }
        mFocusView.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the activity's full-resolution icon, lets IconFilterUtil.filterIcon replace it, and
     * otherwise renders the drawable with Utilities.createIconBitmap; non-bitmap drawables reach
     * the filter with a null bitmap.
     */
    public Bitmap getActivityBitmap(ResolveInfo info) {
        Bitmap bitmap = null;
        Drawable drawable = getFullResIcon(info.activityInfo);
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bdraw = (BitmapDrawable) drawable;
            bitmap = bdraw.getBitmap();
        }
        
        AppInfo appInfo = new AppInfo(info);
        bitmap = IconFilterUtil.filterIcon(this, appInfo, bitmap);
        // The filter's bitmap is kept only when it marked the AppInfo as replaced and returned
        // non-null; in every other case the original drawable is rendered.
        if (!appInfo.mIsReplaced || bitmap == null) {
            bitmap = Utilities.createIconBitmap(drawable, this);
        }
        return bitmap;
    }

    /*
     * if the resource is invalid, a null is returned.
     */
    public Drawable getFullResIcon(ActivityInfo info) {
        Resources resources = null;
        try {
            resources = getPackageManager().getResourcesForApplication(info.applicationInfo);
        } catch (PackageManager.NameNotFoundException exception) {

        }
        if (resources != null) {
            // ActivityInfo.getIconResource falls back to the application icon when the activity
            // declares none.
            int iconId = info.getIconResource();
            if (iconId != 0) {
                try {
                    return resources.getDrawableForDensity(iconId,
                            ((ActivityManager) (getSystemService(Context.ACTIVITY_SERVICE)))
                                    .getLauncherLargeIconDensity());
                } catch (Resources.NotFoundException exception) {
                    LetvLog.d("Resources.NotFoundException");
                }
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics agent can time visits to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
