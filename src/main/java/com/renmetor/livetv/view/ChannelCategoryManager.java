/*
 * Holds one process-wide list of channel categories and the current category code, seeded with
 * eight fixed entries when the instance is first created. The current code is what
 * getCurrentCategoryIndex reads, and it searches the list on each call. setCurrentCategoryCode
 * stores a code and recomputes the cached index. getCategoryList hands out the live list, so every
 * caller shares the same entries.
 */
package com.renmetor.livetv.view;

import android.content.Context;

import com.renmetor.superlauncher.model.ChannelCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道分类数据源管理器
 */
public class ChannelCategoryManager {

    /**
     * Returned directly by getCategoryList and used as the lock during index lookups.
     */
    private ArrayList<ChannelCategory> mCategoryList = new ArrayList<ChannelCategory>();

    private List<OnChannelCategoryListener> mObservers = new ArrayList<OnChannelCategoryListener>();

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ChannelCategoryManager sInstance;

    private String mCurrentCategorycode;

    private boolean hasDefinedCategory = false;

    /**
     * 默认频道分类索引，需与initDefaultCategories一致
     */
    private final int defaultIndex = 2;

    /**
     * Cached by the setter and the seeding code, but getCurrentCategoryIndex recomputes from the
     * code instead of reading it.
     */
    private int mCurrentCategoryIndex;

    /**
     * The Context from the first getInstance call, used to resolve the category names while
     * seeding.
     */
    private Context mContext;

    public static interface OnChannelCategoryListener {
    }

    private ChannelCategoryManager(Context context) {
        mContext = context;
        initDefaultCategories();
    }

    /**
     * Only the first caller's Context is used. Contexts passed on later calls are ignored.
     */
    public static ChannelCategoryManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ChannelCategoryManager(context);
        }

        return sInstance;
    }

    /**
     * 获取频道分类列表
     * @return 频道分类列表
     */
    public ArrayList<ChannelCategory> getCategoryList() {
        return mCategoryList;
    }

    public void addCategoryObserver(OnChannelCategoryListener observer) {
        // Null and duplicate observers are ignored.
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    /**
     * 获取当前频道分类code
     * 
     * @return 当前频道分类code
     */
    public String getCurrentCategoryCode() {
        return mCurrentCategorycode;
    }

    /**
     * 设置当前频道分类code
     * 
     * @param code 频道分类code
     */
    public void setCurrentCategoryCode(String code) {
        mCurrentCategorycode = code;
        // A code not in the list caches -1.
        mCurrentCategoryIndex = getCategoryIndexByCode(code);
    }

    /**
     * 根据分类code获取分类index
     * 
     * @param code
     *            分类code
     * @return 分类index，未找到时返回-1
     */
    public int getCategoryIndexByCode(String code) {
        int index = -1;

        if (mCategoryList == null || mCategoryList.size() <= 0) {
            return index;
        }

        // Locks the list object, which only excludes other code that synchronizes on the same
        // list.
        synchronized (mCategoryList) {
            int i = 0;
            for (ChannelCategory channelCategory : mCategoryList) {
                // Linear search: "12" gives 3, while "99" or a null code gives -1 among the seeded
                // entries.
                if (channelCategory.code.equals(code)) {
                    index = i;
                    break;
                }
                i++;
            }
        }

        return index;
    }

    public int getCurrentCategoryIndex() {
        return getCategoryIndexByCode(mCurrentCategorycode);
    }

    /**
     * 初始化本地缓存的频道分类
     */
    private void initDefaultCategories() {
        // 历史
        ChannelCategory category = new ChannelCategory();
        category.code = "1";
        category.name = mContext.getString(R.string.category_history_channel_name);
        mCategoryList.add(category);

        // 收藏
        category = new ChannelCategory();
        category.code = "2";
        category.name = mContext.getString(R.string.category_favourite_channel_name);
        mCategoryList.add(category);

        // 央视
        category = new ChannelCategory();
        category.code = "11";
        category.name = mContext.getString(R.string.category_cctv_channel_name);
        mCategoryList.add(category);

        // 卫视
        category = new ChannelCategory();
        category.code = "12";
        category.name = mContext.getString(R.string.category_sltv_channel_name);
        mCategoryList.add(category);

        // 高清
        category = new ChannelCategory();
        category.code = "13";
        category.name = mContext.getString(R.string.category_hdtv_channel_name);
        mCategoryList.add(category);

        category = new ChannelCategory();
        category.code = "14";
        category.name = mContext.getString(R.string.category_latv_channel_name);
        mCategoryList.add(category);

        // 乐视
        category = new ChannelCategory();
        category.code = "15";
        category.name = mContext.getString(R.string.category_letv_channel_name);
        mCategoryList.add(category);

        // 地方
        category = new ChannelCategory();
        category.code = "5";
        category.name = mContext.getString(R.string.category_dftv_channel_name);
        mCategoryList.add(category);

        // defaultIndex 2 picks the third entry, so the starting code is "11" and the cached index
        // is 2.
        mCurrentCategorycode = mCategoryList.get(defaultIndex).code;

        mCurrentCategoryIndex = defaultIndex;
    }
}
