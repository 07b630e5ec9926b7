/*
 * Backs a list screen where the user picks which purchased products to return, shop by shop, and
 * how many of each. Server JSON is flattened into one row list: each shop object is followed by
 * its "children" product objects. A parallel list of ReturnProduct entries at the same positions
 * holds the selection state and the chosen count for each row. Clicks in getView toggle selection
 * or change counts on those entries. The export methods then read only the chosen product rows to
 * build an id string, totals, a request payload and a grouped summary for display.
 */
package com.dalberel.yunmei.usercenter.user.order.returnorder;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.Reporter;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.base.PriceHelper;
import com.dalberel.yunmei.base.Prophet;
import com.dalberel.yunmei.base.Sculptor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateReturnOrderAdapter extends PagingListAdapter {

	/**
	 * Used for image loading and as the owner of the quantity dialog.
	 */
	private Context con;
	private LayoutInflater mInflater;
	/**
	 * Flat row list: shop object, then its products, then the next shop. Index i here always
	 * matches index i of choosedProducts.
	 */
	private List<JSONObject> data;
	/**
	 * Selection state for each row, kept at the same index as data so getView can pair a JSON row
	 * with its ReturnProduct by position.
	 */
	private List<ReturnProduct> choosedProducts;

	public CreateReturnOrderAdapter(Context context, List<JSONObject> data) {
		this.con = context;
		this.mInflater = LayoutInflater.from(context);
		this.data = new LinkedList<JSONObject>();
		this.choosedProducts = new LinkedList<ReturnProduct>();
		initData(data);
	}

	/**
	 * Rebuilds both lists from scratch, so any earlier selection is lost. Each input entry is read
	 * as a shop with a "children" array. For example, shop A with two products and shop B with one
	 * gives data = [A, a1, a2, B, b1], five rows in all. Product entries copy the shop's name and
	 * id and link back to the shop entry, which lists them as its children.
	 */
	private void initData(List<JSONObject> data) {
		this.data.clear();
		this.choosedProducts.clear();
		JSONArray ja;
		ReturnProduct chooseProduct;
		for (int i = 0; i < data.size(); i++) {
			ja = data.get(i).optJSONArray("children");
			this.data.add(data.get(i));
			chooseProduct = new ReturnProduct(data.get(i));
			this.choosedProducts.add(chooseProduct);
			for (int j = 0; j < ja.length(); j++) {
				this.data.add(ja.optJSONObject(j));
				ReturnProduct cp = new ReturnProduct(ja.optJSONObject(j));
				cp.setParent(chooseProduct);
				cp.setShopName(data.get(i).optString("shopname"));
				cp.setShopId(data.get(i).optString("shopid"));
				chooseProduct.children.add(cp);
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
		return position;
	}

	/**
	 * Flips one entry and keeps the shop and product states consistent. A shop entry has a
	 * children list, so its new state is copied to all of its products. A product entry has no
	 * children list, so its shop is instead set to the AND of all its siblings. For example, if a
	 * shop has two products and one is already chosen, choosing the second also marks the shop as
	 * chosen.
	 */
	private void choose(ReturnProduct returnProduct) {
		returnProduct.setChoose(!returnProduct.isChoose());
		boolean isChoose = returnProduct.isChoose();
		if (returnProduct.children != null) {
			for (ReturnProduct cp : returnProduct.children) {
				cp.setChoose(isChoose);
			}
		} else if (returnProduct.parent != null) {
			boolean choose = true;
			for (ReturnProduct rp : returnProduct.parent.children) {
				choose = choose & rp.isChoose();
			}
			returnProduct.parent.setChoose(choose);
		}
		notifyDataSetChanged();
	}

	/**
	 * Sets every row, shops and products alike, to the same state.
	 */
	public void chooseAll(boolean isChoose) {
		for (ReturnProduct cp : this.choosedProducts) {
			cp.setChoose(isChoose);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		JSONObject json = (JSONObject) data.get(position);
		ReturnProduct rp = this.choosedProducts.get(position);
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
			vh.image = (ImageView) convertView
					.findViewById(R.id.shopcar_item_image);
			vh.content = (TextView) convertView
					.findViewById(R.id.shopcar_item_content);
			vh.productPrice = (TextView) convertView
					.findViewById(R.id.shopcar_item_productprice);
			vh.add = (ImageView) convertView.findViewById(R.id.shopcar_item_add);
			vh.minus = (ImageView) convertView
					.findViewById(R.id.shopcar_item_minuse);
			vh.num = (TextView) convertView.findViewById(R.id.shopcar_item_num);
			vh.productChoose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getTag() != null) {
						ReturnProduct rp = (ReturnProduct) v.getTag();
						CreateReturnOrderAdapter.this.choose(rp);
					}
				}
			});
			// Raises the count by one but never above maxNum. For example, with a count of 3 and a
			// maximum of 3, the new value 4 is rejected. Only the number text is updated, without
			// a full refresh. The ViewHolder is found three parent levels up, which relies on how
			// the number control is nested in the row layout.
			vh.add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getTag() != null) {
						ReturnProduct rp = (ReturnProduct) v.getTag();
						int num = rp.getChooseNum();
						num++;
						if (num <= rp.getMaxNum()) {
							rp.setChooseNum(num);
							ViewHolder vh = (ViewHolder) ((View) v.getParent()
									.getParent().getParent()).getTag();
							vh.num.setText(String.valueOf(num));
						}
					}
				}
			});
			// Lowers the count by one, but never below 1.
			vh.minus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getTag() != null) {
						ReturnProduct rp = (ReturnProduct) v.getTag();
						int num = rp.getChooseNum();
						num--;
						if (num >= 1) {
							rp.setChooseNum(num);
							ViewHolder vh = (ViewHolder) ((View) v.getParent()
									.getParent().getParent()).getTag();
							vh.num.setText(String.valueOf(num));
						}
					}
				}
			});
			vh.num.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getTag() != null) {
						ReturnProduct rp = (ReturnProduct) v.getTag();
						CreateReturnOrderAdapter.this
								.showChangeailog(rp, (TextView) v);
					}
				}
			});
			vh.shopChoose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getTag() != null) {
						ReturnProduct rp = (ReturnProduct) v.getTag();
						CreateReturnOrderAdapter.this.choose(rp);
					}
				}
			});
			vh.translate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getTag() != null) {
						ReturnProduct tag = (ReturnProduct) v.getTag();
					}
				}
			});
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if (rp.isProduct()) {
			vh.shop.setVisibility(View.GONE);
			vh.product.setVisibility(View.VISIBLE);
			vh.productChoose.setTag(rp);
			vh.add.setTag(rp);
			vh.minus.setTag(rp);
			vh.num.setTag(rp);
			Communication ifif = Sculptor.summonSculptor(con).getCommunication(
					"loadImageByUrl");
			PictureLoader.loadImageFromUrl(con, ifif.getUrl(),
					json.optString("minurl"), vh.image, R.drawable.loading);
			vh.content.setText(json.optString("productname"));
			// The sale price is shown in two parts, a yuan amount and a gold-bean amount, both
			// derived from the same "saleprice" value by PriceHelper.
			vh.productPrice.setText("价格："
					+ PriceHelper.getYuanFromBean(json.optDouble("saleprice"))
					+ "元 "
					+ PriceHelper.getBeanFromBean(json.optDouble("saleprice"))
					+ "金豆");
			vh.num.setText(String.valueOf(rp.getChooseNum()));
			if (rp.isChoose()) {
				vh.productChoose.setImageResource(R.drawable.icon_check_alt2);
			} else {
				vh.productChoose.setImageResource(R.drawable.icon_check_alt1);
			}
		} else {
			vh.shop.setVisibility(View.VISIBLE);
			vh.product.setVisibility(View.GONE);
			vh.shopChoose.setTag(rp);
			vh.translate.setTag(rp);
			vh.name.setText(json.optString("shopname"));
			if (rp.isChoose()) {
				vh.shopChoose.setImageResource(R.drawable.icon_check_alt2);
			} else {
				vh.shopChoose.setImageResource(R.drawable.icon_check_alt1);
			}
		}
		return convertView;
	}

	public static class ViewHolder {
		public RelativeLayout shop;
		public TextView name;
		public ImageView shopChoose;
		public TextView translate;
		public RelativeLayout product;
		public ImageView productChoose;
		public ImageView image;
		public TextView content;
		public TextView productPrice;
		public ImageView add;
		public ImageView minus;
		public TextView num;
	}

	@Override
	public int updateData(JSONArray jlist) {
		if (jlist.length() > 0) {
			JSONArray ja;
			ReturnProduct choosedProduct;
			for (int i = 0; i < jlist.length(); i++) {
				ja = jlist.optJSONObject(i).optJSONArray("children");
				this.data.add(jlist.optJSONObject(i));
				choosedProduct = new ReturnProduct(jlist.optJSONObject(i));
				this.choosedProducts.add(choosedProduct);
				for (int j = 0; j < ja.length(); j++) {
					this.data.add(ja.optJSONObject(j));
					ReturnProduct cp = new ReturnProduct(ja.optJSONObject(j));
					cp.setParent(choosedProduct);
					cp.setShopName(jlist.optJSONObject(i).optString("shopname"));
					cp.setShopId(jlist.optJSONObject(i).optString("shopid"));
					choosedProduct.children.add(cp);
					this.choosedProducts.add(cp);
				}
			}
			notifyDataSetChanged();
		}
		return this.data.size();
	}

	@Override
	public int replaceData(JSONArray jlist) {
		List<JSONObject> list = new LinkedList<JSONObject>();
		for (int i = 0; i < jlist.length(); i++) {
			list.add(jlist.optJSONObject(i));
		}
		this.initData(list);
		notifyDataSetChanged();
		return this.data.size();
	}

	/**
	 * True when at least one product row is chosen. Shop rows are skipped, so a chosen shop with
	 * no chosen products gives false.
	 */
	public boolean hasChooseProduct() {
		int i = 0;
		for (ReturnProduct cp : this.choosedProducts) {
			if (cp != null && cp.isProduct() && cp.isChoose()) {
				i++;
			}
		}
		return i == 0 ? false : true;
	}

	/**
	 * Either a shop entry or a product entry, depending on whether its JSON has a "children" key.
	 * Only a shop entry gets a children list; a product entry keeps a null children list and gets
	 * a parent.
	 */
	public class ReturnProduct {

		public ReturnProduct parent;
		public List<ReturnProduct> children;
		private double productPrice;
		private String productId;
		private String trolleyId;
		private String shopId;
		private String shopName;
		private JSONObject oldJson;
		private boolean isProduct;
		private boolean isChoose;
		private int maxNum;
		private int chooseNum;

		public ReturnProduct(JSONObject json) {
			this.oldJson = json;
			if (!json.has("children")) {
				this.isProduct = true;
				this.productPrice = PriceHelper
						.getDouble(json.optDouble("saleprice"));
				// The count starts at the full purchased quantity, which is also its upper limit,
				// so by default a product is returned in full.
				this.chooseNum = json.optInt("productnum");
				// optLong yields 0 for a missing key, so a missing id becomes "0".
				this.productId = String.valueOf(json.optLong("productid"));
				this.maxNum = json.optInt("productnum");
				this.trolleyId = String.valueOf(json.optLong("id"));
			} else {
				this.isProduct = false;
				// A shop's own id is read here with optLong. Its products get the id from the raw
				// "shopid" string in initData and updateData.
				this.shopId = String.valueOf(json.optLong("shopid"));
				this.children = new LinkedList<ReturnProduct>();
			}
		}

		/**
		 * Copies the source JSON by reparsing its text, so the stored object stays unchanged. The
		 * copy carries the parsed price and the chosen count in place of the original
		 * "productprice" and "productnum".
		 */
		public JSONObject getJson() throws JSONException {
			JSONObject j = new JSONObject(this.oldJson.toString());
			j.remove("productprice");
			j.putOpt("productprice", this.productPrice);
			j.remove("productnum");
			j.putOpt("productnum", this.chooseNum);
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

		public ReturnProduct getParent() {
			return parent;
		}

		public void setParent(ReturnProduct parent) {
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

		public String getProductId() {
			return productId;
		}

		public String getTrolleyId() {
			return trolleyId;
		}

		public List<ReturnProduct> getChildren() {
			return children;
		}

	}

	public static class ChildrenHolder {
	}

	/**
	 * Lets the user type a count directly. The value is stored and shown only if Prophet.isNum
	 * accepts it and it is no greater than maxNum. In every other case the dialog just closes and
	 * the count is left as it was.
	 */
	private void showChangeailog(final ReturnProduct rp, final TextView tv) {
		final Dialog dialog = new Dialog(con, R.style.dialog);
		dialog.setContentView(R.layout.change_num_dailog);
		TextView pickWords = (TextView) dialog.findViewById(R.id.change_word);
		final EditText num = (EditText) dialog.findViewById(R.id.change_input);
		Button pick = (Button) dialog.findViewById(R.id.change_yes);
		Button cancle = (Button) dialog.findViewById(R.id.change_no);
		pickWords.setText("当前数量：" + rp.getChooseNum());
		pick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String s = num.getText().toString();
				if (Prophet.isNum(s)) {
					int n = Integer.valueOf(s);
					if (n <= rp.getMaxNum()) {
						rp.setChooseNum(n);
						tv.setText(s);
					}
				}
				dialog.cancel();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	public static interface ChangedListener {

		public void priceChanged();

		public void numChanged(ReturnProduct returnProduct);

	}

	/**
	 * Joins the trolley ids of the chosen products with commas and drops the trailing comma. For
	 * example, ids 12 and 15 give "12,15". Returns null when nothing is chosen.
	 */
	public String getIds() {
		StringBuffer sb = new StringBuffer();
		for (ReturnProduct cp : this.choosedProducts) {
			if (cp != null && cp.isProduct() && cp.isChoose()) {
				sb.append(cp.getTrolleyId());
				sb.append(",");
			}
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.lastIndexOf(","));
			return sb.toString();
		}
		return null;
	}

	/**
	 * Sums price times chosen count over the chosen products, multiplying with PriceHelper.mul.
	 * For example, two items at 10.5 and one at 3 give 21.0 + 3.0 = 24.0.
	 */
	public double getTotalPrice() {
		double totalPrice = 0d;
		for (ReturnProduct cp : this.choosedProducts) {
			if (cp != null && cp.isProduct() && cp.isChoose()) {
				totalPrice += PriceHelper.mul(cp.getProductPrice(),
						cp.getChooseNum());
			}
		}
		return totalPrice;
	}

	/**
	 * Counts units, not rows: two chosen products with counts 2 and 3 give 5.
	 */
	public int getTotalNum() {
		int totalNum = 0;
		for (ReturnProduct cp : this.choosedProducts) {
			if (cp != null && cp.isProduct() && cp.isChoose()) {
				totalNum += cp.getChooseNum();
			}
		}
		return totalNum;
	}

	/**
	 * Produces a flat JSON array with one object per chosen product. If a JSONException occurs, it
	 * is logged and whatever was built so far is returned.
	 */
	public String getDataForRequst() {
		JSONArray ja = new JSONArray();

		try {
			for (ReturnProduct cp : this.choosedProducts) {
				if (cp != null && cp.isProduct() && cp.isChoose()) {
					JSONObject j = new JSONObject();
					j.put("shopId", cp.getShopId());
					j.put("productId", cp.getProductId());
					j.put("productPrice", cp.getProductPrice());
					j.put("productNum", cp.getChooseNum());
					ja.put(j);
				}
			}
		} catch (JSONException e) {
			Reporter.e("getDataForRequst()", e);
		}
		return ja.toString();
	}

	/**
	 * Groups the chosen products by shop id, with one shop object holding a "children" array of
	 * getJson copies. The result also carries the overall totalPrice and totalNum. Shops are taken
	 * from a HashMap, so their order in "listData" does not follow the list order.
	 */
	public String getDataForShow() {
		JSONObject json = new JSONObject();
		try {
			JSONArray ja = new JSONArray();

			Map<String, JSONObject> cash = new HashMap<String, JSONObject>();
			JSONObject jOut;
			JSONArray jaOut;
			for (ReturnProduct cp : this.choosedProducts) {
				if (cp != null && cp.isProduct() && cp.isChoose()) {
					jOut = cash.get(cp.getShopId());
					if (jOut == null) {
						jOut = new JSONObject();
						jOut.put("shopid", cp.getShopId());
						jOut.put("shopname", cp.getShopName());
						jaOut = new JSONArray();
						jaOut.put(cp.getJson());
						jOut.put("children", jaOut);
						cash.put(cp.getShopId(), jOut);
					} else {
						jaOut = jOut.optJSONArray("children");
						jaOut.put(cp.getJson());
						// The array taken from jOut already holds the new item, so this remove and
						// put stores the same array again.
						jOut.remove("children");
						jOut.put("children", jaOut);
					}
				}
			}

			for (String key : cash.keySet()) {
				ja.put(cash.get(key));
			}

			json.put("listData", ja);
			json.put("totalPrice", this.getTotalPrice());
			json.put("totalNum", this.getTotalNum());
		} catch (JSONException e) {
			Reporter.e("getDataForShow()", e);
		}

		return json.toString();
	}

}
