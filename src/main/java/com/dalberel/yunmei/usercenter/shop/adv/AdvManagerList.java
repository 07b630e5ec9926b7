/*
 * Lists the shop's advertisements for one processing stage, given as an ordinal in the
 * "advProcess" extra, in a paging list. toFindCi picks the title, the request name and the state
 * filter for that stage. processInterfeceInfo then adds the state and a type of "-1" and passes
 * the request to the inherited pagingLoad. The adapter receives the same stage to shape each row.
 * A tapped row opens AdvertisementShow with the ad's id and the stage ordinal.
 */
package com.dalberel.yunmei.usercenter.shop.adv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListActivity;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * 广告管理列表
 */
public class AdvManagerList extends PagingListActivity {

    /*
     * 广告处理阶段，序号通过intent的advProcess传递
     */
    public static enum ADVPROCESS {
        /**
         * Order matters, because the ordinal is what travels between screens in the "advProcess"
         * extra.
         */
        SAVE, CONFIRM, DISCOMFIURM, RUNNING, TOFINISH, FINISH
    }

    // 广告状态
    public static enum AdvState {
        /**
         * Ordinals are sent as the state filter: UNSUBMITTED 0, UNCHECKED 1, PASSED 2, END 3.
         */
        UNSUBMITTED, UNCHECKED, PASSED, END
    }

    private ADVPROCESS advProcess;
    private int state = -1;// 广告状态-1表示默认全部显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be 0 to 5; an absent extra means SAVE.
        advProcess = ADVPROCESS.values()[getIntent().getIntExtra("advProcess", 0)];
        setContentView(R.layout.adv_manager_list);
        initView();
    }

    private void initView() {
        pb = (ProgressBar) findViewById(R.id.adv_manager_list_pb);
        adapter = new AdvManagerListAdapter(this, new LinkedList<>(), advProcess);
        list = (CustomListView) findViewById(R.id.adv_manager_list_listview);
        list.setPullLoadEnable(true);
        list.setCustomListViewListener(new CustomListView.CustomListViewListener() {

            @Override
            public void onRefresh() {
                RefreshData();
            }

            @Override
            public void onLoadMore() {
                GetMoreData();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are one ahead of adapter indices; the id is sent as the string form of
                // the item's long "id".
                int rel = position - 1;
                if (rel >= 0 && rel < adapter.getCount()) {
                    JSONObject json = (JSONObject) adapter.getItem(rel);
                    Intent intent = new Intent(AdvManagerList.this, AdvertisementShow.class);
                    intent.putExtra("id", String.valueOf(json.optLong("id")));
                    intent.putExtra("advProcess", advProcess.ordinal());
                    startActivity(intent);
                }
            }
        });
        list.setAdapter(adapter);
    }

    @Override
    protected void load() {
        RefreshData();
    }

    private void RefreshData() {
        // toFindCi also sets the title and the state field, so it must run before
        // processInterfeceInfo reads state.
        Communication ci = toFindCi();
        ci.setWhat("正在加载...");
        ci.setPagingType(0);
        processInterfeceInfo(ci);
    }

    private void GetMoreData() {
        Communication ci = toFindCi();
        ci.setPagingType(1);
        processInterfeceInfo(ci);
    }

    private void processInterfeceInfo(Communication ci) {
        // For TOFINISH, toFindCi never assigns state, so the default -1 (show all) is sent.
        ci.putValue("state", String.valueOf(state));
        ci.putValue("type", "-1"); // 查询全部
        pagingLoad(ci);
    }

    private Communication toFindCi() {
        Communication ci = null;
        switch (advProcess) {
        case SAVE:
            setTitle("待提交的广告");
            ci = getCommunication("getAdvByCondition");
            state = AdvState.UNSUBMITTED.ordinal();
            break;
        // 未确认（撤销提交或未通过审核）的广告回到未提交状态
        case DISCOMFIURM:
            setTitle("未通过审核的广告");
            ci = getCommunication("getAdvByCondition");
            state = AdvState.UNSUBMITTED.ordinal();
            break;
        // Example: CONFIRM uses "getAdvByCondition" with state 1 (UNCHECKED), so the request
        // carries state "1" and type "-1".
        case CONFIRM:
            setTitle("待审核的广告");
            ci = getCommunication("getAdvByCondition");
            state = AdvState.UNCHECKED.ordinal();
            break;
        case RUNNING:
            setTitle("正在播出");
            ci = getCommunication("getAdvByCondition");
            state = AdvState.PASSED.ordinal();
            break;
        case TOFINISH:
            setTitle("待结束处理");
            // Only this stage uses a different request and sets no state filter of its own.
            ci = getCommunication("getAdvTofinish");
            break;
        case FINISH:
            setTitle("已结束的广告");
            ci = getCommunication("getAdvByCondition");
            state = AdvState.END.ordinal();
            break;
        default:
            break;
        }
        return ci;
    }
}
