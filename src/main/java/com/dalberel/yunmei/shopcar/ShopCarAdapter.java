/*
 * Backs a shopping-cart list in which each shop row is followed by its product rows. Incoming shop
 * JSON objects with a children array are flattened into two parallel lists: data holds the raw
 * JSON and choosedProducts holds BuyProduct state, so one index addresses the same row in both.
 * getView picks the shop or product layout for each row and stores the row's BuyProduct in the
 * tags of its clickable views, so listeners created once per inflated view act on whatever item
 * the recycled row now shows. Selection and quantity changes mutate BuyProduct objects and report
 * through ChangedListener, while totals, ids and the two JSON strings are recomputed from checked
 * product rows on each call.
 */
package com.dalberel.yunmei.shopcar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.views.imageview.CornersImageView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.base.PriceHelper;
import com.dalberel.yunmei.base.Prophet;
import com.dalberel.yunmei.base.Sculptor;
import com.dalberel.yunmei.messagecenter.MessageChat;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCarAdapter extends PagingListAdapter {
	/**
	 * Raw JSON for every row, shops and products interleaved; kept index-aligned with
	 * choosedProducts.
	 */
	private List<JSONObject> data;
	/**
	 * BuyProduct state for every row, in the same order as data; shop entries also hold their
	 * product entries as children.
	 */
	private List<BuyProduct> choosedProducts;
	private Context con;
	private LayoutInflater mInflater;
	private ChangedListener changedListener;

	public ShopCarAdapter(Context con, List<JSONObject> data,
			ChangedListener changedListener) {
		this.con = con;
		this.changedListener = changedListener;
		mInflater = LayoutInflater.from(con);
		this.data = new LinkedList<JSONObject>();
		this.choosedProducts = new LinkedList<BuyProduct>();
		initData(data);
	}

	/**
	 * Rebuilds both lists from scratch, clearing them together so they stay aligned. Each
	 * top-level object must carry a children array: the shop row is added first, then each child
	 * in order, with every child linked to the shop's BuyProduct and given the shop's name and
	 * logo url. Example: shop S1 with two products and shop S2 with one give rows S1, p1, p2, S2,
	 * p3.
	 */
	private void initData(List<JSONObject> data) {
		this.data.clear();
		this.choosedProducts.clear();
		for (int i = 0; i < data.size(); i++) {
			JSONArray ja = data.get(i).optJSONArray("children");
			this.data.add(data.get(i));
			BuyProduct chooseProduct = new BuyProduct(data.get(i));
			this.choosedProducts.add(chooseProduct);
			for (int j = 0; j < ja.length(); j++) {
				this.data.add(ja.optJSONObject(j));
				BuyProduct cp = new BuyProduct(ja.optJSONObject(j));
				cp.setParent(chooseProduct);
				cp.setShopName(data.get(i).optString("shopname"));
				cp.setShopUrl(data.get(i).optString("logourl"));
				chooseProduct.getChildren().add(cp);
				this.choosedProducts.add(cp);
			}

		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain row positions, so they shift when rows are added or replaced.
		return position;
	}

	/**
	 * Uses the same index as getItem, so a list position maps straight to its BuyProduct.
	 */
	public BuyProduct getBuyProduct(int index) {
		return choosedProducts.get(index);
	}

	/**
	 * Toggles one row and keeps shop and product checks consistent. A shop (non-null children)
	 * pushes its new state to all its products, while a product sets its shop to the AND of all
	 * sibling states. Example: A checked and B unchecked; tapping B checks it, both are now
	 * checked, so the shop becomes checked; tapping the shop then unchecks both.
	 */
	private void choose(BuyProduct buyProduct) {
		buyProduct.setChoose(!buyProduct.isChoose());
		boolean isChoose = buyProduct.isChoose();
		if (buyProduct.getChildren() != null) {
			for (BuyProduct cp : buyProduct.getChildren()) {
				cp.setChoose(isChoose);
			}
		} else if (buyProduct.getParent() != null) {
			boolean choose = true;
			for (BuyProduct cp : buyProduct.getParent().getChildren()) {
				choose &= cp.isChoose();
			}
			buyProduct.getParent().setChoose(choose);
		}
		// 重新计算价格
		changedListener.priceChanged();
		// A full redraw is needed because one tap can change other rows too, such as the shop
		// header or sibling products.
		notifyDataSetChanged();
	}

	/**
	 * Sets every row, shops and products alike, to the same state and redraws; unlike choose, it
	 * does not call changedListener.
	 */
	public void chooseAll(boolean isChoose) {
		for (BuyProduct cp : choosedProducts) {
			cp.setChoose(isChoose);
		}
		notifyDataSetChanged();
	}

	/**
	 * Binds a row by reading the same position from data and choosedProducts.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject json = data.get(position);
		BuyProduct bp = choosedProducts.get(position);
		ViewHolder vh;
		// Listeners are attached only when a row is first inflated; each reads its BuyProduct from
		// the clicked view's tag, which is reset on every bind below.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shop_car_item, null);
			vh.shop = (RelativeLayout) convertView
					.findViewById(R.id.shopcar_item_shop);
			vh.product = (RelativeLayout) convertView
					.findViewById(R.id.shopcar_item_product);
			vh.name = (TextView) convertView
					.findViewById(R.id.shopcar_item_shopname);
			vh.translate = (TextView) convertView
					.findViewById(R.id.shopcar_item_translate);
			vh.shopChoose = (ImageView) convertView
					.findViewById(R.id.shopcar_item_status);
			vh.productChoose = (ImageView) convertView
					.findViewById(R.id.shopcar_item_choose);
			vh.image = (CornersImageView) convertView
					.findViewById(R.id.shopcar_item_image);
			vh.content = (TextView) convertView
					.findViewById(R.id.shopcar_item_content);
			vh.productPrice = (TextView) convertView
					.findViewById(R.id.shopcar_item_productprice);
			vh.add = (ImageView) convertView.findViewById(R.id.shopcar_item_add);
			vh.minus = (ImageView) convertView
					.findViewById(R.id.shopcar_item_minuse);
			vh.num = (TextView) convertView.findViewById(R.id.shopcar_item_num);
			vh.productChoose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() != null) {
						BuyProduct bp = (BuyProduct) v.getTag();
						choose(bp);
					}
				}
			});
			// Raises the count by one while it stays within getMaxNum, updates only this row's
			// label and reports through numChanged without redrawing the list.
			vh.add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() != null) {
						BuyProduct bp = (BuyProduct) v.getTag();
						int num = bp.getChooseNum();
						num++;
						if (num <= bp.getMaxNum()) {
							bp.setChooseNum(num);
							// The row's ViewHolder is reached three parents up from the button, so
							// this depends on shop_car_item keeping the button at that depth under
							// the row root that carries the tag.
							ViewHolder viewHolder = (ViewHolder) ((View) v
									.getParent().getParent().getParent())
									.getTag();
							viewHolder.num.setText("×" + String.valueOf(num));
							if (changedListener != null) {
								changedListener.numChanged(bp);
							}
						}
					}
				}
			});
			// Mirrors the plus button but never goes below 1, so a count of 1 stays at 1.
			vh.minus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() != null) {
						BuyProduct bp = (BuyProduct) v.getTag();
						int num = bp.getChooseNum();
						num--;
						if (num >= 1) {
							bp.setChooseNum(num);
							ViewHolder viewHolder = (ViewHolder) ((View) v
									.getParent().getParent().getParent())
									.getTag();
							viewHolder.num.setText("×" + String.valueOf(num));
							if (changedListener != null) {
								changedListener.numChanged(bp);
							}
						}
					}
				}
			});
			vh.num.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() != null) {
						BuyProduct bp = (BuyProduct) v.getTag();
						showChangeailog(bp, (TextView) v);
					}
				}
			});
			vh.shopChoose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() != null) {
						BuyProduct bp = (BuyProduct) v.getTag();
						choose(bp);
					}
				}
			});
			// Opens a chat with the shop, passing its id and logo url; FLAG_ACTIVITY_NEW_TASK lets
			// startActivity run even when con is not an Activity context.
			vh.translate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() != null) {
						BuyProduct bp = (BuyProduct) v.getTag();
						Intent intent = new Intent(con, MessageChat.class);
						intent.putExtra("anotherId", bp.getShopId());
						intent.putExtra("anotherUrl", bp.getShopUrl());
						// type 是指对方的类型，1是商家
						intent.putExtra("type", 1);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						con.startActivity(intent);
					}
				}
			});
			// This tag on the row root is what the plus and minus handlers walk up to.
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Only one of the shop and product sub-layouts is shown; the swap happens only when the
		// wrong one is visible, which assumes exactly one of them is visible at any time.
		if (bp.isProduct()) {
			if (vh.shop.getVisibility() == View.VISIBLE) {
				vh.shop.setVisibility(View.GONE);
				vh.product.setVisibility(View.VISIBLE);
			}
			// Tags must be set on every bind, since a recycled row may have shown a different item
			// before.
			vh.productChoose.setTag(bp);
			vh.add.setTag(bp);
			vh.minus.setTag(bp);
			vh.num.setTag(bp);
			// The product's minurl is handed to PictureLoader together with the url of the
			// loadImageByUrl communication.
			Communication communication = Sculptor.summonSculptor(con).getCommunication("loadImageByUrl");
			PictureLoader.loadImageFromUrl(con, communication
					.getUrl(), json.optString("minurl"), vh.image, R.drawable.loading);
			vh.content.setText(json.optString("productname"));
			// The price label has two parts, both derived from productprice through PriceHelper:
			// getYuanFromBean and getBeanFromBean.
			vh.productPrice.setText(new StringBuilder(String
					.valueOf(PriceHelper.getYuanFromBean(json.optDouble("productprice"))))
					.append("元 ")
					.append(PriceHelper.getBeanFromBean(json.optDouble("productprice")))
					.append("金豆").toString());
			vh.num.setText("×" + String.valueOf(bp.getChooseNum()));
			if (bp.isChoose()) {
				vh.productChoose.setImageResource(R.drawable.icon_check_alt2);
			} else {
				vh.productChoose.setImageResource(R.drawable.icon_check_alt1);
			}
		} else {
			if (vh.product.getVisibility() == View.VISIBLE) {
				vh.shop.setVisibility(View.VISIBLE);
				vh.product.setVisibility(View.GONE);
			}
			// Shop rows tag only the shop check and the chat button; product views keep stale tags
			// but are hidden.
			vh.shopChoose.setTag(bp);
			vh.translate.setTag(bp);
			vh.name.setText(json.optString("shopname"));
			if (bp.isChoose()) {
				vh.shopChoose.setImageResource(R.drawable.icon_check_alt2);
			} else {
				vh.shopChoose.setImageResource(R.drawable.icon_check_alt1);
			}
		}
		return convertView;
	}

	/**
	 * Selection and quantity state for one row. Shops keep a child list and products a parent
	 * link, which choose uses to keep checks in step.
	 */
	public class BuyProduct {
		public BuyProduct parent;
		public List<BuyProduct> children;
		private boolean isChoose;
		private boolean isProduct;
		private String shopId;
		private String shopName;
		private String shopUrl;
		private String trolleyId;
		private String productId;
		private String productVersion;
		private double productPrice;
		private int maxNum;
		/**
		 * Starts from productnum and changes through plus, minus and the dialog; getJson writes it
		 * back out.
		 */
		private int chooseNum;
		private JSONObject oldJson;

		/**
		 * The presence of "children" alone decides shop versus product. Shop rows keep only
		 * shopId and shopUrl, and their price and counts stay at 0 or null.
		 */
		public BuyProduct(JSONObject json) {
			// {"repertorynum":1453070832203,"shopid":51,
			// "productversion":1453070832203,"id":244578321,
			// "productnum":1,"updateTime":1453354157203,
			// "productname":"...","productprice":"4200.00",
			// "productid":215,"minurl":"..."}
			oldJson = json;
			if (json.has("children")) {
				isProduct = false;
				children = new LinkedList<BuyProduct>();
				shopId = String.valueOf(json.optLong("shopid"));
				shopUrl = json.optString("logourl");
			} else {
				isProduct = true;
				shopId = String.valueOf(json.optLong("shopid"));
				productPrice = json.optDouble("productprice");
				chooseNum = json.optInt("productnum");
				productVersion = String.valueOf(json.optLong("productversion"));
				productId = String.valueOf(json.optLong("productid"));
				// Every product's upper bound is Integer.MAX_VALUE, the value the plus button
				// compares against.
				maxNum = Integer.MAX_VALUE;
				trolleyId = String.valueOf(json.optLong("id"));
			}
		}

		/**
		 * Returns a copy made by reparsing the source JSON's text, so oldJson keeps its original
		 * productnum while the copy carries the current chooseNum; e.g. productnum 1 raised to 3
		 * gives 3 in the copy only.
		 */
		public JSONObject getJson() throws JSONException {
			JSONObject j = new JSONObject(oldJson.toString());
			j.remove("productnum");
			j.putOpt("productnum", chooseNum);
			return j;
		}

		public boolean isChoose() {
			return isChoose;
		}

		public void setChoose(boolean isChoose) {
			this.isChoose = isChoose;
		}

		public String getShopId() {
			return shopId;
		}

		public void setShopId(String shopId) {
			this.shopId = shopId;
		}

		public String getShopName() {
			return shopName;
		}

		public void setShopName(String shopName) {
			this.shopName = shopName;
		}

		public String getShopUrl() {
			return shopUrl;
		}

		public void setShopUrl(String shopUrl) {
			this.shopUrl = shopUrl;
		}

		public BuyProduct getParent() {
			return parent;
		}

		public void setParent(BuyProduct parent) {
			this.parent = parent;
		}

		public JSONObject getOldJson() {
			return oldJson;
		}

		public boolean isProduct() {
			return isProduct;
		}

		public double getProductPrice() {
			return productPrice;
		}

		public int getMaxNum() {
			return maxNum;
		}

		public int getChooseNum() {
			return chooseNum;
		}

		public void setChooseNum(int chooseNum) {
			this.chooseNum = chooseNum;
		}

		public String getProductVersion() {
			return productVersion;
		}

		public String getProductId() {
			return productId;
		}

		public String getTrolleyId() {
			return trolleyId;
		}

		public List<BuyProduct> getChildren() {
			return children;
		}
	}

	/**
	 * Views of one inflated row; both the shop header and the product body live here, and getView
	 * shows one of them.
	 */
	public static class ViewHolder {
		public RelativeLayout shop;
		public RelativeLayout product;
		public ImageView shopChoose;
		public TextView name;
		public TextView translate;

		public ImageView productChoose;
		public CornersImageView image;

		public TextView content;

		public TextView productPrice;
		public ImageView add;
		public ImageView minus;
		public TextView num;
	}

	public static class ChildrenHolder {
	}

	@Override
	public int updateData(JSONArray jlist) {
		if (jlist.length() > 0) {
			for (int i = 0; i < jlist.length(); i++) {
				JSONArray ja = jlist.optJSONObject(i).optJSONArray("children");
				data.add(jlist.optJSONObject(i));
				BuyProduct choosedProduct = new BuyProduct(jlist
						.optJSONObject(i));
				this.choosedProducts.add(choosedProduct);
				for (int j = 0; j < ja.length(); j++) {
					data.add(ja.optJSONObject(j));
					BuyProduct cp = new BuyProduct(ja.optJSONObject(j));
					cp.setParent(choosedProduct);
					cp.setShopName(jlist.optJSONObject(i).optString("shopname"));
					choosedProduct.getChildren().add(cp);
					this.choosedProducts.add(cp);
				}

			}
			notifyDataSetChanged();
		}
		return data.size();
	}

	@Override
	public int replaceData(JSONArray jlist) {
		List<JSONObject> list = new LinkedList<JSONObject>();
		for (int i = 0; i < jlist.length(); i++) {
			list.add(jlist.optJSONObject(i));
		}
		initData(list);
		notifyDataSetChanged();
		return data.size();
	}

	/**
	 * True once any product row is checked; a checked shop with no products does not count.
	 */
	public boolean hasChooseProduct() {
		int i = 0;
		for (BuyProduct cp : choosedProducts) {
			if (cp != null && cp.isProduct() && cp.isChoose()) {
				i++;
			}
		}
		return i == 0 ? false : true;
	}

	/**
	 * Joins the trolley ids of checked products with commas and removes the trailing comma, e.g.
	 * ids 11 and 12 give "11,12". With nothing checked the result is null rather than an empty
	 * string.
	 */
	public String getIds() {
		StringBuffer sb = new StringBuffer();
		for (BuyProduct cp : choosedProducts) {
			if (cp != null && cp.isProduct() && cp.isChoose()) {
				sb.append(cp.getTrolleyId());
				sb.append(",");
			}
		}
		String s;
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.lastIndexOf(","));
			s = sb.toString();
		} else {
			s = null;
		}
		return s;
	}

	/**
	 * Adds PriceHelper.mul of price and count for each checked product row; shop rows carry no
	 * price and fail the isProduct test.
	 */
	public double getTotalPrice() {
		double totalPrice = 0;
		for (BuyProduct cp : choosedProducts) {
			if (cp != null && cp.isProduct() && cp.isChoose()) {
				totalPrice += PriceHelper.mul(cp.getProductPrice(), cp.getChooseNum());
			}
		}
		return totalPrice;
	}

	/**
	 * Counts units, not rows: two checked products with counts 2 and 3 give 5.
	 */
	public int getTotalNum() {
		int totalNum = 0;
		for (BuyProduct cp : choosedProducts) {
			if (cp != null && cp.isProduct() && cp.isChoose()) {
				totalNum += cp.getChooseNum();
			}
		}
		return totalNum;
	}

	// 已选商品的下单数据，JSON 数组字符串
	public String getDataForRequst() {
		// Builds one object per checked product; the price is sent as a string of PriceHelper.div
		// of the stored price by 100, and the count as a number. On JSONException the error is
		// reported and whatever was built so far is returned.
		JSONArray ja = new JSONArray();
		try {
			for (BuyProduct cp : choosedProducts) {
				if (cp != null && cp.isProduct() && cp.isChoose()) {
					JSONObject j = new JSONObject();
					j.put("shopId", cp.getShopId());
					j.put("productId", cp.getProductId());
					j.put("productVersion", cp.getProductVersion());
					j.put("productPrice", String.valueOf(PriceHelper.div(cp.getProductPrice(), 100)));
					j.put("productNum", cp.getChooseNum());
					ja.put(j);
				}
			}
		} catch (JSONException e) {
			Reporter.e("getDataForRequst()", e);
		}
		return ja.toString();
	}

	// 已选商品按店铺分组，附带总价和总数量
	public String getDataForShow() {
		// Groups checked products by shop id in the cash map. The first product of a shop creates
		// its entry with id, name and a children array, and later ones append their getJson copy.
		// Shops come out in HashMap order, not list order, while products keep list order within a
		// shop.
		JSONObject json = new JSONObject();
		try {
			JSONArray ja = new JSONArray();
			Map<String, JSONObject> cash = new HashMap<String, JSONObject>();
			for (BuyProduct cp : choosedProducts) {
				if (cp != null && cp.isProduct() && cp.isChoose()) {
					JSONObject jOut = cash.get(cp.getShopId());
					if (jOut == null) {
						JSONObject jOut1 = new JSONObject();
						jOut1.put("shopid", cp.getShopId());
						jOut1.put("shopname", cp.getShopName());
						JSONArray jaOut = new JSONArray();
						jaOut.put(cp.getJson());
						jOut1.put("children", jaOut);
						cash.put(cp.getShopId(), jOut1);
					} else {
						JSONArray jaOut = jOut.optJSONArray("children");
						jaOut.put(cp.getJson());
						jOut.remove("children");
						jOut.put("children", jaOut);
					}
				}
			}
			for (String key : cash.keySet()) {
				ja.put(cash.get(key));
			}
			json.put("listData", ja);
			json.put("totalPrice", getTotalPrice());
			json.put("totalNum", getTotalNum());
		} catch (JSONException e) {
			Reporter.e("getDataForShow()", e);
		}
		return json.toString();
	}

	/**
	 * Quantity dialog for one product: the prompt shows the current count, and tv is the row's
	 * count label, updated directly instead of through a list redraw.
	 */
	private void showChangeailog(final BuyProduct bp, final TextView tv) {
		final Dialog dialog = new Dialog(con, R.style.dialog);
		dialog.setContentView(R.layout.change_num_dailog);
		TextView pickWords = (TextView) dialog.findViewById(R.id.change_word);
		final EditText num = (EditText) dialog.findViewById(R.id.change_input);
		Button pick = (Button) dialog.findViewById(R.id.change_yes);
		Button cancle = (Button) dialog.findViewById(R.id.change_no);

		pickWords.setText("当前数量：" + bp.getChooseNum());

		pick.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String n = num.getText().toString();
				// Only input accepted by Prophet.isNum is applied, updating the count, tv and
				// numChanged; the dialog closes on confirm either way.
				if (Prophet.isNum(n)) {
					bp.setChooseNum(Integer.valueOf(n));
					tv.setText("×" + String.valueOf(bp.getChooseNum()));
					if (changedListener != null) {
						changedListener.numChanged(bp);
					}
				}
				dialog.cancel();
			}
		});

		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		dialog.show();
	}

	// 当商品选择状态，美研数量变化时，通知计算总金豆/数量
	public interface ChangedListener {
		/**
		 * Called after plus, minus or the dialog changes a product's count.
		 */
		public void numChanged(BuyProduct bp);

		/**
		 * Called by choose after any selection toggle; chooseAll does not call it.
		 */
		public void priceChanged();
	}
}
