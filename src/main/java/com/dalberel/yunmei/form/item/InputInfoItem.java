/*
 * A form item that shows a chosen label and keeps a separate hidden value. Tapping the row starts
 * the ruler's choose intent with request code 4112, and an OK result sets value from the "value"
 * extra and the shown text from the "content" extra. getValue returns that value only when the
 * ruler accepts the shown text, while getContent returns the shown text itself.
 */
package com.dalberel.yunmei.form.item;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanritor.android.application.support.utils.ToastMaker;
import com.dalberel.yunmei.R;

public class InputInfoItem extends Item {

	private Activity activity;
	private View root;
	private TextView title;
	private TextView content;
	private ImageView icon;

	private String value;

	public InputInfoItem(Activity activity, String titleName, InfoRuler rule) {
		super(activity.getBaseContext(), titleName, rule);
		this.activity = activity;

		initView();
	}

	private void initView() {
		root = LayoutInflater.from(getContext()).inflate(
				R.layout.form_item_input_info, null);

		title = (TextView) root.findViewById(R.id.form_input_info_title);
		content = (TextView) root.findViewById(R.id.form_input_info_content);
		icon = (ImageView) root.findViewById(R.id.form_input_info_icon);

		title.setText(titleName);
		// Lets the ruler adjust the content view once before use; the InfoRuler hook does nothing.
		ruler.format(content);

		root.setOnClickListener(this);
	}

	@Override
	public String getValue() {
		// The check runs on the shown text rather than on value, so an item filled by setValue
		// alone still fails while its text is empty.
		boolean right = ruler.check(this, content);
		if (right)
			return value;
		else
			return null;
	}

	@Override
	public void setValue(String value) {
		// Only the hidden value changes; the shown text is left as it is, just as setContent
		// leaves value alone.
		this.value = value;
	}

	@Override
	public String getContent() {
		return content.getText().toString();
	}

	@Override
	public void setContent(String content) {
		this.content.setText(content);
	}

	@Override
	public void enableEdit() {
	}

	@Override
	public void disableEdit() {
	}

	@Override
	public void enableItemClick() {
		icon.setVisibility(View.VISIBLE);
		root.setClickable(true);
	}

	@Override
	public void disableItemClick() {
		icon.setVisibility(View.INVISIBLE);
		root.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		// The constructor is given an InfoRuler, which this cast expects.
		activity.startActivityForResult(((InfoRuler) ruler).getChooseIntent(),
				4112);
	}

	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {
		// A canceled result or null data is ignored; missing "value" or "content" extras come back as null.
		if (resultCode != Activity.RESULT_OK || data == null)
			return;
		value = data.getStringExtra("value");
		content.setText(data.getStringExtra("content"));
	}

	public static class InfoRuler implements Ruler {

		private String description;
		public Intent chooseIntent;

		public InfoRuler() {
			this.description = "";
		}

		public InfoRuler(Intent intent, String description) {
			this.chooseIntent = intent;
			this.description = description;
		}

		public Intent getChooseIntent() {
			return chooseIntent;
		}

		@Override
		public void format(View v) {
		}

		@Override
		public String getDescription() {
			return description;
		}

		@Override
		public boolean check(Item form, Object view) {

			boolean result = true;
			// Expects the TextView passed by getValue; any other object throws ClassCastException.
			TextView textView = (TextView) view;
			CharSequence text = textView.getText();
			String content = text.toString();
			// Empty text fails and also shows a toast with the item title, so each getValue call
			// on an empty item shows a toast.
			if ("".equals(content)) {
				result = false;
				ToastMaker.showLong(form.getContext(), form.getTitle() + "未选择！");
			}
			return result;
		}

	}
}
