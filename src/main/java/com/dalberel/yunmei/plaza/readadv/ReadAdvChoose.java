/*
 * Hosts four tabbed pages of advertisements in a ViewPager linked to a tab strip, with one
 * ReadAdvFragment for each category id "0" to "3". The category ids and the fragment list are
 * static so that each fragment can find its own position and type in them. onCreate clears them
 * before initView refills them, which keeps the lists aligned index by index. load selects the
 * starting tab and, for non-visitors, fetches the remaining count and bean balance into static
 * views. Activity results are routed to the fragment whose index equals the request code.
 */
package com.dalberel.yunmei.plaza.readadv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.pagetransformer.ZoomOutPageTransformer;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.BaseFragment;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.PagerSlidingTabStrip;
import com.dalberel.yunmei.base.PriceHelper;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 阅读赚钱选择界面
 * 
 */
public class ReadAdvChoose extends NetworkAccessActivity {

	/** pager切换项 */
	public PagerSlidingTabStrip tabs;

	private ViewPager pager;

	/**
	 * ReadAdvFragment looks itself up here to learn its index, and position i pairs with
	 * advTypeIds[i] and tab name i.
	 */
	public static List<BaseFragment> advFragments = new LinkedList<BaseFragment>();

	public static List<String> advTypeIds = new LinkedList<String>();

	private List<String> advTypeNames = new LinkedList<String>();

	private ReadAdvPagerAdapter adapter;
	/** 阅读剩余次数 */
	public static TextView remainingCount;
	public static RelativeLayout remainingLayout;
	public static TextView bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without clearing, a second launch would append to the static lists left by the first,
		// giving eight entries and misaligned lookups.
		advTypeIds.clear();
		advTypeNames.clear();
		advFragments.clear();
		initView();
	}

	private void initView() {
		setContentView(R.layout.read_adv_choose);
		setTitle("广告");
		tabs = (PagerSlidingTabStrip) findViewById(R.id.read_adv_choose_tab);
		pager = (ViewPager) findViewById(R.id.read_adv_choose_viewpager);
		remainingCount = itisTextView(R.id.read_adv_choose_remaining);
		remainingLayout = (RelativeLayout) findViewById(R.id.read_adv_choose_remaininglayout);
		bean = itisTextView(R.id.read_adv_choose_has);
		// 添加分类各项
		advTypeIds.add("0");
		advTypeIds.add("1");
		advTypeIds.add("2");
		advTypeIds.add("3");
		advTypeNames.add("标准");
		advTypeNames.add("精准");
		advTypeNames.add("关注");
		advTypeNames.add("优惠券");
		// 装载fragment

		advFragments.add(new ReadAdvFragment());
		advFragments.add(new ReadAdvFragment());
		advFragments.add(new ReadAdvFragment());
		advFragments.add(new ReadAdvFragment());

		adapter = new ReadAdvPagerAdapter(getSupportFragmentManager(),
				advFragments, advTypeNames);

		pager.setAdapter(adapter);
		// With four pages, a limit of 3 keeps every page alive once it is built, so switching tabs
		// does not recreate fragments.
		pager.setOffscreenPageLimit(3);
		pager.setPageTransformer(true, new ZoomOutPageTransformer());
		tabs.setViewPager(pager);
	}

	@Override
	protected void load() {
		// The "type" extra picks the starting tab, and when it is absent the first tab (0) is
		// shown.
		int index = getIntent().getIntExtra("type", 0);
		pager.setCurrentItem(index);
		if (isVisitor())
			remainingLayout.setVisibility(View.GONE);
		else {
			remainingLayout.setVisibility(View.VISIBLE);
			Communication c = getCommunication("getRemainingCount");
			c.setWhat("");
			c.setCbl(new CommunicateBackDefault(this) {
				@Override
				public void succeedEnshrine(Communication ci) {
					super.succeedEnshrine(ci);
					JSONObject json = ci.getResultData();
					if (json != null) {
						JSONObject data = json.optJSONObject("data");
						// The views are static and onDestroy may null them before this response
						// arrives, so each one is checked before it is written.
						if (data != null && remainingCount != null && bean != null) {
							remainingCount.setText("剩余次数："
									+ String.valueOf(data
											.optInt("remainingCount")));
							bean.setText("可用金豆："
									+ PriceHelper.getBeanFromBean(data
											.optDouble("bean")));
						}
					}
				}
			});
			httpRequest(c);
		}
	}

	/**
	 * Without the super call no fragment state is saved, so a recreated activity builds its pages
	 * again from the lists refilled in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存状态
	}

	@Override
	protected void onDestroy() {
		// The statics are cleared only while they still point at this instance's views, which
		// leaves views set by a newer instance untouched.
		if (remainingCount == findViewById(R.id.read_adv_choose_remaining)) {
			remainingCount = null;
			remainingLayout = null;
			bean = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("捡金豆主界面：", "requestCode" + requestCode + "resultCode" + resultCode);
		// The request code is the index a fragment passed to startActivityForResult, so code 2
		// reaches the third fragment. A code outside 0 to 3 would throw.
		advFragments.get(requestCode).onActivityResult(requestCode, resultCode,
				data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
