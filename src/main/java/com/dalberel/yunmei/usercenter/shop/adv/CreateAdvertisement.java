/*
 * Lets a shop user fill in an advertisement form and send it, along with the chosen pictures, in
 * one "createAdv" request. The spinner position picks the advertisement type and shows or hides
 * the question and ticket rows. The product, goods-type, ticket and question rows each start
 * another activity, whose answer comes back through onActivityResult and is kept in fields.
 * Pictures pass through showDailog, an optional crop step and onActivityResult before landing in
 * the files map. Between those calls the pending file path is parked in user data under
 * "chooseImage". function() sends nothing until check() passes.
 */
package com.dalberel.yunmei.usercenter.shop.adv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.DensityTurner;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.utils.SDCardUtils;
import com.lanritor.android.application.support.utils.TimeTurner;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.Prophet;
import com.dalberel.yunmei.base.SelectDateAndTime;
import com.dalberel.yunmei.find.shop.ShopShow;
import com.dalberel.yunmei.other.ShowGoodsType;
import com.dalberel.yunmei.usercenter.shop.ticket.TicketManager;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAdvertisement extends NetworkAccessActivity {
	/**
	 * Request codes for picking a picture. The first image and the extra images each have a
	 * capture code and a crop code. onActivityResult tells the four apart to decide whether to
	 * crop next or to show the finished picture.
	 */
	public static final int firstImageRequest = 8888;
	public static final int firstImageRequestCroped = 6666;
	public static final int imageRequest = 7777;
	public static final int imageRequestCroped = 5555;

	/**
	 * Question is started with chooseQustionRrquest and replies with chooseQustionResponse, which
	 * it reads from this class when it sets its result.
	 */
	public static final int chooseQustionRrquest = 222;
	public static final int chooseQustionResponse = 444;

	/**
	 * Crop output size in pixels. It is sent as outputX/outputY with a 1:1 aspect to both the crop
	 * intent and the gallery pick.
	 */
	private int cropX = 1000;
	private int cropY = 1000;

	private EditText advName;
	private EditText advWords;
	private ImageView advFirstImageAdd;
	private ImageView advImageAdd;
	private LinearLayout advImageRoot;
	private EditText advIntroduce;
	private EditText advRemark;

	/**
	 * Shop info that load() parses from user data. It stays null when none is stored or parsing
	 * fails, and then the product row does nothing.
	 */
	private JSONObject data;

	/**
	 * Ids returned by the product, ticket and goods-type pickers. Each stays null until its picker
	 * answers and is sent as it stands.
	 */
	private String productId;
	private String ticketId;
	private String advTypeId;

	private TextView advBeginTime;
	private TextView advEndTime;
	private TextView advType;

	private TextView productName;
	private TextView ticketName;

	private TextView questionFlag;

	private RelativeLayout question;
	private RelativeLayout ticketChooseType;

	private SelectDateAndTime dateTime;

	private EditText advNum;

	private List<String> spinnerShow;

	private Spinner advClass;
	// 广告种类
	private int advClassNum;
	/**
	 * Pictures to upload. The first image uses the key "file0"; extra images use "file" + slot
	 * index + "1", so slot 0 is "file01" and slot 2 is "file21". Picking again for a slot replaces
	 * its entry.
	 */
	private Map<String, File> files = new HashMap<String, File>();

	/**
	 * Extra-image slots in display order; addImage keeps this at no more than 4.
	 */
	private List<ImageView> advImages = new LinkedList<ImageView>();

	private AlertDialog dialog;
	/**
	 * Answers returned by Question under "questionJsonStr"; null until that activity replies.
	 */
	private String questionJsonStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_advertisement);
		// Position n in this list selects the n-th AdvertisementType constant in the spinner
		// listener, so the labels must follow that enum's declaration order.
		spinnerShow = new LinkedList<String>();
		spinnerShow.add("标准广告");
		spinnerShow.add("精准广告");
		spinnerShow.add("关注广告");
		spinnerShow.add("优惠券广告");
		dateTime = new SelectDateAndTime(this);
		initView();
	}

	private void initView() {
		setTitle("广告添加");
		advClass = (Spinner) findViewById(R.id.add_advertisement_type_spinner);

		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, spinnerShow);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		advClass.setAdapter(spinnerAdapter);
		advClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is also sent as "type" on commit, so it doubles as the type code.
				// question and ticketChooseType are looked up further down in initView, so they
				// must be assigned before any selection reaches this listener.
				advClassNum = position;
				switch (AdvertisementManager.AdvertisementType.values()[advClassNum]) {
				case NORMAL:
					question.setVisibility(View.GONE);
					ticketChooseType.setVisibility(View.GONE);
					break;
				case SPECIAL:
					question.setVisibility(View.VISIBLE);
					ticketChooseType.setVisibility(View.GONE);
					break;
				case ATTENTIVE:
					question.setVisibility(View.GONE);
					ticketChooseType.setVisibility(View.GONE);
					break;
				case TICKET:
					question.setVisibility(View.GONE);
					ticketChooseType.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
		advName = (EditText) findViewById(R.id.add_advertisement_name);
		advWords = (EditText) findViewById(R.id.add_advertisement_words);
		advFirstImageAdd = (ImageView) findViewById(R.id.add_advertisement_firstimage);
		advImageRoot = (LinearLayout) findViewById(R.id.add_advertisement_images);
		advIntroduce = (EditText) findViewById(R.id.add_advertisement_content);
		advRemark = (EditText) findViewById(R.id.add_advertisement_remark);
		// Creates the first empty extra-image slot. advImageRoot must already be found above,
		// because addImage adds the slot to it.
		addImage();
		advBeginTime = (TextView) findViewById(R.id.add_advertisement_startime);
		advEndTime = (TextView) findViewById(R.id.add_advertisement_endtime);
		advType = (TextView) findViewById(R.id.add_advertisement_type);
		productName = (TextView) findViewById(R.id.add_advertisement_productname);
		ticketName = (TextView) findViewById(R.id.add_advertisement_ticketname);
		questionFlag = (TextView) findViewById(R.id.add_advertisement_questionflag);
		ticketChooseType = (RelativeLayout) findViewById(R.id.add_advertisement_chooseticket);
		question = (RelativeLayout) findViewById(R.id.add_advertisement_question);
		advNum = (EditText) findViewById(R.id.add_advertisement_num);
	}

	/**
	 * Appends one 40dp placeholder slot with a 10dp right margin while fewer than 4 exist. A click
	 * on a slot remembers the tapped view in advImageAdd, so the later result knows which slot to
	 * fill.
	 */
	private void addImage() {
		if (advImages.size() < 4) {
			ImageView image = new ImageView(this);
			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
					DensityTurner.dp2px(this, 40f),
					DensityTurner.dp2px(this, 40f));
			l.rightMargin = DensityTurner.dp2px(this, 10f);
			image.setLayoutParams(l);
			image.setImageResource(R.drawable.space_add_photo);
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					advImageAdd = (ImageView) v;
					showDailog(imageRequest, imageRequestCroped);
				}
			});
			advImages.add(image);
			advImageRoot.addView(image);
		}
	}

	/**
	 * Dispatches clicks by view id; this class sets no listener for these ids itself.
	 */
	public void function(View v) {
		switch (v.getId()) {
		case R.id.add_advertisement_commit:
			v.setClickable(false);
			// Nothing is sent when check() fails, because check() has already shown the reason.
			if (check()) {
				Communication cf = getCommunication("createAdv");
				cf.setWhat("正在保存...");
				cf.putValue("isSubmit", "false");
				cf.putValue("name", advName.getText().toString());
				cf.putValue("slogan", advWords.getText().toString());
				cf.putValue("remark", advRemark.getText().toString());
				cf.putValue("description", advIntroduce.getText().toString());
				// Times are sent as the long values TimeTurner parses from the shown text, the
				// same values check() compared.
				cf.putValue("beginTime", String.valueOf(TimeTurner
						.timeParseLong(advBeginTime.getText().toString())));
				cf.putValue("endTime", String.valueOf(TimeTurner
						.timeParseLong(advEndTime.getText().toString())));
				cf.putValue("num", advNum.getText().toString());
				cf.putValue("type", String.valueOf(advClassNum));
				cf.putValue("advertType", advTypeId);
				cf.putValue("productId", productId);
				cf.putValue("ticketId", ticketId);
				cf.putValue("question", questionJsonStr);
				// On success the server's "message" is shown and the activity closes. Other
				// outcomes are left to CommunicateBackDefault.
				cf.setCbl(new CommunicateBackDefault(this) {

					@Override
					public void succeedEnshrine(Communication ci) {
						super.succeedEnshrine(ci);
						JSONObject json = ci.getResultData();
						Toast.makeText(CreateAdvertisement.this.getApplicationContext(),
								json.optString("message"), Toast.LENGTH_SHORT)
								.show();
						CreateAdvertisement.this.finish();
					}
				});
				cf.setFiles(files);
				httpRequest(cf);
			}
			v.setClickable(true);
			break;
		case R.id.add_advertisement_startime_layout:
			// Both time rows share one SelectDateAndTime popup. Each click replaces its listener,
			// so the picked time lands in the row that opened it.
			dateTime.showAtLocation((View) findViewById(R.id.add_adv_root),
					Gravity.CENTER, 0, 0);
			dateTime.setSelectListener(new SelectDateAndTime.SelectDateAndTimeListener() {
				@Override
				public void select(long Time) {
					advBeginTime.setText(TimeTurner.longPaseTime(Time));
					dateTime.dismiss();
				}
			});
			break;
		case R.id.add_advertisement_endtime_layout:
			dateTime.showAtLocation((View) findViewById(R.id.add_adv_root),
					Gravity.CENTER, 0, 0);
			dateTime.setSelectListener(new SelectDateAndTime.SelectDateAndTimeListener() {
				@Override
				public void select(long Time) {
					advEndTime.setText(TimeTurner.longPaseTime(Time));
					dateTime.dismiss();
				}
			});
			break;
		case R.id.add_advertisement_choosetype:
			startActivityForResult(
					new Intent(this, ShowGoodsType.class),
					111);
			break;
		case R.id.add_advertisement_chooseproduct:
			// Choosing a product needs the shop id from data, so the click is ignored until load()
			// has stored shop info.
			if (data == null) {
				break;
			}
			Intent intent = new Intent(this, ShopShow.class);
			intent.putExtra("shopId", String.valueOf(data.optLong("id")));
			intent.putExtra("isChoose", true);
			startActivityForResult(intent, 150);
			break;
		case R.id.add_advertisement_chooseticket:
			// The reply is matched in onActivityResult by request code 556 with result code 667.
			Intent ticket = new Intent(this, TicketManager.class);
			ticket.putExtra("hasRequest", true);
			startActivityForResult(ticket, 556);
			break;
		case R.id.add_advertisement_question:
			startActivityForResult(new Intent(this, Question.class),
					chooseQustionRrquest);
			break;
		// Both the first-image row and the image itself open the same picker with the first-image
		// codes.
		case R.id.add_advertisement_firstimage_layout:
			showDailog(firstImageRequest, firstImageRequestCroped);
			break;
		case R.id.add_advertisement_firstimage:
			showDailog(firstImageRequest, firstImageRequestCroped);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Each picker is matched by its request code together with its own result code. Anything
		// else, including a cancelled picker, falls through to the picture handling below.
		if (requestCode == 150
				&& resultCode == 640) {
			productName.setText(intent.getStringExtra("productName"));
			productId = intent.getStringExtra("productId");
		} else if (requestCode == 111
				&& resultCode == 666) {
			advType.setText(intent.getStringExtra("typeName"));
			advTypeId = intent.getStringExtra("typeId");
		} else if (requestCode == 556
				&& resultCode == 667) {
			ticketName.setText("已关联");
			ticketId = intent.getStringExtra("ticketId");
		} else if (requestCode == chooseQustionRrquest
				&& resultCode == chooseQustionResponse) {
			questionFlag.setText("已设置");
			questionJsonStr = intent.getStringExtra("questionJsonStr");
		} else {
			if (resultCode == RESULT_OK) {
				// The path saved by showDailog is where the camera or the crop wrote the picture;
				// a null path means no pick is pending.
				String path = loadUserData("chooseImage", null);
				if (path != null) {
					switch (requestCode) {
					case imageRequestCroped:
						PictureLoader.loadImageFromLocal(this, path, advImageAdd);
						// The key comes from the tapped slot's position, e.g. the third slot
						// (index 2) is stored as "file21".
						files.put(
								"file" + advImages.indexOf(advImageAdd) + "1",
								new File(path));
						// The pending path is cleared once used, so a later result cannot pick up
						// a stale path.
						saveUserData("chooseImage", null);
						// Filling the last slot adds a new empty one, up to addImage's limit of 4.
						if (advImages.indexOf(advImageAdd) == advImages.size() - 1) {
							addImage();
						}
						break;
					case firstImageRequestCroped:
						PictureLoader.loadImageFromLocal(this, path, advFirstImageAdd);
						files.put("file" + 0, new File(path));
						saveUserData("chooseImage", null);
						break;
					// A camera shot is not cropped yet. The path stays in user data and goes to
					// the crop step, whose result arrives under the matching Croped code.
					case imageRequest:
						cropImageUri(path, imageRequestCroped);
						break;
					case firstImageRequest:
						cropImageUri(path, firstImageRequestCroped);
						break;
					default:
						saveUserData("chooseImage", null);
						break;
					}
				}
			} else {
				// A cancelled or failed pick drops the pending path.
				saveUserData("chooseImage", null);
			}
		}
	}

	/**
	 * Crops the file in place: the output URI is the input file, at a 1:1 aspect and cropX by
	 * cropY pixels.
	 */
	private void cropImageUri(String filePath, int requestCode) {
		Uri u = Uri.fromFile(new File(filePath));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(u, "image/*");
		intent.putExtra("output", u);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", cropX);
		intent.putExtra("outputY", cropY);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * When the save path is null, only a toast is shown. Otherwise a new .jpg named by the current
	 * time is prepared under "advimage" and stored before the choice is shown, because
	 * onActivityResult reads the path back from user data, not from the returned intent.
	 */
	private void showDailog(final int cameraRequestCode,
			final int cropRequestCode) {
		String s = SDCardUtils.getSaveForeverPath("advimage");
		if (s == null) {
			Toast.makeText(getApplicationContext(), "sd卡不能使用",
					Toast.LENGTH_SHORT).show();
		} else {
			final File file = new File(s, System.currentTimeMillis() + ".jpg");
			saveUserData("chooseImage", file.getPath());
			dialog = new AlertDialog.Builder(this)
					.setItems(new String[] { "相机", "相册" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Item 0 captures with the camera and returns the capture
									// code, so the shot is cropped next. The other item picks from
									// the gallery with crop extras and returns the crop code
									// directly.
									if (which == 0) {
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										intent.putExtra("output",
												Uri.fromFile(file));
										startActivityForResult(intent,
												cameraRequestCode);
									} else {
										Intent intent = new Intent(
												Intent.ACTION_PICK, null);
										intent.setDataAndType(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												"image/*");
										intent.putExtra("output",
												Uri.fromFile(file));
										intent.putExtra("crop", "true");
										intent.putExtra("aspectX", 1);
										intent.putExtra("aspectY", 1);
										intent.putExtra("outputX", cropX);
										intent.putExtra("outputY", cropY);
										startActivityForResult(intent,
												cropRequestCode);
									}
								}
							}).create();
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	@Override
	protected void load() {
		try {
			String s = loadUserData("commercialUserInfo", null);
			if (s != null) {
				data = new JSONObject(s);
			}
		} catch (JSONException e) {
			Reporter.e("load()", e);
		}
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure, showing its message; it
	 * returns true only when all pass. The first image is required but extra images are optional.
	 * The end time must be strictly later than the start, so equal times fail. The count must be
	 * non-empty and pass Prophet.isNum.
	 */
	public boolean check() {
		boolean result = false;
		if (!Prophet.checkIsLegal(advName.getText().toString())) {
			Toast.makeText(getApplicationContext(), "广告名输入不正确",
					Toast.LENGTH_SHORT).show();
		} else if (!Prophet.checkIsLegal(advWords.getText().toString())) {
			Toast.makeText(getApplicationContext(), "广告语输入不正确",
					Toast.LENGTH_SHORT).show();
		} else if (!Prophet.checkIsLegal(advIntroduce.getText().toString())) {
			Toast.makeText(getApplicationContext(), "广告简介输入不正确",
					Toast.LENGTH_SHORT).show();
		} else if (files.get("file" + 0) == null) {
			Toast.makeText(getApplicationContext(), "没有设置首推图",
					Toast.LENGTH_SHORT).show();
		} else if (!Prophet.checkIsLegal(advBeginTime.getText().toString())) {
			Toast.makeText(getApplicationContext(), "没有输入开始时间",
					Toast.LENGTH_SHORT).show();
		} else if (!Prophet.checkIsLegal(advEndTime.getText().toString())) {
			Toast.makeText(getApplicationContext(), "没有输入结束时间",
					Toast.LENGTH_SHORT).show();
		} else if (TimeTurner.timeParseLong(advEndTime.getText().toString()) <= TimeTurner
				.timeParseLong(advBeginTime.getText().toString())) {
			Toast.makeText(getApplicationContext(), "结束时间应大于开始时间",
					Toast.LENGTH_SHORT).show();
		} else if ("".equals(advNum.getText().toString())
				|| !Prophet.isNum(advNum.getText().toString())) {
			Toast.makeText(getApplicationContext(), "投放人次必须大于0",
					Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}

		return result;
	}
}
