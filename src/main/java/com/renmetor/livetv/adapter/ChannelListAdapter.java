/*
 * Feeds a list of channels, each with its number, current program and a "new" badge, and for code
 * "2" an extra first row that opens the favourites. The constructor and updateData both store the
 * given list and call addHeaderAddFooterData, which inserts a blank header model. getItemViewType
 * then treats position 0 as that header whenever the code is "2". getView looks up program, index
 * and history state in ChannelManager, colours rows by list focus and highlights the current
 * channel. setListHasFocus redraws at once; updateCurrentChannel only stores the new channel and
 * needs a later refresh.
 */
package com.renmetor.livetv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmetor.livetv.view.ChannelManager;
import com.renmetor.superlauncher.model.ChannelModel;
import com.renmetor.superlauncher.model.ProgramList;
import com.renmetor.superlauncher.util.CharUtil;

import java.util.List;

public class ChannelListAdapter extends BaseAdapter {
    private final String TAG = "ChannelListAdapter";
    private List<ChannelModel> mChannels;
    private ChannelModel mCurrentChannel;
    /**
     * Time the adapter was built; the "new" badge is measured against it, and updateData does not
     * reset it.
     */
    private long adapterCreateMills;
    private final int mViewTypeChannel = 0;
    private final int mViewTypeCollect = 1;
    /**
     * Whether the list has focus; this picks the text colours and the header's transparency.
     */
    private boolean mListHasFocus;
    private Context mContext;
    /**
     * Channel type code; only "2" adds the favourites header.
     */
    private String mCode;
    private ChannelManager mChannelManager;

    public ChannelListAdapter(Context context, List<ChannelModel> channel, ChannelModel currentChannel, String code) {
        super();
        // Kept by reference, so the header inserted below also lands in the caller's list.
        mChannels = channel;
        mContext = context.getApplicationContext();
        adapterCreateMills = System.currentTimeMillis();
        mCurrentChannel = currentChannel;
        mChannelManager = ChannelManager.getInstance(context.getApplicationContext());
        mCode = code;
        addHeaderAddFooterData();
    }

    public void updateData(ChannelModel channelModel, String code, List<ChannelModel> channelList) {
        mChannels = channelList;
        mCode = code;
        mCurrentChannel = channelModel;
        // Runs before notifyDataSetChanged so the header is already in place when rows are bound.
        addHeaderAddFooterData();
        notifyDataSetChanged();
    }

    /**
     * 根据不同的频道类型添加数据
     */
    private void addHeaderAddFooterData() {
        // Adds the blank header only if the list is empty or its first item has a non-null
        // channelId. A list that already starts with an entry whose channelId is null therefore
        // gets no second header.
        if ("2".equals(mCode) && (mChannels.size() == 0 || mChannels.get(0).channelId != null)) {
            mChannels.add(0, new ChannelModel());
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep recycled header views and channel rows apart, since header views
        // carry no ViewHolder tag.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        return position == 0 && "2".equals(mCode) ? mViewTypeCollect : mViewTypeChannel;
    }

    @Override
    public int getCount() {
        return mChannels == null ? 0 : mChannels.size();
    }

    @Override
    public ChannelModel getItem(int position) {
        synchronized (mChannels) {
            return mChannels.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public TextView name;
        public TextView number;
        public ImageView isNew;
        public TextView programInfo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {
        ViewHolder holder = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            // Header rows are inflated without a holder; only channel rows get one.
            if (type == mViewTypeCollect) {
                convertView = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.channel_list_collect_item, null);
            } else if (type == mViewTypeChannel) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.channel_list_item, null);
                holder.number = (TextView) convertView.findViewById(R.id.channel_number);
                holder.name = (TextView) convertView.findViewById(R.id.channel_name);
                holder.programInfo = (TextView) convertView.findViewById(R.id.program_info);
                holder.isNew = (ImageView) convertView.findViewById(R.id.is_new);
                convertView.setTag(holder);
            }
        } else {
            if (type == mViewTypeChannel)
                holder = (ViewHolder) convertView.getTag();
        }
        if (type == mViewTypeChannel) {
            ChannelModel channel = mChannels.get(position);
            holder.name.setText(channel.channelName);
            ProgramList.ProgramInfo programInfo = mChannelManager.getCurrentProgramInfoByChannelEname(channel.channel_ename);
            holder.programInfo.setVisibility(View.VISIBLE);
            // With no current program, a channel whose sourceId is "1111" hides the program line;
            // every other channel shows the not-available text.
            if (programInfo == null) {
                String sourceId = channel.sourceId;
                if (sourceId == null || !sourceId.equals("1111")) {
                    holder.programInfo.setText(R.string.program_not_available);
                } else {
                    holder.programInfo.setVisibility(View.GONE);
                }
            } else {
                holder.programInfo.setText(programInfo.getTitle());
            }
            // The number shown is this channel's index in ChannelManager, not its row position.
            int index = mChannelManager.getIndexOfChannelInfoWithEName(mChannels.get(position).channel_ename, "10");
            holder.number.setText(CharUtil.integerToString(index) + "");
            // Shows the badge only for a channel whose start time is 0 or more and at most 6 days
            // (518,400,000 ms) before the adapter's creation time, and only when that creation
            // time is past the fixed threshold.
            if (channel.beginTimeMillis >= 0
                    && adapterCreateMills > 1410751702782L
                    && adapterCreateMills - channel.beginTimeMillis <= 6 * 24 * 60 * 60 * 1000) {
                // Once a channel is found in history, isInHistory is set on the model, so later
                // binds skip the ChannelManager check and keep the badge hidden.
                if (!channel.isInHistory && !mChannelManager.isHistoryChannel(channel.channelId)) {
                    holder.isNew.setVisibility(View.VISIBLE);
                } else {
                    holder.isNew.setVisibility(View.GONE);
                    channel.isInHistory = true;
                }
            } else {
                holder.isNew.setVisibility(View.GONE);
            }
            // Colours are applied again on every bind because recycled rows keep the colours of
            // the channel they showed before.
            if (mListHasFocus) {
                if (holder.number != null) {
                    holder.number.setTextColor(mContext.getResources().getColorStateList(R.color.channel_item_text_color));
                }
                holder.name.setTextColor(mContext.getResources().getColorStateList(R.color.channel_item_text_color));
                holder.programInfo.setTextColor(mContext.getResources().getColorStateList(R.color.channel_item_text_color));
            } else {
                if (holder.number != null) {
                    holder.number.setTextColor(mContext.getResources().getColorStateList(R.color.channel_item_program_info_text_color));
                }
                holder.name.setTextColor(mContext.getResources().getColorStateList(R.color.channel_item_program_info_text_color));
                holder.programInfo.setTextColor(mContext.getResources().getColorStateList(R.color.channel_item_program_info_text_color));
            }

            // Runs after the focus colours so the current channel always ends up blue;
            // mCurrentChannel and its English name must be non-null.
            if (mCurrentChannel.channel_ename.equals(channel.channel_ename)) {
                if (holder.number != null) {
                    holder.number.setTextColor(mContext.getResources().getColor(R.color.textColorBlueIndex));
                }
                holder.name.setTextColor(mContext.getResources().getColor(R.color.textColorBlueIndex));
                holder.programInfo.setTextColor(mContext.getResources().getColor(R.color.textColorBlueIndex));
            }
        } else if (type == mViewTypeCollect) {
            /** 收藏入口项根据列表焦点改变透明度 */
            if (mListHasFocus) {
                convertView.setAlpha(1.0f);
            } else {
                convertView.setAlpha(0.31f);
            }
        }
        return convertView;
    }

    public void updateCurrentChannel() {
        // Reads the current channel again but does not redraw; call setListHasFocus or
        // notifyDataSetChanged afterwards to move the highlight.
        mCurrentChannel = mChannelManager.getCurrentChannel();
    }

    public void setListHasFocus(boolean hasFocus) {
        mListHasFocus = hasFocus;
        // Redraws at once so every channel row and the header switch colours.
        notifyDataSetChanged();
    }
}
