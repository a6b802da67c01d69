package com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist.model;

import com.letv.tvos.appstore.ranklistsdk.appmodule.basemodule.model.AppDetailsModel;

import java.util.List;

/**
 * One rank list of the store: its name, kind, icon and first apps.
 */
public class RankListModel {

    public String rankId;
    public String name;
    public String typeName;
    public String icon;
    public Apps apps;

    public static class Apps {
        public List<AppDetailsModel> context;
    }
}
