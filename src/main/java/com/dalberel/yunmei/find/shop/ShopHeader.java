/*
 * An XListViewHeader for the shop list that adds only a context constructor.
 */
package com.dalberel.yunmei.find.shop;

import android.content.Context;

import com.lanritor.android.application.support.views.xlist.XListViewHeader;

/**
 * 商城查询头部
 */
public class ShopHeader extends XListViewHeader {

	public ShopHeader(Context context) {
		super(context);
	}

}
