/*
 * Example host of the rank-list library: the shortest program that shows its screens. The extra
 * "form" picks the first form (1, RankListFragment, the default) or the second (2,
 * RankListFragment2).
 */
package com.letv.tvos.appstore.ranklistsdk.example;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.letv.tvos.appstore.ranklistsdk.R;
import com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist.RankListFragment;
import com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist.RankListFragment2;

public class RankListHostActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranklist);
        if (savedInstanceState == null) {
            Fragment form = getIntent().getIntExtra("form", 1) == 2 ? new RankListFragment2() : new RankListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, form).commit();
        }
    }
}
