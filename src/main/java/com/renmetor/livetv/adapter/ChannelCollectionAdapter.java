/*
 * Backs a grid of favourite channels that is filled row by row but reads column by column. The
 * constructor and updateAdapter both rebuild mChannels through generateDisplayList. That method
 * also fills mPosition with each channel's display position, keyed by its English name, and
 * updateAdapter clears both first so no old entries stay behind. getView hides cells with an empty
 * name, and numbers the others and marks favourites through ChannelManager. getCurrentChannelIndex
 * and getColIndex let callers map the current channel and display positions to grid cells and
 * columns.
 */
package com.renmetor.livetv.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmetor.livetv.view.ChannelManager;
import com.renmetor.superlauncher.model.ChannelModel;
import com.renmetor.superlauncher.util.CharUtil;
import com.renmetor.superlauncher.widget.TouchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 频道收藏适配器
 */
public class ChannelCollectionAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Channels in display order, padded with blank models where the grid has more cells than
     * channels; updateAdapter, getCount and getCurrentChannelIndex lock on it.
     */
    private List<ChannelModel> mChannels = new ArrayList<ChannelModel>();
    /**
     * English name to position in mChannels, public so callers can jump to a channel's cell.
     */
    public Map<String, Integer> mPosition = new HashMap<String, Integer>();
    private TouchView mTouchView;
    /**
     * Number of grid columns, or 0 when all channels fit into one column.
     */
    private int mColCount = 0;
    private int mRowCount = 0;
	private ChannelManager mChannelManager;

    public ChannelCollectionAdapter(Context context, List<ChannelModel> channels, int lineNum) {
        this.mContext = context;
        // Must be set before generateDisplayList runs, because that method divides by it to get
        // the column count.
        this.mRowCount = lineNum;
        generateDisplayList(channels);
		mChannelManager = ChannelManager.getInstance(context.getApplicationContext());
    }

    /**
     * 更新数据
     */
    public void updateAdapter(List<ChannelModel> channels) {
        synchronized (mChannels) {
            mChannels.clear();
            mPosition.clear();
            generateDisplayList(channels);
            notifyDataSetChanged();
        }
    }

    public void setmTouchView(TouchView mTouchView) {
        this.mTouchView = mTouchView;
    }

    /**
     * 将传入的数据转换为显示所需要的内容
     */
    private void generateDisplayList(List<ChannelModel> channels) {
        // When everything fits in one column, the order is kept and mColCount is reset to 0
        // here. getColIndex then answers 1 while mColCount is 0.
        if (channels.size() <= mRowCount) {
            mColCount = 0;

            for (int i = 0; i < channels.size(); i++) {
                mChannels.add(channels.get(i));
                mPosition.put(channels.get(i).channel_ename, i);
            }
        } else {
            /* 获取列数 */
            mColCount = (int) Math.ceil((float) channels.size() / mRowCount);
            // Walks the display cells in row-major order and picks the source channel that a
            // column-major layout puts there. With 5 channels, 2 rows and 3 columns, the display
            // holds source indexes 0, 2, 4, 1, 3 and then one blank cell.
            for (int postion = 0; postion < mRowCount * mColCount; postion++) {
                /* 当前节目列坐标、行坐标 */
                int colIndex = (postion + 1) % mColCount == 0 ? mColCount : (postion + 1) % mColCount;
                int rowIndex = (int) Math.ceil((float) (postion + 1) / mColCount);
                // Column-major source index; indexTemp works back to the same value as postion,
                // the row-major display index.
                int index = mRowCount * (colIndex - 1) + rowIndex - 1;
                int indexTemp = mColCount * (rowIndex - 1) + (colIndex - 1);
                ChannelModel channel = null;
                // Cells past the end of the source list get a new empty model, so every row holds
                // mColCount cells.
                if (index >= channels.size()) {
                    channel = new ChannelModel();
                } else {
                    channel = channels.get(index);
                }
                // Models whose English name is null are left out of mPosition.
                if (channel.channel_ename != null) {
                    mPosition.put(channel.channel_ename, indexTemp);
                }
                mChannels.add(postion, channel);
            }
        }
    }

    @Override
    public int getCount() {
        synchronized (mChannels) {
            if (mChannels != null) {
                return mChannels.size();
            }
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return mChannels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public TextView name;
        public ImageView collection;
        public boolean isCollection = false;
        public int index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.channel_collection_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.channel_name);
            holder.collection = (ImageView) convertView.findViewById(R.id.collection_tag);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // Set again on every bind, recycled rows included. Returning false lets the row's normal
        // touch handling go on. mTouchView must be set through setmTouchView before any row is
        // touched.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mTouchView.setCollectionTouchFocusView(v);
                        break;
                }
                return false;
            }
        });
        ChannelModel channel = mChannels.get(position);
        // Cells with an empty name keep their place in the grid but are hidden.
        if (TextUtils.isEmpty(channel.channel_ename)) {
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);
            // The number shown comes from ChannelManager's index for this name, not from the
            // cell's position in this grid.
            holder.index = mChannelManager.getIndexOfChannelInfoWithEName(mChannels.get(position).channel_ename, "10");
            holder.name.setText(CharUtil.integerToString(mChannelManager.getIndexOfChannelInfoWithEName(mChannels.get(position).channel_ename, "10")) + " "
                    + mChannels.get(position).channelName);
            // Favourite state is checked by channelId; the icon and holder.isCollection are set
            // together.
            if (mChannelManager.isCollectionChannel(mChannels.get(position).channelId)) {
                holder.collection.setImageResource(R.drawable.channel_list_favorites_focus);
                holder.isCollection = true;
            } else {
                holder.collection.setImageResource(R.drawable.channel_list_favorites_unfocus);
                holder.isCollection = false;
            }
        }
        return convertView;
    }

    public int getCurrentChannelIndex() {
        // Returns the display position of the channel that ChannelManager reports as current, or
        // -1 if no cell has its name; cells with a null name are skipped.
        String name = mChannelManager.getCurrentChannel().channel_ename;
        synchronized (mChannels) {
            for (int i = 0; i < mChannels.size(); i++) {
                if (mChannels.get(i).channel_ename != null && mChannels.get(i).channel_ename.equals(name)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * 根据索引获取列索引
     */
    public int getColIndex(int postion) {
        // 1-based column of a display position, using the same formula as generateDisplayList.
        // With 3 columns, position 5 gives 6 % 3 = 0, which means column 3.
        return mColCount == 0 ? 1 : (postion + 1) % mColCount == 0 ? mColCount : (postion + 1) % mColCount;
    }

}
