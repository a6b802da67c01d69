/*
 * Lays out a list of DiskInfo as gallery pages of three slots each, with one adapter item per
 * page. getView binds each slot through setDiskType: the disk's name, used-over-total text, type
 * icons and a usage bar, plus a warning when mFileSize exceeds the disk's usable space. Each slot
 * is tagged with its flat disk index, which GalleryView uses to find the slot under its cursor.
 * Slot clicks go to GalleryView.layoutClick. getCount counts pages, while getItem and getAllCount
 * work in flat disk indexes.
 */
package com.renmetor.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.letv.widget.LetvPercentView;
import com.renmetor.filemanager.R;
import com.renmetor.filemanager.util.FileUtils;

import java.util.List;

public class DiskChooserAdapter extends BaseAdapter {
    private Context mContext;
    private List<DiskInfo> mDiskInfos;
    /**
     * Compared with each disk's usableSpace in setDiskType; a larger value marks that slot as
     * lacking room.
     */
    private long mFileSize;
    /**
     * Receives slot clicks through layoutClick; its cursor uses the same flat indexes this adapter
     * stores as slot tags.
     */
    private GalleryView mParent;

    public DiskChooserAdapter(GalleryView galleryView, Context context, List<DiskInfo> diskInfos, long fileSize) {
        mContext = context;
        mDiskInfos = diskInfos;
        mFileSize = fileSize;
        mParent = galleryView;
    }

    @Override
    public int getCount() {
        // Counts pages, not disks: the list size divided by three, rounded up. For example, 7
        // disks give 7 / 3 = 2, plus 1 for the remainder, so 3 pages; a null list gives 0.
        int gCount;
        if (mDiskInfos == null) {
            gCount = 0;
        } else {
            int count = mDiskInfos.size();
            gCount = count / 3;
            if (count % 3 != 0) {
                gCount += 1;
            }
        }
        return gCount;
    }

    /**
     * Flat number of disks, which GalleryView uses to clamp its cursor, unlike getCount, which
     * counts pages.
     */
    public int getAllCount() {
        return mDiskInfos == null ? 0 : mDiskInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Takes a flat disk index, not a page index; an index outside the list returns null, which
        // getView treats as an empty slot.
        return position >= mDiskInfos.size() || position < 0 ? null : mDiskInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the three-slot page layout once and keeps its child views in a ViewHolder
        // stored as the row's tag, so recycled rows skip the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.target_disk_chooser_item, null);

            holder.mLayout1 = convertView.findViewById(R.id.layout_item1);
            holder.mLayout2 = convertView.findViewById(R.id.layout_item2);
            holder.mLayout3 = convertView.findViewById(R.id.layout_item3);

            holder.mImageType1 = (TextView) convertView.findViewById(R.id.image_type1);
            holder.mImageType2 = (TextView) convertView.findViewById(R.id.image_type2);
            holder.mImageType3 = (TextView) convertView.findViewById(R.id.image_type3);

            holder.mName1 = (TextView) convertView.findViewById(R.id.text_name1);
            holder.mName2 = (TextView) convertView.findViewById(R.id.text_name2);
            holder.mName3 = (TextView) convertView.findViewById(R.id.text_name3);

            holder.mSize1 = (TextView) convertView.findViewById(R.id.text_size1);
            holder.mSize2 = (TextView) convertView.findViewById(R.id.text_size2);
            holder.mSize3 = (TextView) convertView.findViewById(R.id.text_size3);

            holder.mStorage1 = (LetvPercentView) convertView.findViewById(R.id.view_storage1);
            holder.mStorage2 = (LetvPercentView) convertView.findViewById(R.id.view_storage2);
            holder.mStorage3 = (LetvPercentView) convertView.findViewById(R.id.view_storage3);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // With several pages, empty slots stay INVISIBLE so a short last page keeps the slot
        // spacing of full ones; with a single page they are GONE and the row collapses.
        boolean isMore = getCount() > 1;
        // Page p shows disks 3p, 3p+1 and 3p+2. For example, with 4 disks page 1 asks for 3, 4 and
        // 5, shows disk 3 and hides the other two slots.
        final DiskInfo info1 = (DiskInfo) getItem(position * 3);
        if (info1 != null) {
            // The flat index stored here is what GalleryView.findViewWithTag matches against its
            // cursor, so page 2's middle slot carries 7.
            holder.mLayout1.setTag(position * 3);
            holder.mLayout1.setVisibility(View.VISIBLE);
            holder.mName1.setText(info1.name);
            setDiskType(info1, holder.mSize1, holder.mImageType1, holder.mStorage1);
            // A new listener is set on each bind, so a recycled row clicks the disk it now shows
            // rather than an earlier one.
            holder.mLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mParent.layoutClick(info1);
                }
            });
        } else {
            holder.mLayout1.setVisibility(isMore ? View.INVISIBLE : View.GONE);
        }

        final DiskInfo info2 = (DiskInfo) getItem(position * 3 + 1);
        if (info2 != null) {
            holder.mLayout2.setTag(position * 3 + 1);
            holder.mLayout2.setVisibility(View.VISIBLE);
            holder.mName2.setText(info2.name);
            setDiskType(info2, holder.mSize2, holder.mImageType2, holder.mStorage2);
            holder.mLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mParent.layoutClick(info2);
                }
            });
        } else {
            holder.mLayout2.setVisibility(isMore ? View.INVISIBLE : View.GONE);
        }

        final DiskInfo info3 = (DiskInfo) getItem(position * 3 + 2);
        if (info3 != null) {
            holder.mLayout3.setTag(position * 3 + 2);
            holder.mLayout3.setVisibility(View.VISIBLE);
            holder.mName3.setText(info3.name);
            setDiskType(info3, holder.mSize3, holder.mImageType3, holder.mStorage3);
            holder.mLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mParent.layoutClick(info3);
                }
            });
        } else {
            holder.mLayout3.setVisibility(isMore ? View.INVISIBLE : View.GONE);
        }

        return convertView;
    }

    /**
     * Fills one slot's size text, type icons, bar colors, warning text and bar fill; a device type
     * matching none of the three branches leaves the icons and colors as they were.
     */
    public void setDiskType(DiskInfo info, TextView sizeTV, TextView typeTV, LetvPercentView storageProgress) {
        // Used space is derived as total minus usable. For example, totalSpace 64 and usableSpace
        // 16 give used 48, so the text is built from 48 and 64, each formatted by
        // FileUtils.convertStorage.
        String size =
                "("
                        + FileUtils.convertStorage(info.totalSpace - info.usableSpace, mContext)
                        + "/"
                        + FileUtils.convertStorage(info.totalSpace, mContext)
                        + ")";
        sizeTV.setText(size);
        String diskType = FileUtils.getDevType(info.diskPath);
        // The device type from FileUtils.getDevType picks the end icon and the bar colors; in each
        // branch a set isTip adds the not-enough icon at the start.
        if ("LOCAL".equalsIgnoreCase(diskType)) {
            typeTV.setCompoundDrawablesWithIntrinsicBounds(info.isTip ? R.drawable.ic_download_disk_not_enough : 0, 0, 0, 0);
            storageProgress.setProgressColors(new String[][]{{"#51B207","#3B7B0C"}});
        } else if ("SDCARD".equalsIgnoreCase(diskType)) {
            typeTV.setCompoundDrawablesWithIntrinsicBounds(info.isTip ? R.drawable.ic_download_disk_not_enough : 0, 0, R.drawable.ic_download_sd, 0);
            storageProgress.setProgressColors(new String[][]{{"#ffb400","#da6e17"}});
        } else if ("USB".equalsIgnoreCase(diskType)) {
            typeTV.setCompoundDrawablesWithIntrinsicBounds(info.isTip ? R.drawable.ic_download_disk_not_enough : 0, 0, R.drawable.ic_download_usb, 0);
            storageProgress.setProgressColors(new String[][]{{"#00c6ff","#1b5599"}});
        }

        // Only a size strictly greater than usable space shows the warning, so an exact fit
        // passes; the else branch clears text left over on a recycled row.
        if (mFileSize > info.usableSpace) {
            typeTV.setText(R.string.not_enough_space);
        } else {
            typeTV.setText("");
        }

        // The bar fill comes from FileUtils.getUsedProgress for the same disk.
        storageProgress.setProgress(FileUtils.getUsedProgress(info));
    }

    /**
     * Holds five child views for each of the three slots in one inflated page.
     */
    private static class ViewHolder {
        public View mLayout1;
        public View mLayout2;
        public View mLayout3;
        public TextView mImageType1;
        public TextView mImageType2;
        public TextView mImageType3;
        public TextView mName1;
        public TextView mName2;
        public TextView mName3;
        public TextView mSize1;
        public TextView mSize2;
        public TextView mSize3;
        public LetvPercentView mStorage1;
        public LetvPercentView mStorage2;
        public LetvPercentView mStorage3;
    }
}
