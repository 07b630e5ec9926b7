/*
 * Feeds a RecyclerView grid with ad rows held as JSONObjects. updateData appends a page and
 * replaceData swaps in a new list. Both notify the view and return the new size, so two appends of
 * 8 rows return 8 and then 16. Each bound cell loads its "minfileid" image from the loadImageById
 * URL and shows "name". Cells are squares half the screen wide, sized once per ViewHolder, and
 * clicks pass through the ViewHolder to the listener the fragment sets.
 */
package com.dalberel.yunmei.plaza.readadv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.ScreenHelper;
import com.lanritor.android.application.support.views.refrechview.PullLoadMoreRecyclerView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingFallAdapter;
import com.dalberel.yunmei.base.Sculptor;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 阅读赚钱适配器
 * 
 */
public class ReadAdvListAdapter extends
		PagingFallAdapter<ReadAdvListAdapter.ViewHolder> {

	private Context con;

	private List<JSONObject> data;

	private int width;

	private LayoutInflater mInflater;

	/** 点击事件内部接口 */
	private PullLoadMoreRecyclerView.OnItemClickListener listener;

	/**
	 * The given list is kept by reference and updateData appends to it until replaceData swaps in
	 * another one.
	 */
	public ReadAdvListAdapter(Context context, List<JSONObject> resultData) {
		this.con = context;
		this.data = resultData;
		this.mInflater = LayoutInflater.from(context);
		// Half the screen width gives square cells for two columns, so a 1080 px screen gives 540
		// px cells.
		width = ScreenHelper.getScreenWidth(context) / 2;
	}


	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public int updateData(JSONArray jlist) {
		// An empty page adds nothing but still notifies and returns the current size.
		if (jlist.length() > 0) {

			for (int i = 0; i < jlist.length(); i++) {
				data.add((JSONObject) jlist.optJSONObject(i));
			}
		}

		notifyDataSetChanged();
		return data.size();
	}

	@Override
	public int replaceData(JSONArray jlist) {
		List<JSONObject> list = new LinkedList<JSONObject>();
		for (int i = 0; i < jlist.length(); i++) {
			list.add(jlist.optJSONObject(i));
		}
		// Only the reference is replaced, so the list first given to the constructor receives no
		// further changes.
		data = list;
		notifyDataSetChanged();
		return data.size();
	}

	@Override
	public Object getData(int position) {
		return data.get(position);
	}

	@Override
	public void setOnItemClickListener(PullLoadMoreRecyclerView.OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		JSONObject json = data.get(position);
		ImageView image = viewHolder.image;
		// The image URL is looked up on every bind from the loadImageById communication.
		Communication ifif = Sculptor.summonSculptor(con).getCommunication(
				"loadImageById");
		PictureLoader.loadImageFromId(con, ifif.getUrl(),
				json.optString("minfileid"), image,
				R.drawable.image_default_500_500);
		viewHolder.description.setText(json.optString("name"));
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {

		public TextView description, discoutPrice, hasBuyNum;

		public ImageView image;

		public String id;

		public String name;

		public ViewHolder(View view) {
			super(view);
			description = (TextView) view
					.findViewById(R.id.product_item_name);
			discoutPrice = (TextView) view
					.findViewById(R.id.product_item_price);
			hasBuyNum = (TextView) view.findViewById(R.id.product_item_num);
			image = (ImageView) view.findViewById(R.id.product_item_image);
			// The image in the item layout must sit in a LinearLayout, or this cast fails.
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) image
					.getLayoutParams();
			ll.height = width;
			ll.width = width;
			image.setLayoutParams(ll);

			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Clicks do nothing until a listener has been set.
			if (listener != null)
				listener.onItemClick(v, getAdapterPosition());
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// No parent is passed, so the XML layout params of the row root are not applied, and only
		// the image is sized in code.
		View view = mInflater.inflate(R.layout.product_item, null);
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}
}
