/*
 * Shows a paged list of questions built from JSON objects and collects the user's answer to each
 * one for submission. The adapter keeps two parallel lists at matching indices: the raw JSON rows
 * used for display, and Question wrappers holding the id, text and answer. The constructor,
 * updateData and replaceData are the only places that fill these lists. Callers store answers by
 * row position through putAnswer, check completeness with hasEmpty, and then build the request
 * body with getRequstData.
 */
package com.dalberel.yunmei.usercenter.shop.adv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanritor.android.application.support.utils.Reporter;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionAdapter extends PagingListAdapter {

	/**
	 * Raw rows read by getView and getCount; index i here matches index i in questions, so both
	 * lists must always change together.
	 */
	private List<JSONObject> data;
	private LayoutInflater mInflater;

	public static final int OU = 0;
	public static final int CU = 1;

	public QuestionAdapter(Context context, List<JSONObject> data) {
		this.data = data;
		mInflater = LayoutInflater.from(context);
		questions = new LinkedList<Question>();
		for (JSONObject json : data) {
			questions.add(new Question(json));
		}
	}

	public class Question {

		private Question(JSONObject json) {
			// A missing "id" yields optInt's default of 0, so the id becomes "0"; an id of 12
			// becomes "12".
			questionId = String.valueOf(json.optInt("id"));
			questioncontent = json.optString("name");
		}

		private String questionId;
		private String questioncontent;
		private String answer;

		public String getQuestionId() {
			return questionId;
		}

		public void setQuestionId(String questionId) {
			this.questionId = questionId;
		}

		public String getQuestioncontent() {
			return questioncontent;
		}

		public void setQuestioncontent(String questioncontent) {
			this.questioncontent = questioncontent;
		}

		private void setAnswer(String s) {
			answer = s;
		}

		public String getAnswer() {
			return answer;
		}
	}

	public void putAnswer(int position, String s) {
		// position is a list index into questions; the refresh lets getView switch that row's
		// icon.
		questions.get(position).setAnswer(s);
		notifyDataSetChanged();
	}

	private List<Question> questions;

	// 检查问题是否都已回答，有未回答的问题时返回false
	public boolean hasEmpty() {
		// With no questions the loop never runs, so this returns true.
		boolean empty = true;
		for (Question q : questions) {
			if (q.getAnswer() == null) {
				empty &= false;
			}
		}
		return empty;
	}

	// 获取提交所需的json格式字符串
	public String getRequstData() {
		JSONObject json = new JSONObject();
		try {
			for (Question q : questions) {
				if (q.getAnswer() != null) {
					// Unanswered questions are left out. For example, question 12 answered "A"
					// gives {"12":"A"}, and a repeated id keeps the later answer.
					json.put(q.getQuestionId(), q.getAnswer());
				}
			}
		} catch (JSONException e) {
			// The exception is only logged, and the entries put so far are still returned.
			Reporter.e("getRequstData()", e);
		}
		return json.toString();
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
		// The row id is just the position, so it does not follow a question across replaceData.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject json = data.get(position);
		ViewHolder viewHolder;
		// general ListView optimization code
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.question_item, null);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.question_name);
			viewHolder.answer = (TextView) convertView
					.findViewById(R.id.question_answer);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.question_image);

		} else {
			// Reuses the holder stored by setTag during an earlier call for this recycled view.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The icon depends on the answer state in questions, not in data, so it relies on both
		// lists sharing indices.
		if (questions.get(position).getAnswer() == null) {
			viewHolder.image.setImageResource(R.drawable.go);
		} else {
			viewHolder.image.setImageResource(R.drawable.show_has);
		}

		viewHolder.name.setText(json.optString("name"));

		convertView.setTag(viewHolder);
		return convertView;

	}

	public static class ViewHolder {
		public TextView name;
		public TextView answer;
		public ImageView image;
	}

	@Override
	public int updateData(JSONArray jlist) {
		// An empty array adds nothing but still notifies; the return value is the new total count,
		// not the number added.
		if (jlist.length() > 0) {
			for (int i = 0; i < jlist.length(); i++) {
				data.add(jlist.optJSONObject(i));
				questions.add(new Question(jlist.optJSONObject(i)));
			}
		}
		notifyDataSetChanged();
		return data.size();
	}

	@Override
	public int replaceData(JSONArray jlist) {
		// New lists are built and then swapped in, so every answer stored earlier is dropped.
		List<JSONObject> data = new LinkedList<JSONObject>();
		for (int i = 0; i < jlist.length(); i++) {
			data.add(jlist.optJSONObject(i));
		}
		this.data = data;

		LinkedList<Question> questions = new LinkedList<Question>();
		for (JSONObject json : data) {
			questions.add(new Question(json));
		}
		this.questions = questions;
		notifyDataSetChanged();
		return data.size();
	}

}
