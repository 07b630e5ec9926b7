/*
 * Product or service detail page that reuses ProductShow and redirects only two taps: reviews go
 * to ServiceDiscuss and the detail text goes to GoodsContent, each with this page's "id". Every
 * other view id falls through to ProductShow.
 */
package com.dalberel.yunmei.plaza.service;

import android.content.Intent;
import android.view.View;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.plaza.GoodsContent;
import com.dalberel.yunmei.plaza.product.ProductShow;

/**
 * 商品、服务详情：与ProductShow相同（extra "id"，接口getGoodsInfo）；评价看ServiceDiscuss，
 * 点详情文字看图文详情GoodsContent，两者都用extra "id"
 */
public class ServiceShow extends ProductShow {

	@Override
	public void function(View view) {
		switch (view.getId()) {
		case R.id.product_info_show_discuss:
			startActivity(new Intent(this, ServiceDiscuss.class).putExtra("id", getIntent().getStringExtra("id")));
			break;
		case R.id.product_info_show_content_:
			startActivity(new Intent(this, GoodsContent.class).putExtra("id", getIntent().getStringExtra("id")));
			break;
		default:
			super.function(view);
		}
	}
}
