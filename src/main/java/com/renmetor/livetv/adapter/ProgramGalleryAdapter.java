/*
 * Feeds a gallery of programs, each with a picture, a title, a play time and a prompt that depends
 * on where it sits relative to the selected program. getView loads the picture through AQuery. It
 * turns the play time into a past, today or coming label by comparing the time's date part with
 * today's date string. It then picks the prompt text, background colour and play tag by comparing
 * the row position with the selected position fixed in the constructor.
 */
package com.renmetor.livetv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.renmetor.superlauncher.model.ProgramList;
import com.renmetor.superlauncher.util.Utilities;

import java.util.List;

public class ProgramGalleryAdapter extends BaseAdapter {
    private List<ProgramList.ProgramInfo> mProgramList;
    private LayoutInflater mInflater;
    private Context mContext;
    private AQuery mAQuery;
    /**
     * Set only in the constructor; with no setter, moving the selection needs a new adapter.
     */
    private int mSelectedPosition;

    public ProgramGalleryAdapter(Context context, List<ProgramList.ProgramInfo> programList, int selectedPosition) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mAQuery = new AQuery(context);
        mProgramList = programList;
        mSelectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return mProgramList == null ? 0 : mProgramList.size();
    }

    @Override
    public ProgramList.ProgramInfo getItem(int position) {
        // Null for an empty list; getView binds nothing when it gets null.
        return mProgramList.size() > 0 ? mProgramList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.program_gallery_item, parent, false);

            holder = new ViewHolder();
            holder.mProgramTitle = (TextView) convertView.findViewById(R.id.program_title);
            holder.mProgramImage = (ImageView) convertView.findViewById(R.id.program_image);
            holder.mProgramTime = (TextView) convertView.findViewById(R.id.program_playtime);
            holder.mPlayTag = (ImageView) convertView.findViewById(R.id.gallery_playla_tag);
            holder.mGalleryPlay = (ImageView) convertView.findViewById(R.id.gallery_play);
            holder.mClickPrompt = (TextView) convertView.findViewById(R.id.click_coming_miss_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ProgramList.ProgramInfo info = getItem(position);
        if (info != null) {
            // AQuery's image(url, memCache, fileCache): pictures bypass the memory cache but use
            // the file cache.
            mAQuery.id(holder.mProgramImage).image(info.getViewPic(), false, true);
            holder.mProgramTitle.setText(info.title);

            String currentDate = Utilities.getCurrentDateString();
            String play = info.getPlayTime();
            String[] dateAndTime = null;
            if (play != null) {
                // The play time is expected as a date and a time separated by one space; any other
                // shape is shown unchanged.
                dateAndTime = play.split(" ");
            }
            if (dateAndTime != null
                    && dateAndTime.length == 2) {
                // Dates are compared as strings, which only orders them like dates when both sides
                // use the same fixed-width format. A positive result means the program's date is
                // before today.
                if (currentDate.compareTo(dateAndTime[0]) > 0) {
                    holder.mProgramTime.setText(String.format(mContext
                            .getString(R.string.program_day_play_time),
                            dateAndTime[1]));
                } else if (currentDate.compareTo(dateAndTime[0]) == 0) {
                    holder.mProgramTime.setText(String
                            .format(mContext
                                            .getString(R.string.program_today_play_time),
                                    dateAndTime[1]));
                } else {
                    holder.mProgramTime.setText(String.format(mContext
                            .getString(R.string.program_coming_time),
                            dateAndTime[1]));
                }
            } else {
                holder.mProgramTime.setText(play);
            }

            // The selected row gets the play tag and its own prompt; rows after it and rows before
            // it each get a different prompt and background colour.
            if (mSelectedPosition == position) {
                holder.mClickPrompt.setText(R.string.right_to_play);
                holder.mClickPrompt.setBackgroundColor(mContext.getResources().getColor(R.color.neck_play));
                holder.mPlayTag.setVisibility(View.VISIBLE);
            } else if (mSelectedPosition < position) {
                holder.mClickPrompt.setText(R.string.up_to_play);
                holder.mClickPrompt .setBackgroundColor(mContext.getResources().getColor(R.color.neck_prev));
                holder.mPlayTag.setVisibility(View.GONE);
            } else {
                holder.mClickPrompt.setText(R.string.down_to_play);
                holder.mClickPrompt.setBackgroundColor(mContext.getResources().getColor(R.color.neck_next));
                holder.mPlayTag.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    private static class ViewHolder {
        public TextView mProgramTitle;
        public ImageView mProgramImage;
        public TextView mProgramTime;
        public ImageView mPlayTag;
        public ImageView mGalleryPlay;
        public TextView mClickPrompt;
    }
}
