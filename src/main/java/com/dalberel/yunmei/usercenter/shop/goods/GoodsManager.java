/*
 * A goods menu screen: each button opens the goods list for one stage, passing the stage as a
 * GoodsManagerList.GOODSPROCESS ordinal, or opens CreateGoods to add an item.
 */
package com.dalberel.yunmei.usercenter.shop.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.BaseActivity;

/**
 * 商品管理者
 */
public class GoodsManager extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.goods_manager);
		this.initView();
	}

	private void initView() {
		this.setTitle("商品管理");
	}

	public void function(View v) {
		// Every list case sends its stage as an ordinal under "goodsProcess", so the number names
		// the same stage only while GOODSPROCESS keeps its constant order.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.goods_manager_commit:
			intent = new Intent(this, GoodsManagerList.class);
			intent.putExtra("goodsProcess", GoodsManagerList.GOODSPROCESS.SAVE.ordinal());
			this.startActivity(intent);
			break;
		case R.id.goods_manager_confirm:
			intent = new Intent(this, GoodsManagerList.class);
			intent.putExtra("goodsProcess", GoodsManagerList.GOODSPROCESS.CONFIRM.ordinal());
			this.startActivity(intent);
			break;
		case R.id.goods_manager_sell:
			intent = new Intent(this, GoodsManagerList.class);
			intent.putExtra("goodsProcess", GoodsManagerList.GOODSPROCESS.SELL.ordinal());
			this.startActivity(intent);
			break;
		// Creating goods opens the form with no extras; the form starts empty.
		case R.id.goods_manager_create:
			intent = new Intent(this, CreateGoods.class);
			this.startActivity(intent);
			break;
		case R.id.goods_manager_waite:
			intent = new Intent(this, GoodsManagerList.class);
			intent.putExtra("goodsProcess", GoodsManagerList.GOODSPROCESS.WAITE.ordinal());
			this.startActivity(intent);
			break;
		case R.id.goods_manager_notpass:
			intent = new Intent(this, GoodsManagerList.class);
			intent.putExtra("goodsProcess", GoodsManagerList.GOODSPROCESS.NOTPASS.ordinal());
			this.startActivity(intent);
			break;
		case R.id.goods_manager_finish:
			intent = new Intent(this, GoodsManagerList.class);
			intent.putExtra("goodsProcess", GoodsManagerList.GOODSPROCESS.FINISH.ordinal());
			this.startActivity(intent);
			break;
		}
	}

	/**
	 * Seven states, labelled in the same order by the trailing comment; keep that comment in step
	 * when adding or moving constants.
	 */
	public enum GoodsState {
		INITIAL, UNCHECKED, PASSED, HITSHELF, OFFSHELF, UNPASSED, CLOSED// "初始状态","未审核","通过验证","上架","下架","未通过验证","删除"
	}
}
