/*
 * Lets a shop user edit an existing advertisement named by the "id" intent extra: load(), an
 * override of the base activity hook, fetches it with "getAdvInfo" and fills the form and image
 * slots, and function() checks the form with check() and saves it with "createAdv". Image picks
 * start in showDailog, which stores a target file path under the "chooseImage" user-data key.
 * onActivityResult reads that path back, sends camera shots through cropImageUri, and shows
 * cropped images. It records each chosen file in files, keyed by the server image id held in urls
 * when the slot came from the server, or by a made-up key otherwise. Picker screens for goods
 * type, product, ticket and questions return their choices through onActivityResult into the ids
 * sent with the save.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建广告页面
 */
public class ReCreateAdvertisement extends NetworkAccessActivity {
	/**
	 * Request code for a camera shot of the first image; the result is sent to the crop activity,
	 * which answers under firstImageRequestCroped.
	 */
	public static final int firstImageRequest = 8888;
	// 首推图
	public static final int firstImageRequestCroped = 6666;
	/**
	 * Request code for a camera shot of a detail image, cropped afterwards under
	 * imageRequestCroped.
	 */
	public static final int imageRequest = 7777;
	// 详细图
	public static final int imageRequestCroped = 5555;
	// 选择问题请求
	public static final int chooseQustionRrquest = 222;
	// 问题返回参数
	public static final int chooseQustionResponse = 444;
	/**
	 * One popup serves both begin and end time; each opening replaces its select listener, so the
	 * chosen time lands in the field that opened it.
	 */
	private SelectDateAndTime dateTime;
	// 广告类别列表
	private Spinner advClass;
	/**
	 * Its order must match AdvertisementManager.AdvertisementType.values(), because the selected
	 * position indexes that array and is also sent as "type".
	 */
	private List<String> spinnerShow;
	// 广告类别
	private int advClassNum;
	// 广告名
	private EditText advName;
	// 广告词
	private EditText advWords;
	// 首推图
	private ImageView advFirstImageAdd;
	// 详细图
	private LinearLayout advImageRoot;
	/**
	 * The detail slot last tapped, so the cropped result knows which slot and key to fill.
	 */
	private ImageView advImageAdd;
	// 简介
	private EditText advIntroduce;
	// 备注
	private EditText advRemark;
	/**
	 * Pixel size passed as outputX/outputY, with a 1:1 aspect, to both the gallery crop and
	 * cropImageUri.
	 */
	private int cropX =1000;
	private int cropY =1000;
	// 开始时间
	private TextView advBeginTime;
	// 结束时间
	private TextView advEndTime;
	/**
	 * Shows the goods type name chosen in ShowGoodsType or loaded as "adverttypename"; check()
	 * rejects it while empty.
	 */
	private TextView advType;
	// 选择商品
	private TextView productName;
	// 选择通卡类别
	private TextView ticketName;
	// 问题板块
	private RelativeLayout question;
	// 选择通卡板块
	private RelativeLayout ticketChooseType;
	// 问题标记
	private TextView questionFlag;
	// 投放人数
	private EditText advNum;
	/**
	 * advTypeId, productId and ticketId are set by the pickers or by load(), and are sent as they
	 * are, possibly null.
	 */
	private String advTypeId;
	private String productId;
	private String ticketId;
	/**
	 * JSON object text mapping question id to answer, built by toQuestionString from loaded
	 * questions or returned by the Question screen.
	 */
	private String questionJsonStr;
	private JSONArray questionJsonArray;
	private String advId;
	/**
	 * Stored commercial user info; its "id" is the shop id given to the product picker, and it
	 * stays null when nothing is stored.
	 */
	private JSONObject data;
	private JSONObject advInfo;
	private AlertDialog dialog;
	/**
	 * Files to upload with the save, keyed by a server image id from urls or by "0" / "file" +
	 * slot + "1" for slots without one.
	 */
	private Map<String, File> files = new HashMap<String, File>();
	/**
	 * Detail image views in display order, at most four because addImage stops there.
	 */
	private List<ImageView> advImages = new LinkedList<ImageView>();
	/**
	 * Server image ids per slot: key 0 is the first image and key i+1 is detail slot i.
	 */
	private Map<Integer, String> urls = new HashMap<Integer, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_advertisement);
		spinnerShow = new LinkedList<String>();
		spinnerShow.add("标准广告");
		spinnerShow.add("精准广告");
		spinnerShow.add("关注广告");
		spinnerShow.add("优惠券广告");
		dateTime = new SelectDateAndTime(this);
		// Sent as "advertId" when load() fetches the advertisement.
		advId = getIntent().getStringExtra("id");
		initView();
	}

	private void initView() {
		setTitle("广告添加");
		advClass = (Spinner) findViewById(R.id.add_advertisement_type_spinner);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, spinnerShow);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		advClass.setAdapter(spinnerAdapter);
		advClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position doubles as the enum index and as the "type" value sent on save.
				advClassNum = position;
				// NORMAL and ATTENTIVE hide both sections, SPECIAL shows only the question
				// section, TICKET shows only the ticket chooser.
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
		// Must run after advImageRoot is found, because addImage adds the first empty slot to it.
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
	 * Appends one 60dp square slot with a 10dp right margin showing the add-photo picture; tapping
	 * it picks an image for that slot.
	 */
	private void addImage() {
		if (advImages.size() < 4) {
			ImageView image = new ImageView(ReCreateAdvertisement.this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityTurner.dp2px(
					this, 60.0F), DensityTurner.dp2px(this, 60.0F));
			layoutParams.rightMargin = DensityTurner.dp2px(this, 10.0F);
			image.setLayoutParams(layoutParams);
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
	 * Dispatches clicks by view id: save, begin and end time, the pickers and the first image.
	 */
	public void function(View v) {
		switch (v.getId()) {
		case R.id.add_advertisement_commit:
			v.setClickable(false);
			if (check()) {
				// The field values are read only after check() has passed, so the times are known
				// to parse and to be ordered.
				Communication cf = getCommunication("createAdv");
				cf.setWhat("正在保存...");
				cf.putValue("isSubmit","false");
				cf.putValue("name", advName.getText().toString());
				cf.putValue("slogan", advWords.getText().toString());
				cf.putValue("remark", advRemark.getText().toString());
				cf.putValue("description", advIntroduce.getText().toString());
				// The displayed time text is turned back into a long with TimeTurner.timeParseLong
				// and sent as a decimal string.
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
				// On success the server's "message" is toasted and the screen closes.
				cf.setCbl(new CommunicateBackDefault(this) {

					@Override
					public void succeedEnshrine(Communication ci) {
						super.succeedEnshrine(ci);
						JSONObject json = ci.getResultData();
						Toast.makeText(
								ReCreateAdvertisement.this.getApplicationContext(),
								json.optString("message"),
								Toast.LENGTH_SHORT).show();
						ReCreateAdvertisement.this.finish();
					}

				});
				// Only images picked in this screen are in files, so slots loaded from the server
				// and left alone send nothing.
				cf.setFiles(files);
				httpRequest(cf);
			}
			v.setClickable(true);
			break;
		case R.id.add_advertisement_startime_layout:
			dateTime.showAtLocation(
					(View) findViewById(R.id.add_adv_root),
					Gravity.CENTER, 0, 0);
			// Setting the listener after showing still works because it is only used once the user
			// picks a time.
			dateTime.setSelectListener(new SelectDateAndTime.SelectDateAndTimeListener() {
				@Override
				public void select(long time) {
					advBeginTime.setText(TimeTurner.longPaseTime(time));
					dateTime.dismiss();
				}
			});
			break;
		case R.id.add_advertisement_endtime:
			dateTime.showAtLocation(
					(View) findViewById(R.id.add_adv_root),
					Gravity.CENTER, 0, 0);
			dateTime.setSelectListener(new SelectDateAndTime.SelectDateAndTimeListener() {
				@Override
				public void select(long time) {
					advEndTime.setText(TimeTurner.longPaseTime(time));
					dateTime.dismiss();
				}
			});
			break;
		case R.id.add_advertisement_choosetype:
			// Request codes 111, 150 and 556 are matched in onActivityResult together with result
			// codes 666, 640 and 667.
			startActivityForResult(new Intent(this, ShowGoodsType.class), 111);
			break;
		case R.id.add_advertisement_chooseproduct:
			Intent intent = new Intent(this, ShopShow.class);
			// Throws if data is null, which happens when load() found no stored user info.
			intent.putExtra("shopId", String.valueOf(data.optLong("id")));
			intent.putExtra("isChoose", true);
			startActivityForResult(intent, 150);
			break;
		case R.id.add_advertisement_chooseticket:
			Intent intent1 = new Intent(this, TicketManager.class);
			intent1.putExtra("hasRequest", true);
			startActivityForResult(intent1, 556);
			break;
		case R.id.add_advertisement_question:
			startActivityForResult(new Intent(this, Question.class),
					chooseQustionRrquest);
			break;
			// 首推图
		case R.id.add_advertisement_firstimage:
			showDailog(firstImageRequest, firstImageRequestCroped);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each picker counts only when both its request code and its result code match; any other
		// RESULT_OK result is treated as an image step.
		if (requestCode == 150 && resultCode == 640) {
			productName.setText(data.getStringExtra("productName"));
			productId = data.getStringExtra("productId");
		} else if (requestCode == 111 && resultCode == 666) {
			// 结果类型
			advType.setText(data.getStringExtra("typeName"));
			advTypeId = data.getStringExtra("typeId");
		} else if (requestCode == 556 && resultCode == 667) {
			ticketName.setText("已关联");
			ticketId = data.getStringExtra("ticketId");
		} else if (requestCode == chooseQustionRrquest
				&& resultCode == chooseQustionResponse) {
			questionFlag.setText("已设置");
			questionJsonStr = data.getStringExtra("questionJsonStr");
		} else if (resultCode == RESULT_OK) {
			// Path stored by showDailog; null means no pick is pending, and then nothing happens.
			String path = loadUserData("chooseImage", null);
			if (path != null) {
				switch (requestCode) {
				case firstImageRequest:
					// The camera wrote the shot to path, and cropImageUri crops it in place before
					// returning under the cropped code.
					cropImageUri(path, firstImageRequestCroped);
					break;
				case imageRequest:
					cropImageUri(path, imageRequestCroped);
					break;
				case firstImageRequestCroped:
					PictureLoader.loadImageFromLocal(this, path,
							advFirstImageAdd);
					// Reuses the server id of the loaded first image so the new file replaces it,
					// otherwise "0"; check() looks the first image up by the same rule.
					String key = urls.get(0);
					if (key == null) {
						files.put("0", new File(path));
					} else {
						files.put(key, new File(path));
					}
					// Clearing the stored path stops a later result from reusing this file.
					saveUserData("chooseImage", null);
					break;
				case imageRequestCroped:
					PictureLoader.loadImageFromLocal(this, path, advImageAdd);
					// Key 0 of urls belongs to the first image, so detail slot i is stored under
					// i+1; e.g. tapping the first detail slot (index 0) looks up key 1.
					// A slot without a server image id takes CreateAdvertisement's key, "file01" for slot 0.
					String imageKey = urls.get(advImages.indexOf(advImageAdd)+1);// 当前点中的详细图位置
					if (imageKey == null) {
						files.put("file" + advImages.indexOf(advImageAdd) + "1", new File(path));
					} else {
						files.put(imageKey, new File(path));
					}
					saveUserData("chooseImage", null);
					// Filling the last detail slot appends the next empty one, up to the limit of four.
					if (advImages.indexOf(advImageAdd) == advImages.size() - 1) {
						addImage();
					}
					break;
				default:
					saveUserData("chooseImage", null);
					break;
				}
			}
		} else {
			// A cancelled or failed pick also clears the stored path.
			saveUserData("chooseImage", null);
		}
	}

	/**
	 * The crop reads and writes the same file URI, so the cropped picture overwrites the original
	 * and the path kept in "chooseImage" still points to it.
	 */
	private void cropImageUri(String filePath, int requestCode) {
		Uri uri = Uri.fromFile(new File(filePath));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("output", uri);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", cropX);
		intent.putExtra("outputY", cropY);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Camera results arrive under cameraRequestCode and still need cropping; gallery picks carry
	 * crop extras and arrive under albumRequestCode already cropped.
	 */
	private void showDailog(final int cameraRequestCode,
			final int albumRequestCode) {
		// A null directory means storage can't be used, so a toast is shown and no picker starts.
		String saveDir = SDCardUtils.getSaveForeverPath("advimage");
		if (saveDir == null) {
			Toast.makeText(getApplicationContext(), "sd卡不能使用",
					Toast.LENGTH_SHORT).show();
		} else {
			// A timestamp file name gives each pick its own file.
			final File file = new File(saveDir, System.currentTimeMillis()
					+ ".jpg");
			// Kept in user data rather than a field, so onActivityResult can find the path after
			// the picker returns.
			saveUserData("chooseImage", file.getPath());
			dialog = new AlertDialog.Builder(this).setItems(
					new String[] { "相机", "相册" }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 is "相机" (camera); any other item opens the gallery.
							if (which == 0) {
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(file));
								startActivityForResult(intent, cameraRequestCode);
							} else {
								Intent intent = new Intent(Intent.ACTION_PICK);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(file));
								intent.putExtra("crop", "true");
								intent.putExtra("aspectX", 1);
								intent.putExtra("aspectY", 1);
								intent.putExtra("outputX", cropX);
								intent.putExtra("outputY", cropY);
								startActivityForResult(intent, albumRequestCode);
							}
						}
					}).create();
			// The dialog has only just been created, so this check always passes.
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void load() {
		try {
			// With no stored commercial info the method returns before fetching, so the form stays
			// empty.
			String userInfoJson = loadUserData("commercialUserInfo",null);
			if (userInfoJson == null) {
				return;
			}
			data = new JSONObject(userInfoJson);
		} catch (JSONException e) {
			// A parse failure is only logged; the fetch still runs with data left as before.
			Reporter.e("load()", e);
		}
		Communication ci = getCommunication("getAdvInfo");
		ci.setWhat("正在获取信息...");
		ci.putValue("advertId", advId);
		ci.putValue("isAddClick", "false");
		ci.setCbl(new CommunicateBackDefault(this){
			
			@Override
			public void succeedEnshrine(Communication ci) {
				super.succeedEnshrine(ci);
				advInfo = ci.getResultData().optJSONObject("data");
				advName.setText(advInfo.optString("name"));
				advWords.setText(advInfo.optString("slogan"));
				advRemark.setText(advInfo.optString("remark"));
				advIntroduce.setText(advInfo.optString("description"));
			advBeginTime.setText
			(TimeTurner.longPaseTime(advInfo.optLong("begintime")));
			advEndTime.setText(TimeTurner
			         .longPaseTime(advInfo.optLong("endtime")));
			advNum.setText(String.valueOf(advInfo.optInt("num")));
			// optLong gives 0 for a missing value, so a missing type or product becomes "0" and
			// not null.
			advTypeId=String.valueOf(advInfo.optLong("adverttype"));
			productId= String.valueOf(advInfo.optLong("productid"));
			advType.setText(advInfo.optString("adverttypename"));
			productName.setText(advInfo.optString("productname"));
			questionJsonArray = advInfo.optJSONArray("questions");
			if (questionJsonArray.length() > 0) {
				questionFlag.setText("已设置问题");
				// Converted to the same id-to-answer object text that the save sends as
				// "question".
				questionJsonStr = toQuestionString(questionJsonArray);
			}
			JSONArray ja = advInfo.optJSONArray("images");
			// Cleared so a repeated load doesn't keep ids from an earlier response.
			urls.clear();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject j = ja.optJSONObject(i);
					// This communication is used only for its URL, the base address for image
					// downloads.
					Communication cf = getCommunication("getAdvImage");
					// Type 1 marks the first image, kept under key 0; every other image fills the
					// current last slot, whose key advImages.size() equals its index + 1.
					if (j.optInt("type") == 1) {
						urls.put(0, j.optString("maxfileid"));
						PictureLoader.loadImageFromId(
								ReCreateAdvertisement.this, cf.getUrl(),
								j.optString("maxfileid"), advFirstImageAdd,
								R.drawable.loading);
					} else {
						ImageView image = advImages.get(advImages.size() - 1);
						urls.put(advImages.size(), j.optString("maxfileid"));
						PictureLoader.loadImageFromId(
								ReCreateAdvertisement.this, cf.getUrl(),
								j.optString("maxfileid"), image,
								R.drawable.loading);
						// Appends the next empty slot; e.g. the first detail image fills slot 0
						// under key 1 and then a second slot appears. After four slots addImage
						// adds nothing, so further images go to slot 3 again.
						addImage();
					}
				}

			}
		});
		httpRequest(ci);
	}
	//验证
	public boolean check() {
		// Rules are checked in order; the first one that fails shows its toast and leaves the
		// result false.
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
		} else if (files.get(urls.containsKey(0) ? urls.get(0) : "0") == null) {// 首推图以原图的maxfileid或"0"为键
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
		} else if ("".equals(advType.getText().toString())) {
			Toast.makeText(getApplicationContext(), "请选择广告类别",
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
	//转码
	protected String toQuestionString(JSONArray questionJsonArray) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < questionJsonArray.length(); i++) {
				JSONObject j = questionJsonArray.getJSONObject(i);
				json.put(j.optString("questionid"), j.optString("answer"));
			}
		} catch (JSONException e) {
			// On a bad entry the error is logged and the pairs gathered so far are returned.
			Reporter.e("getRequstData()", e);
		}
		return json.toString();
	}

}
