/*
 * List adapter for insurance options, each a JSON object with id, name, price and mandatory
 * fields. The selection of optional rows is held in chooseIds as string ids and toggled by one
 * shared row click listener. That listener reads the row's id from the ViewHolder tag, which
 * getView refreshes every time. getChooseInsurance and getChooseName check the same set against
 * the current data, so ids with no matching row are ignored by both.
 */
package com.dalberel.yunmei.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.base.PriceHelper;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保险选择列表，点击一行选中或取消。必选保险总是选中，只计入名称不计入id，与UpdateGoods读取
 * getAllInsuranceById的方式一致。
 */
public class InsuranceManagerAdapter extends PagingListAdapter {

	private List<JSONObject> data;
	private LayoutInflater mInflater;
	// 已选的非必选保险id
	private Set<String> chooseIds = new HashSet<String>();
	/**
	 * One listener serves all rows. It finds its row through the view's tag, so it stays correct
	 * after a row view is recycled.
	 */
	private View.OnClickListener rowListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			if (!holder.mandatory) {
				// remove returns false when the id is absent, so one call toggles: the first click
				// adds the id and the second removes it.
				if (!chooseIds.remove(holder.id)) {
					chooseIds.add(holder.id);
				}
				// Refreshes the list so the status text shows the change.
				notifyDataSetChanged();
			}
		}
	};

	public InsuranceManagerAdapter(Context context, List<JSONObject> data) {
		this.data = data;
		mInflater = LayoutInflater.from(context);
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

	@Override
	public View getView(int position, View v, ViewGroup par) {
		ViewHolder holder;
		JSONObject temp = data.get(position);
		if (v == null) {
			holder = new ViewHolder();
			v = mInflater.inflate(R.layout.insurance_manager_item, null);
			holder.name = (TextView) v.findViewById(R.id.insurance_manager_item_name);
			holder.price = (TextView) v.findViewById(R.id.insurance_manager_item_price);
			holder.status = (TextView) v.findViewById(R.id.insurance_manager_item_status);
			v.setOnClickListener(rowListener);
		} else {
			// A recycled row keeps its tag and listener; only its content is bound again below.
			holder = (ViewHolder) v.getTag();
		}
		// optLong turns a missing id into 0, so rows without an id share the id "0".
		holder.id = String.valueOf(temp.optLong("id"));
		holder.mandatory = temp.optBoolean("mandatory", false);
		holder.name.setText(temp.optString("name"));
		holder.price.setText("保费：" + PriceHelper.getYuanFromBean(temp.optDouble("price")));
		if (holder.mandatory) {
			holder.status.setText("必选");
		} else if (chooseIds.contains(holder.id)) {
			holder.status.setText("已选择");
		} else {
			holder.status.setText("未选择");
		}
		// The tag is set after the fields are filled, so the click listener sees this position's
		// id.
		v.setTag(holder);
		return v;
	}

	/**
	 * @return 选中的非必选保险id，以逗号分隔，如"3,7"；没有时为""
	 */
	public String getChooseInsurance() {
		StringBuilder sb = new StringBuilder();
		for (JSONObject json : data) {
			String id = String.valueOf(json.optLong("id"));
			// Mandatory rows are skipped even when their id is in the set, for example after
			// setIds.
			if (!json.optBoolean("mandatory", false) && chooseIds.contains(id)) {
				sb.append(sb.length() > 0 ? "," : "").append(id);
			}
		}
		return sb.toString();
	}

	/**
	 * @return 必选和选中保险的名称，以逗号分隔
	 */
	public String getChooseName() {
		StringBuilder sb = new StringBuilder();
		for (JSONObject json : data) {
			if (json.optBoolean("mandatory", false)
					|| chooseIds.contains(String.valueOf(json.optLong("id")))) {
				sb.append(sb.length() > 0 ? "," : "").append(json.optString("name"));
			}
		}
		return sb.toString();
	}

	/**
	 * 预先选中以逗号分隔的id
	 */
	public void setIds(String ids) {
		// Replaces the whole selection. Each id is trimmed, so "3, 7" selects 3 and 7.
		chooseIds.clear();
		for (String id : ids.split(",")) {
			chooseIds.add(id.trim());
		}
		notifyDataSetChanged();
	}

	@Override
	public int updateData(JSONArray jlist) {
		for (int index = 0; index < jlist.length(); index++) {
			// Rows are appended to the list given to the constructor, or to the last replaced
			// list, so that list must accept additions. The return value is the new total.
			data.add(jlist.optJSONObject(index));
		}
		notifyDataSetChanged();
		return data.size();
	}

	@Override
	public int replaceData(JSONArray jlist) {
		List<JSONObject> temp = new LinkedList<JSONObject>();
		for (int index = 0; index < jlist.length(); index++) {
			temp.add(jlist.optJSONObject(index));
		}
		// Replacing the data does not clear chooseIds, so ids selected before stay selected when
		// they come back.
		data = temp;
		notifyDataSetChanged();
		return data.size();
	}

	public static class ViewHolder {
		public TextView name;
		public TextView price;
		public TextView status;
		public String id;
		public boolean mandatory;
	}
}
