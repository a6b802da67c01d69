/*
 * Binds a mixed list of file entries and network devices to the rows of an AdapterView. getView
 * inflates the layout set through changeLayout, caches the child views in a Holder, and sends each
 * item to setupFileInfo or setupDeviceInfo according to its runtime type. File rows fill in their
 * text and icons at once, and the row is updated later from a thumbnail loader and a background
 * upload lookup. Both late updates match a view tag against the file path, so a recycled row never
 * receives another file's result. A layout may omit some child views, so most view accesses are
 * null-checked.
 */
package com.renmetor.filemanager.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.util.MediaFileUtil;
import com.letv.widget.LetvPercentView;
import com.renmetor.filemanager.R;
import com.renmetor.filemanager.cloud.download.DownloadFileInfo;
import com.renmetor.filemanager.cloud.model.CloudFileInfo;
import com.renmetor.filemanager.cloud.model.FileInfo;
import com.renmetor.filemanager.cloud.model.LetvCloudModel;
import com.renmetor.filemanager.cloud.upload.UploadInfo;
import com.renmetor.filemanager.copy.CopyServiceProxy;
import com.renmetor.filemanager.netstorage.entity.DBHelperNew;
import com.renmetor.filemanager.netstorage.entity.NetDevice;
import com.renmetor.filemanager.util.FileIconHelper;
import com.renmetor.filemanager.util.FileUtils;
import com.renmetor.filemanager.util.LocalImageLoader;

import java.io.File;
import java.util.ArrayList;

public class ContentListAdapter extends BaseListAdapter {
    private Context mContext;
    /**
     * The adapter keeps its own copy of the items; refreshData replaces its contents, so later
     * edits to the caller's list are not shown until the next refresh.
     */
    private ArrayList<Object> mData = new ArrayList<Object>();
    private LayoutInflater mInflater;

    /**
     * Loads thumbnails for image files and reports each result through a listener keyed by the
     * file path.
     */
    private LocalImageLoader mLoader;

    private int mWidth, mHeight; // thumbnail size
    /**
     * The Handler is bound to the Looper of the thread that constructs the adapter, so the adapter
     * must be built on the UI thread for the posted upload-status updates to run on the thread
     * that owns the views.
     */
    Handler handler = new Handler();

    public ContentListAdapter(Context context) {
        mLoader = new LocalImageLoader(context);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        Resources r = context.getResources();
        // Each thumbnail side is the icon dimension minus 20 px; for example, a 200 px dimension
        // gives a 180 px thumbnail.
        mWidth = (int)r.getDimension(R.dimen.ic_image_width) - 20;
        mHeight = (int)r.getDimension(R.dimen.ic_image_height) - 20;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing for a position past the end, so getView then does
        // nothing beyond hiding the status icon.
        return position >= mData.size() ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void refreshData(ArrayList<Object> data) {
        // The list is cleared before copying, so a null argument empties it; notifyDataSetChanged
        // then makes the AdapterView request every visible row again.
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Holder holder;
        // A new row looks up each child view once, and a recycled row reuses the Holder stored in
        // its view tag.
        if (convertView == null) {
            holder = new Holder();

            // mLayoutId must be set through changeLayout before the first row is created; the
            // chosen layout may lack some of these ids, which leaves those Holder fields null.
            convertView = mInflater.inflate(mLayoutId, parent, false);

            holder.mTextTitle = (TextView)convertView.findViewById(R.id.text_title);
            holder.mImageType = (ImageView)convertView.findViewById(R.id.image_type);
            holder.mTextName = (TextView)convertView.findViewById(R.id.text_name);
            holder.mTextTime = (TextView)convertView.findViewById(R.id.text_time);
            holder.mStorageView = (LetvPercentView)convertView.findViewById(R.id.view_storage);
            holder.mImageStatus = (ImageView)convertView.findViewById(R.id.image_status);
            holder.mProgressBar = (ProgressBar)convertView.findViewById(R.id.progress_wait);
            holder.mTextDescription = (TextView)convertView.findViewById(R.id.text_description);
            holder.mImageAction = (ImageView)convertView.findViewById(R.id.image_cation);

            convertView.setTag(holder);
        } else {
            holder = (Holder)convertView.getTag();
        }

        // Rows are recycled between files and devices, so the status icon from the previous item
        // is hidden before rebinding; file rows may show it again.
        if (holder.mImageStatus != null) {
            holder.mImageStatus.setVisibility(View.GONE);
        }

        // Binding depends on the runtime type: FileInfo and NetDevice rows use different setup
        // paths, and any other object, including the null from getItem, gets no further binding.
        final Object object = getItem(position);
        if (object instanceof FileInfo) {
            setupFileInfo(holder, (FileInfo)object, parent);
        } else if (object instanceof NetDevice) {
            setupDeviceInfo(holder, (NetDevice)object, parent);
        }

        return convertView;
    }

    /** 设置device信息 */
    public void setupDeviceInfo(Holder holder, NetDevice rDev, ViewGroup parent) {
       
        // Clear what a file or storage row may have left in this recycled view: the storage bar,
        // the description, the action icon and the title's compound drawable.
        if (holder.mStorageView != null) {
            holder.mStorageView.setVisibility(View.GONE);
        }
        if (holder.mTextDescription != null) {
            holder.mTextDescription.setText("");
        }
        if (holder.mImageAction != null) {
            holder.mImageAction.setImageDrawable(null);
        }
        if (holder.mTextTitle != null) {
            holder.mTextTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        Resources r = mContext.getResources();
        if (holder.mImageType != null) {
            holder.mImageType.setVisibility(View.VISIBLE);
            holder.mTextTitle.setVisibility(View.VISIBLE);
            // The connect type chooses both the icon and the title; the comparisons ignore case,
            // and a true mIsLess selects the big icon variant.
            String type = rDev.getConnectType();

            holder.mTextName.setText(rDev.getDeviceName());
            if ("smb".equalsIgnoreCase(type)) {
                if (mIsLess) {
                    holder.mImageType.setImageResource(R.drawable.ic_filemanager_remote_big_smb);
                }else {
                    holder.mImageType.setImageResource(R.drawable.ic_filemanager_remote_small_smb);
                }
                // The protocol string is a format that receives the protocol name, for example
                // "SMB".
                holder.mTextTitle.setText(String.format(mContext.getString(R.string.protocol), "SMB"));
            } else if ("ftp".equalsIgnoreCase(type)) {
                if (mIsLess) {
                    holder.mImageType.setImageResource(R.drawable.ic_filemanager_remote_big_ftp);
                
                }else {
                    holder.mImageType.setImageResource(R.drawable.ic_filemanager_remote_small_ftp);
                }
                holder.mTextTitle.setText(String.format(mContext.getString(R.string.protocol), "FTP"));
            } else if ("dlna".equalsIgnoreCase(type)) {
                if (mIsLess) {
                    holder.mImageType.setImageResource(R.drawable.ic_filemanager_remote_big_dlna);
                
                }else {
                    holder.mImageType.setImageResource(R.drawable.ic_filemanager_remote_small_dlna);
                }
                holder.mTextTitle.setText(String.format(mContext.getString(R.string.protocol), "DLNA"));
            } else if ("build".equalsIgnoreCase(type)) {
                if (mIsLess) {
                    holder.mImageType.setImageResource(R.drawable.ic_filemanager_remote_big_add);
                
                }else {
                    holder.mImageType.setImageResource(R.drawable.ic_filemanager_remote_small_add);
                }
                // The "build" and "help" entries are not real devices: they replace both the title
                // and the name set above with fixed strings.
                holder.mTextTitle.setText(R.string.add_remote_device);
                holder.mTextName.setText(R.string.build_connect_title);
            } else if ("help".equalsIgnoreCase(type)) {
                if (mIsLess) {
                    holder.mImageType.setImageResource(R.drawable.ic_filemanager_remote_big_help);
                }else {
                    holder.mImageType.setImageResource(R.drawable.ic_filemanager_remote_small_help);
                }
                holder.mTextTitle.setText(R.string.help_tutor_title);
                holder.mTextName.setText(R.string.open_remote_device);
            } 
        }

        // The last-connect line appears only for devices that DBHelperNew.checkInDB reports as
        // known; for other devices it is hidden.
        if (holder.mTextTime != null) {//getTime
            String time = "";
            if(DBHelperNew.checkInDB(rDev)) {
                holder.mTextTime.setVisibility(View.VISIBLE);
                time = getHistoryTime(rDev);
                holder.mTextTime.setText(time);
            } else {
                holder.mTextTime.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Converts the time elapsed since the device's operation time into a count plus a localized
     * unit suffix, using the largest unit that fits and truncating division. For example,
     * 5,400,000 ms elapsed is over one hour and under one day, so 5,400,000 / 3,600,000 = 1 and
     * the hour suffix is appended.
     */
    public String getHistoryTime(NetDevice netDevice) {
        long opertime = netDevice.getOperatTime();
        String connectTime = "";

        long currentTime = System.currentTimeMillis();

        long oneMinute = 60 * 1000;
        long oneHour = 60 * oneMinute;
        long oneDay = 24 * oneHour;
        // A month is fixed at 31 days and a year at 365 days, so 40 days elapsed gives 40 / 31 = 1
        // month.
        long oneMounth = 31 * oneDay;
        long oneYear = 365 * oneDay;
        int time = 1;

        // Anything under one minute is shown as 1 minute, including a future operation time, whose
        // difference is negative.
        if (currentTime - opertime < oneMinute) {
            connectTime = time + mContext.getString(R.string.netstorage_connect_time_minute_pre);
        } else if (currentTime - opertime > oneMinute && currentTime - opertime < oneHour) {
            time = (int) ((currentTime - opertime) / oneMinute);
            connectTime = time + mContext.getString(R.string.netstorage_connect_time_minute_pre);
        } else if (currentTime - opertime > oneHour && currentTime - opertime < oneDay) {
            time = (int) ((currentTime - opertime) / oneHour);
            connectTime = time + mContext.getString(R.string.netstorage_connect_time_hour_pre);
        } else if (currentTime - opertime > oneDay && currentTime - opertime < oneMounth) {
            time = (int) ((currentTime - opertime) / oneDay);
            connectTime = time + mContext.getString(R.string.netstorage_connect_time_day_pre);
        } else if (currentTime - opertime > oneMounth && currentTime - opertime < oneYear) {
            time = (int) ((currentTime - opertime) / oneMounth);
            connectTime = time + mContext.getString(R.string.netstorage_connect_time_mounth_pre);
        } else if (currentTime - opertime > oneYear) {
            time = (int) ((currentTime - opertime) / oneYear);
            connectTime = time + mContext.getString(R.string.netstorage_connect_time_year_pre);
        }
        return connectTime;
    }


    /** 设置文件信息 */
    public void setupFileInfo(Holder holder, FileInfo fileInfo, final ViewGroup parent) {

        // Text and static icons are set first; a thumbnail from the loader below replaces the type
        // icon only if it arrives later.
        setupFileViewInfo(holder, fileInfo);

        if (fileInfo != null && fileInfo.filePath != null) {
            String path = fileInfo.filePath;
            // The type icon is tagged with its path so the loader callback can find it; once a
            // recycled row is retagged with another path, it no longer matches.
            holder.mImageType.setTag(path);
            Object type = MediaFileUtil.getMediaFileType(path);
            // Only non-directory files whose media type is an image get a thumbnail; a null media
            // type keeps the static icon.
            if (!fileInfo.isDir() && type != null
                    && MediaFileUtil.isImageFileType(MediaFileUtil.getFileTypeFromMediaFileType(type))) {
                mLoader.loadImage(fileInfo.filePath,
                        new LocalImageLoader.OnImageLoadListener() {

                            @Override
                            public void onImageLoad(String key, Bitmap bitmap) {
                                // The view is looked up by tag inside the parent when the result
                                // arrives, rather than through the holder. The bitmap is dropped
                                // if it is null or if no visible row still carries that path.
                                if (parent != null) {
                                    ImageView imageType = null;
                                    imageType = (ImageView)parent.findViewWithTag(key);
                                    if (imageType != null && bitmap != null) {
                                        imageType.setImageBitmap(bitmap);
                                    }
                                }
                            }

                            // A load error leaves the icon from setupFileViewInfo in place.
                            @Override
                            public void onError(int errorCode) {

                            }
                        },
                        mWidth,
                        mHeight,
                        false);

            }
        }
    }

    /** 设置文件view信息 */
    public void  setupFileViewInfo(Holder holder, FileInfo fileInfo) {

        // A null fileInfo leaves the row untouched.
        if (fileInfo != null) {

            if (holder.mImageStatus != null) {
                // The status icon is tagged with path+path, which differs from the type icon's
                // path tag, so findViewWithTag in the thumbnail callback cannot find it; the
                // upload callback compares against the same doubled value.
                holder.mImageStatus.setTag(fileInfo.filePath + fileInfo.filePath);
            }
       
            String fileName = fileInfo.fileName;
            // Only regular files (type 0) are shown without their extension, so "movie.mkv" is
            // shown as "movie"; the dot index is reused below for the extension text.
            int fileNameIndex = fileName.lastIndexOf(".");
            if(fileInfo.type==0&&fileNameIndex!=-1){
                fileName=fileName.substring(0, fileNameIndex);    
            }
            holder.mTextName.setText(fileName);
            
            holder.mImageType.setVisibility(View.VISIBLE);

            // Reset the optional views that a previous device or storage row may have changed;
            // each case below turns on only what it needs.
            if (holder.mStorageView != null) {
                holder.mStorageView.setVisibility(View.GONE);
            }
            if (holder.mTextTime != null) {
                holder.mTextTime.setVisibility(View.GONE);
            }
            if (holder.mTextDescription != null) {
                holder.mTextDescription.setText("");
            }
            if (holder.mImageAction != null) {
                holder.mImageAction.setImageDrawable(null);
            }
            switch (fileInfo.type) {
            // 文件
            case 0: {
                // An icon already present on the FileInfo is used first; otherwise FileIconHelper
                // picks one for the file.
                if (fileInfo.icon != null) {
                    holder.mImageType.setImageDrawable(fileInfo.icon);
                } else {
                    FileIconHelper.setIcon(fileInfo, holder.mImageType);
                }

                if(holder.mTextDescription != null) {
                    // The description is the formatted size plus "/extension", so "movie.mkv"
                    // gives the size text followed by "/mkv"; without a dot, only the size
                    // appears.
                    String descriptionStr="";
                    if(fileNameIndex!=-1){
                        descriptionStr="/"+fileInfo.fileName.substring(fileNameIndex+1);
                     }
                    String  des = FileUtils.convertStorage(fileInfo.fileSize, mContext)+descriptionStr;
                    holder.mTextDescription.setText(des);
                }

                if (holder.mImageAction != null) {
                    FileIconHelper.FileCategory  fc = FileIconHelper.getCategoryFromPath(fileInfo.filePath);

                    // Only music, video and picture files get the play icon; other files keep the
                    // empty action image set above.
                    if (fc == FileIconHelper.FileCategory.MUSIC
                            || fc == FileIconHelper.FileCategory.VIDEO
                            || fc == FileIconHelper.FileCategory.PICTURE) {
                        holder.mImageAction.setImageResource(R.drawable.ic_filemanager_play);
                    }
       
                }
       
                // The status icon is set in this order on the calling thread: hidden first, then
                // the download icon if an unfinished cloud download exists, then the copy icon if
                // the copy service reports the file as a copy source. An upload result from the
                // background lookup arrives later and overrides both.
                if (holder.mImageStatus != null) {
                    DownloadFileInfo down = null;
                    if (fileInfo instanceof CloudFileInfo) {
                        down = LetvCloudModel.instance().getDownloadInfoMap((CloudFileInfo)fileInfo);
                    }
                    final String path = fileInfo.filePath;
                    // The upload lookup runs on a new thread for each bind and posts its result to
                    // the handler, which keeps it off the thread that draws the rows.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            final UploadInfo up = LetvCloudModel.instance().getUploadInfoByPaths(path);

                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // The icon is applied only if the status view's tag still
                                    // equals the doubled path, meaning the row was not rebound to
                                    // another file while the lookup ran.
                                    if(up!= null && (path + path).equals(holder.mImageStatus.getTag())) {
                                        holder.mImageStatus.setImageResource(R.drawable.ic_filemanager_up);
                                        holder.mImageStatus.setVisibility(View.VISIBLE);
                                    }

                                }
                            });
                        }
                    }).start();

                    holder.mImageStatus.setVisibility(View.GONE);
                    // A finished download, or a file that is not a cloud file, shows no download
                    // icon.
                    if(down != null && !down.isFinished()) {
                        holder.mImageStatus.setImageResource(R.drawable.ic_filemanager_download);
                        holder.mImageStatus.setVisibility(View.VISIBLE);
                    }

                    try {
                        // The copy state is checked after the download state, so a copy in
                        // progress replaces the download icon; a RemoteException from the copy
                        // service is logged and leaves the icon as it was.
                        if (CopyServiceProxy.instance().isSourceUnderCopyStatus(fileInfo)) {
                            holder.mImageStatus.setImageResource(R.drawable.ic_filemanage_cope);
                            holder.mImageStatus.setVisibility(View.VISIBLE);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
              
                break;
            }
            // 目录
            case 1: {
                // Only a cloud entry whose path is exactly "/recycle" counts as the trash folder;
                // a non-cloud folder with that path is shown as an ordinary folder.
                boolean istrash = false;


                if (fileInfo instanceof CloudFileInfo) {
                    istrash = "/recycle".equals(fileInfo.filePath) ? true : false;
                }
                if (holder.mImageAction != null) {
                    holder.mImageAction.setImageResource(R.drawable.ic_filemanager_jump);
                }

                // These fixed labels replace the file name set earlier; "/home" is relabeled
                // whether or not the entry comes from the cloud.
                if (istrash) {
                    holder.mTextName.setText(R.string.recycle);
                } else if ("/home".equals(fileInfo.filePath)) {
                    holder.mTextName.setText(R.string.home);
                }
                
                holder.mImageType.setImageResource( istrash
                                                    ? R.drawable.ic_file_trash_small
                                                    : R.drawable.ic_file_folder_small );

                // Directories show only the copy status; no upload or download lookup is done for
                // them.
                if (holder.mImageStatus != null) {
                    try {

                    if (CopyServiceProxy.instance().isSourceUnderCopyStatus(fileInfo)) {
                        holder.mImageStatus.setImageResource(R.drawable.ic_filemanage_cope);
                        holder.mImageStatus.setVisibility(View.VISIBLE);
                     }
                   } catch (RemoteException e) {
                     e.printStackTrace();
                  }
                }
                break;
            }

            // 设备基本信息包括名称，容量和可用容量
            case 2: {

                // Storage rows show the percent bar in place of the type icon.
                holder.mImageType.setVisibility(View.GONE);

                File f = new File(fileInfo.filePath);
                if (holder.mStorageView != null) {

                    holder.mStorageView.setVisibility(View.VISIBLE);
                    holder.mStorageView.setTag(true);

                    // The device type derived from the path chooses the bar colors and the title
                    // badge: LOCAL hides the title, while SDCARD and USB show it with an sd or usb
                    // drawable on its right.
                    String devType = FileUtils.getDevType(fileInfo.filePath);
                    if ("LOCAL".equalsIgnoreCase(devType)) {
                        holder.mTextTitle.setVisibility(View.INVISIBLE);
                        holder.mStorageView.setProgressColors(new String[][] { { "#51B207", "#3B7B0C" } });

                    } else if ("SDCARD".equalsIgnoreCase(devType)) {
                        holder.mTextTitle.setVisibility(View.VISIBLE);
                        holder.mTextTitle.setPadding(0, 0, 0, 0);
                        holder.mTextTitle.setCompoundDrawablesWithIntrinsicBounds(0,
                                                                                  0,
                                                                                  R.drawable.ic_filemanager_sd,
                                                                                  0);
                        holder.mStorageView.setProgressColors(new String[][] { { "#ffb400", "#da6e17" } });
                    } else if ("USB".equalsIgnoreCase(devType)) {
                        holder.mTextTitle.setVisibility(View.VISIBLE);
                        holder.mTextTitle.setPadding(0, 0, 0, 0);
                        holder.mTextTitle.setCompoundDrawablesWithIntrinsicBounds(0, 
                                                                                  0,
                                                                                  R.drawable.ic_filemanager_usb,
                                                                                  0);
                        holder.mStorageView.setProgressColors(new String[][] { { "#00c6ff", "#1b5599" } });
                    }

                    // LOCAL uses the no-argument getUsedProgress; every other type measures the
                    // File for this path, with false passed as the second argument.
                    if ("LOCAL".equalsIgnoreCase(devType)) {
                        holder.mStorageView.setProgress(FileUtils
                                                        .getUsedProgress());
                    } else if ("LOCAL".equalsIgnoreCase(devType)) {
                        holder.mStorageView.setProgress(FileUtils
                                                        .getUsedProgress(f, true));
                    } else {
                        holder.mStorageView.setProgress(FileUtils.getUsedProgress(f,
                                                                                  false));

                    }
                }

                if (holder.mTextTime != null) {
                    holder.mTextTime.setVisibility(View.VISIBLE);
                    String devType = FileUtils.getDevType(fileInfo.filePath);

                    String totalAndAvailable = "";
                    // The text has the form "(used/total)". For LOCAL, total comes from
                    // getTotalFlash applied to element 0 of getUserStorage, and element 1 is
                    // subtracted from it.
                    if ("LOCAL".equalsIgnoreCase(devType)) {

                        long flashMemory[] = FileUtils.getUserStorage();

                        long total, user;

                        total = FileUtils.getTotalFlash(flashMemory[0]);
                        user = flashMemory[1];
                        totalAndAvailable = "("
                            + FileUtils.convertStorage((total - user), mContext)
                            + "/" + FileUtils.convertStorage(total, mContext) + ")";

                    } else {
                        // Other devices use the filesystem directly, with used = total space -
                        // usable space; for example, 32 GB total with 20 GB usable shows the
                        // formatted 12 GB before the slash.
                        long total;
                        if ("LOCAL".equalsIgnoreCase(devType)) {
                            total = f.getTotalSpace();
                            total = FileUtils.getTotalFlash(total);
                        } else {
                            total = f.getTotalSpace();
                        }
                        totalAndAvailable = "("
                            + FileUtils.convertStorage((total - f.getUsableSpace()), mContext)
                            + "/" + FileUtils.convertStorage(total, mContext) + ")";
                    }

                    // The storage name replaces the raw file name on the name line.
                    String diskName = FileUtils.getStorageName(mContext, fileInfo.filePath, fileInfo.fileName);
                    holder.mTextTime.setText(totalAndAvailable);
                    holder.mTextName.setText(diskName);

                }

                break;
            }
            }
       }
    }
    /**
     * Caches the child views of one row; a field stays null when the inflated layout has no view
     * with that id.
     */
    class Holder {
       public TextView mTextTitle;
       public ImageView mImageType;
       public TextView mTextName;
       public TextView mTextTime;
       public LetvPercentView mStorageView;
       public ImageView mImageStatus;
       public ProgressBar mProgressBar;
       public TextView mTextDescription;
       public ImageView mImageAction;

    }
}
