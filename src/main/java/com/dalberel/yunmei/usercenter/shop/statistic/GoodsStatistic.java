/*
 * Shows product sales totals for one day, month or year, chosen by the type extra, with paging,
 * pull-to-refresh and sorting by quantity or value. load captures the current moment, and getSpan
 * formats it as the starting span. Every request goes through processInterfeceInfo, which adds the
 * span and sort settings before pagingLoad. The minus and add buttons step time through the shared
 * Calendar and refuse spans later than now, and hook writes the total value from each response.
 */
package com.dalberel.yunmei.usercenter.shop.statistic;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.ToastMaker;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListActivity;
import com.dalberel.yunmei.base.PriceHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONObject;

public class GoodsStatistic extends PagingListActivity {
	/**
	 * Scratch calendar reused by both step methods; it is reset from time before every add.
	 */
	private Calendar calendar = Calendar.getInstance(Locale.getDefault());
	/**
	 * Locale.US fixes the output regardless of device locale. The three patterns produce the span
	 * strings sent as detailSpan and shown in the label, for example yyyy-MM for a monthly span.
	 */
	private SimpleDateFormat simpleDateFormatYear = new SimpleDateFormat(
			"yyyy", Locale.US);
	private SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat(
			"yyyy-MM", Locale.US);
	private SimpleDateFormat simpleDateFormatDate = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.US);
	private TextView totalPrice;
	private ImageView priceArrow;
	private ImageView numArrow;
	private TextView spanName;
	/**
	 * Moment the current span is built from. It keeps now's time of day as it is stepped.
	 */
	private Date time;
	/**
	 * Upper bound for stepping; set on each load.
	 */
	private Date now;
	private String sortname = "salenum";
	/**
	 * true sends asc and false sends desc. One flag is shared by both sort columns, so clicking
	 * either column flips it even when the other column was sorted last.
	 */
	private boolean sortorder = true;
	private String span;
	private static final String sortby1 = "salenum";
	private static final String sortby2 = "saleworth";
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_statistic);
		initView();
	}

	private void initView() {
		setTitle("产品汇总");
		// A missing extra defaults to daily statistics.
		type = getIntent().getIntExtra("type", Statistic.GOODS_BY_DAY);
		list = (CustomListView) findViewById(R.id.goods_statistic_listview);
		totalPrice = itisTextView(R.id.goods_statistic_totalprice);
		adapter = new GoodsStaticAdapter(this,
				new LinkedList<JSONObject>());
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true);
		list.setAdapter(adapter);
		list.setCustomListViewListener(new CustomListView.CustomListViewListener() {

			@Override
			public void onRefresh() {
				Refrech();
			}

			@Override
			public void onLoadMore() {
				LoadMore();
			}
		});
		spanName = itisTextView(R.id.goods_statistic_text);
		priceArrow = itisImageView(R.id.goods_statistic_price_arrow);
		numArrow = itisImageView(R.id.goods_statistic_num_arrow);
	}

	@Override
	protected void load() {
		// now must be set before getSpan, which copies it into time. Both step methods read time
		// and now, so the span buttons depend on load having run first.
		now = new Date(System.currentTimeMillis());
		span = getSpan();
		Refrech();
	}

	private void Refrech() {
		Communication c = getCommunication("getGoodsStatistic");
		c.setWhat("");
		// paging type 0: refresh
		c.setPagingType(0);
		processInterfeceInfo(c);
	}

	private void LoadMore() {
		Communication c = getCommunication("getGoodsStatistic");
		// paging type 1: load more
		c.setPagingType(1);
		processInterfeceInfo(c);
	}

	private void processInterfeceInfo(Communication c) {
		// Every request, refresh or load more, carries the current span and sort, so later pages
		// follow the same query as the first.
		c.putValue("detailSpan", span);
		c.putValue("sortname", sortname);
		c.putValue("sortorder", sortorder ? "asc" : "desc");
		pagingLoad(c);
	}

	@Override
	protected void hook(Communication cf) {
		// optDouble yields NaN when the result data has no Worth value.
		super.hook(cf);
		totalPrice.setText("总金额："
				+ PriceHelper.getCloudFromCloud(cf.getResultData().optDouble(
						"Worth")) + "云币");
	}

	public void function(View v) {
		// Dispatches on the clicked view's id. The span only changes, and the list only reloads,
		// when the step method returns non-null.
		switch (v.getId()) {
		case R.id.goods_statistic_minus:
			String s = getMinusSpan();
			if (s != null) {
				span = s;
				Refrech();
			}
			break;
		case R.id.goods_statistic_add:
			String s1 = getAddSpan();
			if (s1 != null) {
				span = s1;
				Refrech();
			}
			break;

		case R.id.goods_statistic_num:
			sortname = sortby1;
			// Flips the direction, then sets the arrow: true shows by_up for ascending.
			sortorder = !sortorder;
			if (sortorder) {
				numArrow.setBackgroundResource(R.drawable.by_up);
			} else {
				numArrow.setBackgroundResource(R.drawable.by_down);
			}
			Refrech();
			break;

		case R.id.goods_statistic_price:
			sortname = sortby2;
			sortorder = !sortorder;
			if (sortorder) {
				priceArrow.setBackgroundResource(R.drawable.by_up);
			} else {
				priceArrow.setBackgroundResource(R.drawable.by_down);
			}
			Refrech();
			break;

		default:
			break;
		}
	}

	private String getSpan() {
		// Copies now, so stepping time never changes now itself.
		time = new Date(now.getTime());
		String span = null;
		// An unknown type leaves span null and the label untouched.
		switch (type) {
		case Statistic.GOODS_BY_DAY:
			span = simpleDateFormatDate.format(time);
			setData(span);
			break;
		case Statistic.GOODS_BY_MONTH:
			span = simpleDateFormatMonth.format(time);
			setData(span);
			break;
		case Statistic.GOODS_BY_YEAR:
			span = simpleDateFormatYear.format(time);
			setData(span);
			break;
		}
		return span;
	}

	/**
	 * Moves time forward one unit of the type and returns the formatted span, or returns null
	 * after a toast when the result would pass now. Because time carries now's time of day, a
	 * daily view already on today goes one day past now and is refused. The monthly step relies on
	 * Calendar clamping, so day 31 plus one month into a 30-day month lands on day 30.
	 */
	private String getAddSpan() {
		String span = null;
		Date tempTime;
		calendar.setTime(time);
		switch (type) {
		case Statistic.GOODS_BY_DAY:
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			tempTime = calendar.getTime();
			if (tempTime.getTime() > now.getTime()) {
				ToastMaker.showShort(GoodsStatistic.this, "不能超过当前时间");
				return null;
			}
			time = tempTime;
			span = simpleDateFormatDate.format(time);
			setData(span);
			break;

		case Statistic.GOODS_BY_MONTH:
			calendar.add(Calendar.MONTH, 1);
			tempTime = calendar.getTime();
			if (tempTime.getTime() > now.getTime()) {
				ToastMaker.showShort(GoodsStatistic.this, "不能超过当前时间");
				return null;
			}
			time = tempTime;
			time = calendar.getTime();
			span = simpleDateFormatMonth.format(time);
			setData(span);
			break;

		case Statistic.GOODS_BY_YEAR:
			calendar.add(Calendar.YEAR, 1);
			tempTime = calendar.getTime();
			if (tempTime.getTime() > now.getTime()) {
				ToastMaker.showShort(GoodsStatistic.this, "不能超过当前时间");
				return null;
			}
			time = tempTime;
			time = calendar.getTime();
			span = simpleDateFormatYear.format(time);
			setData(span);
			break;
		}
		return span;
	}

	/**
	 * Mirrors getAddSpan with a step of minus one unit. It keeps the same check against now and
	 * updates time and the label only when that check passes.
	 */
	private String getMinusSpan() {
		String span = null;
		Date tempTime;
		calendar.setTime(time);
		switch (type) {
		case Statistic.GOODS_BY_DAY:
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			tempTime = calendar.getTime();
			if (tempTime.getTime() > now.getTime()) {
				ToastMaker.showShort(GoodsStatistic.this, "不能超过当前时间");
				return null;
			}
			time = tempTime;
			time = calendar.getTime();
			span = simpleDateFormatDate.format(time);
			setData(span);
			break;

		case Statistic.GOODS_BY_MONTH:
			calendar.add(Calendar.MONTH, -1);
			tempTime = calendar.getTime();
			if (tempTime.getTime() > now.getTime()) {
				ToastMaker.showShort(GoodsStatistic.this, "不能超过当前时间");
				return null;
			}
			time = tempTime;
			time = calendar.getTime();
			span = simpleDateFormatMonth.format(time);
			setData(span);
			break;

		case Statistic.GOODS_BY_YEAR:
			calendar.add(Calendar.YEAR, -1);
			tempTime = calendar.getTime();
			if (tempTime.getTime() > now.getTime()) {
				ToastMaker.showShort(GoodsStatistic.this, "不能超过当前时间");
				return null;
			}
			time = tempTime;
			time = calendar.getTime();
			span = simpleDateFormatYear.format(time);
			setData(span);
			break;
		}
		return span;
	}

	/**
	 * Only updates the span label; it does not request data.
	 */
	private void setData(String s) {
		spanName.setText(s);
	}
}
