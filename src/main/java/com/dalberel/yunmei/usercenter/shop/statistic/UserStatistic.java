/*
 * Shows a paged list of per-user purchase totals for one day, month or year, with a total-worth
 * label, buttons that step the period back or forward, and two column headers that choose the
 * sort. load records the current moment in now and builds the starting span from it through
 * getSpan, which also seeds time. The step buttons move time with the shared calendar and rebuild
 * span. Every request, first page or more, goes through processInterfeceInfo, so span, sortname
 * and sortorder are attached to each page. hook then writes the total worth from the response.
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

public class UserStatistic extends PagingListActivity{
	
	//1：按日汇总
	//2：按月汇总
	//3：按年汇总
	private int type;
	/**
	 * The current period string sent as detailSpan; it changes only when a step succeeds, so a
	 * refused step leaves the list on the old period.
	 */
	private String span;
	
	private TextView totalPrice,spanName;
	private ImageView priceArrow,numArrow;
	/**
	 * time is a moment inside the displayed period and now is the upper limit recorded in load;
	 * both are null until load runs, so the step buttons depend on load having run first.
	 */
	private Date time,now;
	
	/**
	 * Shared scratch calendar; each step method resets it from time before adding, so steps never
	 * build on leftover calendar state.
	 */
	private Calendar calendar=Calendar.getInstance(Locale.getDefault());
	/**
	 * The formatters are pinned to Locale.US so span digits don't depend on the device locale; the
	 * pattern used follows type: yyyy-MM-dd for 1, yyyy-MM for 2, yyyy for 3.
	 */
	private SimpleDateFormat simpleDateFormatYear = new SimpleDateFormat("yyyy", Locale.US);
	private SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat("yyyy-MM", Locale.US);
	private SimpleDateFormat simpleDateFormatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	
	private String sortname="salenum";
	private static final String sortby1="salenum";
	private static final String sortby2="saleworth";
	/**
	 * true sends asc and false sends desc; one flag is shared by both sort columns, so tapping a
	 * column flips it even when the other column set it last.
	 */
	private boolean sortorder=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_statistic);
		initView();
	}
	
	private void initView(){
		setTitle("用户汇总");
		// Type defaults to 1 (daily) when the launching intent gives none; any value outside 1 to
		// 3 makes getSpan return null and leaves the label untouched.
		type=getIntent().getIntExtra("type", 1);
		list=(CustomListView) findViewById(R.id.user_statistic_listview);
		totalPrice=itisTextView(R.id.user_statistic_totalprice);
		// The adapter starts empty; rows arrive only through pagingLoad.
		adapter=new UserStaticAdapter(this,new LinkedList<>());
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
		spanName=itisTextView(R.id.user_statistic_text);
		priceArrow=itisImageView(R.id.user_statistic_price_arrow);
		numArrow=itisImageView(R.id.user_statistic_num_arrow);
	}
	
	/**
	 * Override：加载数据
	 */
	@Override
	protected void load() {
		now=new Date(System.currentTimeMillis());
		// Order matters: getSpan reads now and sets time from it.
		span=getSpan();
		Refrech();
	}
	/**
	 * 刷新第一页数据
	 */
	private void Refrech() {
		Communication c = getCommunication("getUserStatistic");
		c.setWhat("");
		// Paging type 0 is used for refresh; LoadMore uses 1 and sets no what text.
		c.setPagingType(0);
		processInterfeceInfo(c);
	}
	/**
	 * 加载更多数据
	 */
	private void LoadMore() {
		Communication c = getCommunication("getUserStatistic");
		c.setPagingType(1);
		processInterfeceInfo(c);
	}
	
	private void processInterfeceInfo(Communication c){
		//日期跨度，所示汇总的时间点所属的范围，e.g:指定时间1月就为2016-01，指定时间12月3日就为2016-12-03
		c.putValue("detailSpan",span);
		//商品排序依据。  salenum ， 购买件数 saleworth，购买价值.
		c.putValue("sortname", sortname);
		//排序方式，升序（asc）或者降序（desc）.
		c.putValue("sortorder", sortorder?"asc":"desc");
		pagingLoad(c);
	}
	/**
	 * Override：勾子函数
	 */
	@Override
	protected void hook(Communication cf){
		super.hook(cf);
		// optDouble yields NaN when Worth is absent, and that value is passed on to PriceHelper as
		// is.
		totalPrice.setText("总金额："+PriceHelper.getCloudFromCloud(Double.valueOf(cf.getResultData().optDouble("Worth")))+"云币");
	}
	/**
	 * 功能函数
	 * @param v
	 */
	public void function(View v) {
		switch (v.getId()) {
		case R.id.user_statistic_minus:
			// A null span means the step was refused or type is unknown; then neither span nor the
			// list changes.
			String minSpan=getMinusSpan();
			if(minSpan!=null){
				span=minSpan;
				Refrech();
			}
			break;
		case R.id.user_statistic_add:
			String addSpan=getAddSpan();
			if(addSpan!=null){
				span=addSpan;
				Refrech();
			}
			break;
		case R.id.user_statistic_num:
			sortname=sortby1;
			// Flip the order, then show the arrow for the new direction on this column only; the
			// other column's arrow keeps whatever it showed before.
			sortorder=sortorder?false:true;
			if(sortorder)
				numArrow.setBackgroundResource(R.drawable.by_up);
			else
				numArrow.setBackgroundResource(R.drawable.by_down);
			Refrech();
			break;
		case R.id.user_statistic_price:
			sortname=sortby2;
			sortorder=sortorder?false:true;
			if(sortorder)
				priceArrow.setBackgroundResource(R.drawable.by_up);
			else
				priceArrow.setBackgroundResource(R.drawable.by_down);
			Refrech();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取明细跨度的方法（当前时间）
	 */
	private String getSpan(){
		// Copy now so that later steps on time never touch the limit held in now.
		time=new Date(now.getTime());
		String span=null;
		switch (type) {
		case 1:
			span=simpleDateFormatDate.format(time);
			// setData keeps the header label equal to span.
			setData(span);
			break;
		case 2:
			span=simpleDateFormatMonth.format(time);
			setData(span);
			break;
		case 3:
			span=simpleDateFormatYear.format(time);
			setData(span);
			break;
		default:
			break;
		}
		return span;
	}
	
	/**
	 * 获取明细跨度加一的方法
	 */
	private String getAddSpan(){
		String span=null;
		calendar.setTime(time);
		Date tempTime;
		switch (type) {
		case 1:
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			tempTime=calendar.getTime();
			// A forward step is refused when it would pass now. Example: in a month summary
			// showing the current month, adding one month lands after now, so a toast is shown and
			// null is returned, leaving time and span unchanged.
			if(tempTime.getTime()>now.getTime()){
				ToastMaker.showShort(UserStatistic.this, "不能超过当前时间");
				return null;
			}else{
				// time moves only on an accepted step.
				time=tempTime;
			}
			span=simpleDateFormatDate.format(time);
			setData(span);
			break;
		case 2:
			calendar.add(Calendar.MONTH, 1);
			tempTime=calendar.getTime();
			if(tempTime.getTime()>now.getTime()){
				ToastMaker.showShort(UserStatistic.this, "不能超过当前时间");
				return null;
			}else{
				time=tempTime;
			}
			time=calendar.getTime();
			span=simpleDateFormatMonth.format(time);
			setData(span);
			break;
		case 3:
			calendar.add(Calendar.YEAR, 1);
			tempTime=calendar.getTime();
			if(tempTime.getTime()>now.getTime()){
				ToastMaker.showShort(UserStatistic.this, "不能超过当前时间");
				return null;
			}else{
				time=tempTime;
			}
			time=calendar.getTime();
			span=simpleDateFormatYear.format(time);
			setData(span);
			break;
		default:
			break;
		}
		return span;
	}
	
	/**
	 * 获取明细跨度减一的方法
	 */
	private String getMinusSpan(){
		String span=null;
		calendar.setTime(time);
		Date tempTime;
		switch (type) {
		case 1:
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			tempTime=calendar.getTime();
			if(tempTime.getTime()>now.getTime()){
				ToastMaker.showShort(UserStatistic.this, "不能超过当前时间");
				return null;
			}else{
				time=tempTime;
			}
			time=calendar.getTime();
			span=simpleDateFormatDate.format(time);
			setData(span);
			break;
		case 2:
			calendar.add(Calendar.MONTH, -1);
			tempTime=calendar.getTime();
			if(tempTime.getTime()>now.getTime()){
				ToastMaker.showShort(UserStatistic.this, "不能超过当前时间");
				return null;
			}else{
				time=tempTime;
			}
			time=calendar.getTime();
			span=simpleDateFormatMonth.format(time);
			setData(span);
			break;
		case 3:
			calendar.add(Calendar.YEAR, -1);
			tempTime=calendar.getTime();
			if(tempTime.getTime()>now.getTime()){
				ToastMaker.showShort(UserStatistic.this, "不能超过当前时间");
				return null;
			}else{
				time=tempTime;
			}
			time=calendar.getTime();
			span=simpleDateFormatYear.format(time);
			setData(span);
			break;
		default:
			break;
		}
		return span;
	}
	
	/**
	 * 设置时间文本的方法
	 */
	private void setData(String text){
		spanName.setText(text);
	}
	
}
