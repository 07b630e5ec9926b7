/*
 * Hosts the three collection tabs. onCreate inflates the layout and fills the fragment and title
 * lists. load then wires those lists into the pager and tab strip, and jumps to the tab named by
 * the launching intent.
 */
package com.dalberel.yunmei.usercenter.user.collect;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.lanritor.android.application.support.views.pagetransformer.ZoomOutPageTransformer;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.BaseFragment;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.PagerSlidingTabStrip;

import java.util.LinkedList;
import java.util.List;

/**
 * 收藏管理
 */

public class Collet extends NetworkAccessActivity { 
    
	public PagerSlidingTabStrip tabs; 
	private ViewPager pager;
	// 存放所有Fragment的page集合
	public static List<BaseFragment> advFragments = new LinkedList<BaseFragment>();
	// 各个标签的名称
	private List<String> advTypeNames = new LinkedList<String>();

    private CollectPagerAdapter adapter; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// advFragments is static, so without this clear a second launch would keep the previous
		// three fragments and show six pages.
		advTypeNames.clear();
		advFragments.clear();
		initView();
	}

	private void initView() {
	    setContentView(R.layout.my_collet);
		setTitle("收藏管理");
	    tabs = (PagerSlidingTabStrip) findViewById(R.id.my_collect_tab);
		pager = (ViewPager) findViewById(R.id.my_collect_viewpager);

		// Titles and fragments are added in matching order, so title i labels fragment i in the
		// adapter.
		advTypeNames.add("广告");
		advTypeNames.add("商品");
		advTypeNames.add("商户"); 

		advFragments.add(new ColletAdv()); 
		advFragments.add(new ColletProduct());
		advFragments.add(new ColletShop());
	}

	@Override
	protected void load() {
		adapter = new CollectPagerAdapter(getSupportFragmentManager(), advFragments, advTypeNames); 
		pager.setAdapter(adapter); 
		// With three pages, a limit of two keeps both other pages alive from any tab, so switching
		// tabs never rebuilds a fragment.
		pager.setOffscreenPageLimit(2);
		pager.setPageTransformer(true, new ZoomOutPageTransformer());
		// 绑定标签栏
		tabs.setViewPager(pager);
		
		// The "type" extra picks the starting tab and defaults to 0, the first; a value of 2 opens
		// the third tab, ColletShop.
		int index = getIntent().getIntExtra("type", 0);
		pager.setCurrentItem(index);
	}

	// 不保存状态
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

}
