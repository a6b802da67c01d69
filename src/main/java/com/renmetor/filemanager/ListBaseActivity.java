/*
 * Base screen for browsing files in a list or grid. onCreate inflates the layout, binds the views
 * and the ContentListAdapter, then wires item-click and selection listeners onto ShowContentView;
 * subclasses supply the data through changeLayout and handle clicks in onItemClickOperation. A
 * Handler delays the progress dialog by a second and, once it is shown, keeps it up for at least a
 * second. Sort, filter and list-type changes from MenuActionDialog are saved to SharedPreferences
 * or applied to the view. Deletion goes through a confirmation dialog that refuses files involved
 * in a running copy before calling onFileDeleted.
 */
package com.renmetor.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.app.LetvDialogUtils;
import com.letv.widget.LetvFocusView;
import com.renmetor.filemanager.adapter.ContentListAdapter;
import com.renmetor.filemanager.cloud.model.FileInfo;
import com.renmetor.filemanager.cloud.transport.Request;
import com.renmetor.filemanager.copy.CopyServiceProxy;
import com.renmetor.filemanager.util.FileUtils;
import com.renmetor.filemanager.widget.FileGridView;
import com.renmetor.filemanager.widget.MenuActionDialog;
import com.renmetor.filemanager.widget.ShowContentView;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ListBaseActivity extends Activity implements MenuActionDialog.OnEventChangedListener {
    protected View mRootView;
    protected TextView mTextTitle;
    protected TextView mTextTitleDes;

    protected LetvFocusView mLetvFocusView;
    protected ShowContentView mShowContentView;
    protected ArrayList<Object> mFileInfoList = new ArrayList<Object>();

    protected View mViewEmpty;
    protected String mCurrentPath;

    protected TextView mTextPath;

    protected Activity mActivity;
    private AlertDialog mProgressDlg = null;

    /**
     * Maps path strings to integers; isRootPath treats an empty map as being at the root.
     */
    protected HashMap<String, Integer> mCachPath = new HashMap<String, Integer>();

    protected Object mSelectItem;
    protected int mSelectPos;
    protected int mStorageType;

    protected ContentListAdapter mAdapter;
    /**
     * Saved list view states keyed by string; cleared on every list-type switch so a state from
     * the other layout is never restored.
     */
    protected HashMap<String, Parcelable> mListState = new HashMap<String, Parcelable>();
    protected MenuActionDialog mMenuActionDialog;
    /**
     * Two-element start position handed to ShowContentView.setAnimBeginPos on each changeLayout.
     */
    protected int[] mAnimBeginPos = new int[2];
    protected Request.RequestType mLastRequestType = Request.RequestType.REQ_TYPE_NONE;

    protected String mFileType = null;//文件类型（APK&Picture）

    /**
     * Only forwards to the superclass; all view setup happens in the single-argument onCreate
     * below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * 得到ListView的焦点状态，供下次恢复使用
     * @return 得到列表对象的焦点状态
     */
    protected Parcelable getListStatus() {
        // Taken from whichever list or grid is current, so it only fits a view of the same list
        // type.
        return mShowContentView.getCurrentView().onSaveInstanceState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_list_content);
        // The order matters: setupView and registerListener use the views and adapter that
        // initView assigns.
        initView();
        setupView();
        registerListener();
    }

    protected void initView() {
        mRootView = findViewById(R.id.layout_root);
        mViewEmpty = findViewById(R.id.empty_view);
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextTitleDes = (TextView) findViewById(R.id.text_title_des);

        mTextPath = (TextView) findViewById(R.id.text_bottom);

        mShowContentView = (ShowContentView) findViewById(R.id.file_list);
        mLetvFocusView = (LetvFocusView) findViewById(R.id.focusview);

        mAdapter = new ContentListAdapter(this);
        mShowContentView.setAdapter(mAdapter);
    }

    /**
     * Message 1001 shows the progress dialog and records when it appeared. A 1000 message
     * dismisses it, but if it has been visible for less than a second it posts 1002 for the rest
     * of that second. For example, shown at 5000 ms and dismissed at 5300 ms, 1002 is posted 700
     * ms later. 1002 always dismisses and drops any pending 1001.
     */
    protected Handler mHandler = new Handler() {
        long showTime = 0;

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1000:
                    long nowTime = SystemClock.elapsedRealtime();
                    // showTime is 0 when no dialog has been shown yet, so dropping the queued 1001
                    // means a fast operation never shows a dialog.
                    if (showTime == 0) {
                        removeMessages(1001);
                    } else {
                        if ((nowTime - showTime) < 1000) {
                            sendEmptyMessageDelayed(1002, 1000 - (nowTime - showTime));
                            return;
                        }
                    }
                    showTime = 0;
                    if (mProgressDlg != null) {
                        mProgressDlg.dismiss();
                    }
                    break;
                case 1001:
                    // Ignores a repeat request while a dialog is already up, which keeps the
                    // original showTime.
                    if (mProgressDlg != null && mProgressDlg.isShowing()) {
                        return;
                    }
                    showTime = SystemClock.elapsedRealtime();
                    int stringId = msg.arg1;
                    getProgressDlg(getString(stringId));
                    break;
                case 1002:
                    showTime = 0;
                    removeMessages(1001);
                    if (mProgressDlg != null) {
                        mProgressDlg.dismiss();
                    }
                    break;

                default:
                    break;
            }
        };
    };

    /**
     * 显示定时器
     * @param stringId 显示名称ID
     */
    public void sendShowDialogMessage(int stringId) {
        Message msg = mHandler.obtainMessage(1001);
        msg.arg1 = stringId;
        // The one-second delay lets work that finishes quickly cancel the dialog before it ever
        // appears.
        mHandler.sendMessageDelayed(msg, 1000);
    }

    public boolean isDialogShowing() {
        return mProgressDlg != null && mProgressDlg.isShowing();
    }

    /**
     * 显示进度框
     * @param t 显示信息
     * @return 进度对话框
     * 
     */
    private AlertDialog getProgressDlg(String t) {
        // Returns null without showing anything once the activity is finishing, so callers must
        // allow for a null result.
        if (isFinishing()) {
            return null;
        }
        mProgressDlg = LetvDialogUtils.showProgressTextDialog(this, t);
        mProgressDlg.show();
        return mProgressDlg;
    }

    public abstract void onItemClickOperation(Object obj, int position);

    public void setupView() {
        mShowContentView.init(mRootView);
    }

    /**
     * @param text 显示的文本信息
     */
    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * @param textId 文本信息取自resource id
     */
    public void showToast(int textId) {
        Toast.makeText(this, textId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 
     * @param result 更改的内容
     * @param selectPos 选中的位置
     */
    public void changeLayout(ArrayList<Object> result, int selectPos) {
        // Copies the result into the activity's own list, which the selection listener reads by
        // index.
        mFileInfoList.clear();
        mFileInfoList.addAll(result);
        mShowContentView.setAnimBeginPos(mAnimBeginPos);
        // Passes whether the current path is root and whether mStorageType equals 4, along with
        // the position to select.
        mShowContentView.adjustView(isRootPath(), mStorageType == 4, selectPos, mFileInfoList);
    }

    /**
     * 判断是否处于根目录
     * @return 是根目录返回true,否则false
     */
    public boolean isRootPath() {
        // True when the path is null, "/" or "root_path", or when no entry has been recorded in
        // mCachPath.
        return (mCurrentPath == null || "/".equals(mCurrentPath) || "root_path".equals(mCurrentPath) || mCachPath.size() == 0);
    }

    /**
     * 注册监听
     */
    public void registerListener() {
        mShowContentView.setCustomOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                // The item is read from the view currently shown, so it matches the row that was
                // clicked in either layout.
                Object obj = mShowContentView.getCurrentView().getItemAtPosition(position);
                if (obj instanceof FileInfo) {
                    FileInfo lFileInfo = (FileInfo) obj;
                       
                    Log.d("onItemClick", "mFileType:"+mFileType);
                    Log.d("onItemClick", "lFileInfo path:"+lFileInfo.filePath);
                    //如果是APK类型或者是图片类型则直接发Intent打开对应程序
                    TextView textView = (TextView) view.findViewById(R.id.text_name);
                    // The name passed on is the text shown in the row's text_name view, not a
                    // field of FileInfo.
                    String fileName = String.valueOf(textView.getText());
                    Log.d("onItemClick", "fileName:"+fileName);
                    if (lFileInfo != null && mFileType != null) {
                        // In APK or picture mode a FileInfo click opens another screen and returns
                        // early, so onItemClickOperation and the prompt update are skipped.
                        if(mFileType.equals("file_type_apk")) {
                            Intent intent = new Intent();
                            intent.setClass(mActivity, ApkListActivity.class);
                            intent.putExtra(FileUtils.STORAGE_PATH_KEY, lFileInfo.filePath);
                            intent.putExtra(FileUtils.STORAGE_NAME_KEY, fileName);
                            mActivity.startActivity(intent);
                            return;
                        } else if (mFileType.equals("file_type_pic")) {
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_APP_GALLERY);
                            
                            intent.putExtra(FileUtils.STORAGE_PATH_KEY, lFileInfo.filePath);
                            intent.putExtra(FileUtils.STORAGE_NAME_KEY, fileName);
                            
                            // A device without a gallery app only logs the exception; the click
                            // still returns without further handling.
                            try {
                                mActivity.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                    }
                    
                }
                
                // Runs for non-FileInfo items and for FileInfo items when no special file type is
                // set.
                onItemClickOperation(obj, position);

                if (!isRootPath()) {
                    hideMenuPromptText(false);
                }
            }

        });

        mShowContentView.setCustomOnSelectionChangedListener(new FileGridView.ChangeSelectionListener() {
            @Override
            public void onSelectionChanged(boolean isFocused, int selected) {
                // Hidden first so the path bar stays hidden unless a valid file entry is focused
                // outside the root.
                mTextPath.setVisibility(View.INVISIBLE);
                // The bounds check guards against a selection index that is out of step with
                // mFileInfoList.
                if (!isRootPath() && isFocused && selected >= 0 && selected < mFileInfoList.size()) {
                    Object fileInfo = mFileInfoList.get(selected);
                    if (fileInfo instanceof FileInfo) {
                        FileInfo mFileInfo = (FileInfo) fileInfo;
                        if (mFileInfo != null) {
                            mTextPath.setVisibility(View.VISIBLE);
                            String name = FileUtils.getStorageName(ListBaseActivity.this, mFileInfo.filePath, mFileInfo.fileName);
                            mTextPath.setText(name);
                            mTextPath.setSelected(true);
                        }
                    }
                }
            }
        });

    }

    /**
     * 弹出确定是否删除消息
     * @param cleanAll 如果确定删除则传入这个参数，确定删除所有缓存
     * @param info 如果不是删除全部则传入这个参数
     */
    public void confirmDeleteDialog(boolean cleanAll, final FileInfo info) {
        String message = null;
        if (cleanAll) {
            message = getResources().getString(R.string.operation_clean_confirm_message);
        } else {
            // Only this branch reads info, to put its file name into the message.
            message = getResources().getString(R.string.operation_delete_confirm_message, info.fileName);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        // The confirm label is attached to the negative button and the cancel label to the
        // positive one.
        builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Context context = ListBaseActivity.this;
                try {
                    // Deletion is refused while the file is the source or target of a copy in
                    // CopyServiceProxy; if the check throws, the delete is abandoned too.
                    if (CopyServiceProxy.instance().isSourceUnderCopyStatus(info) || CopyServiceProxy.instance().isTargetUnderCopyStatus(info)) {
                        Toast.makeText(context, getString(R.string.toast_disable_delete_under_copy_status), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                onFileDeleted(info);
            }
        });

        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Does nothing here; it is the hook that runs once the user confirms a deletion.
     */
    public void onFileDeleted(FileInfo info) {
    }

    @Override
    public void onOperationChanged(int operationId, Object object) {
    }

    @Override
    public void onScreeningChanged(int flag) {
        // Stored in a private preferences file named after the package; commit writes it
        // synchronously before returning.
        SharedPreferences pre = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        pre.edit().putInt("type_screening", flag).commit();
        // Turns off the content animation so the reload caused by this change is not animated.
        mShowContentView.canStartAnim(false);
    }

    @Override
    public void onSortChanged(int flag) {
        SharedPreferences pre = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        pre.edit().putInt("type_sort", flag).commit();
        mShowContentView.canStartAnim(false);
    }

    public void hideMenuPromptText(boolean hide) {
        TextView text = (TextView) findViewById(R.id.text_prompt);
        if (text != null) {
            // Sets the prompt text each time the prompt is shown or hidden; a layout without
            // text_prompt is silently skipped.
            text.setText(R.string.menu_prompt);
            text.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 设置焦点移动框的高亮状态
     * @param light 是否高亮（获得焦点）
     */
    public void lightFocus(boolean light) {
        Drawable d = mLetvFocusView.getBackground();
        if (d != null) {
            if (light) {
                d.setAlpha(255);
            } else {
                // 76 out of 255 dims the focus frame to about 30 % opacity when the list does not
                // have focus.
                d.setAlpha(76);
            }
        }
    }

    @Override
    public void onListTypeChanged(int listType) {
        mListState.clear();
        mShowContentView.switchListType(listType);
        lightFocus(false);
    }

    @Override
    protected void onDestroy() {
        // Dismissing both dialogs keeps them from outliving the activity's window.
        super.onDestroy();
        mSelectItem = null;
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
        }
        if (mMenuActionDialog != null) {
            mMenuActionDialog.dismiss();
        }
    }

    /**
     * 展示内容是否为空
     * @param empty 为空时显示 empty view，否则隐藏
     */
    public void showEmpty(boolean empty) {
        if (empty) {
            mViewEmpty.setVisibility(View.VISIBLE);
        } else {
            mViewEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mViewEmpty != null) {
            // Re-reading the string resource lets the empty-view text follow the new
            // configuration, for example a changed locale.
            TextView text = (TextView) mViewEmpty.findViewById(R.id.text_nofile_info);
            if (text != null) {
                text.setText(R.string.no_file);
            }
        }
        if (mMenuActionDialog != null) {
            // The menu dialog is closed so it is not left on screen after the configuration
            // change.
            mMenuActionDialog.dismiss();
        }
    }
}
