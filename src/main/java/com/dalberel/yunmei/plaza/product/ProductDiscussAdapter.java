/*
 * Binds product reviews to recycled list rows. Each row shows a read-only five-star rating, the
 * formatted review time above the reviewer name, the review text, the reviewer's portrait, and as
 * many review photos as the row's image container has slots. Images load through PictureLoader,
 * using the URL of Sculptor's "loadImageByUrl" communication. updateData appends a page and
 * replaceData swaps in a new list; both notify the list view and return the count.
 */
package com.dalberel.yunmei.plaza.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.TimeTurner;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.base.Sculptor;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品评论的适配器
 */
public class ProductDiscussAdapter extends PagingListAdapter {

	private LayoutInflater mInflater;
	private Context con;
	private List<JSONObject> data;

	public ProductDiscussAdapter(Context con, List<JSONObject> list) {
		this.con = con;
		this.mInflater = LayoutInflater.from(con);
		this.data = list;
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

	public static class ViewHolder {
		public TextView name;
		public ImageView image;
		public TextView content;
		public RatingBar star;
		public LinearLayout images;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final JSONObject json = data.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.product_discuss_item, null);

			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.product_discuss_item_image);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.product_discuss_item_content);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.product_discuss_item_discusscontent);
			viewHolder.star = (RatingBar) convertView
					.findViewById(R.id.product_discuss_item_star);
			viewHolder.images = (LinearLayout) convertView
					.findViewById(R.id.product_discuss_item_images);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The rating bar is configured on every bind: whole stars only and display-only, so the
		// user cannot change it.
		viewHolder.star.setMax(5);
		viewHolder.star.setNumStars(5);
		viewHolder.star.setStepSize(1);
		viewHolder.star.setIsIndicator(true);
		// evaluatelevel is read as an int, so a missing value shows 0 stars.
		viewHolder.star.setRating(Float.valueOf(json.optInt("evaluatelevel")));
		viewHolder.name.setText(TimeTurner.longPaseTime(json
				.optLong("createtime"))
				+ "\n"
				+ json.optString("personname"));
		viewHolder.content.setText(json.optString("evaluatecontent"));
		ImageView image = viewHolder.image;
		String headUrl = json.optString("portraiturl");
		// This communication is looked up on every bind, but only its URL is used, as the image
		// host for PictureLoader.
		Communication ifif = Sculptor.summonSculptor(con).getCommunication(
				"loadImageByUrl");
		// An empty or missing portraiturl falls back to the default head image.
		if (headUrl != null && !"".equals(headUrl)) {
			PictureLoader.loadImageFromUrl(con, ifif.getUrl(), headUrl, image,
					R.drawable.head_default);
		} else {
			image.setImageResource(R.drawable.head_default);
		}
		// "urls" holds comma-separated photo paths. For example, "a.jpg,b.jpg" with three child
		// ImageViews shows the first two and hides the third. URLs beyond the child count are not
		// shown.
		String[] urls = null;
		String s = json.optString("urls");
		if (s != null && !"".equals(s)) {
			urls = s.split(",");
		}
		ImageView view = null;
		for (int i = 0; i < viewHolder.images.getChildCount(); i++) {
			// The cast requires every child of the images container to be an ImageView.
			view = (ImageView) viewHolder.images.getChildAt(i);
			if (urls != null && i < urls.length) {
				view.setVisibility(View.VISIBLE);
				PictureLoader.loadImageFromUrl(con, ifif.getUrl(), urls[i],
						view, R.drawable.head_default);
			} else {
				// The image is cleared before the view is hidden, so a recycled row does not keep
				// a previous review's photo.
				view.setImageResource(0);
				view.setVisibility(View.GONE);
			}
		}
		// The holder is stored on every bind, so the recycled view can find it again on the next
		// getView.
		convertView.setTag(viewHolder);
		return convertView;
	}

	@Override
	public int updateData(JSONArray jlist) {
		if (jlist.length() > 0) {
			for (int i = 0; i < jlist.length(); i++) {
				data.add(jlist.optJSONObject(i));
			}
		}
		notifyDataSetChanged();
		return data.size();
	}

	@Override
	public int replaceData(JSONArray jlist) {
		// An empty array leaves the adapter empty. Entries that are not objects are stored as
		// null, because they are read with optJSONObject.
		List<JSONObject> list = new LinkedList<JSONObject>();
		for (int i = 0; i < jlist.length(); i++) {
			list.add(jlist.optJSONObject(i));
		}
		data = list;
		notifyDataSetChanged();
		return data.size();
	}
}
