/*
 * A form item for an agreement checkbox. Tapping the row opens the ruler's choose intent with
 * request code 4112, and the returned "isAgree" flag is stored as the text "true" or "false" and
 * shown by one of two check icons. getValue and getContent return "true" only when the ruler
 * accepts the stored text, and null otherwise.
 */
package com.dalberel.yunmei.form.item;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalberel.yunmei.R;

public class InputAgreementItem extends Item {

	private Activity activity;
	private View root;
	private TextView title;
	private ImageView content;
	private ImageView icon;

	private String value;

	public InputAgreementItem(Activity activity, String titleName,
			AgreeRuler rule) {
		super(activity.getBaseContext(), titleName, rule);
		this.activity = activity;

		initView();
	}

	private void initView() {
		root = LayoutInflater.from(getContext()).inflate(
				R.layout.form_item_input_info, null);

		title = (TextView) root.findViewById(R.id.form_input_agree_content);
		content = (ImageView) root.findViewById(R.id.form_input_agree_flag);
		icon = (ImageView) root.findViewById(R.id.form_input_agree_icon);

		title.setText(titleName);
		// Starts unagreed, so getValue returns null until a result or setValue supplies "true".
		value = "false";
		content.setImageResource(R.drawable.icon_choose_alt1);

		root.setOnClickListener(this);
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
		// The constructor is given an AgreeRuler, which this cast expects.
		activity.startActivityForResult(((AgreeRuler) ruler).getChooseIntent(),
				4112);
	}

	@Override
	public void setValue(String value) {
		this.value = value;

		// Boolean.valueOf is true only for "true" in any letter case; null or any other text shows
		// the unchecked icon.
		boolean agree = Boolean.valueOf(value);
		if (agree) {
			content.setImageResource(R.drawable.icon_choose_alt2);
		} else {
			content.setImageResource(R.drawable.icon_choose_alt1);
		}
	}

	@Override
	public String getValue() {

		// Passes the stored text rather than a view, so the default AgreeRuler accepts exactly
		// "true".
		boolean agree = ruler.check(this, value);
		if (agree)
			return "true";
		else
			return null;
	}

	@Override
	public String getContent() {
		return getValue();
	}

	@Override
	public void setContent(String content) {
		setValue(content);

	}

	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {
		// Backing out of the agreement gives no data and leaves the value; a missing isAgree extra
		// counts as not agreed.
		if (data == null)
			return;
		// requestCode and resultCode are not checked, so any result with data that reaches this
		// item updates it.
		boolean agree = data.getBooleanExtra("isAgree", false);
		value = String.valueOf(agree);

		if (agree) {
			content.setImageResource(R.drawable.icon_choose_alt2);
		} else {
			content.setImageResource(R.drawable.icon_choose_alt1);
		}
	}

	public static class AgreeRuler implements Ruler {

		private String description;
		public Intent chooseIntent;

		public AgreeRuler() {
			this.description = "";
		}

		public AgreeRuler(Intent intent, String description) {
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

			// String.valueOf turns null into "null", so a null value fails the check instead of
			// throwing.
			boolean agree = "true".equals(String.valueOf(view));
			return agree;
		}
	}
}
