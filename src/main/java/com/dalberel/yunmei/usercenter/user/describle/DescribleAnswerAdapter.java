/*
 * Lists answer options with a tick icon and keeps a parallel list of ChooseAnswer records that
 * holds each position's selection. The type chooses the click behaviour: only clears every other
 * selection, and many toggles just the tapped option. setChoose ticks options from a "|"-joined
 * string, and getAnswer writes the ticked options back in that same form, in list order.
 * updateData and replaceData ignore their input, so the options stay as given to the constructor.
 */
package com.dalberel.yunmei.usercenter.user.describle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class DescribleAnswerAdapter extends PagingListAdapter {
	public static final int only = 0;
	public static final int many = 1;
	private int type;
	private List<String> data;
	private LayoutInflater mInflater;
	/**
	 * Filled in the constructor in the same order as data, so getView can read the state of
	 * position i from both lists by the same index.
	 */
	private List<ChooseAnswer> chooseAnswers = new LinkedList<ChooseAnswer>();
	public DescribleAnswerAdapter(Context context, int type, List<String> data) {
		this.data = data;
		this.type = type;
		mInflater = LayoutInflater.from(context);
		for (String s : data) {
			chooseAnswers.add(new ChooseAnswer(s));
		}
	}

	/**
	 * 得到答案
	 */
	public String getAnswer() {
		// Ticked options are joined with "|" and the trailing separator is removed, so B and C
		// ticked give "B|C" and nothing ticked gives an empty string.
		StringBuffer sb = new StringBuffer();
		for (ChooseAnswer c : this.chooseAnswers) {
			if (c != null && c.isChoose()) {
				sb.append(c.getContent());
				sb.append("|");
			}
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		String s = data.get(position);
		// Declared final so the click listeners built below capture the record of this position.
		final ChooseAnswer ca = this.chooseAnswers.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.describle_answer_item,
					null);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.describle_answer_item_answer);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.describle_answer_item_status);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Listeners are replaced on every bind because a recycled row may have been bound to
		// another position before.
		switch (type) {
		case only: {
			View.OnClickListener onlyclick = new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					for (ChooseAnswer c : chooseAnswers) {
						c.setChoose(false);
					}
					// Every record, ca included, is cleared first, so ca.isChoose() is false here
					// and the tapped option always ends up selected; tapping it again keeps it
					// selected.
					ca.setChoose(!ca.isChoose() ? true : false);
					DescribleAnswerAdapter.this.notifyDataSetChanged();
				}
			};
			convertView.setOnClickListener(onlyclick);
			viewHolder.image.setOnClickListener(onlyclick);
		}
			break;
		case many: {
			View.OnClickListener manyclick = new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ca.setChoose(!ca.isChoose());
					DescribleAnswerAdapter.this.notifyDataSetChanged();
				}
			};
			convertView.setOnClickListener(manyclick);
			viewHolder.image.setOnClickListener(manyclick);
		}
		}
		// alt2 marks a ticked option and alt1 an unticked one, and the icon is set on every bind
		// so recycled rows show the current state.
		if (chooseAnswers.get(position).isChoose) {
			viewHolder.image.setImageResource(R.drawable.icon_check_alt2);
		} else {
			viewHolder.image.setImageResource(R.drawable.icon_check_alt1);
		}
		viewHolder.content.setText(s);
		convertView.setTag(viewHolder);
		return convertView;
	}

	/**
	 * 设置选择
	 */
	public void setChoose(String answer) {
		// A null answer changes nothing. Ticks are only ever added, never cleared. In only mode
		// the text must match one option exactly, while in many mode "A|C" ticks A and C.
		if (answer != null) {
			for (ChooseAnswer ca : this.chooseAnswers) {
				switch (type) {
				case only:
					if (answer.equals(ca.getContent()))
						ca.setChoose(true);
					break;
				case many:
					String[] sa = answer.split("\\|");
					for (int i = 0; i < sa.length; i++)
						if (sa[i].equals(ca.getContent()))
							ca.setChoose(true);
					break;
				}
			}
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int updateData(JSONArray jlist) {
		// Both paging hooks return 0 without touching the list.
		return 0;
	}

	@Override
	public int replaceData(JSONArray jlist) {
		return 0;
	}

	/**
	 * Holds one option's text and its selected flag.
	 */
	public class ChooseAnswer {
		private boolean isChoose = false;
		private String content;
		private ImageView image;

		private ChooseAnswer(String content) {
			this.content = content;
		}

		public boolean isChoose() {
			return isChoose;
		}

		public void setChoose(boolean isChoose) {
			this.isChoose = isChoose;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public ImageView getImage() {
			return image;
		}

		public void setImage(ImageView image) {
			this.image = image;
		}

		@Override
		public String toString() {
			return "ChooseAnswer [isChoose=" + isChoose + ", content="
					+ content + ", image=" + image + "]";
		}
	}

	static public class ViewHolder {
		public TextView content;
		public ImageView image;
	}
}
