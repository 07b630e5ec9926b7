/*
 * Menu of sales statistics: each tapped entry opens the user or goods statistics screen with a
 * type code for grouping by day, month or year.
 */
package com.dalberel.yunmei.usercenter.shop.statistic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.BaseActivity;

public class Statistic extends BaseActivity {
	/**
	 * Type codes sent as the type extra: 1 to 3 open UserStatistic and 4 to 6 open GoodsStatistic,
	 * which reads them to choose its span format and step size.
	 */
	public static final int USER_BY_DAY = 1;
	public static final int USER_BY_MONTH = 2;
	public static final int USER_BY_YEAR = 3;
	public static final int GOODS_BY_DAY = 4;
	public static final int GOODS_BY_MONTH = 5;
	public static final int GOODS_BY_YEAR = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistic);
		setTitle("销售统计");
	}

	/**
	 * Dispatches on the tapped view's id; unlisted ids do nothing.
	 */
	public void function(View view) {
		switch (view.getId()) {
		case R.id.statistic_user_by_day_layout:
			startActivity(new Intent(this, UserStatistic.class).putExtra("type",
					USER_BY_DAY));
			break;

		case R.id.statistic_user_by_month_layout:
			startActivity(new Intent(this, UserStatistic.class).putExtra("type",
					USER_BY_MONTH));
			break;

		case R.id.statistic_user_by_year_layout:
			startActivity(new Intent(this, UserStatistic.class).putExtra("type",
					USER_BY_YEAR));
			break;

		case R.id.statistic_goods_by_day_layout:
			startActivity(new Intent(this, GoodsStatistic.class).putExtra(
					"type", GOODS_BY_DAY));
			break;

		case R.id.statistic_goods_by_month_layout:
			startActivity(new Intent(this, GoodsStatistic.class).putExtra(
					"type", GOODS_BY_MONTH));
			break;

		case R.id.statistic_goods_by_year_layout:
			startActivity(new Intent(this, GoodsStatistic.class).putExtra(
					"type", GOODS_BY_YEAR));
			break;

		default:
			break;
		}
	}
}
