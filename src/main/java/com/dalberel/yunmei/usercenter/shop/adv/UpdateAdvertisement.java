/*
 * Edits an existing advertisement. load fetches the ad by the id from the starting intent and
 * fills the form. The layout's click handler, function, opens pickers and sub-screens whose
 * answers come back through onActivityResult. Its commit case validates with check and posts every
 * field plus the collected image files. Images go through a shared chain: showDailog stores a
 * target file path in user data under chooseImage, a camera result is cropped, and the cropped
 * result is shown and recorded in files, while urls ties each image slot to its server file id.
 */
package com.dalberel.yunmei.usercenter.shop.adv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 说明:广告修改<br>
 * 
 */
public class UpdateAdvertisement extends NetworkAccessActivity {

	private TextView advClass, advBeginTime, advEndTime, advType, productName, ticketName, questionFlag;
	// 广告
	private EditText advName, advWords, advRemark, advIntroduce, advNum;
	private RelativeLayout question, ticketChooseType;
	private LinearLayout advImageRoot;
	private ImageView advFirstImageAdd, advImageAdd;
	/**
	 * data holds the stored commercial user info and stays null until load parses it, which blocks
	 * product choosing; advInfo is the ad object from the server response.
	 */
	private JSONObject data, advInfo;
	private String productId, ticketId;
	private String advTypeId, advId;
	/**
	 * The server's ad type number, used as an index both into spinnerShow and into
	 * AdvertisementType.values(), and sent back unchanged as type on commit.
	 */
	private int advClassNum;
	private JSONArray questionJsonArray;
	/**
	 * Answers object built by toQuestionString or returned by the Question screen; it stays null
	 * when the ad has no questions and none are chosen.
	 */
	private String questionJsonStr;
	private List<String> spinnerShow;
	private AlertDialog dialog;
	/**
	 * One picker serves both time fields; each open replaces its listener, so the picked time
	 * lands in the field that was last tapped.
	 */
	private SelectDateAndTime dateTime;
	// 裁剪尺寸
	private int cropX = 1000, cropY = 1000;
	/**
	 * Upload files keyed either by the server id of the image they replace or by a key for a new
	 * slot; a later pick for the same slot overwrites its entry.
	 */
	private Map<String, File> files = new HashMap<String, File>();
	// 广告图片
	private List<ImageView> advImages = new LinkedList<ImageView>();
	// 广告图片的顺序与id对应表
	private Map<Integer, String> urls = new HashMap<Integer, String>();
	// 请求图片的请求码
	public static final int firstImageRequest = 8888;
	public static final int imageRequest = 7777;
	public static final int firstImageRequestCroped = 6666;
	public static final int imageRequestCroped = 5555;
	/**
	 * onActivityResult compares the literal values 222 and 444, which equal these two constants.
	 */
	public static final int chooseQustionRrquest = 222;
	public static final int chooseQustionResponse = 444;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dateTime = new SelectDateAndTime(this);
		setContentView(R.layout.update_advertisement);
		// Label order matches the server's type numbers, so type 0 shows the first label and a
		// type outside 0 to 3 throws when load indexes this list.
		spinnerShow = new LinkedList<String>();
		spinnerShow.add("标准广告");
		spinnerShow.add("精准广告");
		spinnerShow.add("关注广告");
		spinnerShow.add("优惠券广告");
		// The ad id is used both by the fetch in load and by the update request.
		advId = getIntent().getStringExtra("id");
		initView();
	}

	/**
	 * 
	 * @description 说明:初始化控件
	 */
	private void initView() {
		setTitle("广告修改");
		advClass = (TextView) findViewById(R.id.update_advertisement_type_class);
		advName = (EditText) findViewById(R.id.update_advertisement_name);
		advWords = (EditText) findViewById(R.id.update_advertisement_words);
		advFirstImageAdd = (ImageView) findViewById(R.id.update_advertisement_firstimage);
		advImageRoot = (LinearLayout) findViewById(R.id.update_advertisement_images);
		advIntroduce = (EditText) findViewById(R.id.update_advertisement_content);
		advRemark = (EditText) findViewById(R.id.update_advertisement_remark);
		// addImage adds its slot to advImageRoot, so it must run after that lookup; it puts the
		// first empty add slot in place, which load later fills.
		addImage();
		advBeginTime = (TextView) findViewById(R.id.update_advertisement_startime);
		advEndTime = (TextView) findViewById(R.id.update_advertisement_endtime);
		advType = (TextView) findViewById(R.id.update_advertisement_type);
		productName = (TextView) findViewById(R.id.update_advertisement_productname);
		ticketName = (TextView) findViewById(R.id.update_advertisement_ticketname);
		questionFlag = (TextView) findViewById(R.id.update_advertisement_questionflag);
		ticketChooseType = (RelativeLayout) findViewById(R.id.update_advertisement_chooseticket);
		question = (RelativeLayout) findViewById(R.id.update_advertisement_question);
		advNum = (EditText) findViewById(R.id.update_advertisement_num);
	}

	/**
	 * 
	 * @description 说明:添加广告图片
	 */
	private void addImage() {
		// 最多添加4个图片
		if (advImages.size() < 4) {
			ImageView image = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DensityTurner.dp2px(this, 40.0F),
					DensityTurner.dp2px(this, 40.0F));
			params.rightMargin = DensityTurner.dp2px(this, 10.0F);
			image.setLayoutParams(params);
			image.setImageResource(R.drawable.space_add_photo);
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					// The tapped slot is remembered so the later cropped result knows which view
					// to fill and which key to use.
					advImageAdd = (ImageView) clickedView;
					showDailog(imageRequest, imageRequestCroped);
				}
			});
			advImages.add(image);
			advImageRoot.addView(image);
		}
	}

	/**
	 * 
	 * @description 说明:控件响应
	 */
	public void function(View view) {
		// Bound to clickable views in the layout; each picker case starts a screen whose answer
		// returns through onActivityResult with the request code used here.
		switch (view.getId()) {
		case R.id.update_advertisement_startime_layout:
			dateTime.showAtLocation((View) findViewById(R.id.update_adv_root), Gravity.CENTER, 0, 0);
			dateTime.setSelectListener(new SelectDateAndTime.SelectDateAndTimeListener() {

				@Override
				public void select(long time) {
					advBeginTime.setText(TimeTurner.longPaseTime(time));
					dateTime.dismiss();
				}
			});
			break;
		case R.id.update_advertisement_endtime_layout:
			dateTime.showAtLocation((View) findViewById(R.id.update_adv_root), Gravity.CENTER, 0, 0);
			dateTime.setSelectListener(new SelectDateAndTime.SelectDateAndTimeListener() {

				@Override
				public void select(long time) {
					advEndTime.setText(TimeTurner.longPaseTime(time));
					dateTime.dismiss();
				}
			});
			break;
		case R.id.update_advertisement_choosetype:
			startActivityForResult(new Intent(this, ShowGoodsType.class), 111);
			break;
		case R.id.update_advertisement_chooseproduct:
			// data is set only once load has parsed the stored user info; without it the shop id
			// is unknown, so the tap is ignored.
			if (data == null) {
				break;
			}
			Intent intent = new Intent(this, ShopShow.class);
			intent.putExtra("shopId", String.valueOf(data.optLong("id")));
			intent.putExtra("isChoose", true);
			startActivityForResult(intent, 150);
			break;
		case R.id.update_advertisement_chooseticket:
			Intent ticketIntent = new Intent(this, TicketManager.class);
			ticketIntent.putExtra("hasRequest", true);
			startActivityForResult(ticketIntent, 556);
			break;
		case R.id.update_advertisement_question:
			startActivityForResult(new Intent(this, Question.class),
					chooseQustionRrquest);
			break;
		case R.id.update_advertisement_firstimage_layout:
			showDailog(firstImageRequest, firstImageRequestCroped);
			break;
		case R.id.update_advertisement_firstimage:
			showDailog(firstImageRequest, firstImageRequestCroped);
			break;
		case R.id.update_advertisement_commit:
			// The button is disabled while validating and building the request, then re-enabled on
			// every path, including a failed check.
			view.setClickable(false);
			if (check()) {
				Communication communication = getCommunication("updateAdv");
				communication.setWhat("正在保存修改...");
				communication.putValue("id", advId);
				communication.putValue("isSubmit", "false");
				communication.putValue("name", advName.getText().toString());
				communication.putValue("slogan", advWords.getText().toString());
				communication.putValue("linkAddress", advRemark.getText().toString());
				communication.putValue("description", advIntroduce.getText().toString());
				// Times go back as the longs that timeParseLong reads from the displayed text, the
				// reverse of load's longPaseTime.
				communication.putValue("beginTime", String.valueOf(TimeTurner.timeParseLong(advBeginTime.getText().toString())));
				communication.putValue("endTime", String.valueOf(TimeTurner.timeParseLong(advEndTime.getText().toString())));
				communication.putValue("num", advNum.getText().toString());
				communication.putValue("type", String.valueOf(advClassNum));
				communication.putValue("advertType", advTypeId);
				communication.putValue("productId", productId);
				// These ids keep load's values unless a picker changed them; an ad with no ticket
				// sends "0".
				communication.putValue("ticketId", ticketId);
				communication.putValue("question", questionJsonStr);

				communication
						.setCbl(new CommunicateBackDefault(this) {

							@Override
							public void succeedEnshrine(
									Communication communication) {
								super.succeedEnshrine(communication);
								JSONObject data = communication.getResultData();
								Toast.makeText(UpdateAdvertisement.this.getApplicationContext(),
										data.optString("message"),
										Toast.LENGTH_SHORT).show();
								UpdateAdvertisement.this.finish();
							}
						});
				// Only images picked in this session are in files, so unchanged images are not
				// sent again.
				communication.setFiles(files);
				httpRequest(communication);
			}
			view.setClickable(true);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Each sub-screen is matched by its request code and its own result code; only when both
		// match is the form updated.
		if (requestCode == 150 && resultCode == 640) {
			productName.setText(intent.getStringExtra("productName"));
			productId = intent.getStringExtra("productId");
		} else if (requestCode == 111 && resultCode == 666) {
			advType.setText(intent.getStringExtra("typeName"));
			advTypeId = intent.getStringExtra("typeId");
		} else if (requestCode == 556 && resultCode == 667) {
			ticketName.setText("已关联");
			ticketId = intent.getStringExtra("ticketId");
		} else if (requestCode == 222 && resultCode == 444) {
			questionFlag.setText("已设置");
			questionJsonStr = intent.getStringExtra("questionJsonStr");
		} else if (resultCode == Activity.RESULT_OK) {
			String imagePath = loadUserData("chooseImage", null);
			if (imagePath != null) {
				switch (requestCode) {
				// A camera shot still needs cropping, so the saved path is kept for the crop
				// result to read again.
				case firstImageRequest:
					cropImageUri(imagePath, firstImageRequestCroped);
					break;
				case imageRequest:
					cropImageUri(imagePath, imageRequestCroped);
					break;
				case imageRequestCroped:
					PictureLoader.loadImageFromLocal(this, imagePath, advImageAdd);
					// Same key scheme as load: list index plus one, while key 0 belongs to the
					// first image. A slot with a server id replaces that id's file; a slot without
					// one is sent under its own key, "file01" for slot 0, as CreateAdvertisement does.
					String idTemp = urls.get(advImages.indexOf(advImageAdd) + 1);
					if (idTemp == null) {
						files.put("file" + advImages.indexOf(advImageAdd) + "1", new File(imagePath));
					} else {
						files.put(idTemp, new File(imagePath));
					}
					saveUserData("chooseImage", null);
					// A slot is added after a cropped image fills the last slot, but addImage stops
					// at four slots.
					if (advImages.indexOf(advImageAdd) == advImages.size() - 1) {
						addImage();
					}
					break;
				case firstImageRequestCroped:
					// The first image always uses key 0 in urls; a new one uploads as "0", a
					// replacement under its server id.
					PictureLoader.loadImageFromLocal(this, imagePath, advFirstImageAdd);
					String id = urls.get(0);
					if (id == null) {
						files.put("0", new File(imagePath));
					} else {
						files.put(id, new File(imagePath));
					}
					saveUserData("chooseImage", null);
					break;
				// An unmatched OK result drops the saved path so a stale one is not reused later.
				default:
					saveUserData("chooseImage", null);
					break;
				}
			}
		} else {
			// Cancelled or failed results also clear the path, ending the image chain.
			saveUserData("chooseImage", null);
		}
	}

	/**
	 * 
	 * @description 说明:裁剪图片
	 * @param imagePath
	 */
	private void cropImageUri(String imagePath, int requestCode) {
		// The crop writes its square result, cropX by cropY (1000 by 1000), back into the same
		// file, so after cropping the path in chooseImage points to the cropped image.
		Uri imageurl = Uri.fromFile(new File(imagePath));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageurl, "image/*");
		intent.putExtra("output", imageurl);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", cropX);
		intent.putExtra("outputY", cropY);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 
	 * @description 说明:展示图片选择器
	 * @param cameraCode
	 *            相机的请求码
	 * @param photoCode
	 *            相册的请求码
	 */
	private void showDailog(final int cameraCode, final int photoCode) {
		final String savePath = SDCardUtils.getSaveForeverPath("advimage");
		// With no usable storage path only a toast is shown and nothing is launched.
		if (savePath == null) {
			Toast.makeText(getApplicationContext(), "sd卡不能使用",
					Toast.LENGTH_SHORT).show();
		} else {
			// A fresh timestamped file is used for each pick, and its path is stored before the
			// dialog opens so onActivityResult can read it back.
			final File file = new File(savePath, System.currentTimeMillis()
					+ ".jpg");
			saveUserData("chooseImage", file.getPath());
			String[] methods = new String[] { "相机", "相册" };
			dialog = new AlertDialog.Builder(this).setItems(methods,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							// The camera uses the uncropped code and goes through cropImageUri
							// later; the gallery pick asks for the crop itself, so callers pass
							// the cropped code as photoCode.
							if (which == 0) {
								Intent openCameraIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(file));
								startActivityForResult(openCameraIntent,cameraCode);
							} else {
								Intent intent = new Intent("android.intent.action.PICK");
								intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
								intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(file));
								intent.putExtra("crop", "true");
								intent.putExtra("aspectX", 1);
								intent.putExtra("aspectY", 1);
								intent.putExtra("outputX", cropX);
								intent.putExtra("outputY", cropY);
								startActivityForResult(intent, photoCode);
							}
						}
					}).create();
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	/**
	 * 
	 * @description 说明:将问题列表的JsonArray格式化成string
	 */
	protected String toQuestionString(JSONArray questionJsonArray) {
		// Turns entries like {"questionid":"5","answer":"A"} into {"5":"A"}; a repeated question
		// id keeps its last answer, and a JSON error returns the pairs gathered so far.
		JSONObject questionJsonObject = new JSONObject();
		try {
			for (int i = 0; i < questionJsonArray.length(); i++) {
				JSONObject jo = questionJsonArray.getJSONObject(i);
				questionJsonObject.put(jo.optString("questionid"),
						jo.optString("answer"));
			}
		} catch (JSONException e) {
			Reporter.e("getRequstData()", e);
		}
		return questionJsonObject.toString();
	}

	@Override
	protected void load() {
		try {
			// Without stored commercial user info the method returns before the ad is fetched,
			// leaving the form empty.
			String userInfo = loadUserData("commercialUserInfo", null);
			if (userInfo == null) {
				return;
			} else {
				data = new JSONObject(userInfo);
			}
		} catch (JSONException e) {
			// On a parse error data stays null, the fetch still runs, and product choosing is
			// blocked.
			Reporter.e("load()", e);
		}
		// 获取广告信息
		Communication communicationGetInfo = getCommunication("getAdvInfo");
		communicationGetInfo.setWhat("正在获取信息...");
		communicationGetInfo.putValue("advertId", advId);
		communicationGetInfo.putValue("isAddClick", "false");
		communicationGetInfo
				.setCbl(new CommunicateBackDefault(this) {

					@Override
					public void succeedEnshrine(Communication communication) {
						super.succeedEnshrine(communication);
						JSONObject data = communication.getResultData();
						advInfo = data.optJSONObject("data");
						advClassNum = advInfo.optInt("type");
						advClass.setText(spinnerShow.get(advClassNum));
						// Only SPECIAL shows the question row and only TICKET shows the ticket
						// row; the other types hide both.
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
						advName.setText(advInfo.optString("name"));
						advWords.setText(advInfo.optString("slogan"));
						advRemark.setText(advInfo.optString("remark"));
						advIntroduce.setText(advInfo.optString("description"));
						advBeginTime.setText(TimeTurner.longPaseTime(advInfo.optLong("begintime")));
						advEndTime.setText(TimeTurner.longPaseTime(advInfo.optLong("endtime")));
						advNum.setText(String.valueOf(advInfo.optInt("num")));
						// optLong yields 0 for a missing id, so "0" marks an absent type, product
						// or ticket, and commit sends it back as is.
						advTypeId = String.valueOf(advInfo.optLong("adverttype"));
						productId = String.valueOf(advInfo.optLong("productid"));
						ticketId = String.valueOf(advInfo.optLong("ticketid"));
						if (!"0".equals(ticketId)) {
							ticketName.setText("已关联");
						}
						advType.setText(advInfo.optString("adverttypename"));
						productName.setText(advInfo.optString("productname"));
						if (advInfo.has("questions")) {
							questionJsonArray = advInfo.optJSONArray("questions");
							// An empty questions array leaves the flag text and questionJsonStr
							// unchanged.
							if (questionJsonArray.length() > 0) {
								questionFlag.setText("已设置问题");
								questionJsonStr = toQuestionString(questionJsonArray);
							}
						}
						JSONArray array = advInfo.optJSONArray("images");
						// urls is rebuilt from scratch so ids from an earlier load do not linger.
						urls.clear();
						for (int index = 0; index < array.length(); index++) {
							JSONObject jo = array.optJSONObject(index);
							// This communication only supplies the URL passed to the picture
							// loader.
							Communication communicationLoadImage = getCommunication("loadImageById");
							// Type 1 marks the first image, always stored under key 0.
							if (jo.optInt("type") == 1) {
								urls.put(0, jo.optString("maxfileid"));
								PictureLoader.loadImageFromId(UpdateAdvertisement.this,
										communicationLoadImage.getUrl(),
										jo.optString("maxfileid"),
										advFirstImageAdd, R.drawable.loading);
							} else {
								// Other images fill the current last slot, the empty add slot,
								// under key size(), which equals that slot's index plus one, and
								// then a new empty slot is appended. For example, with one slot
								// the first such image goes to slot 0 under key 1 and slot 1 is
								// added; the next goes to slot 1 under key 2.
								ImageView image = advImages.get(advImages.size() - 1);
								urls.put(advImages.size(), jo.optString("maxfileid"));
								PictureLoader.loadImageFromId(UpdateAdvertisement.this,
										communicationLoadImage.getUrl(),
										jo.optString("maxfileid"), image, R.drawable.loading);
								addImage();
							}
						}
					}
				});
		httpRequest(communicationGetInfo);
	}

	/**
	 * 
	 * @description 说明:检查数据
	 */
	public boolean check() {
		// Checks run in order; the first failure shows its toast and the method returns false, and
		// it returns true only when every check passes.
		if (!Prophet.checkIsLegal(advName.getText().toString())) {
			Toast.makeText(getApplicationContext(), "广告名输入不正确", Toast.LENGTH_SHORT).show();
		} else if (!Prophet.checkIsLegal(advWords.getText().toString())) {
			Toast.makeText(getApplicationContext(), "广告语输入不正确", Toast.LENGTH_SHORT).show();
		} else if (!Prophet.checkIsLegal(advIntroduce.getText().toString())) {
			Toast.makeText(getApplicationContext(), "广告简介输入不正确", Toast.LENGTH_SHORT).show();
		} else if (!Prophet.checkIsLegal(advBeginTime.getText().toString())) {
			Toast.makeText(getApplicationContext(), "没有输入开始时间", Toast.LENGTH_SHORT).show();
		} else if (!Prophet.checkIsLegal(advEndTime.getText().toString())) {
			Toast.makeText(getApplicationContext(), "没有输入结束时间", Toast.LENGTH_SHORT).show();
		} else if (TimeTurner.timeParseLong(advEndTime.getText().toString()) <= TimeTurner.timeParseLong(advBeginTime.getText().toString())) {
			Toast.makeText(getApplicationContext(), "结束时间应大于开始时间", Toast.LENGTH_SHORT).show();
		} else if (("").equals(advNum.getText().toString()) || !Prophet.isNum(advNum.getText().toString())) {
			Toast.makeText(getApplicationContext(), "投放人次必须大于0", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}
}
