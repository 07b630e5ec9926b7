/*
 * Binds a list of answer strings to rows that each show a check icon, and tracks which answers are
 * selected. A parallel list of ChooseAnswer objects, one per string at the same index, holds the
 * selection state. Row clicks flip that state and call notifyDataSetChanged so getView redraws
 * every icon. getAnswer joins the selected texts for the caller.
 */
package com.dalberel.yunmei.usercenter.shop.adv;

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

public class AnswerAdapter extends PagingListAdapter {

	private LayoutInflater mInflater;
	private List<String> data;
	private int type;
	public static final int only = 0;
	public static final int many = 1;
	
	private List<ChooseAnswer> chooseAnswers;
	public AnswerAdapter(Context context,int type,List<String> data) {
		// Built once from data, so chooseAnswers.get(position) lines up with data.get(position)
		// only while the data list keeps its original size and order.
		chooseAnswers = new LinkedList<AnswerAdapter.ChooseAnswer>();
		this.data = data;
		this.type = type;
		mInflater = LayoutInflater.from(context);
		for (String s : data) {
			chooseAnswers.add(new ChooseAnswer(s));
		}
	}

	public String getAnswer(){
		StringBuffer sb = new StringBuffer();
		for (ChooseAnswer c : chooseAnswers) {
			if(c != null && c.isChoose()){
				sb.append(c.getContent());
				sb.append("|");
			}
		}
		// Drops the trailing separator: selecting "A" and "C" builds "A|C|" and returns "A|C".
		// With nothing selected the buffer stays empty and "" is returned.
		if(sb.length()>0)
			sb.deleteCharAt(sb.length()-1);
		
		return sb.toString();
	}
	
	@Override
	public int updateData(JSONArray jlist) {
		return 0;
	}

	@Override
	public int replaceData(JSONArray jlist) {
		return 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		String s = (String) data.get(position);
		final ChooseAnswer ca = chooseAnswers.get(position);
		final ViewHolder viewHolder;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.answer_item, null);
			viewHolder.content = (TextView) convertView.findViewById(R.id.answer_item_answer);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.answer_item_status);
			
		} else {
			// Recycled rows carry their holder as a tag, which is set again at the end of every
			// bind.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		switch (type) {
		case only:
			// Listeners are rebuilt on every bind, so a recycled row acts on the ChooseAnswer of
			// its current position, not the one it first showed.
			View.OnClickListener onlyclick = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					// Clears every choice before setting the clicked one, so at most one answer
					// stays selected in single-choice mode.
					for (ChooseAnswer c : chooseAnswers) {
						c.setChoose(false);
					}
					
					ca.setChoose(!ca.isChoose()?true:false);
					
					notifyDataSetChanged();
				}
			};
			convertView.setOnClickListener(onlyclick);
			viewHolder.image.setOnClickListener(onlyclick);
			break;
		case many:
			View.OnClickListener manyclick = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ca.setChoose(!ca.isChoose());
					notifyDataSetChanged();
				}
			};
			convertView.setOnClickListener(manyclick);
			viewHolder.image.setOnClickListener(manyclick);
			break;
		default:
			break;
		}

		// The icon is derived from the selection state on every bind, which is why clicks only
		// change the model and then ask for a redraw.
		if(chooseAnswers.get(position).isChoose){
			viewHolder.image.setImageResource(R.drawable.icon_check_alt2);
		}else
			viewHolder.image.setImageResource(R.drawable.icon_check_alt1);
		viewHolder.content.setText(s);
		convertView.setTag(viewHolder);

		return convertView;
	}

	public class ChooseAnswer{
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
	
	public static class ViewHolder {
		public TextView content;
		public ImageView image;
	}

}
