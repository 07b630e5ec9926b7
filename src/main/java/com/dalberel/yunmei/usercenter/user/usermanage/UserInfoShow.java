/*
 * Shows the signed-in user's profile and lets each field be edited, with every change sent to the
 * server as its own request. load() fetches "getOrdinaryUserInfo", caches the result in json and
 * in stored user data, then fills the head image, name, account, extend code, gender spinner and
 * birthday. Birthday edits come from the picker callback, gender from SelectedListener, the
 * nickname from the Editer activity result, and the head image from a camera or gallery pick that
 * is cropped and then uploaded. The head image flow shares state across calls: ramer names the
 * pending upload field, and the stored "chooseImage" path links showDailog, cropImageUri and
 * onActivityResult.
 */
package com.dalberel.yunmei.usercenter.user.usermanage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.DensityTurner;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.SDCardUtils;
import com.lanritor.android.application.support.utils.ScreenHelper;
import com.lanritor.android.application.support.utils.TimeTurner;
import com.lanritor.android.application.support.utils.ToastMaker;
import com.lanritor.android.application.support.views.dialog.CustomProgressDialog;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.Sculptor;
import com.dalberel.yunmei.base.SelectBirthday;
import com.dalberel.yunmei.base.SelectBirthday.SelectListener;
import com.dalberel.yunmei.other.Editer;
import com.dalberel.yunmei.usercenter.UserCenterFragment;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人信息
 */
public class UserInfoShow extends NetworkAccessActivity {
	/**
	 * Request code for a camera capture; onActivityResult passes that result to cropImageUri,
	 * which reports back under imageRequestCroped, the same code a gallery pick uses because it
	 * asks for cropping inline.
	 */
	public static final int imageRequest = 1210;
	public static final int imageRequestCroped = 1110;
	private ImageView userHead;
	private TextView userAccount, userExtendCode, birthday;
	private TextView userName;
	/**
	 * Upload files keyed by form field name (ramer), passed whole to the updateUserHead request; a
	 * cancelled result removes the pending entry.
	 */
	private Map<String, File> files = new HashMap<>();
	/**
	 * Set to "peopleLogUrl" before the image chooser opens and cleared after upload or cancel;
	 * onActivityResult drops image results while it is null.
	 */
	private String ramer;
	/**
	 * Crop output size in pixels, used by both the gallery pick and the camera crop together with
	 * a 1:1 aspect.
	 */
	private int cropX = 200, cropY = 200;
	private Spinner sex;
	private SelectBirthday birth;
	/**
	 * The "data" object from the last successful load; null before that, which is why showBarcode
	 * returns early.
	 */
	private JSONObject json;
	private List<String> spinnerShow;
	private OnItemSelectedListener listener;
	/**
	 * Spinner position last shown or sent; SelectedListener compares each selection against it,
	 * and it starts at -1, which matches no position.
	 */
	private int shownGender = -1;
	private AlertDialog dialog;

	private UserState userState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the server's gender number is used directly as the spinner index, and the
		// chosen index is sent back unchanged (0 unset, 1 male, 2 female), the same order as
		// UserGender.
		spinnerShow = new LinkedList<String>();
		spinnerShow.add("未设置");
		spinnerShow.add("男");
		spinnerShow.add("女");

		setContentView(R.layout.user_info);
		// Created here but attached only in load(), after the stored gender has been selected.
		listener = new SelectedListener();
		initView();
	}

	public enum UserGender {
		UNKNOWN, MALE, FEMALE
	}

	public enum UserState {
		ORDINARY, WAITIDENTIFY, IDENTIFY, UNIDENTIFY, VIP
	}

	private void initView() {
		userHead = itisImageView(R.id.user_info_user_head);
		userHead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ramer = "peopleLogUrl";
				showDailog(imageRequest, imageRequestCroped);
			}
		});
		userExtendCode = itisTextView(R.id.user_info_user_extendcode);
		userAccount = itisTextView(R.id.user_info_user_account);
		userName = itisTextView(R.id.user_info_user_name);
		sex = (Spinner) findViewById(R.id.user_info_sex);
		birth = new SelectBirthday(this);
		birth.setSelectListener(new SelectListener() {
			@Override
			public void select(String date) {
				// An empty date sends nothing and leaves the picker open.
				if (!"".equals(date)) {
					long datelong = TimeTurner.dateParseLong(date);
					// A future date only shows a toast; the picker stays open so another date can
					// be picked.
					if (datelong>System.currentTimeMillis())
						ToastMaker.showShort(UserInfoShow.this, "生日不能大于当前时间");
					else {
						birthday.setText(date);
						Communication c = getCommunication("updateUserBirthday");
						c.setWhat("");
						// Sent as epoch milliseconds, the same form load() reads back with
						// optLong.
						c.putValue("birthday", String.valueOf(datelong));
						httpRequest(c);
						birth.dismiss();
					}
				}
			}
		});
		birthday = itisTextView(R.id.user_info_birthdate);
		birthday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				birth.showAtLocation((View) findViewById(R.id.user_info_root),
						Gravity.CENTER, 0, 0);
			}
		});

		// Backed by spinnerShow, so position i shows entry i.
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, spinnerShow);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sex.setAdapter(spinnerAdapter);
	}

	@Override
	protected void load() {
		setTitle("基础信息");
		Communication ci =getCommunication("getOrdinaryUserInfo");
		ci.setWhat("正在加载...");
		ci.setCbl(new CommunicateBackDefault(this){

			@Override
			public void succeedEnshrine(Communication ci) {
				super.succeedEnshrine(ci);
				json=ci.getResultData().optJSONObject("data");
				saveUserData("ordinaryUserInfo", json.toString());	
				
				// optString gives "" for a missing key, so the empty check skips loading and the
				// default head drawable stays.
				String headUrl = json.optString("portraitUrl");
				if(headUrl!=null&&!"".equals(headUrl)){
					Communication ifif = Sculptor.summonSculptor(con).getCommunication(
							"loadImageByUrl");
					PictureLoader.loadImageFromUrl(con, ifif.getUrl(), headUrl,
							userHead, R.drawable.head_default);						
				}
				
				userName.setText(json.optString("name"));
				userAccount.setText(json.optString("account"));
				userExtendCode.setText(json.optString("extendCode"));
				// The spinner reports the stored gender after the listener is reattached, so the
				// listener skips shownGender and only user choices send updateUserSex.
				shownGender = json.optInt("gender");
				sex.setOnItemSelectedListener(null);			
				sex.setSelection(json.optInt("gender"));
				sex.setOnItemSelectedListener(listener);
				
				// optLong gives 0 for a missing key, and 0 is shown as unset rather than formatted
				// as a date.
				long date = json.optLong("birthday");
				if(date==0)
					birthday.setText("未设置");
				else
					birthday.setText(TimeTurner.longPaseDate(date));
				
				needReload(UserCenterFragment.class);
			}
		});
		httpRequest(ci);
		
	}

	class SelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Skips the selection the spinner reports for the stored value. Example: stored gender
			// 2 makes setSelection(2) report 2, which matches shownGender and returns; the user
			// then picking 1 sets shownGender to 1 and sends "1".
			if (position == shownGender)
				return;
			shownGender = position;
			Communication c = getCommunication("updateUserSex");
			c.setWhat("");
			c.putValue("gender", String.valueOf(position));
			httpRequest(c);		
			parent.setVisibility(View.VISIBLE);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			parent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Dispatches row clicks by view id; the head and birthday rows repeat the same actions as
	 * tapping the head image and the birthday text.
	 */
	public void function(View v) {
		switch (v.getId()) {
		case R.id.user_info_head_layout:
			ramer = "peopleLogUrl";
			showDailog(imageRequest, imageRequestCroped);
			break;
		case R.id.user_info_birthdate_layout:
			birth.showAtLocation((View) findViewById(R.id.user_info_root),
					Gravity.CENTER, 0, 0);
			break;
		case R.id.user_info_name_layout:
			// The new name comes back through onActivityResult with Editer.EditeResponse and a
			// "value" extra; length limits are 0 to 20.
			startActivityForResult(new Intent(this, Editer.class)
			.putExtra("interfaceName", "updateUserNickName")
			.putExtra("key", "name")
			.putExtra("hint", userName.getText().toString())
			.putExtra("minSize", 0)
			.putExtra("maxSize", 20)
			.putExtra("remark", "好的名字让你的朋友更容易记住你")
			.putExtra("title", "修改昵称"), Editer.EditeRequest);
			break;
		case R.id.user_info_extend_layout:
			showBarcode();
			break;
		default:
			break;
		}
	}

	/**
	 * Creates a timestamp-named jpg under the save path and records its path as "chooseImage"
	 * before the chooser opens, so onActivityResult reads it back from stored data. The camera
	 * writes its full image there and then needs a crop; the gallery pick asks for a cropped 1:1
	 * output written to the same file.
	 */
	private void showDailog(final int captureRequest, final int pickRequest) {
		String path = SDCardUtils.getSaveForeverPath("advimage");
		// A null path means there is nowhere to save the image, so only a toast is shown and no
		// chooser opens.
		if(path==null){
			Toast.makeText(this, "sd卡不能使用", Toast.LENGTH_SHORT).show();
		}else{
			final File file = new File(path, System.currentTimeMillis() + ".jpg");
			saveUserData("chooseImage", file.getPath());
			dialog = new AlertDialog.Builder(this)
			.setItems(new String[] { "相机", "相册" },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							if (which == 0) {
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(file));
								startActivityForResult(intent, captureRequest);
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
								startActivityForResult(intent, pickRequest);
							}
						}
					}).create();
			if (!dialog.isShowing())
				dialog.show();
		}
	}

	/**
	 * Crops the file in place: input and output are the same Uri, so after success the path holds
	 * the cropped image.
	 */
	private void cropImageUri(String path, int requestCode) {
		Uri u = Uri.fromFile(new File(path));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(u, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", cropX);
		intent.putExtra("outputY", cropY);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Checked before the RESULT_OK branch because Editer answers with its own result code.
		if (requestCode == Editer.EditeRequest&&resultCode==Editer.EditeResponse) {
			userName.setText(data.getStringExtra("value"));
		} else if (resultCode == RESULT_OK) {
			// A missing stored path or ramer means no image pick is pending, so the result is
			// ignored.
			String path = loadUserData("chooseImage", null);
			if (path == null || ramer == null)
				return;
			switch (requestCode) {
			case imageRequest:
				// ramer and the stored path are kept so the crop result can finish the upload.
				cropImageUri(path, imageRequestCroped);
				break;
			case imageRequestCroped:
				// The cropped image is shown locally at once; the stored path is cleared before
				// uploading so a later result can't reuse it.
				files.put(ramer, new File(path));
				PictureLoader.loadImageFromLocal(this, path, userHead);
				saveUserData("chooseImage", null);
				pd = CustomProgressDialog.show(this, "正在修改头像...",
						false, null);
				Communication ci=getCommunication("updateUserHead");
				ci.setCbl(new CommunicateBackDefault(this){
					@Override
					public void succeedEnshrine(Communication ci) {		
						super.succeedEnshrine(ci);					
						Toast.makeText(getBaseContext(),
								ci.getResultData().optString("message"), Toast.LENGTH_SHORT)
								.show();
						needReload(UserInfoShow.class);
					}
				});
				ci.setFiles(files);
				httpRequest(ci);
				// Cleared as soon as the request is sent; the files map keeps its entry until a
				// later cancel removes it.
				ramer = null;
				break;
			default:
				saveUserData("chooseImage", null);
				ramer = null;
				break;
			}
		} else {
			// Cancelled or failed results clear the stored path and drop any pending upload for
			// ramer.
			saveUserData("chooseImage", null);
			files.remove(ramer);
			ramer = null;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 显示推广码
	 */
	private void showBarcode() {
		// Nothing is shown until a load has filled json.
		if (json == null)
			return;
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.show_barcode);
		ImageButton back = (ImageButton) dialog.findViewById(R.id.show_barcode_back);
		TextView code = (TextView) dialog.findViewById(R.id.show_barcode_code);
		ImageView image = (ImageView) dialog
				.findViewById(R.id.show_barcode_image);
		// The QR image is square, with each side equal to the screen width minus 80dp.
		int width = ScreenHelper.getScreenWidth(this)
				- DensityTurner.dp2px(this, 80.0F);
		code.setText(json.optString("extendCode"));
		String url = json.optString("qrcodeUrl");
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image
				.getLayoutParams();
		params.width = width;
		params.height = width;
		image.setLayoutParams(params);

		Communication ci = getCommunication("loadImageByUrl");
		PictureLoader.loadImageFromUrl(this, ci.getUrl(), url, image,
				R.drawable.image_default_250_250);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
		// The window width is set after show(), stretching the dialog to the full display width.
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);
	}
}
