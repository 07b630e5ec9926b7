/*
 * Screen for replying to a review: the user picks a whole-number rating of 0 to 5 stars and enters
 * text. Commit sends a replyDiscuss request carrying the review's id from the launching intent's
 * id extra. Empty text is refused with a toast before any request is built. On success the
 * server's message is shown and the screen closes; no photos are attached and no other screen is
 * marked for reload.
 */
package com.dalberel.yunmei.discuss;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.Prophet;

public class Reply extends NetworkAccessActivity {

	private RatingBar star;
	private EditText content;
	private Button commit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply);
		initView();
	}

	private void initView() {
		star = (RatingBar) findViewById(R.id.reply_star);
		star.setMax(5);
		star.setNumStars(5);
		star.setStepSize(1);
		star.setIsIndicator(false);
		content = itisEditText(R.id.reply_content);
		commit = itisButton(R.id.reply_commit);
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (Prophet.checkIsEmpty(content.getText().toString())) {
					Toast.makeText(getBaseContext(), "评论不能为空", Toast.LENGTH_SHORT).show();
				} else {
					Communication ci = getCommunication("replyDiscuss");
					ci.setWhat("");
					ci.putValue("evaluateId", getIntent().getStringExtra("id"));
					ci.putValue("replyContent", content.getText().toString());
					// Step size 1 keeps the rating whole, so the cast drops only the .0; four
					// stars send "4".
					ci.putValue("replyLevel", String.valueOf((int) star.getRating()));
					ci.setCbl(new CommunicateBackDefault(Reply.this) {

						@Override
						public void succeedEnshrine(Communication ci) {
							super.succeedEnshrine(ci);
							Toast.makeText(con, ci.getResultData().optString("message"), Toast.LENGTH_SHORT)
									.show();
							finish();
						}
					});
					httpRequest(ci);
				}
			}
		});
	}

	@Override
	protected void load() {
	}

}
