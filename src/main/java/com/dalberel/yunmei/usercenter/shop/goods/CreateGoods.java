/*
 * Runs the form for adding a goods item: text fields, a type and insurance picked in other
 * screens, a required cover image and up to four extra photos. Button taps arrive in function,
 * which starts the pickers or validates with check and sends everything as a "createGoods"
 * request. Each photo pick first stores a target file path under the "chooseImage" user-data key
 * in showDailog. onActivityResult reads that key back, crops camera shots through cropImageUri,
 * and records the finished file in the files map. isServiceType is set when a type is chosen; it
 * decides whether the service-times row is shown, checked and sent.
 */
package com.dalberel.yunmei.usercenter.shop.goods;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.DensityTurner;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.SDCardUtils;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.Prophet;
import com.dalberel.yunmei.other.InsuranceManager;
import com.dalberel.yunmei.other.ShowGoodsType;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 创建Goods
 */
public class CreateGoods extends NetworkAccessActivity {
	/**
	 * Request codes come in pairs: 222 and 444 for the cover image, 333 and 555 for the extra
	 * slots. A "Croped" code marks a result whose file already holds the cropped image, so the
	 * album branch of showDailog is started with it directly.
	 */
	public static final int firstImageRequest = 222;
	public static final int firstImageRequestCroped = 444;
	public static final int imageRequest = 333;
	public static final int imageRequestCroped = 555;
	private EditText goodsName;
	private TextView goodsType;
	private TextView goodsInsrance;
	private LinearLayout goodsImageRoot;
	private ImageView goodsFirstImageAdd;
	private EditText goodsIntroduce;
	private EditText goodsPrice;
	private EditText goodsDisPrice;
	private EditText goodsNum;
	private EditText goodsTimes;
	private EditText goodsUnit;
	private ImageView goodsImageAdd;// 将当前用户点击的图片控件保存在这里，再跳转到相机的时候使用
	private LinearLayout serviceTimesLayout;
	private AlertDialog dialog;
	private Button save;
	private Button commit;
	private String insranceIds;
	private String typeId;
	/**
	 * Output size in pixels for both crop routes, used together with a 1:1 aspect ratio.
	 */
	private int cropX = 1000;
	private int cropY = 1000;
	/**
	 * Upload files by key: "file0" holds the cover image, and the extra slot at index i is stored
	 * as "file" + i + "1".
	 */
	private Map<String, File> files = new HashMap<String, File>();
	// 商品图片
	private List<ImageView> goodsImages = new LinkedList<ImageView>();
	/**
	 * Set only by the type picker's result; until a type is chosen, service times are neither
	 * shown, validated nor sent.
	 */
	private boolean isServiceType = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_product);
		this.initView();
	}

	private void initView() {
		this.setTitle("商品添加");
		this.goodsName = (EditText) this.findViewById(R.id.create_product_name);
		this.goodsType = (TextView) this
				.findViewById(R.id.create_product_type);
		this.goodsInsrance = (TextView) this
				.findViewById(R.id.create_product_insurance);
		this.goodsFirstImageAdd = (ImageView) this
				.findViewById(R.id.create_product_firstimage);
		this.goodsImageRoot = (LinearLayout) this
				.findViewById(R.id.create_product_images);
		this.serviceTimesLayout = (LinearLayout) this
				.findViewById(R.id.create_product_times_layout);
		this.goodsIntroduce = (EditText) this
				.findViewById(R.id.create_product_content);
		this.goodsPrice = (EditText) this
				.findViewById(R.id.create_product_price);
		this.goodsUnit = (EditText) this
				.findViewById(R.id.create_product_unit);
		this.goodsDisPrice = (EditText) this
				.findViewById(R.id.create_product_discountprice);
		this.goodsNum = (EditText) this.findViewById(R.id.create_product_num);
		this.goodsTimes = (EditText) this
				.findViewById(R.id.create_product_times);
		// Creates the first empty extra-photo slot; more slots appear only as photos fill the last
		// one.
		this.addImage();
	}

	/**
	 * 添加图片
	 */
	private void addImage() {
		// Caps the row at four slots; a call once four exist does nothing.
		if (goodsImages.size() < 4) {
			ImageView image = new ImageView(this);
			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(DensityTurner.dp2px(this, 40),
					DensityTurner.dp2px(this, 40));
			l.rightMargin = DensityTurner.dp2px(this, 10);
			image.setLayoutParams(l);
			image.setImageResource(R.drawable.space_add_photo);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Remembers which slot was tapped so the cropped result can be shown in it and
					// keyed by its index.
					goodsImageAdd = (ImageView) v;
					showDailog(imageRequest, imageRequestCroped);
				}
			});
			goodsImages.add(image);
			goodsImageRoot.addView(image);
		}
	}

	public void function(View view) {
		switch (view.getId()) {
		case R.id.create_product_firstimage_layout:
			this.showDailog(firstImageRequest, firstImageRequestCroped);
			break;
		case R.id.create_product_firstimage:
			this.showDailog(firstImageRequest, firstImageRequestCroped);
			break;
		// Insurance picker: request 5752 is accepted back only with result code 6213, which
		// carries "names" and "ids".
		case R.id.create_product_chooseinsurance:
			this.startActivityForResult(
					new Intent(this, InsuranceManager.class).putExtra("ids",
							this.insranceIds), 5752);
			break;
		case R.id.create_product_choosetype:
			// Type picker: request 111 is accepted back only with result code 666, which carries
			// typeName, typeId and a GoodsType ordinal in "flag".
			Intent intent = new Intent(this, ShowGoodsType.class);
			intent.putExtra("flag", ShowGoodsType.ShowTypeFlag.IS_ALL.ordinal());
			intent.putExtra("returnType", ShowGoodsType.ReturnType.RETURN.ordinal());
			intent.putExtra("isCreate", true);
			this.startActivityForResult(intent, 111);
			break;
		case R.id.create_product_commit:
			// Blocks repeat taps while the form is checked and the request is built; it is
			// re-enabled after httpRequest returns, whether or not check passed.
			view.setClickable(false);
			if (this.check()) {
				Communication cf = this.getCommunication("createGoods");
				cf.setWhat("正在保存...");
				cf.putValue("isSubmit", "false");
				// isService is sent as the text "true" or "false", and serviceTimes is added only
				// for a service type.
				cf.putValue("isService", String.valueOf(isServiceType));
				if (isServiceType) {
					cf.putValue("serviceTimes", this.goodsTimes.getText()
							.toString());
				}
				cf.putValue("remark", this.goodsIntroduce.getText().toString());
				cf.putValue("name", this.goodsName.getText().toString());
				cf.putValue("price", this.goodsPrice.getText().toString());
				cf.putValue("discountPrice", this.goodsDisPrice.getText()
						.toString());
				cf.putValue("quantity", this.goodsNum.getText().toString());
				cf.putValue("unit", this.goodsUnit.getText().toString());
				cf.putValue("typeId", typeId);
				cf.putValue("insuranceIds", this.insranceIds);
				// On success, shows the server's "message" field and closes the form.
				cf.setCbl(new CommunicateBackDefault(this) {
					@Override
					public void succeedEnshrine(Communication ci) {
						super.succeedEnshrine(ci);
						JSONObject json = ci.getResultData();
						Toast.makeText(CreateGoods.this.getApplicationContext(),
								json.optString("message"), Toast.LENGTH_SHORT)
								.show();
						CreateGoods.this.finish();
					}
				});
				// Sends every image recorded so far: the cover under "file0" plus any filled extra
				// slots.
				cf.setFiles(this.files);
				this.httpRequest(cf);
			}
			view.setClickable(true);
			break;
		}
	}

	/**
	 * Checks the fields in form order and stops at the first failure with a toast, so only one
	 * problem is reported per tap. The discount price reuses the price message. Service times are
	 * checked only for a service type, and a cover image in files is required last.
	 */
	private boolean check() {
		if (!Prophet.checkIsLegal(this.goodsName.getText().toString())) {
			Toast.makeText(getApplicationContext(), "商品名称输入不正确",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (!Prophet.checkIsLegal(this.goodsType.getText().toString())) {
			Toast.makeText(getApplicationContext(), "未选择商品类别",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (!Prophet.checkIsLegal(this.goodsIntroduce.getText()
				.toString())) {
			Toast.makeText(getApplicationContext(), "商品简介输入不正确",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (!Prophet.checkIsLegal(this.goodsPrice.getText().toString())) {
			Toast.makeText(getApplicationContext(), "商品价格输入不正确",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (!Prophet.checkIsLegal(this.goodsDisPrice.getText()
				.toString())) {
			Toast.makeText(getApplicationContext(), "商品价格输入不正确",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (!Prophet.checkIsLegal(this.goodsNum.getText().toString())) {
			Toast.makeText(getApplicationContext(), "商品数量输入不正确",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (isServiceType
				&& !Prophet.checkIsLegal(this.goodsTimes.getText().toString())) {
			Toast.makeText(getApplicationContext(), "服务次数输入不正确",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (!Prophet.checkIsLegal(this.goodsUnit.getText().toString())) {
			Toast.makeText(getApplicationContext(), "商品单位输入不正确",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (this.files.get("file0") == null) {
			Toast.makeText(getApplicationContext(), "没有设置首推图",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 5752 && resultCode == 6213) {
			this.goodsInsrance.setText(data.getStringExtra("names"));
			this.insranceIds = data.getStringExtra("ids");
		} else if (requestCode == 111 && resultCode == 666) {
			this.goodsType.setText(data.getStringExtra("typeName"));
			this.typeId = data.getStringExtra("typeId");
			// Reads "flag" as an index into GoodsType.values(), using NORMAL when the extra is
			// missing. Only SERVICE and NORMAL change the times row and isServiceType.
			switch (ShowGoodsType.GoodsType.values()[data.getIntExtra("flag",
					ShowGoodsType.GoodsType.NORMAL.ordinal())]) {
			case SERVICE:
				this.serviceTimesLayout.setVisibility(View.VISIBLE);
				this.isServiceType = true;
				break;
			case NORMAL:
				this.serviceTimesLayout.setVisibility(View.GONE);
				this.isServiceType = false;
				break;
			}
		} else if (resultCode == RESULT_OK) {
			// The path was stored by showDailog before the camera or album opened. A null means no
			// pick is pending, so the result is ignored.
			String path = loadUserData("chooseImage", null);
			if (path != null) {
				switch (requestCode) {
				// A camera shot for an extra slot is not cropped yet, so it goes to the crop
				// screen and comes back under imageRequestCroped. Album picks arrive there
				// directly.
				case imageRequest:
					cropImageUri(path, imageRequestCroped);
					break;
				case imageRequestCroped:
					PictureLoader.loadImageFromLocal(this, path, goodsImageAdd);
					// For example, the third slot (index 2) is stored as "file21". Picking again
					// for the same slot replaces its file.
					files.put("file" + goodsImages.indexOf(goodsImageAdd) + "1",
							new File(path));
					saveUserData("chooseImage", null);
					// Adds the next empty slot when the pick filled the last one. The 4-slot cap
					// stops growth.
					if (goodsImages.indexOf(goodsImageAdd) == goodsImages.size() - 1) {
						this.addImage();
					}
					break;
				case firstImageRequest:
					cropImageUri(path, firstImageRequestCroped);
					break;
				// The cover image is always stored under "file0", which check requires.
				case firstImageRequestCroped:
					PictureLoader.loadImageFromLocal(this, path,
							goodsFirstImageAdd != null ? goodsFirstImageAdd
									: null);
					this.files.put("file0", new File(path));
					saveUserData("chooseImage", null);
					break;
				// An unexpected request code still clears the stored path so it cannot be reused
				// by a later result.
				default:
					saveUserData("chooseImage", null);
					break;
				}
			}
		} else {
			// A cancelled or failed result clears the pending path, so a later result cannot load
			// a file that was never written.
			saveUserData("chooseImage", null);
		}
		return;
	}

	private void cropImageUri(String filePath, int requestCode) {
		// The crop writes back to the same URI, so the cropped image replaces the original file at
		// the stored path.
		Uri u = Uri.fromFile(new File(filePath));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(u, "image/*");
		intent.putExtra("output", u);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", this.cropX);
		intent.putExtra("outputY", this.cropY);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 显示相机和相册的对话框
	 * 
	 * @param cameraRequestCode
	 *            相机的请求
	 * @param albumRequestCode
	 *            相册的请求
	 */
	private void showDailog(final int cameraRequestCode,
			final int albumRequestCode) {
		// If no storage path is available, only a toast is shown; no path is stored and no picker
		// opens.
		String path = SDCardUtils.getSaveForeverPath("advimage");
		if (path == null) {
			Toast.makeText(getApplicationContext(), "sd卡不能使用",
					Toast.LENGTH_SHORT).show();
		} else {
			// Each pick gets a new file named by the current time in milliseconds. Its path is
			// saved before the picker opens, because onActivityResult finds the image only through
			// this key.
			final File file = new File(path, System.currentTimeMillis() + ".jpg");
			this.saveUserData("chooseImage", file.getPath());
			dialog = new AlertDialog.Builder(this).setItems(
					new String[] { "相机", "相册" }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 is the camera; any other item opens the album.
							if (which == 0) {
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(file));
								startActivityForResult(intent,
										cameraRequestCode);
							} else {
								Intent intent = new Intent(
										Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								// The album picker is asked to crop 1:1 into the same file, which
								// is why its result uses the already-cropped request code.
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
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	/**
	 * Left empty; this screen needs no initial data load.
	 */
	@Override
	protected void load() {

	}

}
