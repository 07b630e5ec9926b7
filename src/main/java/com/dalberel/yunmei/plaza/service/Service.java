/*
 * Lists service goods in a two-column staggered grid and reloads them whenever the sort choice,
 * goods type or search term changes. Pull-to-refresh, load-more and each of those changes go
 * through Refresh or LoadMore. Both share processInterfeceInfo, which adds the city, sort field
 * and direction, state and service flag, plus either the search name or the typeId, before paging
 * the request. Shared state is sortname and sortorder, set from the sort popup, and isSearch,
 * switched by the two activity results. load() supplies the first typeId from the launching
 * intent.
 */
package com.dalberel.yunmei.plaza.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.ScreenHelper;
import com.lanritor.android.application.support.views.refrechview.PullLoadMoreRecyclerView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingFallActivity;
import com.dalberel.yunmei.other.ShowGoodsType;

import java.util.LinkedList;

import org.json.JSONObject;

public class Service extends PagingFallActivity {

    /**
     * These are the field names sent as sortname; the popup picks one of them.
     */
    private final static String sortby1 = "price";
    private final static String sortby2 = "discountPrice";

    /**
     * Starts on discount price ascending, which matches conditionNames[0] shown on the sort
     * button.
     */
    private String sortname = sortby2;
    //排序方向
    private boolean sortorder = true;
    //是否为搜索
    private boolean isSearch = false;

    /**
     * Indexes must stay in step with the popup switch: 0 and 1 set discountPrice asc/desc, 2 and 3
     * set price asc/desc.
     */
    private final static String[] conditionNames = { "折扣价从低到高", "折扣价从高到低", "价格从低到高", "价格从高到低" };

    //条件按钮
    private Button condition;
    private Button classButton;
    //条件弹出框
    private PopupWindow pop;
    //条件弹出框布局
    private View showPupWindow;
    //父布局
    private LinearLayout poproot;
    //当前类型id
    private String typeId;
    //当前类型名
    private String typeName;
    //当前搜索内容
    private String name;
    /**
     * 项目 初始化
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service);
        initView();
    }

    /**
     * Needs the layout set first, since every view here is looked up by id.
     */
    private void initView() {
        pb = (ProgressBar) findViewById(R.id.service_list_progressbar);
        classButton = itisButton(R.id.service_class);
        condition = itisButton(R.id.service_sort_condition);

        condition.setText(conditionNames[0]);
        poproot = (LinearLayout) findViewById(R.id.service_pop_root);

        list = (PullLoadMoreRecyclerView) findViewById(R.id.service_listview);
        list.setStaggeredGridLayout(2);
        list.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                Refresh();
            }

            @Override
            public void onLoadMore() {
                LoadMore();
            }
        });
        // The adapter starts with an empty list; a tapped row's id is handed to ServiceShow as the
        // "id" extra.
        adapter = new ServiceListAdapter(getBaseContext(), new LinkedList<JSONObject>());
        adapter.setOnItemClickListener(new PullLoadMoreRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                JSONObject json = (JSONObject) adapter.getData(position);
                Intent intent = new Intent(Service.this, ServiceShow.class);
                intent.putExtra("id", json.optString("id"));
                startActivity(intent);
            }
        });
        list.setAdapter(adapter);

        int[] location = new int[2];
        poproot.getLocationInWindow(location);
    }

    /**
     * 下拉刷新
     */
    private void Refresh() {
        // Paging type 0 is the refresh request; LoadMore sends the same request with type 1.
        Communication ifif = getCommunication("getGoodsByType");
        ifif.setPagingType(0);
        processInterfeceInfo(ifif);
    }

    /**
     * 上拉加载更多
     */
    private void LoadMore() {
        Communication ifif = getCommunication("getGoodsByType");
        ifif.setPagingType(1);
        processInterfeceInfo(ifif);
    }

    /**
     * 界面配置逻辑
     */
    @Override
    protected void load() {
        //获取intent中的数据，typeId为当前需要显示的商品分类
        typeId = getIntent().getStringExtra("typeId");
        typeName = getIntent().getStringExtra("typeName");
        //根据typeId判断当前状态，如果为空，则是显示全部
        if (typeId == null) {
            classButton.setText("全部");
        } else {
            classButton.setText(typeName);
        }
        // Runs after typeId is set so the first request carries it.
        Refresh();
    }

    /**
     * 点击方法
     *
     * @param v
     */
    public void press(View v) {
        // Both buttons dismiss an open sort popup first; the sort button toggles it.
        switch (v.getId()) {
            case R.id.service_class:
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
                //获取商品分类，选择之后回传
                Intent intent = new Intent(this, ShowGoodsType.class);
                intent.putExtra("flag", ShowGoodsType.ShowTypeFlag.IS_SERVICE.ordinal());
                intent.putExtra("returnType", ShowGoodsType.ReturnType.RETURN.ordinal());
                // Request code 111 is the one onActivityResult checks for the type picker's
                // answer; the flags are sent as enum ordinals.
                startActivityForResult(intent, 111);
                break;
            case R.id.service_sort_condition:
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                } else {
                    showPupupWindow();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Leaves search mode so requests send typeId again.
     */
    private void searchClear() {
        isSearch = false;
        setTitle(" ");
        classButton.setText("全部");
    }

    /**
     * Enters search mode; typeId is kept but not sent while isSearch is true.
     */
    private void typeClear() {
        isSearch = true;
        classButton.setText("分类");
    }

    /**
     * 处理通信
     *
     * @param ifif
     */
    private void processInterfeceInfo(Communication ifif) {
        // The city code comes from saved user data, "0" when none is stored.
        ifif.putValue("cityId", loadUserData("locationCode", "0"));
        ifif.putValue("sortname", sortname);
        // true maps to "asc", false to "desc".
        ifif.putValue("sortorder", sortorder ? "asc" : "desc");
        ifif.putValue("state", "3");
        ifif.putValue("isService", "true");
        if (isSearch) {
            ifif.putValue("name", name); // 搜索时传name
        } else {
            ifif.putValue("typeId", typeId); // 不搜索时传typeId
        }
        pagingLoad(ifif);
    }

    /**
     * 返回事件处理
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The two result branches are independent ifs; name is read before Refresh so the new
        // request carries it.
        if (requestCode == 4451 && resultCode == 4389) {
            //搜索消息返回时会返回消息内容，则修改传递数据，并刷新界面，切换到搜索状态
            typeClear();
            name = data.getStringExtra("content");
            setTitle(name);
            Refresh();
        }

        // The picked typeId is stored before Refresh for the same reason, and searchClear makes it
        // the sent filter again.
        if (requestCode == 111 && resultCode == 666) {
            searchClear();
            //获取回传参数
            classButton.setText(data.getStringExtra("typeName"));
            typeId = data.getStringExtra("typeId");
            Refresh();
        }
    }

    /**
     * The popup and its list are built on first use only; later calls reuse them and just show the
     * popup again.
     */
    private void showPupupWindow() {
        if (pop == null) {
            showPupWindow = LayoutInflater.from(this).inflate(R.layout.pop_layout, null);

            // It is sized by ScreenHelper's screen width and height, and a touch that reaches its
            // content view closes it.
            pop = new PopupWindow(showPupWindow, ScreenHelper.getScreenWidth(this), ScreenHelper.getScreenHeight(this));

            pop.getContentView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    pop.setFocusable(false);
                    pop.dismiss();
                    return true;
                }
            });

            ListView conditionList = (ListView) showPupWindow.findViewById(R.id.pop_list);

            //条件列表
            conditionList.setAdapter(new ServiceConditionPopAdapter(this, conditionNames));
            conditionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // For example, tapping row 2 sets sortname to price with sortorder true, so
                    // the request sends price asc.
                    switch (i) {
                        case 0:
                            sortname = sortby2;
                            sortorder = true;
                            break;
                        case 1:
                            sortname = sortby2;
                            sortorder = false;
                            break;
                        case 2:
                            sortname = sortby1;
                            sortorder = true;
                            break;
                        case 3:
                            sortname = sortby1;
                            sortorder = false;
                            break;
                        default:
                            break;
                    }

                    condition.setText(conditionNames[i]);
                    // The button text and the data are updated before the popup closes.
                    Refresh();
                    pop.dismiss();
                }
            });
            conditionList.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    pop.dismiss();
                    // Any key closes the popup; returning false lets the key event go on to other
                    // handlers.
                    return false;
                }
            });
        }
        // Focusable is set again on every show because the touch handler clears it before
        // dismissing.
        pop.setFocusable(true);
        pop.showAsDropDown(poproot,-5,0);
    }
}
