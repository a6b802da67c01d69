/*
 * Feeds a program schedule list, highlighting the current program and labelling each start time as
 * past, today or coming. setChannelList must run before the list asks for its count, since
 * channelList starts null. Neither setChannelList nor setCurrentProgramInfo redraws, so the caller
 * refreshes afterwards. getView formats playTimeMillis and compares its date with today's date
 * string to choose the time text and the title's left margin. It then writes the layout params
 * back on each bind.
 */
package com.renmetor.livetv.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmetor.superlauncher.model.ProgramList;
import com.renmetor.superlauncher.util.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ProgramlListAdapter extends BaseAdapter {
    private ProgramList.ProgramInfo mCurrentProgramInfo;
    /**
     * Null until setChannelList is called; getCount, getItem and getView read it without a check.
     */
    private List<ProgramList.ProgramInfo> channelList;
    private Context mContext;
    private int paddingleft;
    /**
     * Title left margins in pixels, read once from dimension resources: todayPaddingLeft for
     * programs today, paddingleft for other days.
     */
    private int todayPaddingLeft;

    public ProgramlListAdapter(Context context) {
        this.mContext = context;
        todayPaddingLeft = (int) mContext.getResources().getDimension(R.dimen.program_item_index_paddingleft);
        paddingleft = (int) mContext.getResources().getDimension(R.dimen.program_play_day_paddingleft);
    }

    public void setChannelList(List<ProgramList.ProgramInfo> channelList) {
        // A null schedule becomes an empty list, so the count is 0 rather than a failure.
        this.channelList = channelList == null ? new ArrayList<ProgramList.ProgramInfo>() : channelList;
    }

    public void setCurrentProgramInfo(ProgramList.ProgramInfo programInfo) {
        this.mCurrentProgramInfo = programInfo;
    }

    @Override
    public int getCount() {
        return channelList.size();
    }

    @Override
    public Object getItem(int position) {
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public TextView programTitle;
        public TextView programTime;
        public ViewGroup.MarginLayoutParams params;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        ProgramList.ProgramInfo info = channelList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.program_item, null);
            holder = new ViewHolder();
            holder.programTitle = (TextView) convertView.findViewById(R.id.program_title);
            holder.programTime = (TextView) convertView.findViewById(R.id.program_playtime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The current programme is matched by title plus start time, so repeats at other times are
        // not highlighted.
        if (mCurrentProgramInfo != null
                && TextUtils.equals(info.title, mCurrentProgramInfo.title)
                && info.playTimeMillis == mCurrentProgramInfo.playTimeMillis) {
            holder.programTitle.setTextColor(mContext.getResources().getColor(R.color.textColorBlueIndex));
            holder.programTime.setTextColor(mContext.getResources().getColor(R.color.textColorBlueIndex));
        } else {
            holder.programTitle.setTextColor(mContext.getResources().getColorStateList(R.color.channel_item_text_color));
            holder.programTime.setTextColor(mContext.getResources().getColorStateList(R.color.channel_item_text_color));
        }

        // Formats with the default locale and time zone; the single space in the pattern is what
        // the split below relies on.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String play = format.format(Long.valueOf(info.playTimeMillis));
        String[] dateAndTime = null;
        // Today is recognised only when this string equals the formatted date part exactly;
        // compareTo orders the two like dates only because both are fixed-width.
        String currentDate = Utilities.getCurrentDateString();
        if (play != null) {
            dateAndTime = play.split(" ");
        }
        // The title's own params are edited in place and set back below so the new margin takes
        // effect.
        holder.params = (ViewGroup.MarginLayoutParams) holder.programTitle.getLayoutParams();
        if (dateAndTime != null
                && dateAndTime.length == 2) {
            if (currentDate.compareTo(dateAndTime[0]) > 0) {
                holder.programTime.setText(String.format(mContext.getString(R.string.program_day_play_time), dateAndTime[1]));
                holder.params.leftMargin = paddingleft;
            } else if (currentDate.compareTo(dateAndTime[0]) == 0) {
                // Today's programs show only the time, for example 20:30, with todayPaddingLeft as
                // the margin.
                holder.programTime.setText(dateAndTime[1]);
                holder.params.leftMargin = todayPaddingLeft;
            } else {
                holder.programTime.setText(String.format(mContext.getString(R.string.program_coming_time), dateAndTime[1]));
                holder.params.leftMargin = paddingleft;
            }
        } else {
            holder.programTime.setText(play);
        }

        holder.programTitle.setLayoutParams(holder.params);
        holder.programTitle.setText(channelList.get(position).title);
        return convertView;
    }
}
