/*
 * Lists one shop's products in a two-column staggered grid, with a category button and a sort
 * popup above it. load() reads the filters from the host's intent and triggers the first refresh.
 * Every later refresh or page load goes through processInterfeceInfo, which adds the shared
 * filters and the sort order from fields. The filter is either a category (typeId) or a search
 * name, switched by isSearch when ShopShow forwards a result. With isChoose set, tapping a product
 * returns it to the caller instead of opening it.
 */
package com.dalberel.yunmei.find.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.dalberel.yunmei.base.PagingFallFragment;
import com.dalberel.yunmei.other.ShowGoodsType;
import com.dalberel.yunmei.plaza.service.ServiceConditionPopAdapter;
import com.dalberel.yunmei.plaza.service.ServiceListAdapter;
import com.dalberel.yunmei.plaza.service.ServiceShow;

import java.util.LinkedList;

import org.json.JSONObject;

public class ShopShowServiceFragment extends PagingFallFragment implements View.OnClickListener {
    private String typeId;
    private String shopId;
    private String typeName;
    private boolean isChoose;
    private boolean isByShop;

    private Button classButton;
    private Button condition;
    private PopupWindow pop;
    private View showPupWindow;
    private LinearLayout poproot;

    /**
     * The default sort matches conditionNames[0], the label set in initView: discount price,
     * ascending (sortorder true sends asc).
     */
    private String sortname = sortby2;
    private boolean sortorder = true;
    private static final String sortby1 = "price";
    private static final String sortby2 = "discountPrice";
    private static final String[] conditionNames = {"折扣价从低到高", "折扣价从高到低", "价格从低到高", "价格从高到低"};

    /**
     * When true, requests filter by name instead of typeId; processInterfeceInfo never sends both.
     */
    private boolean isSearch = false;
    private String name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.service_fragment, container, false);
        this.maxLoding = 8;
        initView();
        return root;
    }


    private void initView() {
        pb = (ProgressBar) root.findViewById(R.id.servicefragment_list_progressbar);
        classButton = itisButton(R.id.servicefragment_class);
        condition = itisButton(R.id.servicefragment_sort_condition);
        condition.setText(conditionNames[0]);
        classButton.setOnClickListener(this);
        condition.setOnClickListener(this);
        poproot = (LinearLayout) root.findViewById(R.id.servicefragment_pop_root);
        list = (PullLoadMoreRecyclerView) root.findViewById(R.id.servicefragment_listview);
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


        adapter = new ServiceListAdapter(home.getBaseContext(), new LinkedList<JSONObject>());
        ((ServiceListAdapter) adapter).setOnItemClickListener(new PullLoadMoreRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // In choose mode the host finishes with ShopShow.chooseProductResponse plus the
                // product's id and name; otherwise the product detail screen opens.
                JSONObject json = (JSONObject) adapter.getData(position);
                if (isChoose) {
                    Intent intent = new Intent();
                    intent.putExtra("productId", json.optString("id"));
                    intent.putExtra("productName", json.optString("name"));
                    home.setResult(ShopShow.chooseProductResponse, intent);
                    home.finish();
                } else {
                    Intent intent = new Intent(home, ServiceShow.class);
                    intent.putExtra("id", json.optString("id"));
                    startActivity(intent);
                }
            }
        });
        list.setAdapter(adapter);
        int[] location = new int[2];
        poproot.getLocationInWindow(location);
    }

    private void Refresh() {
        // isByShop only picks the endpoint; both branches send shopId and the same paging type, 0
        // here and 1 in LoadMore.
        if (isByShop) {
            Communication ifif = getCommunication("getGoodsByType");
            ifif.putValue("shopId", shopId);
            ifif.setPagingType(0);
            processInterfeceInfo(ifif);
        } else {
            Communication ifif = getCommunication("getGoodsByCondition");
            ifif.putValue("shopId", shopId);
            ifif.setPagingType(0);
            processInterfeceInfo(ifif);
        }
    }

    private void LoadMore() {
        if (isByShop) {
            Communication ifif = getCommunication("getGoodsByType");
            ifif.putValue("shopId", shopId);
            ifif.setPagingType(1);
            processInterfeceInfo(ifif);
        } else {
            Communication ifif = getCommunication("getGoodsByCondition");
            ifif.putValue("shopId", shopId);
            ifif.setPagingType(1);
            processInterfeceInfo(ifif);
        }
    }


    private void processInterfeceInfo(Communication ifif) {
        // cityId falls back to "0" when no location code is stored.
        ifif.putValue("cityId", loadUserData("locationCode", "0"));
        ifif.putValue("sortname", sortname);
        ifif.putValue("sortorder", sortorder ? "asc" : "desc");
        ifif.putValue("state", "3");
        ifif.putValue("isService", "true");
        if (isSearch) {
            //需要判断是否搜索
            ifif.putValue("name", name);
        } else {
            ifif.putValue("typeId", typeId);
        }
        pagingLoad(ifif);
    }

    /**
     * Runs after onCreateView, since it writes to classButton; a missing typeId shows the
     * all-categories label, otherwise the typeName extra is shown.
     */
    protected void load() {
        typeId = home.getIntent().getStringExtra("typeId");
        typeName = home.getIntent().getStringExtra("typeName");
        shopId = home.getIntent().getStringExtra("shopId");
        isChoose = home.getIntent().getBooleanExtra("isChoose", false);
        isByShop = home.getIntent().getBooleanExtra("isByShop", false);
        if (typeId == null) {
            classButton.setText("全部");
        } else {
            classButton.setText(typeName);
        }
        Refresh();
    }


    public int getFragmentIco() {
        return 0;
    }

    @Override
    public int getFragmentPassIco() {
        return 0;
    }

    @Override
    public int getFragmentName() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.servicefragment_class:
                // Any open sort popup is closed first; the chosen category comes back through
                // ShopShow, which forwards request code 111 to this fragment.
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
                Intent intent = new Intent(home, ShowGoodsType.class);
                intent.putExtra("flag", ShowGoodsType.ShowTypeFlag.IS_SERVICE.ordinal());
                intent.putExtra("returnType", ShowGoodsType.ReturnType.RETURN.ordinal());
                startActivityForResult(intent, 111);
                break;
            case R.id.servicefragment_sort_condition:
                // A second tap while the popup is open only closes it.
                if (pop != null && pop.isShowing()) {
                    //避免多次创建popupwindow,导致报错
                    pop.dismiss();
                    break;
                }
                showPupupWindow();
                break;
            default:
                break;
        }
    }

    /**
     * 点击每项时，文字以及改变
     */
    private void showPupupWindow() {
        // Built once and reused, so later calls only show it again; it is screen-sized, and any
        // touch on its content closes it.
        if (pop == null) {
            showPupWindow = LayoutInflater.from(home).inflate(R.layout.pop_layout, null);
            pop = new PopupWindow(showPupWindow, ScreenHelper.getScreenWidth(home), ScreenHelper.getScreenHeight(home));
            pop.getContentView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    pop.setFocusable(false);
                    pop.dismiss();
                    return true;
                }
            });
            ListView list = ((ListView) showPupWindow.findViewById(R.id.pop_list));
            list.setAdapter(new ServiceConditionPopAdapter(home, conditionNames));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Example: position 2 sets sortname to price and sortorder to true, so the
                    // next request sends price with asc.
                    switch (position) {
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
                    condition.setText(conditionNames[position]);
                    // The list reloads with the new sort before the popup closes.
                    Refresh();
                    pop.dismiss();
                }
            });
            list.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    pop.dismiss();
                    // Returning false leaves the key event to normal handling after the popup is
                    // dismissed.
                    return false;
                }
            });
        }
        // Focusable is set on every show because the touch handler clears it before dismissing.
        pop.setFocusable(true);
        pop.showAsDropDown(poproot, -5, 0);
    }

    private void searchClear() {
        isSearch = false;
        // Leaves search mode: the next request sends typeId again, and the title that showed the
        // search term is blanked.
        home.setTitle(" ");
        classButton.setText("全部");
    }

    private void typeClear() {
        // Enters search mode: later requests send name instead of typeId.
        isSearch = true;
        classButton.setText("分类");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Search result: enter search mode, switch ShopShow to tab 1 (this fragment's tab), use
        // the returned content as both the name filter and the title, then reload.
        if (requestCode == 4451 && resultCode == 4389) {
            //点击搜索
            typeClear();
            ((ShopShow) home).go(1);
            name = intent.getStringExtra("content");
            home.setTitle(name);
            Refresh();
        }
        // Category result: leave search mode, then filter by the returned typeId and show its
        // typeName on the button.
        if (requestCode == 111 && resultCode == 666) {
            //点击分类之后，返回的id和name
            searchClear();
            this.classButton.setText(intent.getStringExtra("typeName"));
            typeId = intent.getStringExtra("typeId");
            Refresh();
        }
    }
}
