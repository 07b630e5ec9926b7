/*
 * Shows a merchant's goods filtered by one of six workflow stages, such as awaiting review or on
 * shelf. The stage comes from an int extra on the launching intent. Before every refresh or
 * load-more request, toFindCi sets the screen title and the matching goods-state code and builds
 * the request. processInterfeceInfo then adds that state to the request and hands it to the
 * inherited pagingLoad. Tapping a row opens GoodsShow with the item's id and the current stage.
 */
package com.dalberel.yunmei.usercenter.shop.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListActivity;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表
 * @类名 GoodsManagerList
 * @描述 商品管理列表
 */
public class GoodsManagerList
        extends PagingListActivity
{
    /**
     * Starts at -1 and is only overwritten inside toFindCi. processInterfeceInfo reads it, so
     * toFindCi must run first for the request to carry the right state.
     */
    private int state = -1;
    private String shopId = null;
    private GOODSPROCESS goodsProcess;// 枚举变量

    /** 枚举：用来确定商品管理列表的各个功能 */
    public enum GOODSPROCESS
    {
        SAVE, // 待提交
        CONFIRM, // 待审核
        NOTPASS, // 审核未通过
        WAITE, // 待上架
        SELL, // 已上架
        FINISH; // 已下架
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the stored info is not valid JSON, the exception is logged and shopId stays null.
            JSONObject json = new JSONObject(loadUserData("commercialUserInfo", null));
            // optLong yields 0 when "id" is absent, so shopId then becomes "0".
            shopId = String.valueOf(json.optLong("id"));
        } catch (JSONException e) {
            Reporter.e("onCreate()", e);
        }
        // The extra is an ordinal index into GOODSPROCESS, and a missing extra defaults to 0
        // (SAVE). A value outside 0..5 throws ArrayIndexOutOfBoundsException.
        goodsProcess = GOODSPROCESS.values()[getIntent().getIntExtra("goodsProcess", 0)];
        setContentView(R.layout.goods_manager_list);
        initView();
    }

    private void initView() {
        pb = (ProgressBar) findViewById(R.id.goods_manager_list_pb);
        adapter = new GoodsManagerListAdapter(this, new LinkedList<JSONObject>());
        list = (CustomListView) findViewById(R.id.goods_manager_list_listview);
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
                // Positions are shifted down by one so that list position 1 maps to adapter item
                // 0. The bounds check makes position 0, and anything past the data, do nothing.
                final int i=position -1 ;
                if(i>=0&&i<adapter.getCount()){
                    JSONObject data = (JSONObject) adapter.getItem(i);
                    Intent intent = new Intent(GoodsManagerList.this, GoodsShow.class);
                    intent.putExtra("id", String.valueOf(data.optLong("id")));
                    // The stage is passed as its ordinal under the key "advProcess", so GoodsShow
                    // sees the same 0..5 value this screen received.
                    intent.putExtra("advProcess", goodsProcess.ordinal());
                    startActivity(intent);
                }
            }
        });
        list.setAdapter(adapter);

    }

    /**
     * 自定义：要載入的數據
     **/
    @Override
    protected void load() {
        RefreshData();
    }

    /**
     * 刷新数据
     */
    private void RefreshData() {
        Communication iface = toFindCi();
        // Only a refresh sets this loading message; GetMoreData leaves it unset.
        iface.setWhat("正在加载...");
        // Paging type 0 marks a refresh here and 1 marks a load-more in GetMoreData. Both paths
        // otherwise build the same request.
        iface.setPagingType(0);
        processInterfeceInfo(iface);
    }

    /**
     * 加载更多数据
     */
    private void GetMoreData() {
        final Communication iface = toFindCi();
        iface.setPagingType(1);
        processInterfeceInfo(iface);
    }

    /**
     * 设置商品状态并调用分页加载
     * @iface 接口配置信息
     */
    private void processInterfeceInfo(Communication iface) {
        // The state is sent as the decimal string of a GoodsState ordinal, for example "-1" if
        // toFindCi never assigned it.
        iface.putValue("state", String.valueOf(state));
        pagingLoad(iface);
    }

    /**
     * 根据商品流程设置标题和商品状态
     * @return 接口配置信息
     */
    private Communication toFindCi() {
        Communication ci = null;
        // All six stages query "getGoodsByCondition" with the same shopId and differ only in title
        // and state. For example, SELL sends HITSHELF's ordinal. Reordering GoodsState would
        // therefore change the numbers the server receives.
        switch (goodsProcess) {
            case SAVE:
                setTitle("待提交");
                ci = getCommunication("getGoodsByCondition");
                ci.putValue("shopId", shopId);
                state = GoodsManager.GoodsState.INITIAL.ordinal();
                break;
            case CONFIRM:
                setTitle("待审核");
                ci = getCommunication("getGoodsByCondition");
                ci.putValue("shopId", shopId);
                state = GoodsManager.GoodsState.UNCHECKED.ordinal();
                break;
            case NOTPASS:
                setTitle("审核未通过");
                ci = getCommunication("getGoodsByCondition");
                ci.putValue("shopId", shopId);
                state = GoodsManager.GoodsState.UNPASSED.ordinal();
                break;
            case WAITE:
                setTitle("待上架");
                ci = getCommunication("getGoodsByCondition");
                ci.putValue("shopId", shopId);
                state = GoodsManager.GoodsState.PASSED.ordinal();
                break;
            case SELL:
                setTitle("已上架");
                ci = getCommunication("getGoodsByCondition");
                ci.putValue("shopId", shopId);
                state = GoodsManager.GoodsState.HITSHELF.ordinal();
                break;
            case FINISH:
                setTitle("已下架");
                ci = getCommunication("getGoodsByCondition");
                ci.putValue("shopId", shopId);
                state = GoodsManager.GoodsState.OFFSHELF.ordinal();
                break;
            default:
                break;
        }
        // Null is returned only through the default branch. Callers would then fail when they call
        // methods on the result.
        return ci;
    }
}
