/*
 * Shows one of the shop's goods and lets the owner act on it. onCreate reads the goods id and list
 * stage, initView reveals the button group for that stage, and load fetches getGoodsInfo and fills
 * in the text and a column of square images. Taps in function either open an edit or republish
 * page and close this one, or call changeState. changeState posts the new state and, on success,
 * shows the server message, flags GoodsManagerList for reload and finishes.
 */
package com.dalberel.yunmei.usercenter.shop.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.ScreenHelper;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.PriceHelper;
import com.dalberel.yunmei.usercenter.shop.goods.GoodsManager.GoodsState;
import com.dalberel.yunmei.usercenter.shop.goods.GoodsManagerList.GOODSPROCESS;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品详情，商品由"id"指定。显示哪组操作按钮由GoodsManagerList传来的"advProcess"（GOODSPROCESS
 * 序号）决定：
 * <ul>
 * <li>待提交：编辑、删除、提交审核</li>
 * <li>待审核：撤销提交</li>
 * <li>未通过：编辑</li>
 * <li>待上架：编辑、删除、上架</li>
 * <li>已上架：下架</li>
 * <li>已下架：删除、重新发布</li>
 * </ul>
 * 状态改变成功后标记GoodsManagerList重新加载并关闭本页。
 */
public class GoodsShow extends NetworkAccessActivity
{
	private String goodsId;
	private GOODSPROCESS goodsProcess;

	private TextView name, price, discountPrice, num, times;
	private LinearLayout imageRoot;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_show);
		goodsId = getIntent().getStringExtra("id");
		// GoodsManagerList puts its GOODSPROCESS ordinal under the key "advProcess".
		goodsProcess = GOODSPROCESS.values()[getIntent().getIntExtra("advProcess", 0)];
		initView();
	}

	private void initView()
	{
		setTitle("商品详情");
		name = itisTextView(R.id.goods_show_name);
		price = itisTextView(R.id.goods_show_truethprice);
		discountPrice = itisTextView(R.id.goods_show_discountprice);
		num = itisTextView(R.id.goods_show_num);
		times = itisTextView(R.id.goods_show_times);
		imageRoot = (LinearLayout) findViewById(R.id.goods_show_images);
		int layout = 0;
		switch (goodsProcess)
		{
			case SAVE:
				layout = R.id.goods_show_commit_layout;
				break;
			case CONFIRM:
				layout = R.id.goods_show_confirm_layout;
				break;
			case NOTPASS:
				layout = R.id.goods_show_notpass_layout;
				break;
			case WAITE:
				layout = R.id.goods_show_pass_layout;
				break;
			case SELL:
				layout = R.id.goods_show_sell_layout;
				break;
			case FINISH:
				layout = R.id.goods_show_finish_layout;
				break;
		}
		// Only the group for the current stage is made visible here; the other groups keep the
		// visibility set in the layout.
		findViewById(layout).setVisibility(View.VISIBLE);
	}

	@Override
	protected void load()
	{
		Communication info = getCommunication("getGoodsInfo");
		info.setWhat("正在获取信息...");
		info.putValue("id", goodsId);
		info.setCbl(new CommunicateBackDefault(this)
		{
			@Override
			public void succeedEnshrine(Communication ci)
			{
				super.succeedEnshrine(ci);
				JSONObject data = ci.getResultData().optJSONObject("data");
				JSONObject product = data.optJSONObject("product");
				// The name, category and description share one TextView, one per line.
				name.setText(product.optString("name") + "\n商品类别：" + product.optString("typeName")
						+ "\n商品介绍：" + product.optString("remark"));
				// optDouble gives NaN for a missing field, and that value is passed to PriceHelper
				// as it is.
				price.setText("价格：" + PriceHelper.getBeanFromBean(product.optDouble("price")) + "金豆");
				discountPrice.setText("优惠价："
						+ PriceHelper.getBeanFromBean(product.optDouble("discountPrice")) + "金豆");
				// The count and unit are joined without a space, so 12 is followed directly by the
				// unit text.
				num.setText("库存：" + product.optInt("quantity") + product.optString("unit"));
				// The service count appears only for services; otherwise the row is removed from
				// the layout with GONE.
				if (product.optBoolean("isService"))
				{
					times.setText("服务次数：" + product.optInt("serviceTimes"));
					times.setVisibility(View.VISIBLE);
				}
				else
				{
					times.setVisibility(View.GONE);
				}

				// 封面（imgType 1）排在最前，其余按顺序排在后面
				imageRoot.removeAllViews();
				JSONArray images = data.optJSONArray("productImg");
				// This request only supplies the base URL; each picture is fetched with its own
				// "maxUrl".
				Communication imageRequest = getCommunication("loadImageByUrl");
				int width = ScreenHelper.getScreenWidth(con);
				for (int i = 0; images != null && i < images.length(); i++)
				{
					JSONObject imageJson = images.optJSONObject(i);
					ImageView image = new ImageView(GoodsShow.this);
					// Each image is a square as wide as the screen and cropped to fill it.
					image.setLayoutParams(new LinearLayout.LayoutParams(width, width));
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					PictureLoader.loadImageFromUrl(con, imageRequest.getUrl(),
							imageJson.optString("maxUrl"), image, R.drawable.loading);
					if (imageJson.optInt("imgType") == 1)
					{
						// Covers go to the front, so entries A(0), B(1), C(0) appear in the order
						// B, A, C. With several covers, the last one read comes first.
						imageRoot.addView(image, 0);
					}
					else
					{
						imageRoot.addView(image);
					}
				}
			}
		});
		httpRequest(info);
	}

	public void function(View view)
	{
		switch (view.getId())
		{
			// 编辑
			case R.id.goods_show_commit_update:
			case R.id.goods_show_edit:
			case R.id.goods_show_passedit:
			{
				Intent intent = new Intent(this, UpdateGoods.class);
				intent.putExtra("id", goodsId);
				startActivity(intent);
				// Closes this page, so going back from the editor does not return to details that
				// may be stale.
				finish();
			}
			break;
			// 重新发布
			case R.id.goods_show_resend:
			{
				Intent intent = new Intent(this, ReCreateGoods.class);
				intent.putExtra("id", goodsId);
				startActivity(intent);
				finish();
			}
			break;
			case R.id.goods_show_commit_delete:
			case R.id.goods_show_passdelete:
			case R.id.goods_show_finishdelete:
				// Deleting is a change to the CLOSED state, not a separate request.
				changeState(GoodsState.CLOSED, "正在删除...");
				break;
			case R.id.goods_show_commit_commit:
				// Submitting moves to UNCHECKED, withdrawing returns to INITIAL, shelving sets
				// HITSHELF and unshelving sets OFFSHELF, all through changeState.
				changeState(GoodsState.UNCHECKED, "正在提交...");
				break;
			case R.id.goods_show_disconfirm:
				changeState(GoodsState.INITIAL, "正在撤销...");
				break;
			case R.id.goods_show_sell:
				changeState(GoodsState.HITSHELF, "正在上架...");
				break;
			case R.id.goods_show_finish:
				changeState(GoodsState.OFFSHELF, "正在下架...");
				break;
		}
	}

	/**
	 * 把商品改为指定状态，状态值为GoodsState序号，与GoodsManagerList查询时的"state"一致
	 */
	private void changeState(GoodsState state, String what)
	{
		Communication request = getCommunication("changeGoodsState");
		request.setWhat(what);
		request.putValue("id", goodsId);
		// Sent as the ordinal, so reordering the GoodsState constants changes the value the server
		// receives.
		request.putValue("state", String.valueOf(state.ordinal()));
		request.setCbl(new CommunicateBackDefault(this)
		{
			@Override
			public void succeedEnshrine(Communication ci)
			{
				super.succeedEnshrine(ci);
				Toast.makeText(con, ci.getResultData().optString("message"),
						Toast.LENGTH_SHORT).show();
				// This runs only on success, so a failed request leaves this page open and the
				// list not flagged.
				needReload(GoodsManagerList.class);
				finish();
			}
		});
		httpRequest(request);
	}
}
