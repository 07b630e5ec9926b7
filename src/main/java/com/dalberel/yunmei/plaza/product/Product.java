/*
 * Shows a paged list of goods filtered either by category or by a search name, and sorted by price
 * or by discount price. Every query passes through processInterfeceInfo, which adds the current
 * sort field and direction, fixed state and isService values, and either name or typeId, then
 * calls pagingLoad. The category button opens ShowGoodsType for a result, and onActivityResult
 * switches between category mode and search mode before refreshing. Both sort buttons share one
 * direction flag, which flips on each press.
 */
package com.dalberel.yunmei.plaza.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.dialog.CustomProgressDialog;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingFallActivity;
import com.dalberel.yunmei.other.ShowGoodsType;

/**
 * 提供良品服务模块
 */
public class Product extends PagingFallActivity {

	private Button classButton;
	private ImageView priceArrow;
	private ImageView discountArrow;
	private PopupWindow pop;
	private LinearLayout poproot;

	/**
	 * These are the server field names sent as sortname.
	 */
	private static final String sortby1 = "price";
	private static final String sortby2 = "discountPrice";

	private String sortname = sortby1;
	/**
	 * true means "asc". Both sort buttons share this flag, so switching from price to discount
	 * price also flips the direction.
	 */
	private boolean sortorder = true;
	/**
	 * Chooses whether queries filter by name (search mode) or by typeId (category mode); it starts
	 * false.
	 */
	private boolean isSearch;
	private String name;
	private String typeId;
	private String typeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product);
		isSearch = false;
		initView();
	}

	private void initView() {
		pb = (ProgressBar) findViewById(R.id.product_list_progressbar);
	    classButton = itisButton(R.id.product_class);
		priceArrow = itisImageView(R.id.product_sort_price_arrow);
		discountArrow = itisImageView(R.id.product_sort_discount_price_arrow);
		poproot = (LinearLayout) findViewById(R.id.product_pop_root);
		list.setAdapter(adapter);
	}

	private void Refresh() {
		Communication ifif = getCommunication("getGoodsByType");
		// Paging type 0 is used for a refresh and 1 for loading more. Both use the same query
		// fields.
		ifif.setPagingType(0);
		processInterfeceInfo(ifif);
	}

	private void LoadMore() {
		Communication ifif = getCommunication("getGoodsByType");
		ifif.setPagingType(1);
		processInterfeceInfo(ifif);
	}

	@Override
	protected void load() {
		typeId = getIntent().getStringExtra("typeId");
		typeName = getIntent().getStringExtra("typeName");
		classButton.setText(typeName);
		Refresh();
	}

	public void press(View v) {
		switch (v.getId()) {
		case R.id.product_class: {
			Intent intent = new Intent(this, ShowGoodsType.class);
			intent.putExtra("flag", ShowGoodsType.ShowTypeFlag.IS_NORMAL.ordinal());
			intent.putExtra("returnType", ShowGoodsType.ReturnType.RETURN.ordinal());
			// Request code 111 pairs with the check in onActivityResult, which expects result code
			// 666.
			startActivityForResult(intent, 111);
		}
			break;
		case R.id.product_sort_price: {
			if (pop != null) {
				pop.dismiss();
			}

			sortname = sortby1;
			// The direction flips before the refresh. The first price press after creation goes
			// from true to false, so it shows the down arrow and sends "desc".
			sortorder = sortorder ? false : true;
			if (sortorder) {
				priceArrow.setBackgroundResource(R.drawable.by_up);
			} else {
				priceArrow.setBackgroundResource(R.drawable.by_down);
			}
			// The progress dialog is stored in pd so that it can be dismissed once loading
			// finishes.
			pd = CustomProgressDialog.show(Product.this, "正在加载...", false, null);
			Refresh();
		}
			break;
		case R.id.product_sort_discount_price: {
			if (pop != null) {
				pop.dismiss();
			}

			sortname = sortby2;
			sortorder = sortorder ? false : true;
			if (sortorder) {
				discountArrow.setBackgroundResource(R.drawable.by_up);
			} else {
				discountArrow.setBackgroundResource(R.drawable.by_down);
			}
			pd = CustomProgressDialog.show(Product.this, "正在加载...", false, null);
			Refresh();
		}
			break;
		default:
			break;
		}
	}

	private void searchClear() {
		isSearch = false;
		setTitle(" ");
	}

	private void typeClear() {
		isSearch = true;
		classButton.setText("分类");
	}

	private void processInterfeceInfo(Communication ifif) {
		ifif.putValue("sortname", sortname);
		ifif.putValue("sortorder", sortorder ? "asc" : "desc");
		// These two filter values are the same on every query.
		ifif.putValue("state", "3");
		ifif.putValue("isService", "false");
		if (isSearch) {
			ifif.putValue("name", name);
		} else {
			ifif.putValue("typeId", typeId);
		}
		pagingLoad(ifif);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// This result carries a search term in "content". The screen switches to name filtering,
		// resets the category label to "分类" and shows the term as the title.
		if (requestCode == 4451 && resultCode == 4389) {
			typeClear();
			name = intent.getStringExtra("content");
			setTitle(name);
			Refresh();
		}

		// A category was picked, so the screen returns to typeId filtering and clears the title to
		// a single space.
		if (requestCode == 111 && resultCode == 666) {
			searchClear();
			classButton.setText(intent.getStringExtra("typeName"));
			typeId = intent.getStringExtra("typeId");
			Refresh();
		}
	}

}
