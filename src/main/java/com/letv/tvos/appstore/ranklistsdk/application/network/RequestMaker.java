package com.letv.tvos.appstore.ranklistsdk.application.network;

import android.os.SystemProperties;

import com.google.gson.reflect.TypeToken;
import com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist.model.RankListModel;
import com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist.model.UpdateInfo;

import java.util.List;

/**
 * Builds the store API's requests. The API's host is read from persist.letv.storeApiUrl.
 */
public class RequestMaker {

    private static RequestMaker sInstance;

    public static synchronized RequestMaker getInstance() {
        if (sInstance == null) {
            sInstance = new RequestMaker();
        }
        return sInstance;
    }

    private static String base() {
        return "http://" + SystemProperties.get("persist.letv.storeApiUrl", "store.api.example") + "/api/";
    }

    /** The rank lists of a page, each with its first appCount apps. */
    public IRequest<List<RankListModel>> getRankList(int page, int appCount) {
        return new IRequest<List<RankListModel>>(base() + "ranklist?page=" + page + "&size=" + appCount,
                new TypeToken<List<RankListModel>>() {
                }.getType());
    }

    /** The newest store for a box whose store has this version code. */
    public IRequest<UpdateInfo> checkUpdataRequest(String versionCode) {
        return new IRequest<UpdateInfo>(base() + "update?versionCode=" + versionCode, UpdateInfo.class);
    }
}
