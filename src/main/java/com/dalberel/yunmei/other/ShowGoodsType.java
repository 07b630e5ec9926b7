/*
 * Hosts a ViewPager of category-picker fragments and sets up the static state they read. It reads
 * intent extras into isCreate and returnType. The flag extra picks one branch, which adds a tab
 * name, a fragment and a goods-type ordinal at the same index. Each ShowGoodsTypeFragment finds
 * its own ordinal by looking up its index in typeFragments and reading flag at that index.
 * onCreate clears the shared lists first, so entries left by an earlier instance cannot shift
 * those indexes.
 */
package com.dalberel.yunmei.other;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanritor.android.application.support.views.pagetransformer.ZoomOutPageTransformer;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.BaseFragment;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.PagerSlidingTabStrip;
import com.dalberel.yunmei.usercenter.user.collect.CollectPagerAdapter;

import java.util.LinkedList;
import java.util.List;

public class ShowGoodsType extends NetworkAccessActivity {

	public enum ReturnType { RETURN,NOT_RETURN }
	public enum ShowTypeFlag { IS_ALL,IS_SERVICE,IS_NORMAL }
	public enum GoodsType { SERVICE,NORMAL }
	
	/**
	 * Request and response codes; the fragment sets chooseTypeResponse when it hands a choice
	 * back.
	 */
	public static final int chooseTypeRrquest = 111;
	public static final int chooseTypeResponse = 666;
	
	/**
	 * Read by the fragment: when true, choosing the "all" cell of the grid is refused.
	 */
	public static boolean isCreate = false;
	
	public static ReturnType returnType = ReturnType.RETURN;
	/**
	 * Parallel to typeFragments: flag.get(i) is the GoodsType ordinal for the fragment at index i.
	 */
	public static List<Integer> flag = new LinkedList<Integer>();
	public static List<BaseFragment> typeFragments = new LinkedList<BaseFragment>();
	 
	private ViewPager pager;
	public PagerSlidingTabStrip tabs;
	
	private CollectPagerAdapter adapter;
	
	private List<String> flagTypeNames = new LinkedList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flag.clear();
		flagTypeNames.clear();
		typeFragments.clear();
		initView();
	}
	
	private void initView(){
		setContentView(R.layout.show_goods_type);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.show_goods_type_tab);
		pager = (ViewPager) findViewById(R.id.show_goods_type_viewpager);
		isCreate = getIntent().getBooleanExtra("isCreate",false);
		// A missing extra defaults to 0, which is RETURN; an out-of-range int throws
		// ArrayIndexOutOfBoundsException.
		returnType = ReturnType.values()[getIntent().getIntExtra("returnType",0)];
		// A missing flag defaults to IS_ALL. IS_ALL and IS_SERVICE build the same single service
		// page.
		switch (ShowTypeFlag.values()[getIntent().getIntExtra("flag",0)]) {
		case IS_ALL:
			setTitle("服务产品类别");
			flagTypeNames.add("服务类商品");
			typeFragments.add(new ShowGoodsTypeFragment());
			flag.add(GoodsType.SERVICE.ordinal());
			// Every branch adds exactly one page, so the tab strip is hidden.
			tabs.setVisibility(View.GONE);
			break;
		case IS_SERVICE:
			setTitle("服务产品类别");
			flagTypeNames.add("服务类商品");
			typeFragments.add(new ShowGoodsTypeFragment());
			flag.add(GoodsType.SERVICE.ordinal());
			tabs.setVisibility(View.GONE);
			break;
		case IS_NORMAL:
			setTitle("商品类别");
			flagTypeNames.add("实物类商品");
			typeFragments.add(new ShowGoodsTypeFragment());
			flag.add(GoodsType.NORMAL.ordinal());
			tabs.setVisibility(View.GONE);
			break;
		}
		adapter = new CollectPagerAdapter(getSupportFragmentManager(),typeFragments,flagTypeNames);
		pager.setAdapter(adapter);
		pager.setOffscreenPageLimit(1);
		pager.setPageTransformer(true, new ZoomOutPageTransformer());
		tabs.setViewPager(pager);
	}

	@Override
	protected void load() {
		
	}
	
	/**
	 * The body is empty and does not call super, so this activity writes nothing into outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	
	}
}
