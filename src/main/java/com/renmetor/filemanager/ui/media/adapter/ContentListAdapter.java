/*
 * Binds a mixed list of items to rows of a list view: file entries and storage volumes go through
 * setupFileViewInfo, and remote devices go through setupDeviceInfo. refreshData copies the
 * caller's items into mData, and getView reuses or inflates a row whose child views are cached in
 * a Holder before choosing a binder by the item's runtime type. Video files get an extra step:
 * their playback history is looked up and a runnable is posted to the inherited handler, which
 * draws a thumbnail through AsyncBitmapLoader and a progress bar. startLoadingThumbs must have
 * run, and stopLoadingThumbs must not have run since, for thumbnails to load.
 */
package com.renmetor.filemanager.ui.media.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.util.MediaFileUtil;
import com.letv.widget.LetvPercentView;
import com.letv.widget.LetvProgressBar;
import com.renmetor.filemanager.R;
import com.renmetor.filemanager.cloud.model.CloudFileInfo;
import com.renmetor.filemanager.cloud.model.FileInfo;
import com.renmetor.filemanager.netstorage.entity.DBHelperNew;
import com.renmetor.filemanager.netstorage.entity.NetDevice;
import com.renmetor.filemanager.ui.media.videohistory.AsyncBitmapLoader;
import com.renmetor.filemanager.ui.media.videohistory.DataCenter;
import com.renmetor.filemanager.ui.media.videohistory.HistoryChild;
import com.renmetor.filemanager.util.FileIconHelper;
import com.renmetor.filemanager.util.FileUtils;
import com.renmetor.filemanager.util.LocalImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on inherited members: mLayoutId chooses the row layout, mIsLess chooses the big drawables
 * over the small ones, and mHandler runs the deferred video binding.
 */
public class ContentListAdapter extends BaseListAdapter {
    private LayoutInflater mInflater;
    /**
     * Holds this adapter's own copy of the list, so later changes to the caller's list do not show
     * until refreshData is called again.
     */
    private ArrayList<Object> mData = new ArrayList<Object>();
    private LocalImageLoader mLoader;
    private Context mContext;
    private AsyncBitmapLoader mBitmapLoader;
    private int mWidth;
    private int mHeight;
    private int mVideoWith;
    private int mVideoHeight;
    /**
     * Set to true by any thumbnail callback and never reset in this class.
     */
    public boolean mHasBitmap = false;
    /**
     * Replaced with a fresh query result on each history lookup rather than kept as a cache.
     */
    List<HistoryChild> mHistoryGroup = new ArrayList<HistoryChild>();

    public ContentListAdapter(Context context) {
        mLoader = new LocalImageLoader(context);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        Resources res = context.getResources();
        // getDimension returns pixels as a float, and the cast truncates before the 20 is
        // subtracted; for example, 170.6 becomes 170 and then 150.
        mWidth = (int) res.getDimension(R.dimen.ic_image_width) - 20;
        mHeight = (int) res.getDimension(R.dimen.ic_image_height) - 20;
        mVideoWith = (int) res.getDimension(R.dimen.ic_video_image_width);
        mVideoHeight = (int) res.getDimension(R.dimen.ic_video_image_height);
        // mBitmapLoader is still null at this point, so the stop call has no effect and the start
        // call creates the first loader.
        stopLoadingThumbs();
        startLoadingThumbs();
    }

    public void startLoadingThumbs() {
        // The null check means repeated calls keep the single running loader instead of creating a
        // second thread pool.
        if (mBitmapLoader == null) {
            mBitmapLoader = new AsyncBitmapLoader(mContext);
            mBitmapLoader.setRunnable(true);
        }
    }

    public void stopLoadingThumbs() {
        // The loader is flagged as not runnable, its threads are shut down, and the reference is
        // nulled, so a later startLoadingThumbs builds a fresh loader.
        if (mBitmapLoader != null) {
            mBitmapLoader.setRunnable(false);
            mBitmapLoader.shutdownThreads();
            mBitmapLoader = null;
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position past the end instead of throwing, which getView tolerates
        // because null matches neither type test.
        return position >= mData.size() ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not follow an item when the list is refreshed.
        return position;
    }

    @Override
    public void refreshData(ArrayList<Object> datas) {        
        // A null argument keeps the current items but still notifies the view, which only redraws
        // the rows.
        if(datas!=null){
            mData.clear();
            mData.addAll(datas);
        }
        Log.d("ContentListAdapter","---------------------notifyDataSetChanged--------------------");
        notifyDataSetChanged();
        
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder mHolder;
        Log.d("ContentListAdapter","---------------------getView--------------------"
                +",position:"+position+";getChildCount:"+parent.getChildCount());
        // Rows are recycled, and the views found by id are cached in a Holder on the row's tag so
        // that findViewById runs once per inflated row; any id missing from the layout leaves that
        // field null.
        if (convertView == null) {
            mHolder = new Holder();
            convertView = mInflater.inflate(mLayoutId, parent, false);
            mHolder.mTextTitle = (TextView) convertView.findViewById(R.id.text_title);
            mHolder.mImageType = (ImageView) convertView.findViewById(R.id.image_type);
            mHolder.mTextName = (TextView) convertView.findViewById(R.id.text_name);
            mHolder.mTextTime = (TextView) convertView.findViewById(R.id.text_time);
            mHolder.mStorageView = (LetvPercentView) convertView.findViewById(R.id.view_storage);
            mHolder.mImageStatus = (ImageView) convertView.findViewById(R.id.playing_status);
            mHolder.mProgressBar = (LetvProgressBar) convertView.findViewById(R.id.playing_process);
            mHolder.mTextDescription = (TextView) convertView.findViewById(R.id.text_description);
            mHolder.mImageAction = (ImageView) convertView.findViewById(R.id.image_action);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }

        Object object = getItem(position);
        // Dispatches on the runtime type; any other object, or null, returns the row with whatever
        // content it was last bound to.
        if (object instanceof FileInfo) {
            setupFileInfo(mHolder, (FileInfo) object, parent);
        } else if (object instanceof NetDevice) {
            setupDeviceInfo(mHolder, (NetDevice) object, parent);
        }

        return convertView;
    }

    public void setupDeviceInfo(Holder mHolder, NetDevice netDeive, ViewGroup parent) {
        // Hides and clears the file-only views first, because a recycled row may still show a
        // storage bar, description or playback progress from a file item.
        if (mHolder.mStorageView != null) {
            mHolder.mStorageView.setVisibility(View.GONE);
        }
        Resources res = mContext.getResources();
        if (mHolder.mTextDescription != null) {
            mHolder.mTextDescription.setText("");
        }
        if (mHolder.mProgressBar != null) {
            mHolder.mProgressBar.setVisibility(View.GONE);
        }
        if (mHolder.mImageStatus != null) {
            mHolder.mImageStatus.setVisibility(View.GONE);
        }

        // mTextTitle and mTextName are used without null checks inside this block, so any layout
        // with an image_type view must also contain text_title and text_name.
        if (mHolder.mImageType != null) {
            mHolder.mImageType.setVisibility(View.VISIBLE);
            // Clearing the tag stops a pending video runnable, which looks rows up with
            // findViewWithTag(path), from finding this reused image view.
            mHolder.mImageType.setTag(null);
            mHolder.mTextTitle.setVisibility(View.VISIBLE);

            String connectType = netDeive.getConnectType();

            mHolder.mTextName.setText(netDeive.getDeviceName());
            mHolder.mTextName.setTextSize(20.0f);
            // The connection type is compared without regard to case, and each of smb, ftp and
            // dlna sets its own icon and a protocol label; a type matching none of the five names
            // leaves the icon and title as the recycled row had them.
            if ("smb".equalsIgnoreCase(connectType)) {
                if (mIsLess) {
                    mHolder.mImageType.setImageResource(R.drawable.ic_filemanager_remote_big_smb);
                } else {
                    mHolder.mImageType
                            .setImageResource(R.drawable.ic_filemanager_remote_small_smb);
                }
                mHolder.mTextTitle.setText(String.format(mContext.getString(R.string.protocol),
                        "SMB"));
            } else if ("ftp".equalsIgnoreCase(connectType)) {
                if (mIsLess) {
                    mHolder.mImageType.setImageResource(R.drawable.ic_filemanager_remote_big_ftp);
                } else {
                    mHolder.mImageType
                            .setImageResource(R.drawable.ic_filemanager_remote_small_ftp);
                }
                mHolder.mTextTitle.setText(String.format(mContext.getString(R.string.protocol),
                        "FTP"));
            } else if ("dlna".equalsIgnoreCase(connectType)) {
                if (mIsLess) {
                    mHolder.mImageType.setImageResource(R.drawable.ic_filemanager_remote_big_dlna);
                } else {
                    mHolder.mImageType
                            .setImageResource(R.drawable.ic_filemanager_remote_small_dlna);
                }
                mHolder.mTextTitle.setText(String.format(mContext.getString(R.string.protocol),
                        "DLNA"));
            } else if ("build".equalsIgnoreCase(connectType)) {
                // The build and help entries are action tiles rather than devices, so they replace
                // the device name with fixed strings and use a larger 26 text size.
                mHolder.mTextName.setTextSize(26.0f);
                if (mIsLess) {
                    mHolder.mImageType.setImageResource(R.drawable.ic_filemanager_remote_big_add);
                } else {
                    mHolder.mImageType.setImageResource(R.drawable.ic_filemanager_remote_small_add);
                }
                mHolder.mTextTitle.setText(R.string.add_remote_device);
                mHolder.mTextName.setText(R.string.build_connect_title);
            } else if ("help".equalsIgnoreCase(connectType)) {
                mHolder.mTextName.setTextSize(26.0f);
                if (mIsLess) {
                    mHolder.mImageType.setImageResource(R.drawable.ic_filemanager_remote_big_help);
                } else {
                    mHolder.mImageType
                            .setImageResource(R.drawable.ic_filemanager_remote_small_help);
                }
                mHolder.mTextTitle.setText(R.string.help_tutor_title);
                mHolder.mTextName.setText(R.string.open_remote_device);
            }
        }
        if (mHolder.mTextTime != null) {
            // The last-used time is shown only for devices that DBHelperNew reports as stored;
            // other devices hide the field.
            if (DBHelperNew.checkInDB(netDeive)) {
                mHolder.mTextTime.setTextSize(16.0f);
                mHolder.mTextTime.setVisibility(View.VISIBLE);
                String text = getHistoryTime(netDeive);
                mHolder.mTextTime.setText(text);
            } else {
                mHolder.mTextTime.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Buckets the milliseconds since getOperatTime into the largest unit reached and truncates the
     * count; for example, 5,400,000 ms (90 minutes) gives 1 hour, and 40 days gives 1 month
     * because a month is counted as 31 days.
     */
    public String getHistoryTime(NetDevice netDeive) {
        long time = netDeive.getOperatTime();

        long curTime = System.currentTimeMillis();

        long ONE_SECOND = 1000L;
        // 1 minute
        long ONE_MINUTE = 60 * ONE_SECOND;
        // 1 hour
        long ONE_HOUR = 60 * ONE_MINUTE;
        // 1 day
        long ONE_DAY = 24 * ONE_HOUR;
        // 1 mounth
        long ONE_MOUNTH = 31 * ONE_DAY;
        // 1 year
        long ONE_YEAR = 365 * ONE_DAY;

        String conectTimeTip = "";
        // Anything under a minute, including a negative difference when the stored time is ahead
        // of the clock, is shown as 1 minute rather than 0.
        if (curTime - time < ONE_MINUTE) {
            conectTimeTip = (int) 1
                    + mContext.getString(R.string.netstorage_connect_time_minute_pre);
        } else if (curTime - time >= ONE_MINUTE && curTime - time < ONE_HOUR) {
            conectTimeTip = (int) ((curTime - time) / ONE_MINUTE)
                    + mContext.getString(R.string.netstorage_connect_time_minute_pre);
        } else if (curTime - time >= ONE_HOUR && curTime - time < ONE_DAY) {
            conectTimeTip = (int) ((curTime - time) / ONE_HOUR)
                    + mContext.getString(R.string.netstorage_connect_time_hour_pre);
        } else if (curTime - time >= ONE_DAY && curTime - time < ONE_MOUNTH) {
            conectTimeTip = (int) ((curTime - time) / ONE_DAY)
                    + mContext.getString(R.string.netstorage_connect_time_day_pre);
        } else if (curTime - time >= ONE_MOUNTH && curTime - time < ONE_YEAR) {
            conectTimeTip = (int) ((curTime - time) / ONE_MOUNTH)
                    + mContext.getString(R.string.netstorage_connect_time_mounth_pre);
        } else if (curTime - time >= ONE_YEAR) {
            conectTimeTip = (int) ((curTime - time) / ONE_YEAR)
                    + mContext.getString(R.string.netstorage_connect_time_year_pre);
        }

        return conectTimeTip;
    }

    public void setupFileInfo(Holder mHolder, FileInfo fileInfo, ViewGroup parent) {
        // Resets the row first, so progress and status start hidden and non-video entries need no
        // further work.
        setupFileViewInfo(mHolder, fileInfo);
        // Display image
       if (fileInfo != null && fileInfo.filePath != null) {
            final String path = fileInfo.filePath;

            final Holder holder = mHolder;
            // The path tag links this image view to the posted runnable and to the async callback,
            // which both use it to tell whether the row still shows the same file.
            mHolder.mImageType.setTag(path);
            Log.d("ContentListAdapter","0000--fileInfo,path:"+path);
            // Parser media file type
            Object type = MediaFileUtil.getMediaFileType(path);
            // Only regular files whose type MediaFileUtil recognises as video go on; folders,
            // unknown types and non-video files hide the playback views and return.
            if (!fileInfo.isFile() || type == null
                    || !MediaFileUtil.isVideoFileType(MediaFileUtil.getFileTypeFromMediaFileType(type))) {
                Log.d("ContentListAdapter","path:"+path);
                 if(mHolder.mImageStatus!= null){
                     mHolder.mImageStatus.setVisibility(ImageView.INVISIBLE);
                 }
                 if(mHolder.mProgressBar!=null){
                     mHolder.mProgressBar.setVisibility(ProgressBar.INVISIBLE);
                 }
                return;
            }else{
                Log.d("ContentListAdapter","1111--fileInfo,path:"+path);
            }

            // The history query runs synchronously on each bind of a video row, before anything is
            // posted.
            final HistoryChild child = getHistoryChild(path);

            // Posted so the work runs after getView returns, when the row is attached and
            // parent.findViewWithTag can find it; if the row has already been reused for another
            // path, mImageView is null and the progress bar is hidden.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("ContentListAdapter","onImageLoad,path:"+path);
                     if(child!=null){
                         Log.d("ContentListAdapter","child.getPosition():"+child.getPosition()+", child.getDuration():"+child.getDuration());
                     }
                    ImageView mImageView = (ImageView) parent.findViewWithTag(path);
                    Bitmap mBitmap = null;

                    // A thumbnail and progress bar are shown only when history exists with a
                    // position above zero.
                    if(child!= null&&child.getPosition()>0&&mImageView!=null){
                    if (null != mBitmapLoader) {
                        // loadBitmap can return a bitmap at once, which the code sets straight
                        // away, or deliver one later through the callback; the callback checks the
                        // tag again because the row may have been reused for another file in the
                        // meantime.
                        mBitmap = mBitmapLoader.loadBitmap(child, new AsyncBitmapLoader.CallBack() {

                            @Override
                            public void loadBitmap(Bitmap bitmap, String data) {
                                if (path.equals(holder.mImageType.getTag())) {
                                    holder.mImageType.setImageBitmap(bitmap);
                                }
                                mHasBitmap = true;
                            }
                        });
                    }

                    if (mBitmap != null) {
                        holder.mImageType.setImageBitmap(mBitmap);
                    }
                    if(holder.mProgressBar!=null){
                        holder.mProgressBar.setVisibility(ProgressBar.VISIBLE);
                        // The maximum and the secondary progress are both the full duration, and
                        // the primary progress is the saved position; for example, duration 6000
                        // and position 1500 fill a quarter of the bar.
                        holder.mProgressBar.setMax(child.getDuration());
                        holder.mProgressBar.setProgress((int) child.getPosition());
                        holder.mProgressBar.setSecondaryProgress(child.getDuration());
                    }
                    if(holder.mImageStatus!= null){
                        holder.mImageStatus.setVisibility(ImageView.INVISIBLE);
                    }
                }else{
                    if(holder.mImageStatus!= null){
                        holder.mImageStatus.setVisibility(ImageView.INVISIBLE);
                    }
                    if(holder.mProgressBar!=null){
                        holder.mProgressBar.setVisibility(ProgressBar.INVISIBLE);
                    }
                }
                   
                if(child!=null){
                    Log.d("ContentListAdapter","child:"+child.getPath()+",  position:"+child.getPosition());
                }
                
                    // A saved position of exactly -100 shows the status image, with 10 px of top
                    // padding, instead of the progress bar.
                    if(child!=null&&child.getPosition()==-100&&child.getPath()!=null&&mImageView!=null){
                        if(holder.mImageStatus!= null){
                            holder.mImageStatus.setVisibility(ImageView.INVISIBLE);
                            holder.mImageStatus.setVisibility(ImageView.VISIBLE);
                            holder.mImageStatus.setPadding(0, 10, 0, 0);
                        }
                        if(holder.mProgressBar!=null){
                            holder.mProgressBar.setVisibility(ProgressBar.INVISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the first history entry whose path equals the given path exactly, comparing case, or
     * null when none matches or the query returns null.
     */
    private HistoryChild getHistoryChild(String path) {
        HistoryChild historyChild = null;
        mHistoryGroup = getAllHistory();
        Log.d("ContentListAdapter","getHistoryChild");
        if (mHistoryGroup != null) {
            for (HistoryChild hc : mHistoryGroup) {
                Log.d("ContentListAdapter","hc---path:"+hc.getPath());
                if (hc != null&&hc.getPath().equals(path)) {
                    historyChild = hc;
                    break;
                }
            }
        }
        return historyChild;
    }

    public List<HistoryChild> getAllHistory() {
        Log.d("ContentListAdapter","getAllHistory");
        // Queries DataCenter with the fixed argument shown and stores the result in mHistoryGroup
        // before returning it.
        mHistoryGroup = DataCenter.query(mContext, 4369);
        return mHistoryGroup;
    }
    public void setupFileViewInfo(Holder mHolder, FileInfo fileInfo) {
        if (fileInfo != null) {
            String filename = fileInfo.fileName;
            // Folders keep their whole name because dotPosition equals the length; for files the
            // extension is cut at the last dot, so "clip.part1.mp4" becomes "clip.part1", and a
            // file with no dot keeps its name because lastIndexOf gives -1.
            int dotPosition = (filename != null ? filename.length() : 0);
            if (fileInfo.isFile()) {
                dotPosition = filename.lastIndexOf(".");
            }
            if (dotPosition != -1) {
                filename = filename.substring(0, dotPosition);
            }
            mHolder.mTextName.setText(filename);
            mHolder.mTextName.setTextSize(20.0f);

            FileIconHelper.getCategoryFromPath(fileInfo.filePath);

            // Every optional view is reset here so a recycled row does not carry over a storage
            // bar, a time, a description or progress from its previous item.
            mHolder.mImageType.setVisibility(View.VISIBLE);
            if (mHolder.mStorageView != null) {
                mHolder.mStorageView.setVisibility(View.GONE);
            }
            if (mHolder.mTextTime != null) {
                mHolder.mTextTime.setVisibility(View.GONE);
            }
            if (mHolder.mTextDescription != null) {
                mHolder.mTextDescription.setText("");
            }
            if (mHolder.mProgressBar != null) {
                mHolder.mProgressBar.setVisibility(View.GONE);
            }
            if(mHolder.mImageStatus!=null){
                mHolder.mImageStatus.setVisibility(View.GONE);
            }
            // Type 0 is bound as a file, type 1 as a folder and type 2 as a storage volume; any
            // other value keeps only the name and the reset views.
            switch (fileInfo.type) {
                case 0:
                    // A drawable already on the FileInfo is used first; otherwise FileIconHelper
                    // picks the icon.
                    if (fileInfo.icon != null) {
                        mHolder.mImageType.setImageDrawable(fileInfo.icon);
                    } else {
                        FileIconHelper.setIcon(fileInfo, mHolder.mImageType);
                    }
                    if (mHolder.mTextDescription != null) {
                        // The description is the converted size, a slash, and the text after the
                        // last dot of the path, such as "<size>/mkv"; a path with no dot puts the
                        // whole path after the slash.
                        String description = FileUtils.convertStorage(fileInfo.fileSize, mContext)
                                + "/"
                                + fileInfo.filePath.substring(fileInfo.filePath.lastIndexOf(".") + 1);
                        mHolder.mTextDescription.setText(description);
                    }
                    if (mHolder.mImageAction != null) {
                        mHolder.mImageAction.setImageResource(R.drawable.ic_filemanager_play);
                    }
                    break;
                case 1:
                    boolean isRecyclePath = false;
                    if(fileInfo instanceof CloudFileInfo)
                    {
                        // Only a CloudFileInfo whose path is exactly "/recycle" gets the trash
                        // icon; every other folder gets the folder icon.
                        isRecyclePath =  "/recycle".equals(fileInfo.filePath);
                    }
                    mHolder.mImageType
                            .setImageResource(isRecyclePath ? R.drawable.ic_file_trash_small : R.drawable.ic_file_folder_small);
                    if (mHolder.mImageAction != null) {
                        mHolder.mImageAction.setImageResource(R.drawable.ic_filemanager_jump);
                    }
                    break;
                case 2:
                    // Storage volumes show a usage bar in place of the type icon.
                    mHolder.mImageType.setVisibility(View.GONE);
                    File file = new File(fileInfo.filePath);
                    String devType = null;
                    if (mHolder.mStorageView != null) {
                        mHolder.mStorageView.setVisibility(View.VISIBLE);
                        devType = FileUtils.getDevType(fileInfo.filePath);
                        // The device type sets the bar colours; SD and USB volumes also show their
                        // icon to the right of the title, while LOCAL hides the title but keeps
                        // its space.
                        if ("LOCAL".equalsIgnoreCase(devType)) {
                            mHolder.mTextTitle.setVisibility(View.INVISIBLE);
                            mHolder.mStorageView.setProgressColors(new String[][] {
                                    { "#51B207", "#3B7B0C" }
                            });
                        } else if ("SDCARD".equalsIgnoreCase(devType)) {
                            mHolder.mTextTitle.setVisibility(View.VISIBLE);
                            mHolder.mTextTitle.setPadding(0, 0, 0, 0);
                            mHolder.mTextTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.drawable.ic_filemanager_sd, 0);
                            mHolder.mStorageView.setProgressColors(new String[][] {
                                    { "#ffb400", "#da6e17" }
                            });
                        } else if ("USB".equalsIgnoreCase(devType)) {
                            mHolder.mTextTitle.setVisibility(View.VISIBLE);
                            mHolder.mTextTitle.setPadding(0, 0, 0, 0);
                            mHolder.mTextTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.drawable.ic_filemanager_usb, 0);
                            mHolder.mStorageView.setProgressColors(new String[][] {
                                    { "#00c6ff", "#1b5599" }
                            });
                        }
                        // LOCAL takes its usage from the no-argument getUsedProgress, and every
                        // other type uses getUsedProgress(file, false).
                        if ("LOCAL".equalsIgnoreCase(devType)) {
                            mHolder.mStorageView.setProgress(FileUtils.getUsedProgress());
                        } else if ("LOCAL".equalsIgnoreCase(devType)) {
                            mHolder.mStorageView.setProgress(FileUtils.getUsedProgress(file, true));
                        } else {
                            mHolder.mStorageView.setProgress(FileUtils.getUsedProgress(file, false));
                        }
                    }
                    if (mHolder.mTextTime != null) {
                        mHolder.mTextTime.setVisibility(View.VISIBLE);
                        devType = FileUtils.getDevType(fileInfo.filePath);
                        String storage = null;
                        // For LOCAL the total comes from getTotalFlash applied to mem[0], and the
                        // used amount is that total minus mem[1].
                        if ("LOCAL".equalsIgnoreCase(devType)) {
                            long[] mem = FileUtils.getUserStorage();
                            long total = FileUtils.getTotalFlash(mem[0]);
                            storage = "("
                                    + FileUtils.convertStorage(total - mem[1], mContext)
                                    + "/"
                                    + FileUtils.convertStorage(total, mContext) + ")";
                        } else {
                            long totalSpace;
                            if ("LOCAL".equalsIgnoreCase(devType)) {
                                totalSpace = FileUtils.getTotalFlash(file.getTotalSpace());
                            } else {
                                // Other volumes use the filesystem's figures, with used equal to
                                // total minus usable; for example, a 32 GB total with 12 GB usable
                                // is shown as 20 GB of 32 GB, formatted by convertStorage.
                                totalSpace = file.getTotalSpace();
                            }
                            long available = file.getUsableSpace();
                            storage = "("
                                    + FileUtils.convertStorage(totalSpace - available, mContext)
                                    + "/"
                                    + FileUtils.convertStorage(totalSpace, mContext) + ")";
                        }
                        // The display name from getStorageName replaces the name set earlier, but
                        // only when the row has a text_time view.
                        String name = FileUtils.getStorageName(mContext, fileInfo.filePath,
                                fileInfo.fileName);
                        mHolder.mTextTime.setText(storage);
                        mHolder.mTextName.setText(name);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Caches a row's child views on its tag; a field is null when the inflated layout lacks that
     * id, which is why most uses are null-checked.
     */
    class Holder {
        public TextView mTextTitle;
        public ImageView mImageType;
        public TextView mTextName;
        public TextView mTextTime;
        public TextView mTextDescription;
        public ImageView mImageAction;
        public ImageView mImageStatus;
        public ProgressBar mProgressBar;
        public LetvPercentView mStorageView;
    }
}
