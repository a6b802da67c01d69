/*
 * Shows details of one file or folder picked from an SMB, FTP or DLNA share and acts on it.
 * onCreate reads the launch extras into fields, fills the views, registers a DownLoadHelper
 * callback under key 1 for SMB or key 2 for FTP, and binds the download service. The open button
 * starts the video or picture player, hands a folder back to the caller through setResult, or
 * copies the file into the cache directory and opens the copy with ACTION_VIEW. The download
 * button asks for a target disk and queues the file with the bound service on a worker thread. A
 * query loop driven by mHandler keeps the download button label in step with the service's task
 * list.
 */
package com.renmetor.filemanager.netstorage.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.util.MimeUtils;
import com.letv.widget.LetvFocusView;
import com.renmetor.filemanager.LetvFileManagerApplication;
import com.renmetor.filemanager.R;
import com.renmetor.filemanager.cloud.download.DownloadFileInfo;
import com.renmetor.filemanager.cloud.download.DownloadTask;
import com.renmetor.filemanager.cloud.download.IDownLoadService;
import com.renmetor.filemanager.netstorage.entity.FTPFileWraper;
import com.renmetor.filemanager.netstorage.entity.SmbFileWraper;
import com.renmetor.filemanager.netstorage.network.Item;
import com.renmetor.filemanager.netstorage.network.ItemFactory;
import com.renmetor.filemanager.netstorage.network.UpnpUtil;
import com.renmetor.filemanager.netstorage.player.DownLoadHelper;
import com.renmetor.filemanager.netstorage.player.MediaManager;
import com.renmetor.filemanager.netstorage.util.CommonUtil;
import com.renmetor.filemanager.netstorage.util.FileUtil;
import com.renmetor.filemanager.util.FileIconHelper;
import com.renmetor.filemanager.util.FileUtils;
import com.renmetor.videoplayer.bean.SubtitleTrackItem;
import com.renmetor.videoplayer.bean.VideoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NetStorageFileDetailActivity extends Activity implements ServiceConnection,View.OnClickListener, DownloadTask.OnTaskListener,
DownLoadHelper.IDownLoadCallback {
    private TextView fileName,fileType,fileSize,fileNameHint,fileTypeHint,fileSizeHint;
    private LinearLayout fileTypell,fileSizell;
    private Button open_btn,download_btn;
    private ImageView fileIcon;
    /**
     * Launch extras from initData; file_type is compared with "file" and "dirctory", and mime_type
     * may be null.
     */
    private String file_name,file_type,file_url, mime_type,ftp_path;
    /**
     * Protocol flags from the extras; initStatus, onDestroy and downloadFile test isSmb before
     * isFtp, so SMB wins if both are set.
     */
    private boolean isSmb,isFtp,isDlna;
    private long file_size;
    /**
     * Index handed to the picture player as "player_index".
     */
    private int current_pos;
    private Item item;
    private ArrayList<Item> items;
    /**
     * Audio and video entries built from the DLNA "items" extra, passed to the player as its play
     * list.
     */
    private ArrayList<VideoBean> mCurVideoList = new ArrayList<VideoBean>(); //dlna 当前列表
    private ArrayList<SmbFileWraper> mSmbCurImageList = new ArrayList<SmbFileWraper>();
    private ArrayList<FTPFileWraper> mFtpCurImageList = new ArrayList<FTPFileWraper>();
    private IDownLoadService mDownloadService=null;
    /**
     * Set when Open is pressed; onResume uses it to restore the Open label after a launched player
     * returns.
     */
    private boolean isClicked = false;
    /**
     * Return value of the service's downloadFile; only 1 is treated as success.
     */
    private int downRes = 0;
    private DownLoadHelper mDownLoadHelper;
    private String smb_parent_path;
    /**
     * MIME type guessed from the SMB path's extension in onClick, reused by openDownloadFile;
     * distinct from mime_type taken from the extras.
     */
    private String mimeType;
    private LetvFocusView mFocusView;
    /**
     * Stays empty here; its items are copied into the FTP video bean's subtitles.
     */
    private List<SubtitleTrackItem> sub_list = new ArrayList<SubtitleTrackItem>();
    /**
     * Set after the service accepts a download, so the "download successful" toast only follows a
     * download started on this screen.
     */
    private boolean mClickDown = false;  
    /**
     * Message 0 reruns the download query; onTaskFinished posts it again every 300 ms until the
     * file is finished, forming a polling loop.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what){
            case 0:
                onOperationQueryDownload();
                break;
            }
        }
    }; 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must exist before initStatus registers this activity as its callback.
        setContentView(R.layout.netstorage_file_details);
        mDownLoadHelper=new DownLoadHelper();
        mDownLoadHelper.init();
        
        Intent i = getIntent();
        // initData runs first because initView reads file_type, file_url and mime_type, and
        // initStatus then overrides the Open button state that initView set up.
        initData(i);
        initView();
        initStatus();
        // Bound by action string; the first download query runs in onServiceConnected once the
        // binder arrives.
        Intent intent=new Intent("com.letv.downloads.IDownLoadService");
        bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending query so the polling loop stops with the activity.
        if (mHandler != null){
            mHandler.removeMessages(0);
        }
        // Unregisters under the same key, 1 or 2, that initStatus registered with.
        if (isSmb) {
            mDownLoadHelper.unregisterCallBack(1, this);
        } else if (isFtp) {
            mDownLoadHelper.unregisterCallBack(2, this);
        }
        unbindService(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A player launched from Open may return here with the button still disabled and showing
        // "opening"; this re-enables it.
        if (isClicked) {
            open_btn.setText(getString(R.string.netstorage_file_detail_open));
            open_btn.setEnabled(true);
            isClicked = false;
        }
        
        // Builds another QUERY_DOWNLOAD task with this activity as listener, whose onTaskFinished
        // refreshes the download label.
        if (mDownloadService!=null) {
            DownloadTask task =
                new DownloadTask(mDownloadService, DownloadTask.Operation.QUERY_DOWNLOAD, null, null);
            task.setTaskListener(this);
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the focus view reports it cannot move, key events are consumed so focus does not
        // change.
        if (mFocusView != null && !mFocusView.canMove()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    
    private void initView(){
        fileIcon = (ImageView) findViewById(R.id.netstorage_file_icon);
        fileName = (TextView) findViewById(R.id.netstorage_file_name);
        fileType = (TextView) findViewById(R.id.netstorage_file_type);
        fileSize = (TextView) findViewById(R.id.netstorage_file_size);
        fileNameHint = (TextView) findViewById(R.id.netstorage_file_name_hint);
        fileTypeHint = (TextView) findViewById(R.id.netstorage_file_type_hint);
        fileSizeHint = (TextView) findViewById(R.id.netstorage_file_size_hint);
        fileTypell = (LinearLayout) findViewById(R.id.netstorage_file_type_layout);
        fileSizell = (LinearLayout) findViewById(R.id.netstorage_file_size_layout);
        open_btn = (Button) findViewById(R.id.netstorage_open_btn);
        open_btn.setOnClickListener(this);
        open_btn.setOnFocusChangeListener(mOnFocusChanged);
        download_btn = (Button) findViewById(R.id.netstorage_download_btn);
        download_btn.setOnClickListener(this);
        download_btn.setOnFocusChangeListener(mOnFocusChanged);
        
        mFocusView = (LetvFocusView) findViewById(R.id.focus_view);
        mFocusView.setAnthorView(open_btn);
        
        // setNameCheck strips every "/" and toasts when the name is null or empty, leaving the
        // name view untouched in that case.
        if (setNameCheck(file_name) != null) {
            fileName.setText(setNameCheck(file_name)); 
        }
        String converSize = FileUtils.convertStorage(file_size,this);
        fileSize.setText(converSize);
        // Folders show only the name: type, size and the download button are hidden.
        if(file_type.equals("dirctory")){
            fileIcon.setImageResource(R.drawable.ic_file_folder);
            fileNameHint.setText(getResources().getString(R.string.folder_name));
            fileTypell.setVisibility(View.INVISIBLE);
            fileSizell.setVisibility(View.INVISIBLE);
            download_btn.setVisibility(View.INVISIBLE);
        }else{
            fileTypell.setVisibility(View.VISIBLE);
            fileSizell.setVisibility(View.VISIBLE);
            fileNameHint.setText(getResources().getString(R.string.file_name));
            fileTypeHint.setText(getResources().getString(R.string.netstorage_file_type)); 
            fileSizeHint.setText(getString(R.string.netstorage_file_size));
            download_btn.setVisibility(View.VISIBLE);
            // DLNA items show a fixed label by MIME prefix, e.g. "video/x-matroska" shows "mp4"
            // and "audio/flac" shows "mp3".
            if (isDlna && mime_type != null) {
                if (mime_type.startsWith("video")) {
                    fileType.setText("mp4");
                }else if (mime_type.startsWith("audio")) {
                    fileType.setText("mp3");
                }else if (mime_type.startsWith("image")) {
                    fileType.setText("jpg");
                } else {
                    fileType.setText(R.string.netstorage_file_detail_file_type);
                }
            } else {
                // Extension is the text after the last dot of the URL, e.g. "smb=host%2Fa.mkv"
                // gives "mkv"; with no dot lastIndexOf gives -1 and the whole URL is used, so the
                // file name is tried only when the URL ends in a dot.
                String ext = file_url.substring(file_url.lastIndexOf(".")+1);
                if (TextUtils.isEmpty(ext)) {
                    fileType.setText(FileUtils.getExtFromFilename(file_name));
                } else {
                    fileType.setText(ext);
                }
            }
            if (mime_type == null) {
                fileIcon.setImageResource(R.drawable.ic_file_unknown);
                // Limit is 50 MiB, 52,428,800 bytes; unknown and non-media files must be copied to
                // the cache before opening, so larger ones hide the Open button.
                if (file_size > 1024*1024*50) {
                    open_btn.setVisibility(View.GONE);
                } else {
                    open_btn.setVisibility(View.VISIBLE);
                }
            }else if (mime_type.startsWith("video")) {
                fileIcon.setImageResource(R.drawable.ic_file_movie);
            }else if (mime_type.startsWith("audio")) {
                fileIcon.setImageResource(R.drawable.ic_file_music);
            }else if (mime_type.startsWith("image")) {
                fileIcon.setImageResource(R.drawable.ic_file_photo);
            } else {
                if (file_size > 1024*1024*50) {
                    open_btn.setVisibility(View.GONE);
                } else {
                    open_btn.setVisibility(View.VISIBLE);
                }
                // Non-media files pick an APK, document or generic icon from the category of the
                // URL.
                FileIconHelper.FileCategory filecat = FileIconHelper.getCategoryFromPath(file_url);
                if (filecat == FileIconHelper.FileCategory.APK) {
                    fileIcon.setImageResource(R.drawable.ic_file_apk_small);
                } else if (filecat == FileIconHelper.FileCategory.DOC) {
                    fileIcon.setImageResource(R.drawable.ic_file_document_small);
                } else {
                    fileIcon.setImageResource(R.drawable.ic_file_unknown);
                }
            }
        }
    }
    
    /**
     * Moves the focus highlight onto whichever of the two buttons gains focus.
     */
    View.OnFocusChangeListener mOnFocusChanged = new View.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View focus = null;
            switch (v.getId()) {
            case R.id.netstorage_open_btn:
                focus = open_btn;
                break;
            case R.id.netstorage_download_btn:
                focus = download_btn;
                break;
            }
            if (focus != null && hasFocus) {
                mFocusView.moveFocus(focus);
            }
        }
    };
    
    private void initData(Intent i){
        // Assumes the launching intent carries an extras bundle.
        isSmb = i.getExtras().getBoolean("is_smb", false);
        isFtp = i.getExtras().getBoolean("is_ftp", false);
        isDlna = i.getExtras().getBoolean("is_dlna", false);
        file_name = i.getExtras().getString("file_name",null);
        file_type = i.getExtras().getString("file_type",null);
        file_url = i.getExtras().getString("file_url",null);
        file_size = i.getExtras().getLong("file_size", 0);
        mime_type = i.getExtras().getString("mime_type",null);
        ftp_path = i.getExtras().getString("ftp_down_path",null);
        current_pos = i.getExtras().getInt("cur_pos", 0);
        
        // DLNA only: the selected item and the whole folder listing.
        item = (Item) i.getSerializableExtra("item");
        items = (ArrayList<Item>) i.getSerializableExtra("items");
        if (items != null && !items.isEmpty()) {
            // Every DLNA video bean gets the selected file's mime_type; only entries that UpnpUtil
            // reports as audio or video (result 1) join the play list.
            for (Item it : items) {
                VideoBean vb = new VideoBean();
                vb.path = it.getRes();
                vb.filename = it.getTitle();
                String mimeType = it.getTitle();
                vb.mimeType = mime_type;
                if (UpnpUtil.isAudioItem(it) == 1 || UpnpUtil.isVideoItem(it) == 1) {
                    mCurVideoList.add(vb);
                }
            } 
        }
        // These replace the empty initial lists and become null when the extra is absent.
        mSmbCurImageList = (ArrayList<SmbFileWraper>) i.getSerializableExtra("smb_cur_image_list");
        mFtpCurImageList = (ArrayList<FTPFileWraper>) i.getSerializableExtra("ftp_cur_image_list");
        smb_parent_path = i.getExtras().getString("smb_parent_path");
        
        
    }
    
    public void initStatus(){
        String path = null;
        if(isSmb){
            path = file_url.substring(file_url.lastIndexOf("smb"),file_url.length());
            path = path.replace("=", "://");
            path = path.replace("%2F", "/");
            mDownLoadHelper.registerCallBack(1, this);
            } else if (isFtp) {
                // FTP uses the separate download path extra rather than file_url; for DLNA path
                // stays null.
                path = ftp_path;
                mDownLoadHelper.registerCallBack(2, this);
            }
        // If the helper is already copying this file, Open stays disabled showing "opening" until
        // downLoadResult resets it.
        if (mDownLoadHelper.containsDownloadURL(path)) {
            open_btn.setText(getString(R.string.netstorage_file_detail_opening));
            open_btn.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Open is disabled first; branches that do not finish or fail at once leave it disabled
        // until downLoadResult, openDownloadFile or onResume restores it.
        if(v.getId() == open_btn.getId()){
            isClicked = true;
            open_btn.setText(getString(R.string.netstorage_file_detail_opening));
            open_btn.setEnabled(false);
            if(file_type.equals("file")){
                if(isDlna){
                    Log.d("LPFDLNA","dlan video list size is "+mCurVideoList.size());
                    // DLNA items without a MIME type cannot be opened, so the button is reset
                    // right away.
                    if(mime_type == null){
                        open_btn.setText(getString(R.string.open));
                        open_btn.setEnabled(true);
                        Toast.makeText(this, getString(R.string.toast_file_type_not_support), Toast.LENGTH_SHORT).show();
                    }else if(mime_type.startsWith("image")){
                        // The picture player receives only picture items from the listing, along
                        // with the selected item and current_pos.
                        List<Item> picList = new ArrayList<Item>();
                        for (Item i : items) {
                            if (UpnpUtil.isPictureItem(i) == 1) {
                                picList.add(i);
                            }
                        }
                        MediaManager.getInstance().setPictureList(picList);
                        ItemFactory.putItemToIntent(item, intent);
                        Log.d("LPFDLNA","file detail image");
                        intent.putExtra("operation_open", "net_open_photo");
                        intent.setClass(this, PicturePlayerActivity.class);
                        intent.putExtra("player_index", current_pos);
                        startActivity(intent);
                    }else if(mime_type.startsWith("video") || mime_type.startsWith("audio")){
                        Log.d("LPFDLNA","file detail video");
                        // DLNA video or audio plays with the list built in initData, then this
                        // screen closes.
                        VideoBean vb =new VideoBean();
                        vb.filename = item.getTitle();
                        vb.path = item.getRes();
                        vb.mimeType = mime_type;
                        Bundle extras = new Bundle();
                        FileUtil.startVideo(this, vb, mCurVideoList, true,null);
                        finish();
                    }
                    
                }else if(isSmb){
                    Intent mIntent = new Intent(Intent.ACTION_VIEW);
                    // Same "smb" cut and "=" and "%2F" rewrite as initStatus, with media types
                    // percent-encoded first.
                    String path = file_url.substring(file_url.lastIndexOf("smb"),file_url.length());
                    if (mime_type != null && (mime_type.startsWith("video") || mime_type.startsWith("audio") || mime_type.startsWith("image"))) {
                        path = Uri.encode(path,"UTF-8");
                    }
                    path = path.replace("=", "://");
                    path = path.replace("%2F", "/");
                    String ext = path.substring(path.lastIndexOf(".")+1, path.length());
                    mimeType = null;
                    // Guess kept in mimeType for openDownloadFile once the cached copy is ready.
                    mimeType = MimeUtils.guessMimeTypeFromExtension(ext.toLowerCase());
                    if(mime_type != null){
                        if (mime_type.startsWith("video") || mime_type.startsWith("audio")) {
                            // SMB media streams from file_url; smb_parent_path goes to the player
                            // instead of a play list.
                            VideoBean vb =new VideoBean();
                            vb.filename = file_name;
                            vb.path = file_url;
                            if (vb.subtitles == null) {
                                vb.subtitles = new ArrayList<SubtitleTrackItem>();
                            }
                            vb.mimeType = mime_type;
                            FileUtil.startVideo(this, vb, null, true,smb_parent_path);
                            finish();
                        } else if (mime_type != null && mime_type.startsWith("image")) {
                            // SMB pictures use the image list from the extras, opened at
                            // current_pos.
                            MediaManager.getInstance().setmSmbImageList(mSmbCurImageList);
                            intent.putExtra("player_index", current_pos);
                            intent.putExtra("smb_image", "smb_image");
                            intent.setClass(this, PicturePlayerActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // Any other type, or no MIME type at all, is copied to the cache and
                            // then opened.
                            downloadFile(path);
                        }
                    } else {
                        downloadFile(path);
                    }
                }
                else{ 
                    // Covers FTP and any source with neither SMB nor DLNA set.
                    Intent mIntent = new Intent(Intent.ACTION_VIEW);
                    if(mime_type == null){
                        CommonUtil.showToask(this,getString(R.string.netstorage_formate_support_error));
                    }else if (mime_type.startsWith("video") || mime_type.startsWith("audio")) {
                        // FTP media streams from file_url with an explicit Uri and MIME type;
                        // sub_list is empty, so subtitles stay empty.
                        VideoBean vb =new VideoBean();
                        vb.filename = file_name;
                        vb.path = file_url;
                        if (vb.subtitles == null) {
                            vb.subtitles = new ArrayList<SubtitleTrackItem>();
                        }
                        vb.subtitles.addAll(sub_list);
                        vb.mimeType = mime_type;
                        Uri uri = Uri.parse(file_url);
                        FileUtil.startVideo(this, vb, mCurVideoList, false, null, uri,mime_type);
                        finish();
                    }
                    else if(mime_type.startsWith("image")){
                        MediaManager.getInstance().setmFtpImageList(mFtpCurImageList);
                        intent.putExtra("player_index", current_pos);
                        intent.putExtra("ftp_image", "ftp_image");
                        intent.setClass(this, PicturePlayerActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    else{
                        // mimeType is not set on this path, so openDownloadFile guesses it from
                        // the saved file's extension.
                        downloadFile(ftp_path);
                    }
                }
               
            }else if(file_type.equals("dirctory")){
                // Folders are not opened here: the intent with the folder details goes back to the
                // caller through setResult, which opens it.
                if(isSmb){
                    intent.setClass(this, SmbMainActivity.class);
                    intent.putExtra("file_name", file_name);
                    intent.putExtra("file_url", file_url);
                    intent.putExtra("smb_parent_path", smb_parent_path);
                    intent.putExtra("operation_open", "net_open_folder");
                    setResult(RESULT_OK, intent);
                    finish();
                }else if (isFtp) {
                    intent.setClass(this, FtpMainActivity.class);
                    intent.putExtra("file_name", file_name);
                    intent.putExtra("file_url", file_url);
                    intent.putExtra("operation_open", "net_open_folder");
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    intent.setClass(this, DlnaContentActivity.class);
                    intent.putExtra("operation_open", "net_open_folder");
                    // DLNA folders pass the item both as a Serializable extra and through
                    // ItemFactory.
                    Bundle b = new Bundle();
                    b.putSerializable("item", item);
                    intent.putExtras(b);
                    setResult(RESULT_OK, intent);
                    ItemFactory.putItemToIntent(item, intent);
                    finish();
                }
                
            }
        }
        if(v.getId() == download_btn.getId()){
            if(file_type.equals("file")){
                // The label doubles as state: after a download is queued or found it reads "go to
                // download", and a press opens the download manager on this file's task id, built
                // from the package name and file_url.
                if(getString(R.string.goto_download).equals(download_btn.getText())){
                    Intent ine = new Intent();
                    ine.setAction("com.letv.downloads.DownloadManager");
                    ine.putExtra("app_tag", LetvFileManagerApplication.getApplication().getPackageName());
                    ine.putExtra("task_id",FileUtil.buildTaskId(LetvFileManagerApplication.getApplication().getPackageName(), file_url));
                    this.startActivity(ine);
                }else{
                    try {
                        // Otherwise asks for a target disk big enough for file_size; the choice
                        // comes back through onActivityResult with request code 1000.
                        Intent in = new Intent();
                        in.setAction("com.letv.downloads.CHOOSE_DISK");
                        in.putExtra("com.letv.downloads.EXTRA_FILE_SIZE",file_size);
                        startActivityForResult(in,1000);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    };
                }
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // First query runs as soon as the binder arrives, so the download label is right without
        // waiting for onResume.
        mDownloadService=IDownLoadService.Stub.asInterface(service);
        onOperationQueryDownload();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Null makes isDownloadServiceBinded false, so later queries and downloads are skipped.
        mDownloadService=null;
    }
    
    /**
     * Returns null for null or empty input, with a toast; otherwise removes every "/", e.g.
     * "a/b.txt" gives "ab.txt".
     */
    private String setNameCheck(String s){
        String s1;
        if(s==null || s.length()<=0 || s.equals("")){
            CommonUtil.showToask(this,getString(R.string.netstorage_file_name_error)); 
            s1 = null;
        }else{
            s1=s.replace("/", ""); 
        }
        return s1;
    }

    /**
     * DownLoadHelper callback for a cache copy; reqUrl and cancel are not used.
     */
    @Override
	public void downLoadResult(boolean isSuccess, String savePath,
			String reqUrl,boolean cancel) {
		onTransDelLoadResult(isSuccess, savePath);
	}

	/**
	 * Switches to the UI thread before touching the button, re-enables Open, then opens the copy
	 * or reports failure.
	 */
	private void onTransDelLoadResult(final boolean isSuccess, final String savePath) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
			    open_btn.setText(getString(R.string.netstorage_file_detail_open));
				open_btn.setEnabled(true);
				if (isSuccess) {
					openDownloadFile(savePath);
				} else {
					Toast.makeText(NetStorageFileDetailActivity.this,
							getString(R.string.open_file_failed), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
    }
    
    private void openDownloadFile(String path) {
        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        mIntent.setAction(Intent.ACTION_VIEW);
        // Reuses the SMB guess from onClick; otherwise takes the text after the last dot of the
        // saved path, lowercased, e.g. "/cache/report.PDF" gives "pdf".
        if(mimeType == null) {
            String ext = path.substring(path.lastIndexOf(".")+1, path.length());
            mimeType = MimeUtils.guessMimeTypeFromExtension(ext.toLowerCase());
        }
        mIntent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
        // Checks that some activity handles the type before starting it, so an unknown type
        // re-enables Open with a toast instead of throwing.
        ResolveInfo ri= getPackageManager().resolveActivity(mIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (ri != null) {
            startActivity(mIntent);
        } else {
            open_btn.setText(getString(R.string.netstorage_file_detail_open));
            open_btn.setEnabled(true);
            Toast.makeText(NetStorageFileDetailActivity.this,getString(R.string.toast_file_type_not_support), Toast.LENGTH_SHORT).show();
        }
    }
    
    private void downloadFile(String path) {
        String urlDownload = path;
        // Restores "/" so the last path segment can be found.
        urlDownload = urlDownload.replace("%2F", "/");
        String dirName = CommonUtil.getCachePath();
        File f = new File(dirName);
        // mkdir creates only the last directory level.
        if (!f.exists()) {
            f.mkdir();
        }
        String newFilename = urlDownload.substring(urlDownload.lastIndexOf("/") + 1);
        newFilename = dirName + newFilename;
        File file = new File(newFilename);
        // A copy already in the cache is opened without downloading again.
        if (file.exists()) {
            openDownloadFile(file.getPath());
        } else {
            // Flags the helper with the protocol before starting, matching the callback key
            // registered in initStatus.
            if (isSmb) {
                mDownLoadHelper.smbFileDownload = true;
            } else if (isFtp) {
                mDownLoadHelper.ftpFileDownload = true;
            }
            Log.d("LHL","urlDownload = " + urlDownload + "newFilename =" + newFilename);
            mDownLoadHelper.syncDownLoadFile(urlDownload, newFilename, this);
        }
    }
    
    private void doOperationDownload(final String downloadPath){
        // Needs the bound service and a non-empty disk path; otherwise nothing happens.
        if(isDownloadServiceBinded()){
            Log.d("LHL","downRes = " + downRes);
          if (!TextUtils.isEmpty(downloadPath)) {
              // The service call is a binder call, so it runs on a new thread and UI updates are
              // posted back with runOnUiThread.
              new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                          String path = "";
                              // Non-DLNA URLs are percent-encoded and then ":" and "/" restored;
                              // file_url itself is overwritten, so the task id and later query
                              // comparisons use this form.
                              if (!isDlna) {
                                  file_url = Uri.encode(file_url,"UTF-8");
                              }
                              file_url = file_url.replace("%3A", ":");
                              file_url = file_url.replace("%2F", "/");
                              if (isSmb) {
                                  path = file_url.substring(file_url.lastIndexOf("smb"),file_url.length());
                              } else if (isFtp) {
                                  path = file_url.substring(file_url.lastIndexOf("ftp"),file_url.length());
                              } else if (isDlna) {
                                  Log.d("LHL","file_url = " + file_url);
                                  path = file_url;
                              }
                              path = path.replace("=", "://");
                              String ext = path.substring(path.lastIndexOf(".")+1, path.length());
                              // Name drops only the last extension, e.g. "movie.part1.mkv" gives
                              // "movie.part1"; a name with no dot is kept whole.
                              int lastPoint = file_name.lastIndexOf(".");
                              if (lastPoint == -1) {
                                  lastPoint = file_name.length();
                              }
                              String name = file_name.substring(0,lastPoint);
                              // Files go into a "Download" folder on the chosen disk.
                              String dp = downloadPath + "/Download/";
                            downRes = mDownloadService.downloadFile(LetvFileManagerApplication.getApplication().getPackageName(),
                                    FileUtil.buildTaskId(LetvFileManagerApplication.getApplication().getPackageName(), file_url), 
                                    dp,
                                    name,
                                    ext,
                                    file_url, null, false);
                            Log.d("LHL","downRes = " + downRes);
                            // On success mClickDown is set, so the query loop toasts once the
                            // service reports the file finished.
                            if(downRes == 1){
                                runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        Toast.makeText(NetStorageFileDetailActivity.this,
                                                R.string.toast_add_download_success, Toast.LENGTH_SHORT)
                                                .show();
                                        mClickDown = true;
                                        download_btn.setText(R.string.goto_download);
                                    }
                                });
                            }
                        } catch (RemoteException re) {
                            re.printStackTrace();
                        }
                    }}).start();
          }
        }
    }    
    private void onOperationQueryDownload() {
        // Skipped while unbound; the listener receives the result in onTaskFinished.
        if(isDownloadServiceBinded()){
              DownloadTask task = new DownloadTask(mDownloadService, DownloadTask.Operation.QUERY_DOWNLOAD, null, null);
              task.setTaskListener(this);
              
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("LHL","onActivityResult");
        switch (requestCode) {
        case 1000:
            // Only an OK result carrying a non-empty target disk starts the download; cancels and
            // other codes are ignored.
            if (requestCode == 1000 && resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                String disk = data.getStringExtra("com.letv.downloads.EXTRA_TARGET");
                if(!TextUtils.isEmpty(disk)) {
                    doOperationDownload(disk);
                }
                break;
            }
          default:
              break;
        }
    }
    private boolean isDownloadServiceBinded() {
        return mDownloadService != null;
    }
    
    @Override
  public void onTaskFinished(final DownloadTask.Operation opt, final int result,
      final List<DownloadFileInfo> infoList) {
    // Runs on the UI thread because it sets button labels and posts to mHandler.
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
          switch (opt) {

          case QUERY_DOWNLOAD:
              boolean hasDown = false;
              boolean hasFinished = false;
              if(infoList != null){
                // Both sides are cut to start at the protocol name, then decoded and ":" and "/"
                // restored (entries also "@"); an entry still holding "%" is decoded again, so
                // doubly encoded service URLs still match.
                String path = Uri.decode(getSubPath(file_url)).replace("%3A", ":").replace("%2F", "/");
                for(DownloadFileInfo info : infoList){
                    String infoPath = getSubPath(info.url);
                    infoPath = Uri.decode(infoPath).replace("%3A", ":").replace("%2F", "/").replace("%40", "@");
                    if(infoPath.indexOf("%") != -1){
                        infoPath = Uri.decode(infoPath);
                    }
                    // The first matching entry decides, and the loop stops there.
                    if(path != null && path.equals(infoPath)){
                        hasDown = true;
                        if(info.isFinished()){
                            hasFinished = true;
                        }
                        break;
                    }
                }
              }
              if (hasDown) {
                  download_btn.setText(R.string.goto_download);
              } else {
                  download_btn.setText(R.string.download);
              }
              // Polling: a file not yet finished, or missing from the list, or a null list, is
              // queried again in 300 ms; once finished the loop stops, with a toast only if the
              // download was started from this screen.
              if (hasFinished && mClickDown) {
                  mHandler.removeMessages(0);
                  Toast.makeText(NetStorageFileDetailActivity.this, R.string.toast_download_successful,
                  Toast.LENGTH_SHORT).show(); 
              } else if(!hasFinished){
                  mHandler.sendEmptyMessageDelayed(0, 300);
              }else{
                  mHandler.removeMessages(0);
              }
              break;
          }
      }
    });
    
  }
  
  public String getSubPath(String path) {
      String subPath = path;
      int index;
      if (isSmb) {
          index = path.indexOf("smb");
          if (index != -1) {
              subPath = path.substring(index);
          }
      } else if (isFtp) {
          index = path.indexOf("ftp");
          if (index != -1) {
              subPath = path.substring(index);
          }
      }
      return subPath;
  }

/**
 * DownLoadHelper callback when the cache copy lacks space; the toast is posted to the UI thread.
 */
@Override
public void lowStorage() {
	runOnUiThread(new Runnable(){
		@Override
		public void run() {
			Toast.makeText(NetStorageFileDetailActivity.this, getString(R.string.not_enough_space), Toast.LENGTH_SHORT).show();
		}
	});
	
}
}
