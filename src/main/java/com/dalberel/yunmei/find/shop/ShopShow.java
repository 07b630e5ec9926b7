/*
 * Hosts a two-tab pager for one shop, with a shop-information tab and an all-products tab under a
 * tab strip. Fragments are created in onCreate and attached to the pager in load(). The isChoose
 * extra opens straight on the products tab, and go() lets fragments switch tabs. Results for
 * request codes 4451 and 111 are forwarded to the products fragment.
 */
package com.dalberel.yunmei.find.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.BaseFragment;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.PagerSlidingTabStrip;
import com.dalberel.yunmei.usercenter.user.collect.CollectPagerAdapter;

import java.util.LinkedList;
import java.util.List;

public class ShopShow extends NetworkAccessActivity {
    private ViewPager pager;
    private CollectPagerAdapter adapter;
    /**
     * Static, so it outlives the activity; onCreate clears it before refilling so fragments from
     * an earlier instance are not kept.
     */
    public static List<BaseFragment> showFragments = new LinkedList<>();
    private List<String> showTypeNames = new LinkedList<>();
    private List<BaseFragment> fragments = new LinkedList<>();
    public PagerSlidingTabStrip tabs;

    public static final int chooseProductRrquest = 150;
    public static final int chooseProductResponse = 640;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        showFragments.clear();
        showTypeNames.clear();
        initView();
    }

    private void initView(){
        setContentView(R.layout.shop_show);
        tabs = (PagerSlidingTabStrip)findViewById(R.id.shop_show_tab);
        pager = (ViewPager)findViewById(R.id.shop_show_viewpager);
        showTypeNames.add("商户信息");
        showTypeNames.add("全部商品");
        fragments.add(new ShopInfoFragment());
        fragments.add(new ShopShowServiceFragment());
        showFragments.addAll(fragments);

    }

    protected void load(){
        adapter = new CollectPagerAdapter(getSupportFragmentManager(), fragments, showTypeNames);
        pager.setAdapter(adapter);
        // With only two pages, this keeps both fragments alive while either one is shown.
        pager.setOffscreenPageLimit(2);
        tabs.setViewPager(pager);

        if (getIntent().getBooleanExtra("isChoose", false))
            //跳到选择商品
            pager.setCurrentItem(fragments.size()-1);
    }

    public void go(int indext){
        pager.setCurrentItem(indext);
    }

    protected void onSaveInstanceState(Bundle outState){
    }

    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        switch (requestCode){
            case 4451:
            case 111:
                // Index 1 is the ShopShowServiceFragment added second in initView.
                fragments.get(1).onActivityResult(requestCode,resultCode,data);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
