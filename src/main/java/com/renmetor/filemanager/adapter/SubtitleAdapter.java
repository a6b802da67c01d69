/*
 * Lists FileInfo entries for picking a subtitle file. It always inflates its own item layout, so
 * the base class's layout id and icon-size flag have no effect here. refreshData copies the given
 * list, and getView shows directories with a folder icon and a visible action image, and files
 * with a document icon.
 */
package com.renmetor.filemanager.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmetor.filemanager.R;
import com.renmetor.filemanager.cloud.model.FileInfo;

import java.util.ArrayList;

/**
 * 字幕文件选择列表的适配器
 */
public class SubtitleAdapter  extends  BaseListAdapter{
    private ArrayList<FileInfo> mData = new ArrayList<FileInfo>();
    private Context mContext;
    private LayoutInflater mInflater;
    public SubtitleAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // ArrayList.get throws for a position past the end, whereas ContentListAdapter returns
        // null in that case.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_subtitle, parent, false);
            holder = new Holder();
            holder.mImageIcon = (ImageView)convertView.findViewById(R.id.image_icon);
            holder.mTextName= (TextView)convertView.findViewById(R.id.text_title);
            holder.mImageAction = (ImageView)convertView.findViewById(R.id.image_action);
            convertView.setTag(holder);
        } else {
            holder = (Holder)convertView.getTag();
        }
     
        // Elements are cast to FileInfo here, so refreshData must be given only FileInfo objects;
        // anything else fails with a ClassCastException when its row is drawn.
        FileInfo content = (FileInfo)this.getItem(position);
        if (content != null) {
            if (content.isDir()) {              
              Drawable  drawable = mContext.getResources().getDrawable(R.drawable.folder_seletor);
              holder.mImageIcon.setImageDrawable(drawable);
              holder.mImageAction.setVisibility(View.VISIBLE);
            } else {
                Drawable  drawable = mContext.getResources().getDrawable(R.drawable.document_seletor);
                holder.mImageIcon.setImageDrawable(drawable);
                // INVISIBLE rather than GONE keeps the space of the action image for file rows.
                holder.mImageAction.setVisibility(View.INVISIBLE);
            }
            holder.mTextName.setText(content.fileName);
        
        }
        return convertView;
    }
    @Override
    public void refreshData(ArrayList data) {
        // The list is cleared first, so a null argument empties the list before the views are
        // refreshed.
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();

    }
    private class Holder {
       ImageView mImageIcon;
       TextView mTextName;
       ImageView mImageAction;
    }
}
