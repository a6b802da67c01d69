/*
 * Builds a pop-up action menu for one file item. The host calls the setters before the first
 * show(), and onCreate then builds either a lone unmount button (root disk) or the main panel from
 * a ViewStub. From the main panel, the sort and screening sub-panels are inflated on first use and
 * swapped in and out by showViewSub, and Back returns to the main panel. Clicks become
 * OnEventChangedListener calls with integer codes, and in most cases the dialog dismisses. A focus
 * highlight follows the focused control through posted runnables. Upload, copy and download-query
 * callbacks relabel the copy and upload buttons, and dismiss() removes the upload and copy
 * subscriptions.
 */
package com.renmetor.filemanager.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.widget.LetvButton;
import com.letv.widget.LetvFocusView;
import com.letv.widget.LetvSelectButton;
import com.letv.widget.LetvSelectView;
import com.renmetor.filemanager.R;
import com.renmetor.filemanager.cloud.download.DownloadFileInfo;
import com.renmetor.filemanager.cloud.download.DownloadTask;
import com.renmetor.filemanager.cloud.download.IDownLoadService;
import com.renmetor.filemanager.cloud.model.CloudFileInfo;
import com.renmetor.filemanager.cloud.model.FileInfo;
import com.renmetor.filemanager.cloud.model.LetvCloudModel;
import com.renmetor.filemanager.cloud.transport.Response;
import com.renmetor.filemanager.cloud.upload.UploadInfo;
import com.renmetor.filemanager.cloud.upload.UploadServiceNotifier;
import com.renmetor.filemanager.cloud.util.CloudUtils;
import com.renmetor.filemanager.copy.CopyFileTask;
import com.renmetor.filemanager.copy.CopyServiceProxy;
import com.renmetor.filemanager.netstorage.entity.SmbFileWraper;
import com.renmetor.filemanager.netstorage.util.FileUtil;
import com.renmetor.filemanager.util.FileUtils;

import it.sauronsoftware.ftp4j.FTPFile;

import java.util.List;

/**
 * One instance handles clicks, focus changes, download query results, upload events and copy
 * completion. inflateAll adds the upload and copy registrations only in certain states, and
 * dismiss removes them.
 */
public class MenuActionDialog extends Dialog implements View.OnClickListener, View.OnFocusChangeListener, DownloadTask.OnTaskListener, UploadServiceNotifier.OnUploadInfoListener, UploadServiceNotifier.OnUploadTaskListener, CopyFileTask.CopyFileListener {
    private final String TAG = "MenuActionDialog";
    /**
     * Values stored as the copy button's tag. onClick checks for TAG_NOT_CLICK and shows a prompt
     * instead of dismissing.
     */
    private final String TAG_CAN_CLICK = "tag_can_click";
    private final String TAG_NOT_CLICK = "tag_not_click";
    /**
     * Selectors for showViewSub that choose which of the three panels stays visible.
     */
    private final int SHOW_SUB_ALL = 1;
    private final int SHOW_SUB_SORT = 2;
    private final int SHOW_SUB_SCREENING = 3;
    private Context mContext;
    /**
     * Roots of the inflated ViewStubs. Each stays null until its inflate method runs, and the null
     * checks in showViewSub, onBackPressed and setupFocus rely on that.
     */
    private View mStubSort;
    private View mStubScreening;
    private View mStubAll;
    private View mViewLine;
    private TextView mTextMenuSub;
    /**
     * Highlight drawn over the focused control. While its canMove() returns false,
     * dispatchKeyEvent consumes every key.
     */
    private LetvFocusView mFocusView;

    /**
     * mIsRoot, mIsDisk, mCanCopy, mCanUpload, mCanDownload, mIsRemote and mIsRecycle are read only
     * while onCreate builds the menu, so they must be set before the first show(). mCanSortByTime
     * is read when the sort panel is built or refreshed. mDlnaDownload and mIsPlayRecordView are
     * also read at click time.
     */
    private boolean mIsDisk = false;
    private boolean mIsRoot = false;
    private boolean mIsPlayRecordView = false;
    private boolean mCanCopy = false;
    private boolean mCanUpload = false;
    private boolean mCanDownload = false;
    private boolean mIsRecycle = false;
    private boolean mCanSortByTime = true;
    private boolean mDlnaDownload = false;
    private boolean mIsRemote = false;

    /**
     * Item the menu acts on, handed back unchanged through onOperationChanged. When it is null,
     * inflateAll hides copy, delete and upload. Its runtime type (FileInfo, SmbFileWraper, FTPFile
     * or other) picks the matching branch in onTaskFinished.
     */
    private Object mData;
    /**
     * Main-panel button that opened the current sub-panel. onBackPressed returns focus to it.
     */
    private View mClickedView;
    private IDownLoadService mDownloadService = null;
    /**
     * Bound to the looper of the thread that constructed the dialog. The upload and copy callbacks
     * post their button changes here instead of touching views directly.
     */
    private Handler mHandler = new Handler();

    private OnEventChangedListener mListener;
    /**
     * Item URL that onTaskFinished compares with download entries when mData is not a FileInfo.
     */
    private String mFileUrl;

    /**
     * The int arguments are the codes chosen in onClick and in the list-type select listener.
     */
    public interface OnEventChangedListener {
        public void onOperationChanged(int ope, Object data);

        public void onSortChanged(int type);

        public void onScreeningChanged(int type);

        public void onListTypeChanged(int type);
    }

    /**
     * Only stores the arguments; views are created later in onCreate. The transparent window
     * background leaves all drawing to the layout.
     */
    public MenuActionDialog(Context context, int themeResId, Object data) {
        super(context, themeResId);
        mContext = context;
        mData = data;
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    public void setDownloadService(IDownLoadService downloadService,
                                   String fileUrl) {
        mDownloadService = downloadService;
        mFileUrl = fileUrl;
    }

    public void setOnEventChangedListener(OnEventChangedListener listener) {
        mListener = listener;
    }

    public void isRoot(boolean isRoot) {
        mIsRoot = isRoot;
    }

    public void isPlayRecordView(boolean isPlayRecordView) {
        mIsPlayRecordView = isPlayRecordView;
    }

    public void canSortByTime(boolean value) {
        mCanSortByTime = value;
    }

    public void isRecycle(boolean isRecycle) {
        mIsRecycle = isRecycle;
    }

    public void isDisk(boolean isDisk) {
        mIsDisk = isDisk;
    }

    public void isRemote(boolean isRemote) {
        mIsRemote = isRemote;
    }

    public void canCopy(boolean canCopy) {
        mCanCopy = canCopy;
    }

    public void canDownload(boolean canDownload) {
        mCanDownload = canDownload;
    }

    public void IsDlnaDownload(boolean dlna) {
        mDlnaDownload = dlna;
    }

    public void canUpload(boolean canUpload) {
        mCanUpload = canUpload;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_menu_dialog);
        mViewLine = (View) findViewById(R.id.view_line);
        mTextMenuSub = (TextView) findViewById(R.id.text_menu_sub);
        mFocusView = (LetvFocusView) findViewById(R.id.confirm_focus);
        Button uninstall = (Button) findViewById(R.id.text_unmount);
        // Root-disk mode shows only the unmount button and never inflates the main stub, so
        // mStubAll stays null. onBackPressed and setupFocus treat a null mStubAll like a visible
        // main panel, so Back dismisses the dialog.
        if (mIsRoot && mIsDisk) {
            uninstall.setVisibility(View.VISIBLE);
            setFocus(uninstall);
            // The click listener is attached only for FileInfo data, because the unmount branch of
            // onClick casts mData to FileInfo. For the play-record view or a LOCAL device the text
            // is greyed, and the click later yields a toast instead of code 9.
            if (mData instanceof FileInfo) {
                String devType = FileUtils.getDevType(((FileInfo) mData).filePath);
                if (mIsPlayRecordView || "LOCAL".equalsIgnoreCase(devType)) {
                    uninstall.setTextColor(getContext().getResources().getColor(R.color.primary_holo_letv_normal));
                }
                uninstall.setOnClickListener(this);
            }
        } else {
            uninstall.setVisibility(View.GONE);
            inflateAll();
        }
    }

    /**
     * Builds the main panel and is called once from onCreate. A ViewStub can be inflated only once
     * and then leaves the hierarchy, so a second call would find no stub and fail.
     */
    public void inflateAll() {
        ViewStub stubAll = (ViewStub) findViewById(R.id.menu_all);
        mStubAll = stubAll.inflate();
        Button delete = (Button) findViewById(R.id.text_delete);
        Button cpoy = (Button) findViewById(R.id.text_copy);
        Button upload = (Button) findViewById(R.id.text_upload);
        LetvButton buttonSelect = (LetvButton) findViewById(R.id.text_select);
        buttonSelect.getChildAt(0).setPadding(0, 0, 0, 0);
        LetvButton buttonSort = (LetvButton) findViewById(R.id.text_sort);
        buttonSort.getChildAt(0).setPadding(0, 0, 0, 0);
        LetvSelectButton listType = (LetvSelectButton) findViewById(R.id.list_type);
        initSelectView(listType);

        delete.setOnClickListener(this);
        delete.setOnFocusChangeListener(this);

        View view1 = findViewById(R.id.view_line1);
        view1.setVisibility(View.VISIBLE);
        // With no item, only select, sort and the list-type switch remain, and the divider above
        // the action buttons is hidden.
        if (mData == null) {
            cpoy.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            upload.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
        } else {
            // When copy is allowed and the service reports this item is already being copied, the
            // label becomes pasting. The dialog then registers for copy completion so
            // onCopyFileFinished can restore the copy label. When copy is not allowed, the button
            // keeps its layout text, is greyed and tagged unclickable.
            if (mCanCopy) {
                cpoy.setText(R.string.operation_copy);
                cpoy.setTag(TAG_CAN_CLICK);
                if (mData instanceof FileInfo) {
                    try {
                        if (CopyServiceProxy.instance().isSourceUnderCopyStatus((FileInfo) mData)) {
                            cpoy.setText(R.string.operation_pasting);
                            CopyServiceProxy.instance().registerCopyListener(this);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                cpoy.setTag(TAG_NOT_CLICK);
                cpoy.setTextColor(getContext().getResources().getColor(R.color.primary_holo_letv_normal));
            }
            // The copy button is shown only for disk items. For any other item it is gone whatever
            // mCanCopy says.
            if (mIsDisk) {
                cpoy.setVisibility(View.VISIBLE);
                cpoy.setOnClickListener(this);
                cpoy.setOnFocusChangeListener(this);
            } else {
                cpoy.setVisibility(View.GONE);
            }
            // For disk items the button offers upload. If cloud is supported and an upload record
            // exists for the item's path, the label becomes upload-operation and the dialog
            // subscribes to upload events so it can fall back to upload later. This branch casts
            // mData to FileInfo.
            if (mIsDisk) {
                upload.setText(R.string.upload);
                if (mCanUpload) {
                    UploadInfo info = null;
                    if (CloudUtils.isCloudSupported()) {
                        FileInfo cloudFileInfo = (FileInfo) mData;
                        info = LetvCloudModel.instance().getUploadInfoByPaths(cloudFileInfo.filePath);
                    }
                    if (info != null) {
                        UploadServiceNotifier notifier = UploadServiceNotifier.instance();
                        notifier.registerUploadInfoListener(this);
                        notifier.registerUploadTaskListener(this);
                        upload.setText(R.string.upload_operation);
                    }
                    upload.setVisibility(View.VISIBLE);
                } else {
                    upload.setVisibility(View.GONE);
                }
            } else if (mIsRemote) {
                delete.setVisibility(View.GONE);
                if (mCanDownload) {
                    upload.setVisibility(View.VISIBLE);
                    upload.setText(R.string.download);
                    if (!mDlnaDownload) {
                        upload.setTextColor(mContext.getResources().getColor(R.color.primary_holo_letv_focused));
                    } else {
                        upload.setTextColor(mContext.getResources().getColor(R.color.primary_holo_letv_normal));
                    }
                } else {
                    upload.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);
                }
            } else {
                if (mIsRecycle) {
                    delete.setText(R.string.restore);
                    upload.setText(R.string.clean);
                } else {
                    delete.setText(R.string.operation_delete);
                    upload.setText(R.string.download);
                }
                if (mCanDownload || mIsRecycle) {
                    upload.setVisibility(View.VISIBLE);
                } else {
                    upload.setVisibility(View.GONE);
                }
            }
        }
        upload.setOnClickListener(this);
        upload.setOnFocusChangeListener(this);
        buttonSelect.setOnClickListener(this);
        buttonSelect.setOnFocusChangeListener(this);
        buttonSort.setOnClickListener(this);
        buttonSort.setOnFocusChangeListener(this);

        Context context = getContext();
        // The list type is read from the app-named preferences under "type_list", default 1. A
        // stored 2 selects position 1, and any other value selects position 0. On selection,
        // position 0 reports 1 and any other position reports 2, then the dialog closes. For
        // example, stored 2 shows position 1, and picking position 0 calls onListTypeChanged(1).
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        int braviaSelect = sharedPreferences.getInt("type_list", 1);
        if (braviaSelect == 2) {
            listType.setSelectedPosition(1);
        } else {
            listType.setSelectedPosition(0);
        }
        listType.setOnViewSelectListener(new LetvSelectView.OnSelectListener() {
            @Override
            public void viewChange(LetvSelectView view, int index) {
                if (mListener != null) {
                    if (index == 0) {
                        mListener.onListTypeChanged(1);
                    } else {
                        mListener.onListTypeChanged(2);
                    }
                }
                dismiss();
            }

        });
        listType.setOnFocusChangeListener(this);

        // With no item, focus goes to the select button in a posted runnable, after layout.
        // Otherwise focus goes to delete only if it is visible, so remote items get no initial
        // focus request here.
        if (mData == null) {
            final View view = buttonSelect;
            buttonSelect.post(new Runnable() {
                @Override
                public void run() {
                    view.requestFocus();
                    view.requestFocusFromTouch();
                    setFocus(view);
                }
            });
        } else {
            if (delete.getVisibility()==View.VISIBLE) {
                delete.requestFocus();
                setFocus(delete);
            }
        }
    }

    /**
     * Rewrites layout params inside the select button's child hierarchy. The text child gets zero
     * width and weight 1 so it takes the remaining space, the group beside it wraps content, and
     * children 1 to 3 of that group wrap content, with select_margin on children 1 and 2. A
     * different child structure would make the casts or index lookups fail.
     */
    public void initSelectView(ViewGroup listType) {
        ViewGroup settings = (ViewGroup) listType.getChildAt(0);
        settings.setPadding(0, 0, 0, 0);
        View textView = settings.getChildAt(0);
        LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        textParams.width = 0;
        textParams.weight = 1;

        ViewGroup groupView = (ViewGroup) settings.getChildAt(1);
        ViewGroup.LayoutParams groupParams = groupView.getLayoutParams();
        groupParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

        View view1 = groupView.getChildAt(2);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) view1.getLayoutParams();
        params1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params1.leftMargin = (int) getContext().getResources().getDimension(R.dimen.select_margin);
        params1.rightMargin = (int) getContext().getResources().getDimension(R.dimen.select_margin);

        View view2 = groupView.getChildAt(1);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) view2.getLayoutParams();
        params2.leftMargin = (int) getContext().getResources().getDimension(R.dimen.select_margin);
        params2.width = ViewGroup.LayoutParams.WRAP_CONTENT;

        View view3 = groupView.getChildAt(3);
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) view3.getLayoutParams();
        params3.width = ViewGroup.LayoutParams.WRAP_CONTENT;

    }

    /**
     * Called only on the first sort click; later visits go through showViewSub. When time sorting
     * is not allowed, the two time options are hidden.
     */
    public void inflateSort() {
        ViewStub stubSort = (ViewStub) findViewById(R.id.menu_sort);
        mStubSort = stubSort.inflate();
        RadioButton timeN2F = (RadioButton) findViewById(R.id.text_time_n2f);
        RadioButton timeF2N = (RadioButton) findViewById(R.id.text_time_f2n);
        RadioButton sizeS2L = (RadioButton) findViewById(R.id.text_size_s2l);
        RadioButton sizeL2S = (RadioButton) findViewById(R.id.text_size_l2s);
        RadioButton nameA2Z = (RadioButton) findViewById(R.id.text_name_a2z);
        RadioButton nameZ2A = (RadioButton) findViewById(R.id.text_name_z2a);

        if (!mCanSortByTime) {
            timeN2F.setVisibility(View.GONE);
            timeF2N.setVisibility(View.GONE);
        }
        timeN2F.setOnClickListener(this);
        timeF2N.setOnClickListener(this);
        sizeS2L.setOnClickListener(this);
        sizeL2S.setOnClickListener(this);
        nameA2Z.setOnClickListener(this);
        nameZ2A.setOnClickListener(this);

        timeN2F.setOnFocusChangeListener(this);
        timeF2N.setOnFocusChangeListener(this);
        sizeS2L.setOnFocusChangeListener(this);
        sizeL2S.setOnFocusChangeListener(this);
        nameA2Z.setOnFocusChangeListener(this);
        nameZ2A.setOnFocusChangeListener(this);

        setupSortSelected();
    }

    /**
     * Unregisters from the upload notifier and the copy service even when inflateAll never
     * registered. Every menu action reaches dismiss, so subscriptions end here.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        UploadServiceNotifier notifier = UploadServiceNotifier.instance();
        notifier.unregisterUploadInfoListener(this);
        notifier.unregisterUploadTaskListener(this);
        try {
            CopyServiceProxy.instance().unregisterCopyListener(this);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void setupSortSelected() {
        Context context = getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The saved "type_sort" value (default 5) is passed through FileUtil.getSortFlag with the
        // time-sort flag before the switch. Results 1 to 6 match the codes onClick sends through
        // onSortChanged; for example, 4 checks text_size_l2s. Any other result leaves nothing
        // checked and does not move the highlight.
        int braviaSelect = sharedPreferences.getInt("type_sort", 5);
        RadioButton select = null;
        switch (FileUtil.getSortFlag(braviaSelect, mCanSortByTime)) {
            case 1:
                select = (RadioButton) mStubSort.findViewById(R.id.text_time_n2f);
                break;
            case 2:
                select = (RadioButton) mStubSort.findViewById(R.id.text_time_f2n);
                break;
            case 3:
                select = (RadioButton) mStubSort.findViewById(R.id.text_size_s2l);
                break;
            case 4:
                select = (RadioButton) mStubSort.findViewById(R.id.text_size_l2s);
                break;
            case 5:
                select = (RadioButton) mStubSort.findViewById(R.id.text_name_a2z);
                break;
            case 6:
                select = (RadioButton) mStubSort.findViewById(R.id.text_name_z2a);
                break;
            default:
                break;
        }
        if (select != null) {
            select.setChecked(true);
            select.requestFocus();
            setFocus(select);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A key consumed here never reaches the dialog, so Back does nothing while the highlight
        // cannot move.
        if (mFocusView.canMove() == false) {

            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Called only on the first screening click; later visits go through showViewSub. The apk
     * option is hidden but keeps its listeners.
     */
    public void inflateScreening() {
        ViewStub stubScreening = (ViewStub) findViewById(R.id.menu_screening);
        mStubScreening = stubScreening.inflate();
        RadioButton all = (RadioButton) findViewById(R.id.text_all);
        RadioButton video = (RadioButton) findViewById(R.id.text_video);
        RadioButton image = (RadioButton) findViewById(R.id.text_image);
        RadioButton audio = (RadioButton) findViewById(R.id.text_audio);
        RadioButton apk = (RadioButton) findViewById(R.id.text_apk);
        apk.setVisibility(View.GONE);
        all.setOnClickListener(this);
        video.setOnClickListener(this);
        image.setOnClickListener(this);
        audio.setOnClickListener(this);
        apk.setOnClickListener(this);

        all.setOnFocusChangeListener(this);
        video.setOnFocusChangeListener(this);
        image.setOnFocusChangeListener(this);
        audio.setOnFocusChangeListener(this);
        apk.setOnFocusChangeListener(this);

        setupScreeningSelected();
    }

    private void setupScreeningSelected() {
        Context context = getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // "type_screening" defaults to 1. Codes 1 to 5 match the values onClick sends through
        // onScreeningChanged, and any other value checks nothing.
        int braviaSelect = sharedPreferences.getInt("type_screening", 1);
        RadioButton select = null;
        switch (braviaSelect) {
            case 1:
                select = (RadioButton) mStubScreening.findViewById(R.id.text_all);
                break;
            case 2:
                select = (RadioButton) mStubScreening.findViewById(R.id.text_video);
                break;
            case 3:
                select = (RadioButton) mStubScreening.findViewById(R.id.text_image);
                break;
            case 4:
                select = (RadioButton) mStubScreening.findViewById(R.id.text_audio);
                break;
            case 5:
                select = (RadioButton) mStubScreening.findViewById(R.id.text_apk);
                break;
            default:
                break;
        }
        if (select != null) {
            select.setChecked(true);
            select.requestFocus();
            setFocus(select);
        }
    }

    /**
     * Dispatches on the view id. Action buttons dismiss first and then report to the listener, and
     * several of them choose the code from their current label. Select and sort switch panels
     * instead and set change so that focus is not pulled back onto the clicked view.
     */
    @Override
    public void onClick(View v) {
        boolean change = false;
        int id = v.getId();
        if (id == R.id.text_delete) {
            dismiss();
            if (mListener != null) {
                Button button = (Button) v;
                // A restore label sends 4 and a delete label sends 1. Any other label sends
                // nothing.
                if (getContext().getString(R.string.restore).equals(button.getText())) {
                    mListener.onOperationChanged(4, mData);
                } else if (getContext().getString(R.string.operation_delete).equals(button.getText())) {
                    mListener.onOperationChanged(1, mData);
                }
            }
        } else if (id == R.id.text_copy) {
            // An unclickable copy button only shows the add-disk toast and leaves the dialog open.
            // Otherwise a pasting label sends 8 and any other label sends 3.
            String copyTag = (String) v.getTag();
            if (TAG_NOT_CLICK.equals(copyTag)) {
                Toast.makeText(getContext(), R.string.prompt_add_disk, Toast.LENGTH_SHORT).show();
            } else {
                dismiss();
                if (mListener != null) {
                    Button button = (Button) v;
                    if (getContext().getString(R.string.operation_pasting).equals(button.getText())) {
                        if (mListener != null) {
                            mListener.onOperationChanged(8, mData);
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onOperationChanged(3, mData);
                        }
                    }
                }
            }
        } else if (id == R.id.text_upload) {
            dismiss();
            if (mListener != null) {
                // Labels map to codes: upload sends 2, clean sends 5, download sends 6 (or a toast
                // when the DLNA flag is set), and upload-operation sends 7. The go-to-download
                // label, set by onTaskFinished, starts an activity instead.
                Button button = (Button) v;
                if (getContext().getString(R.string.upload).equals(button.getText())) {
                    mListener.onOperationChanged(2, mData);
                } else if (getContext().getString(R.string.clean).equals(button.getText())) {
                    mListener.onOperationChanged(5, mData);
                } else if (getContext().getString(R.string.download).equals(button.getText())) {
                    if (!mDlnaDownload) {
                        mListener.onOperationChanged(6, mData);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.toast_dlna_download_failed), Toast.LENGTH_SHORT).show();
                    }

                } else if (getContext().getString(R.string.upload_operation).equals(button.getText())) {
                    mListener.onOperationChanged(7, mData);
                } else if (getContext().getString(R.string.goto_download).equals(button.getText())) {
                    // An item already downloading opens the box's download manager at this app's
                    // downloads.
                    Intent manager = new Intent("com.letv.downloads.DownloadManager");
                    manager.putExtra("app_tag", getContext().getPackageName());
                    getContext().startActivity(manager);
                }
            }
        } else if (id == R.id.text_select) {
            // Hides the highlight until setupScreeningSelected re-anchors it and shows the
            // subtitle. On the first click it hides the main panel by hand and inflates the
            // screening panel; later clicks let showViewSub do both.
            change = true;
            mFocusView.setVisibility(View.GONE);
            mClickedView = findViewById(R.id.text_select);
            showSub(getContext().getString(R.string.screening));
            if (mStubScreening != null) {
                showViewSub(SHOW_SUB_SCREENING);
            } else {
                mStubAll.setVisibility(View.GONE);
                inflateScreening();
            }
        } else if (id == R.id.text_sort) {
            // Same flow as select, but for the sort panel and setupSortSelected.
            change = true;
            mFocusView.setVisibility(View.GONE);
            mClickedView = findViewById(R.id.text_sort);
            showSub(getContext().getString(R.string.menu_item_sort));
            if (mStubSort != null) {
                showViewSub(SHOW_SUB_SORT);
            } else {
                mStubAll.setVisibility(View.GONE);
                inflateSort();
            }
        } else if (id == R.id.text_time_n2f) {
            // Each sort radio reports its own code from 1 to 6 and closes the dialog. These codes
            // are the ones setupSortSelected maps back to radios.
            if (mListener != null) {
                mListener.onSortChanged(1);
            }
            dismiss();
        } else if (id == R.id.text_time_f2n) {
            if (mListener != null) {
                mListener.onSortChanged(2);
            }
            dismiss();
        } else if (id == R.id.text_size_s2l) {
            if (mListener != null) {
                mListener.onSortChanged(3);
            }
            dismiss();
        } else if (id == R.id.text_size_l2s) {
            if (mListener != null) {
                mListener.onSortChanged(4);
            }
            dismiss();
        } else if (id == R.id.text_name_a2z) {
            if (mListener != null) {
                mListener.onSortChanged(5);
            }
            dismiss();
        } else if (id == R.id.text_name_z2a) {
            if (mListener != null) {
                mListener.onSortChanged(6);
            }
            dismiss();
        } else if (id == R.id.text_all) {
            // Each screening radio reports a code from 1 to 5, matching setupScreeningSelected's
            // switch.
            if (mListener != null) {
                mListener.onScreeningChanged(1);
            }
            dismiss();
        } else if (id == R.id.text_video) {
            if (mListener != null) {
                mListener.onScreeningChanged(2);
            }
            dismiss();
        } else if (id == R.id.text_image) {
            if (mListener != null) {
                mListener.onScreeningChanged(3);
            }
            dismiss();
        } else if (id == R.id.text_audio) {
            if (mListener != null) {
                mListener.onScreeningChanged(4);
            }
            dismiss();
        } else if (id == R.id.text_apk) {
            if (mListener != null) {
                mListener.onScreeningChanged(5);
            }
            dismiss();
        } else if (id == R.id.text_unmount) {
            // The dialog is already dismissed before the checks. The play-record view gets the
            // media toast and a LOCAL device gets the local toast, and both return early, skipping
            // the focus handling below. Any other device sends code 9.
            dismiss();
            String devType = FileUtils.getDevType(((FileInfo) mData).filePath);
            if (mIsPlayRecordView || "LOCAL".equalsIgnoreCase(devType)) {
                int toastId = R.string.local_cannot_unmount;
                if (mIsPlayRecordView) {
                    toastId = R.string.media_cannot_unmount;
                }
                Toast.makeText(getContext(), toastId, Toast.LENGTH_SHORT).show();
                return;
            }
            if (mListener != null) {
                mListener.onOperationChanged(9, mData);
            }
        }
        // Runs after every branch except the two panel openers, re-focusing the clicked view and
        // re-anchoring the highlight on it.
        if (!change) {
            v.requestFocus();
            v.requestFocusFromTouch();
            setFocus(v);
        }
    }

    /**
     * Null hides both the subtitle and its line; onBackPressed passes null when returning to the
     * main panel.
     */
    public void showSub(String text) {
        if (text != null) {
            mViewLine.setVisibility(View.VISIBLE);
            mTextMenuSub.setVisibility(View.VISIBLE);
            mTextMenuSub.setText(text);
        } else {
            mViewLine.setVisibility(View.GONE);
            mTextMenuSub.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the other panels and shows the requested one. The requested panel is dereferenced
     * without a check, so SHOW_SUB_SORT and SHOW_SUB_SCREENING may be passed only after the
     * matching inflate method has run. onClick keeps that order by inflating on the first visit.
     */
    public void showViewSub(int position) {
        switch (position) {
            case SHOW_SUB_ALL:
                if (mStubSort != null) {
                    mStubSort.setVisibility(View.GONE);
                }
                if (mStubScreening != null) {
                    mStubScreening.setVisibility(View.GONE);
                }
                mStubAll.setVisibility(View.VISIBLE);
                break;
            case SHOW_SUB_SORT:
                if (mStubAll != null) {
                    mStubAll.setVisibility(View.GONE);
                }
                if (mStubScreening != null) {
                    mStubScreening.setVisibility(View.GONE);
                }
                mStubSort.setVisibility(View.VISIBLE);
                setupSortSelected();
                break;
            case SHOW_SUB_SCREENING:
                if (mStubSort != null) {
                    mStubSort.setVisibility(View.GONE);
                }
                if (mStubAll != null) {
                    mStubAll.setVisibility(View.GONE);
                }
                mStubScreening.setVisibility(View.VISIBLE);
                setupScreeningSelected();
                break;
        }
    }

    /**
     * On the main panel, or in unmount mode where it was never inflated, Back closes the dialog.
     * On a sub-panel, Back refocuses mClickedView, which was set when the sub-panel opened, and
     * shows the main panel again.
     */
    @Override
    public void onBackPressed() {
        if (mStubAll == null || mStubAll.getVisibility() == View.VISIBLE) {
            dismiss();
        } else {
            mFocusView.setVisibility(View.GONE);
            mClickedView.requestFocus();
            setFocus(mClickedView);
            showSub(null);
            showViewSub(SHOW_SUB_ALL);
        }
    }

    /**
     * Posting to the view delays anchoring until the view has been laid out. setupFocus runs first
     * so the offsets match the panel visible at that moment.
     */
    public void setFocus(final View view) {
        view.post(new Runnable() {

            @Override
            public void run() {
                setupFocus();
                mFocusView.setAnthorView(view);
            }
        });
    }

    /**
     * When the highlight is hidden, as it is right after a panel switch, this falls back to
     * setFocus to re-anchor it. Otherwise the highlight is moved from its current place to the
     * view.
     */
    public void moveFocus(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                setupFocus();
                if (mFocusView.getVisibility() != View.VISIBLE) {
                    setFocus(view);
                } else {
                    mFocusView.moveFocus(view);
                }
            }
        });
    }

    /**
     * Chooses between two offset sets from integer resources. The "_else" set serves the main
     * panel and unmount mode (mStubAll null or visible), and the other set serves the sub-panels.
     */
    public void setupFocus() {
        if (mStubAll == null || mStubAll.getVisibility() == View.VISIBLE) {
            mFocusView.setLayoutOffset(mContext.getResources().getInteger(R.integer.menu_dialog_focuview_layoutOffsetX), mContext.getResources().getInteger(R.integer.menu_dialog_focuview_layoutOffsetY_else));
            mFocusView.setSizeOffset(mContext.getResources().getInteger(R.integer.menu_dialog_focuview_sizeOffsetX_else), mContext.getResources().getInteger(R.integer.menu_dialog_focuview_sizeOffsetY_else));
        } else {
            mFocusView.setLayoutOffset(mContext.getResources().getInteger(R.integer.menu_dialog_focuview_layoutOffsetX), mContext.getResources().getInteger(R.integer.menu_dialog_focuview_layoutOffsetY));
            mFocusView.setSizeOffset(mContext.getResources().getInteger(R.integer.menu_dialog_focuview_sizeOffsetX), mContext.getResources().getInteger(R.integer.menu_dialog_focuview_sizeOffsetY));
        }
    }

    /**
     * Only gaining focus moves the highlight; losing focus is ignored.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            moveFocus(view);
        }
    }

    /**
     * Reacts only to the two query operations. It decides whether the item has a download that is
     * not yet finished and labels text_upload go-to-download or download accordingly. That button
     * exists only after inflateAll has run.
     */
    @Override
    public void onTaskFinished(DownloadTask.Operation opt, int result, List<DownloadFileInfo> infoList) {
        switch (opt) {
            case QUERY_DOWNLOAD:
            case QUERY_DOWNLOAD_PROVIDER: {
                boolean isDownload = false;
                // FileInfo data is matched by the task id of the CloudFileInfo cast. A null list
                // leaves isDownload false, so the label resets to download.
                if (mData instanceof FileInfo) {
                    if (infoList != null) {
                        String taskId = ((CloudFileInfo) mData).getTaskId();
                        for (DownloadFileInfo info : infoList) {
                            if (info != null && info.taskid.equals(taskId)) {
                                isDownload = !info.isFinished() && !info.isProviderFinished();
                                break;
                            }
                        }
                    }
                } else {
                    if (infoList != null) {
                        // 1: SMB, 2: FTP, 0: other
                        int type;
                        if (mData instanceof SmbFileWraper) {
                            type = 1;
                        } else if (mData instanceof FTPFile) {
                            type = 2;
                        } else {
                            type = 0;
                        }
                        // Both sides are URL-decoded, with encoded ':' and '/' (and '@' on
                        // entries) replaced by hand. An entry path that still contains '%' is
                        // decoded once more. For example, an entry sub-path "a%253Ab" decodes to
                        // "a%3Ab" and the replace turns it into "a:b", while "a%2520b" needs the
                        // second decode to become "a b".
                        String path = Uri.decode(FileUtil.getSubPath(type, mFileUrl));
                        path = path.replace("%3A", ":").replace("%2F", "/");

                        Log.v(TAG, "path : " + path);

                        for (DownloadFileInfo info : infoList) {
                            String infoPath = FileUtil.getSubPath(type, info.url);
                            infoPath = Uri.decode(infoPath);
                            infoPath = infoPath.replace("%3A", ":").replace("%2F", "/").replace("%40", "@");

                            if (infoPath.indexOf("%") != -1) {
                                infoPath = Uri.decode(infoPath);
                            }

                            Log.v(TAG, "infoPath : " + infoPath);

                            // The first matching entry decides. An entry that is finished, or
                            // finished at the provider, counts as not downloading.
                            if (infoPath != null && infoPath.equals(path)) {
                                Log.v(TAG, "true : ");
                                isDownload = !info.isFinished() && !info.isProviderFinished();
                                break;
                            }
                        }
                    }
                }
                Button upload = (Button) findViewById(R.id.text_upload);
                Log.v(TAG, "hasDown : " + isDownload);
                if (isDownload) {
                    upload.setText(R.string.goto_download);
                } else {
                    upload.setText(R.string.download);
                }
                break;
            }
        }
    }

    @Override
    public void onQuickUpload(String path) {

    }

    @Override
    public void onUploadInfoUpdated() {

    }

    /**
     * Only events for this item's path reset the label, so the next click sends code 2 again.
     */
    @Override
    public void onUploadTaskFinished(String path, Response response) {
        if (mData instanceof FileInfo && path != null && path.equals(((FileInfo) mData).filePath)) {
            changeUploadStatus();
        }
    }

    @Override
    public void onUploadTaskCancelled(String path) {
        if (mData instanceof FileInfo && path != null && path.equals(((FileInfo) mData).filePath)) {
            changeUploadStatus();
        }
    }

    /**
     * Posted to mHandler because the notifier callbacks may arrive off the UI thread, then
     * relabels the button to upload.
     */
    private void changeUploadStatus() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Button upload = (Button) findViewById(R.id.text_upload);
                upload.setText(R.string.upload);

            }
        });
    }

    /**
     * filePath is ignored and the copy service is asked again. While the item is still under copy
     * the pasting label stays; otherwise, or if the query throws, the label returns to copy and
     * onClick sends 3 again.
     */
    @Override
    public void onCopyFileFinished(String filePath, boolean isCancelled) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    if (CopyServiceProxy.instance().isSourceUnderCopyStatus((FileInfo) mData)) {
                        return;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                Button cpoy = (Button) findViewById(R.id.text_copy);
                cpoy.setText(R.string.operation_copy);
            }
        });
    }

    @Override
    public void onProgressUpdated(int progress, long leftTime) {

    }
}
