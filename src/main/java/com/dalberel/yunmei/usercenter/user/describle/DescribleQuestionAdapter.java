/*
 * Shows question names from a list of JSON objects and keeps a separate lookup of the user's saved
 * answers. setAnswer turns server rows into ChooseAnswer records. getAnswer scans those records in
 * order for a matching question id and returns its personAnswer. The question list and the answer
 * lookup are filled by separate calls and do not depend on each other.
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
import org.json.JSONObject;

/**
 * 代表问题的适配器
 * 
 */
public class DescribleQuestionAdapter extends PagingListAdapter {
	public static final int OU = 0;
	public static final int CU = 1;
	private Context con;
	private List<JSONObject> data;
	private LayoutInflater mInflater;
	/**
	 * Stays null until setAnswer receives a non-empty array; getAnswer checks for that.
	 */
	private List<ChooseAnswer> answers;

	public DescribleQuestionAdapter(Context context, List<JSONObject> data) {
		con = context;
		this.data = data;
		mInflater = LayoutInflater.from(context);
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
		JSONObject json = data.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.describle_question_item,
					null);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.describle_question_name);
			viewHolder.answer = (TextView) convertView
					.findViewById(R.id.describle_question_answer);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.describle_question_image);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(json.optString("name"));
		convertView.setTag(viewHolder);
		return convertView;
	}

	@Override
	public int updateData(JSONArray jlist) {
		// Appends to the current list and returns the new total; an empty array still triggers a
		// refresh.
		if (jlist.length() > 0) {
			for (int i = 0; i < jlist.length(); i++) {
				data.add(jlist.optJSONObject(i));
			}
		}
		notifyDataSetChanged();
		return data.size();
	}

	public void setAnswer(JSONArray jlist) {
		// An empty array leaves the previous answers, or null, in place, while a non-empty one
		// replaces the whole set.
		if (jlist.length() > 0) {
			answers = new LinkedList<ChooseAnswer>();
			for (int i = 0; i < jlist.length(); i++) {
				answers.add(new ChooseAnswer(jlist.optJSONObject(i)));
			}
		}
	}

	/**
	 * The first record with an equal id wins; the result is null when answers are not loaded or no
	 * record matches. The argument must not be null, because equals is called on it.
	 */
	public String getAnswer(String questionId) {
		if (answers != null) {
			for (ChooseAnswer a : answers) {
				if (questionId.equals(a.getQuestionId())) {
					return a.getChooseAnswer();
				}
			}
		}
		return null;
	}

	@Override
	public int replaceData(JSONArray jlist) {
		// Builds a new list rather than clearing the old one, so the list given to the constructor
		// is no longer used after this.
		List<JSONObject> list = new LinkedList<JSONObject>();
		for (int i = 0; i < jlist.length(); i++) {
			list.add(jlist.optJSONObject(i));
		}
		data = list;
		notifyDataSetChanged();
		return data.size();
	}

	public class ChooseAnswer {
		private String questionId;
		private String question;
		private String answer;
		private String chooseAnswer;

		public ChooseAnswer(JSONObject json) {
			// A missing questionId becomes "0", and a missing personAnswer becomes an empty
			// string.
			questionId = String.valueOf(json.optLong("questionId"));
			question = json.optString("name");
			answer = json.optString("answer");
			this.chooseAnswer = json.optString("personAnswer");
		}

		public String getQuestionId() {
			return questionId;
		}

		public String getQuestion() {
			return question;
		}

		public String getAnswer() {
			return answer;
		}

		public String getChooseAnswer() {
			return chooseAnswer;
		}

	}

	static public class ViewHolder {
		public TextView name;
		public TextView answer;
		public ImageView image;
	}
}
