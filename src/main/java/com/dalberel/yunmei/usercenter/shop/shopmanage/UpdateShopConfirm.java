/*
 * Screen for opening or updating a merchant shop. On load it fetches the current commercial user
 * info and pre-fills every field and image. The user can then edit the text, pick an area, a shop
 * type, a map location and the agreement state, attach five images, and submit everything as one
 * shopUpdate request. Picking an image is a handshake: function sets the target view, upload key,
 * aspect ratio and crop size; showDailog stores a fresh file path under chooseImage;
 * onActivityResult reads those fields and that path back when the camera, gallery or crop screen
 * returns. Cropped files build up in files until submission.
 */
package com.dalberel.yunmei.usercenter.shop.shopmanage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.SDCardUtils;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.Prophet;
import com.dalberel.yunmei.base.area.AreaChoose;
import com.dalberel.yunmei.other.Agreement;
import com.dalberel.yunmei.usercenter.UserCenterFragment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 开通商铺
 * 
 */
public class UpdateShopConfirm extends NetworkAccessActivity
{
	/**
	 * Image view that receives the picture being chosen. It is set by function and cleared once
	 * the crop finishes or is cancelled, and onActivityResult drops image results while it is
	 * null.
	 */
	private ImageView whatImage;
	/**
	 * Key under which the chosen file goes into files: bgUrl, logoUrl, businessUrl, taxLicenseUrl
	 * or placeUrl. It is reset together with whatImage.
	 */
	private String fileName;
	private ImageView shopImage;
	private ImageView shopLogo;
	private TextView addrChoose;
	private TextView typeChoose;
	private EditText name;
	private EditText sign;
	private EditText people;
	private EditText tel;
	private EditText addr;
	private EditText introduce;
	private ImageView yinYeZhiZhao;
	private ImageView shuiWuDengJiZheng;
	private ImageView changSuo;
	private EditText num;

	/**
	 * Area codes and names, filled from AreaChoose or from the loaded record. The three ids are
	 * sent on submit, and a null countyName makes check fail.
	 */
	private String provinceId;
	private String provinceName;
	private String cityId;
	private String cityName;
	private String countyId;
	private String countyName;
	/**
	 * Sent as typeId on submit. It stays null until ShowShopType returns or loadFormData fills it,
	 * and check rejects null.
	 */
	private String shopTypeId;

	/**
	 * Kept as strings. From the map screen they are String.valueOf of doubles; from the loaded
	 * record they are the raw optString text.
	 */
	private String longitude,latitude;
	private TextView gpsText;
	
	/**
	 * Crop output size in pixels and aspect ratio, defaulting to the 1:1, 200 by 200 logo setting.
	 * function overwrites all four before each showDailog so the crop matches the target image.
	 */
	private int cropX = 200;
	private int cropY = 200;
	private int sX = 1;
	private int sY = 1;
	private AlertDialog dialog;
	/**
	 * Request code for a camera shot that still needs cropping; imageRequestCroped marks a result
	 * that is already cropped.
	 */
	public static final int imageRequest = 1001;
	public static final int imageRequestCroped = 1221;

	private ImageView flag;
	/**
	 * Agreement tick state, toggled by tapping the flag or set from the Agreement screen result;
	 * check does not look at it.
	 */
	private boolean agree;
	/**
	 * Chosen image files keyed by fileName. Choosing the same slot again replaces the earlier
	 * file, and the whole map is attached to the shopUpdate request.
	 */
	private Map<String, File> files = new HashMap<String, File>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.become_shop);
		this.initView();
	}

	private void initView()
	{
		this.setTitle("开通商户");
		shopImage = (ImageView) this.findViewById(R.id.become_shop_bgimage);
		shopLogo = (ImageView) this.findViewById(R.id.become_shop_logo);
		addrChoose = (TextView) this.findViewById(R.id.become_shop_addresschoose);
		typeChoose = (TextView) this.findViewById(R.id.become_shop_type);
		name = (EditText) this.findViewById(R.id.become_shop_name);
		sign = (EditText) this.findViewById(R.id.become_shop_sign);
		people = (EditText) this.findViewById(R.id.become_shop_people);
		tel = (EditText) this.findViewById(R.id.become_shop_shoptel);
		addr = (EditText) this.findViewById(R.id.become_shop_address);
		introduce = (EditText) this.findViewById(R.id.become_shop_info);
		yinYeZhiZhao = (ImageView) this.findViewById(R.id.become_shop_yinyezhizhao);
		shuiWuDengJiZheng = (ImageView) this.findViewById(R.id.become_shop_shuiwudengjizheng);
		changSuo = (ImageView) this.findViewById(R.id.become_shop_yinyechangsuo);
		num = (EditText) this.findViewById(R.id.become_shop_num);
		flag = (ImageView) this.findViewById(R.id.becopme_shop_argument_flag);
		this.findViewById(R.id.becopme_shop_argument_layout).setVisibility(View.GONE);
		gpsText = (TextView) this.findViewById(R.id.become_shop_gpschoose);
	}

	/**
	 * Click handler that dispatches on view id. Each image case records the target view, upload
	 * key, aspect and output size before opening the picker, and a row and its image share the
	 * same settings. The background uses 2:1 at 1000 by 500, the logo 1:1 at 200 by 200, and the
	 * three license images 4:3 at 800 by 600.
	 */
	public void function(View v)
	{
		switch (v.getId())
		{
		case R.id.become_shop_bgimage_layout:
			fileName = "bgUrl";
			whatImage = shopImage;
			sX = 2;
			sY = 1;
			cropX = 1000;
			cropY = 500;
			this.showDailog(imageRequest, imageRequestCroped);
			break;
		case R.id.becopme_shop_commit:
			// The commit view is made unclickable while check runs and the request is handed to
			// httpRequest. It is made clickable again on both the pass and the fail path.
			v.setClickable(false);
			// 提交
			if (this.check())
			{
				Communication r = this.getCommunication("shopUpdate");
				r.setWhat("正在开通...");
				r.putValue("name", name.getText().toString());
				r.putValue("signature", sign.getText().toString());
				r.putValue("person", people.getText().toString());
				r.putValue("phone", tel.getText().toString());
				r.putValue("address", addr.getText().toString());
				r.putValue("provinceId", provinceId);
				r.putValue("cityId", cityId);
				r.putValue("countyId", countyId);
				r.putValue("typeId", shopTypeId);
				r.putValue("introduce", introduce.getText().toString());
				r.putValue("businessNum", num.getText().toString());
				r.putValue("longitude", longitude);
				r.putValue("latitude", latitude);
				// On success this shows the server message, marks the user as commercial and
				// stores the returned data. It then asks UserCenterFragment to reload and closes
				// the screen.
				r.setCbl(new CommunicateBackDefault(this)
				{
					public void succeedEnshrine(Communication ci)
					{
						super.succeedEnshrine(ci);
						JSONObject json = ci.getResultData();
						Toast.makeText(getBaseContext(), json.optString("message"), Toast.LENGTH_SHORT).show();
						saveUserData("isCommercialUser", "true");
						saveUserData("commercialUserInfo", json.optString("data"));
						needReload(UserCenterFragment.class);
						finish();
					}
				});
				// Attaches every image chosen so far; slots the user never touched are absent from
				// the map.
				r.setFiles(files);
				this.httpRequest(r);
			}
			v.setClickable(true);
			break;
		case R.id.become_shop_logo_layout:
			fileName = "logoUrl";
			whatImage = shopLogo;
			sX = 1;
			sY = 1;
			cropX = 200;
			cropY = 200;
			this.showDailog(imageRequest, imageRequestCroped);
			break;
		case R.id.become_shop_logo:
			fileName = "logoUrl";
			whatImage = shopLogo;
			sX = 1;
			sY = 1;
			cropX = 200;
			cropY = 200;
			this.showDailog(imageRequest, imageRequestCroped);
			break;
		case R.id.become_shop_bgimage:
			fileName = "bgUrl";
			whatImage = shopImage;
			sX = 2;
			sY = 1;
			cropX = 1000;
			cropY = 500;
			this.showDailog(imageRequest, imageRequestCroped);
			break;
		case R.id.become_shop_chooseaddress_layout:
			// Request codes 2357, 161 and 1376 are accepted in onActivityResult only with result
			// codes 8958, 616 and 1373 respectively.
			this.startActivityForResult(new Intent(this, AreaChoose.class), 2357);
			break;
		case R.id.become_shop_choosetype_layout:
			this.startActivityForResult(new Intent(this, ShowShopType.class), 161);
			break;
		case R.id.become_shop_yinyezhizhao_layout:
			fileName = "businessUrl";
			whatImage = yinYeZhiZhao;
			sX = 4;
			sY = 3;
			cropX = 800;
			cropY = 600;
			this.showDailog(imageRequest, imageRequestCroped);
			break;
		case R.id.become_shop_yinyezhizhao:
			fileName = "businessUrl";
			whatImage = yinYeZhiZhao;
			sX = 4;
			sY = 3;
			cropX = 800;
			cropY = 600;
			this.showDailog(imageRequest, imageRequestCroped);
			break;
		case R.id.become_shop_shuiwudengjizheng_layout:
			fileName = "taxLicenseUrl";
			whatImage = shuiWuDengJiZheng;
			sX = 4;
			sY = 3;
			cropX = 800;
			cropY = 600;
			this.showDailog(imageRequest, imageRequestCroped);
			break;
		case R.id.become_shop_shuiwudengjizheng:
			fileName = "taxLicenseUrl";
			whatImage = shuiWuDengJiZheng;
			sX = 4;
			sY = 3;
			cropX = 800;
			cropY = 600;
			this.showDailog(imageRequest, imageRequestCroped);
			break;
		case R.id.become_shop_yinyechangsuo_layout:
			fileName = "placeUrl";
			whatImage = changSuo;
			sX = 4;
			sY = 3;
			cropX = 800;
			cropY = 600;
			this.showDailog(imageRequest, imageRequestCroped);
			break;
		case R.id.become_shop_yinyechangsuo:
			fileName = "placeUrl";
			whatImage = changSuo;
			sX = 4;
			sY = 3;
			cropX = 800;
			cropY = 600;
			this.showDailog(imageRequest, imageRequestCroped);
			break;
		case R.id.become_shop_choosegps_layout:
			this.startActivityForResult(new Intent(this, GetLocationFromMap.class), 1376);
			break;
		case R.id.becopme_shop_argument_layout:
			Intent intent = new Intent(this, Agreement.class);
			intent.putExtra("which", "becomeShopAgreement");
			this.startActivityForResult(intent, Agreement.AGREEMENT_REQUEST);
			break;
		case R.id.becopme_shop_argument_flag:
			// Each tap flips agree; icon_choose_alt2 shows the agreed state and icon_choose_alt1
			// the other.
			agree=!agree;
			if(agree)flag.setImageResource(R.drawable.icon_choose_alt2);
			else flag.setImageResource(R.drawable.icon_choose_alt1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A fixed request code counts only with its matching result code. Any other pair,
		// including a cancelled area, type or map screen, falls through to the image branch, which
		// clears the picker state.
		if (requestCode == 1376 && resultCode == 1373)
		{
			// Missing extras default to 0, so the text would then read 0.0.
			longitude=String.valueOf(data.getDoubleExtra("longitude", 0));
			latitude=String.valueOf(data.getDoubleExtra("latitude", 0));
			gpsText.setText("经度："+longitude+"，纬度："+latitude);
		}
		else if (requestCode == 161 && resultCode == 616)
		{
			typeChoose.setText(data.getStringExtra("typeName"));
			shopTypeId = data.getStringExtra("typeId");
		} else if (requestCode == 2357 && resultCode == 8958)
		{
			provinceName = data.getStringExtra("proviceName");
			cityName = data.getStringExtra("cityName");
			countyName = data.getStringExtra("districtName");
			provinceId = data.getStringExtra("proviceCode");
			cityId = data.getStringExtra("cityCode");
			countyId = data.getStringExtra("districtCode");
			// An empty city or county name is left out together with its comma. For example,
			// province A, an empty city and county C show as "A,C".
			addrChoose.setText(provinceName+(("".equals(cityName))?"":","+cityName)+(("".equals(countyName))?"":","+countyName));
		}else if (requestCode == Agreement.AGREEMENT_REQUEST && resultCode == Agreement.AGREEMENT_RESPONSE)
		{
			// The Agreement screen's isAgree answer replaces the current tick, and it defaults to
			// false when absent.
			agree=data.getBooleanExtra("isAgree", false);
			if(agree)flag.setImageResource(R.drawable.icon_choose_alt2);
			else flag.setImageResource(R.drawable.icon_choose_alt1);
		}
		else
		{
			if (resultCode == RESULT_OK)
			{
				// showDailog stored this path before the picker opened. If the path or either
				// target field has been cleared, the result is dropped without calling super.
				String path = this.loadUserData("chooseImage", null);
				if (whatImage == null || path == null || fileName == null)
					return;
				switch (requestCode)
				{
				// A raw camera shot is passed on to the crop screen, which writes back over the
				// same file and returns with imageRequestCroped.
				case imageRequest:
					this.cropImageUri(path, imageRequestCroped);
					break;
				// The cropped file is shown and queued for upload. The shared picker state is then
				// cleared, so a later result is dropped by the null check above.
				case imageRequestCroped:
					PictureLoader.loadImageFromLocal(this, path, whatImage);
					files.put(fileName, new File(path));
					this.saveUserData("chooseImage", null);
					fileName = null;
					whatImage = null;
					break;
				default:
					this.saveUserData("chooseImage", null);
					fileName = null;
					whatImage = null;
				}
			} else
			{
				// A cancelled or failed picker also clears the saved path and target, so the next
				// choice starts fresh.
				this.saveUserData("chooseImage", null);
				fileName = null;
				whatImage = null;
			}
			// Only results not matched by the fixed request codes above reach the base class.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Builds a crop intent that reads and writes the same file, using the aspect and output size
	 * set by function; the result returns under requestCode.
	 */
	private void cropImageUri(String filePath, int requestCode)
	{
		Uri u = Uri.fromFile(new File(filePath));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(u, "image/*");
		intent.putExtra("output", u);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", sX);
		intent.putExtra("aspectY", sY);
		intent.putExtra("outputX", cropX);
		intent.putExtra("outputY", cropY);
		startActivityForResult(intent, requestCode);
	}

	private void showDailog(final int captureRequestCode, final int cropRequestCode) {
		// When no storage path is available, only a toast is shown and no picker opens.
		String path = SDCardUtils.getSaveForeverPath("advimage");
		if (path == null) {
			Toast.makeText(getApplicationContext(), "sd卡不能使用", Toast.LENGTH_SHORT).show();
		} else {
			// The path is saved under chooseImage before the dialog opens, so onActivityResult can
			// find it when this screen gets control back.
			final File file = new File(path, System.currentTimeMillis() + ".jpg");
			saveUserData("chooseImage", file.getPath());
			dialog = new AlertDialog.Builder(this).setItems(new String[] { "相机", "相册" }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Item 0 is the camera: the shot is written to file and returns under
					// captureRequestCode, still needing a crop. Any other item asks the gallery to
					// crop with the current aspect and size, write to file, and return directly
					// under cropRequestCode.
					if (which == 0) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
						UpdateShopConfirm.this.startActivityForResult(intent, captureRequestCode);
					} else {
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
						intent.putExtra("crop", "true");
						intent.putExtra("aspectX", sX);
						intent.putExtra("aspectY", sY);
						intent.putExtra("outputX", cropX);
						intent.putExtra("outputY", cropY);
						UpdateShopConfirm.this.startActivityForResult(intent, cropRequestCode);
					}
				}
			}).create();
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}
	
	/**
	 * Override of the base class's load method; here it only fetches the existing shop record.
	 */
	@Override
	protected void load()
	{
		this.loadFormData();
	}

	/**
	 * Validates in a fixed order and stops at the first failure, showing one toast and returning
	 * false. It returns true only when the checked fields pass Prophet.checkIsLegal, countyName is
	 * set and a shop type is chosen; sign and the images are not checked.
	 */
	public boolean check()
	{
		boolean pass = false;
		// 检查
		if (!Prophet.checkIsLegal(name.getText().toString()))
		{
			Toast.makeText(this.getApplicationContext(), "商户名输入不正确", Toast.LENGTH_SHORT).show();
		} else if (!Prophet.checkIsLegal(people.getText().toString()))
		{
			Toast.makeText(this.getApplicationContext(), "联系人输入不正确", Toast.LENGTH_SHORT).show();
		} else if (!Prophet.checkIsLegal(tel.getText().toString()))
		{
			Toast.makeText(this.getApplicationContext(), "联系人电话输入不正确", Toast.LENGTH_SHORT).show();
		}  else if (!Prophet.checkIsLegal(addr.getText().toString()) || countyName == null)
		{
			Toast.makeText(this.getApplicationContext(), "请选择并输入地址", Toast.LENGTH_SHORT).show();
		} else if (!Prophet.checkIsLegal(introduce.getText().toString()))
		{
			Toast.makeText(this.getApplicationContext(), "商家简介输入不正确", Toast.LENGTH_SHORT).show();
		} else if (shopTypeId==null)
		{
			Toast.makeText(this.getApplicationContext(), "请选择商户类别", Toast.LENGTH_SHORT).show();
		} else if (!Prophet.checkIsLegal(num.getText().toString()))
		{
			Toast.makeText(this.getApplicationContext(), "营业执照号码输入不正确", Toast.LENGTH_SHORT).show();
		}
		else
		{
			pass = true;
		}
		return pass;
	}

	private void loadFormData()
	{
		// Fetches the current record. On success every field, id and image is filled from its data
		// object, which is also cached under commercialUserInfo.
		Communication ci = this.getCommunication("getCommercialUserInfo");
		ci.setWhat("正在加载...");
		ci.setCbl(new CommunicateBackDefault(this)
		{
			public void succeedEnshrine(Communication ci)
			{
				super.succeedEnshrine(ci);
				// This communication is used only for its URL, which is passed to PictureLoader
				// with each image value from the record and a placeholder drawable.
				Communication c = UpdateShopConfirm.this.getCommunication("loadImageByUrl");
				JSONObject json = ci.getResultData().optJSONObject("data");
				UpdateShopConfirm.this.saveUserData("commercialUserInfo", json.toString());
				PictureLoader.loadImageFromUrl(con, c.getUrl(), json.optString("bgUrl"), shopImage, R.drawable.user_bg);
				PictureLoader.loadImageFromUrl(con, c.getUrl(), json.optString("logoUrl"), shopLogo, R.drawable.head_default);
				PictureLoader.loadImageFromUrl(con, c.getUrl(), json.optString("businessUrl"), yinYeZhiZhao, R.drawable.image_default_250_250);
				PictureLoader.loadImageFromUrl(con, c.getUrl(), json.optString("taxLicenseUrl"), shuiWuDengJiZheng, R.drawable.image_default_250_250);
				PictureLoader.loadImageFromUrl(con, c.getUrl(), json.optString("placeUrl"), changSuo, R.drawable.image_default_250_250);
				name.setText(json.optString("name"));
				sign.setText(json.optString("signature"));
				people.setText(json.optString("person"));
				tel.setText(json.optString("phone"));
				addr.setText(json.optString("address"));
				// optString returns an empty string for a missing key and the text "null" for a
				// JSON null, which is why the checks below compare against "null".
				provinceId = json.optString("provinceId");
				cityId = json.optString("cityId");
				countyId = json.optString("countyId");
				provinceName = json.optString("provinceName");
				cityName = json.optString("cityName");
				countyName = json.optString("countyName");
				shopTypeId = json.optString("typeId");
				typeChoose.setText(json.optString("typeName"));
				introduce.setText(json.optString("introduce"));
				num.setText(json.optString("businessNum"));
				longitude=json.optString("longitude");
				latitude=json.optString("latitude");
				// The area line is shown as province,city,county only when a province name came
				// back, and the location line only when longitude is not the text null.
				if(provinceName!=null&&!"null".equals(provinceName))addrChoose.setText(provinceName+","+cityName+","+countyName);
				if(longitude!=null&&latitude!=null&&!"null".equals(longitude))gpsText.setText("经度："+longitude+"，纬度："+latitude);
			}
		});
		this.httpRequest(ci);
	}

}
