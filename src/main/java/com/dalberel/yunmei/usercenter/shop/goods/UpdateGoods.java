/*
 * Edits an existing goods item, whose id arrives as the "id" intent extra. load() fetches the
 * product and its insurance list, fills the form and records each server image URL in urls by
 * slot. The user can pick a type and insurances in other activities, and can replace or add images
 * through a camera-or-album dialog followed by a square crop; each result goes into files, keyed
 * by the URL it replaces or by a new key. On commit, check() validates the fields, then one
 * "updateGoods" request sends them with the files and the screen closes on success. The steps
 * share typeId, insranceIds, isServiceType, goodsImageAdd and the "chooseImage" path kept in user
 * data.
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
import com.dalberel.yunmei.base.PriceHelper;
import com.dalberel.yunmei.base.Prophet;
import com.dalberel.yunmei.other.InsuranceManager;
import com.dalberel.yunmei.other.ShowGoodsType;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateGoods extends NetworkAccessActivity
{
    private EditText	   goodsIntroduce;
    private EditText	   goodsName;
    private EditText	   goodsPrice;
    private EditText	   goodsNum;
    private EditText	   goodsDisPrice;
    private EditText	   goodsUnit;
    private EditText	   goodsTimes;
    private TextView	   goodsType;
    private TextView	   goodsInsrance;
    private LinearLayout	  goodsImageRoot;
    private LinearLayout	  serviceTimesLayout;
    private ImageView	   goodsFirstImageAdd;
    private ImageView	   goodsImageAdd;
    private Button	   save;
    private Button       commit;
    
    /**
     * Comma-separated ids of the optional insurances, filled by load() or by the InsuranceManager
     * result and sent as "insuranceIds".
     */
    private String                  insranceIds;
    /**
     * Set by load() from the product's typeId, or by the type picker; a product without a typeId
     * yields "0" through optLong.
     */
    private String                  typeId;
    private String				productId;

    /**
     * Output size, in pixels, asked of both the crop activity and the album picker; the aspect is
     * fixed at 1:1.
     */
    private int	     cropX	= 1000;
    private int	     cropY	= 1000;

    /**
     * Maps an old image URL, "new" for a first image or "file01".."file31" for an extra one, to
     * the local file that replaces it. It is sent with the update request.
     */
    private Map<String, File>       files = new HashMap<String, File>();
    /**
     * Extra-image slot views in screen order; addImage() caps the list at four, and the last slot
     * is always the empty one waiting for a new picture.
     */
    private List<ImageView>         goodsImages = new LinkedList<ImageView>();
    /**
     * Server image URL per slot: key 0 is the first image and key n is extra slot n-1.
     */
    private Map<Integer, String>    urls = new HashMap<Integer, String>();
    
    /**
     * The camera-or-album dialog built by showDailog(); each call builds a fresh one.
     */
    private AlertDialog      dialog;
    private boolean				  isServiceType=false;
    /**
     * Request codes come in pairs, first image and extra image: 222 and 333 are camera results
     * still to be cropped, while 444 and 555 are cropped results, and the album picker returns
     * directly with 444 or 555.
     */
    public static final int	firstImageRequest	     = 222;
    public static final int	firstImageRequestCroped      = 444;
    public static final int	imageRequest	    	     = 333;
    public static final int	imageRequestCroped	    = 555;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.create_product);
	
	// load() sends this id in both of its requests and function() sends it in the update.
	productId = getIntent().getStringExtra("id");
	initView();
    }

    private void initView()
    {
	setTitle("商品修改");
	goodsName = (EditText) findViewById(R.id.create_product_name);
	goodsType = (TextView) findViewById(R.id.create_product_type);
	goodsInsrance=(TextView) findViewById(R.id.create_product_insurance);
	
	goodsFirstImageAdd = (ImageView) findViewById(R.id.create_product_firstimage);
	goodsImageRoot = (LinearLayout) findViewById(R.id.create_product_images);
	serviceTimesLayout=(LinearLayout) findViewById(R.id.create_product_times_layout);
	
	goodsIntroduce = (EditText) findViewById(R.id.create_product_content);
	goodsPrice = (EditText) findViewById(R.id.create_product_price);
	goodsUnit = (EditText) findViewById(R.id.create_product_unit);
	goodsDisPrice = (EditText) findViewById(R.id.create_product_discountprice);
	goodsNum = (EditText) findViewById(R.id.create_product_num);
	goodsTimes=(EditText)findViewById(R.id.create_product_times);
	
	addImage();
    }

    private void addImage()
    {
	// Once four slots exist no further empty slot is added, so at most four extra images can be
	// chosen.
	if (goodsImages.size() < 4)
	{
	    ImageView image = new ImageView(this);
	    LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
		    DensityTurner.dp2px(this, 40.0F), DensityTurner.dp2px(this, 40.0F));
	    l.rightMargin = DensityTurner.dp2px(this, 10.0F);
	    image.setLayoutParams(l);
	    image.setImageResource(R.drawable.space_add_photo);
	    image.setOnClickListener(new View.OnClickListener()
	    {
		@Override
		public void onClick(View v)
		{
		    // Records which slot was tapped, so the cropped result in onActivityResult() knows
		    // which view to fill and which key to use.
		    goodsImageAdd = (ImageView) v;
		    showDailog(imageRequest, imageRequestCroped);
		}
	    });
	    goodsImages.add(image);
	    goodsImageRoot.addView(image);
	}
    }

    public void function(View view)
    {
	switch (view.getId())
	{
	case R.id.create_product_commit:
	    // Clickability comes back at the end of this case whether or not check() passes.
	    view.setClickable(false);
	    if ( check())
	    {
		Communication cf = getCommunication("updateGoods");
		cf.setWhat("正在保存...");
		cf.putValue("id", productId);
		// The update goes out as a save, with isSubmit passed as the string "false" rather than as
		// a boolean.
		cf.putValue("isSubmit", "false");
		
		cf.putValue("isService", String.valueOf(isServiceType));
		// serviceTimes is sent only for service goods, matching check(), which validates that
		// field only in that case.
		if(isServiceType)
		{
		    cf.putValue("serviceTimes", goodsTimes.getText().toString());
		}
		cf.putValue("remark", goodsIntroduce.getText().toString());
		cf.putValue("name", goodsName.getText().toString());
		cf.putValue("price", goodsPrice.getText().toString());
		cf.putValue("discountPrice", goodsDisPrice.getText().toString());
		cf.putValue("quantity", goodsNum.getText().toString());
		cf.putValue("unit", goodsUnit.getText().toString());
		cf.putValue("typeId", typeId);
		cf.putValue("insuranceIds",insranceIds);
		cf.setCbl(new CommunicateBackDefault(this)
		{
		    @Override
		    public void succeedEnshrine(Communication ci)
		    {
			super.succeedEnshrine(ci);
			JSONObject json = ci.getResultData();
			Toast.makeText(getApplicationContext(),
				json.optString("message"), Toast.LENGTH_SHORT)
				.show();
			finish();
		    }
		});
		// Only slots whose image was replaced or newly chosen are in files; untouched server
		// images are not sent again.
		cf.setFiles(files);
		httpRequest(cf);
	    }
	    view.setClickable(true);
	    break;
	case R.id.create_product_chooseinsurance:
		// Passes the current ids along; the answer comes back in onActivityResult() with request
		// 5752 and result 6213.
		startActivityForResult(new Intent(this, InsuranceManager.class)
				.putExtra("ids", insranceIds), 5752);
		break;
	case R.id.create_product_choosetype:
	    // The answer comes back with request 111 and result 666, carrying the type name, id and a
	    // GoodsType ordinal.
	    Intent intent = new Intent(UpdateGoods.this, ShowGoodsType.class);
	    intent.putExtra("flag",
		    ShowGoodsType.ShowTypeFlag.IS_ALL.ordinal());
	    intent.putExtra("returnType",ShowGoodsType.ReturnType.RETURN.ordinal());
	    intent.putExtra("isCreate", true);
	    startActivityForResult(intent, 111);
	    break;
	case R.id.create_product_firstimage_layout:
	    showDailog(firstImageRequest, firstImageRequestCroped);
	    break;
	case R.id.create_product_firstimage:
	    showDailog(firstImageRequest, firstImageRequestCroped);
	    break;
	}
    }

    private boolean check()
    {
		// Fields are checked in this fixed order, and only the first failure shows a toast before
		// false is returned, so one tap reports one problem.
		if (!(Prophet.checkIsLegal(goodsName.getText().toString())))
		{
			Toast.makeText(getApplicationContext(), "商品名称输入不正确",
					Toast.LENGTH_SHORT).show();
		}
		else if (!(Prophet.checkIsLegal(goodsType.getText().toString())))
		{
			Toast.makeText(getApplicationContext(), "未选择商品类别",
					Toast.LENGTH_SHORT).show();
		}
		else if (!(Prophet.checkIsLegal(goodsIntroduce.getText()
				.toString())))
		{
			Toast.makeText(getApplicationContext(), "商品简介输入不正确",
					Toast.LENGTH_SHORT).show();
		}
		else if (!(Prophet.checkIsLegal(goodsPrice.getText().toString())))
		{
			Toast.makeText(getApplicationContext(), "商品价格输入不正确",
					Toast.LENGTH_SHORT).show();
		}
		else if (!(Prophet.checkIsLegal(goodsDisPrice.getText().toString())))
		{
			Toast.makeText(getApplicationContext(), "商品价格输入不正确",
					Toast.LENGTH_SHORT).show();
		}
		else if (!(Prophet.checkIsLegal(goodsNum.getText().toString())))
		{
			Toast.makeText(getApplicationContext(), "商品数量输入不正确",
					Toast.LENGTH_SHORT).show();
		}
		else if (isServiceType
				&& !(Prophet.checkIsLegal(goodsTimes.getText().toString())))
		{
			Toast.makeText(getApplicationContext(), "服务次数输入不正确",
					Toast.LENGTH_SHORT).show();
		}
		else if (!(Prophet.checkIsLegal(goodsUnit.getText().toString())))
		{
			Toast.makeText(getApplicationContext(), "商品单位输入不正确",
					Toast.LENGTH_SHORT).show();
		}
		else
		{
			return true;
		}
		return false;
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The two picker results are matched on custom result codes first; every other result with
		// RESULT_OK is treated as an image step.
		if ((requestCode == 5752) && (resultCode == 6213))
		{
			goodsInsrance.setText(data.getStringExtra("names"));
			insranceIds=data.getStringExtra("ids");
		}
		else if (requestCode == 111 && resultCode == 666)
		{
			goodsType.setText(data.getStringExtra("typeName"));
			typeId=data.getStringExtra("typeId");
			// The "flag" extra is a GoodsType ordinal, NORMAL if absent; it sets both the
			// service-times row and isServiceType, which in turn decide what check() and the
			// update request include.
			switch (ShowGoodsType.GoodsType.values()[data.getIntExtra("flag",
					ShowGoodsType.GoodsType.NORMAL.ordinal())])
			{
			case SERVICE:
				serviceTimesLayout.setVisibility(View.VISIBLE);
				isServiceType = true;
				break;
			case NORMAL:
				serviceTimesLayout.setVisibility(View.GONE);
				isServiceType = false;
				break;
			}
		} 
		else if(resultCode ==RESULT_OK)
		{
			// The target file path was stored by showDailog(); neither the camera nor the crop
			// result brings it back here.
			String path = (String) loadUserData("chooseImage", null);
			if (path != null)
			{
				switch (requestCode)
				{
				case firstImageRequest:
					// A camera photo is not cropped yet, so it is sent to the crop step with the
					// paired code, and the stored path is kept for that step.
					cropImageUri(path, firstImageRequestCroped);
					break;
				case imageRequest:
					cropImageUri(path, imageRequestCroped);
					break;
				case firstImageRequestCroped:
					PictureLoader.loadImageFromLocal(this, path,
							goodsFirstImageAdd);
					// The first image replaces the server image under its old URL, or goes in as
					// "new" when the product had none; a second pick for the same slot simply
					// overwrites the entry.
					String key = urls.get(0);
					if (key == null)
					{
						files.put("new", new File(path));
					}
					else
					{
						files.put(key, new File(path));
					}
					// Clearing the path after use keeps a later, unrelated result from picking up
					// a stale file.
					saveUserData("chooseImage", null);
					break;
				case imageRequestCroped:
					PictureLoader.loadImageFromLocal(this, path, goodsImageAdd);
					// Slot views are indexed from 0 but image keys start at 1, because key 0 is
					// the first image. For example, two extra images loaded by load() get keys 1
					// and 2, and sit in views 0 and 1.
					// A slot with no server image takes CreateGoods' key, "file01" for view 0.
					key = urls.get(goodsImages.indexOf(goodsImageAdd) + 1);
					if (key == null)
					{
						files.put("file" + goodsImages.indexOf(goodsImageAdd) + "1", new File(path));
					}
					else
					{
						files.put(key, new File(path));
					}
					saveUserData("chooseImage", null);
					// Filling the last, empty slot opens a new one, so the row grows one slot at a
					// time up to four.
					if (goodsImages.indexOf(goodsImageAdd) == goodsImages.size() - 1) {
						addImage();
					}
					break;
				default:
					saveUserData("chooseImage", null);
					break;
				}
			}
		}
		else
		{
			// A cancelled or failed image step also drops the stored path.
			saveUserData("chooseImage", null);
		}
	}

    private void cropImageUri(String filePath, int requestCode)
    {
	// The crop reads and writes the same Uri, so the cropped image replaces the captured one at
	// the stored path that onActivityResult() reads next.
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
     * The first code is used for the camera, which needs a separate crop step; the second is used
     * for the album, whose picker is asked to crop itself and so returns straight to the cropped
     * case.
     */
    private void showDailog(final int cameraRequestCode,
	    final int albumRequestCode)
    {
	String s = SDCardUtils.getSaveForeverPath("advimage");
	// When no storage path is available only a toast is shown: no path is stored and no dialog
	// opens.
	if (s == null)
	{
	    Toast.makeText(getApplicationContext(), "sd卡不能使用", Toast.LENGTH_SHORT)
		    .show();
	}
	else
	{

	    // Naming the file by the current time in milliseconds gives each pick its own file.
	    final File file = new File(s, System.currentTimeMillis() + ".jpg");
	    // Saved before the dialog opens, so whichever source the user picks, the result lands at
	    // this path and onActivityResult() can find it.
	    saveUserData("chooseImage", file.getPath());
	    dialog = new AlertDialog.Builder(this)
		    .setItems(new String[] { "相机", "相册" },
			    new DialogInterface.OnClickListener()
			    {
				@Override
				public void onClick(DialogInterface dialog,
					int which)
				{
				    // Item 0 is the camera; any other item is the album picker.
				    if (which == 0)
				    {
					Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(file));
					startActivityForResult(intent,
						cameraRequestCode);

				    }
				    else
				    {
					Intent intent = new Intent(
						Intent.ACTION_PICK);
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
					startActivityForResult(intent,
						albumRequestCode);
				    }
				}
			    }).create();
	    if (!dialog.isShowing())
	    {
		dialog.show();
	    }
	}
    }

	@Override
	protected void load()
	{
		// The two requests below are sent one after the other, each with its own callback that
		// fills a separate part of the form.
		Communication ci = getCommunication("getGoodsInfo");
		ci.setWhat("");
		ci.putValue("id", productId);
		ci.setCbl(new CommunicateBackDefault(this) {
			@Override
			public void succeedEnshrine(Communication ci) {
				super.succeedEnshrine(ci);
				JSONObject jsonObject = ci.getResultData().optJSONObject(
						"data");
				JSONObject json = jsonObject.optJSONObject("product");
				goodsIntroduce.setText(json.optString("remark"));
				goodsName.setText(json.optString("name"));
				goodsPrice.setText(PriceHelper.getBeanFromBean(json
						.optDouble("price")));
				goodsDisPrice.setText(PriceHelper.getBeanFromBean(json
						.optDouble("discountPrice")));
				goodsNum.setText(String.valueOf(json.optInt("quantity")));
				goodsUnit.setText(json.optString("unit"));

				// The type field gets a service or normal prefix before the type name, so check()
				// sees it as filled even before the user picks a type.
				typeId = String.valueOf(json.optLong("typeId"));
				isServiceType = json.optBoolean("isService");
				if (isServiceType) {
					goodsType.setText("服务商品："
							+ json.optString("typeName"));
					serviceTimesLayout.setVisibility(View.VISIBLE);
					goodsTimes.setText(String.valueOf(json
							.optInt("serviceTimes")));
				} else {
					goodsType.setText("普通商品："
							+ json.optString("typeName"));
				}
				JSONArray ja = jsonObject.optJSONArray("productImg");
				// Cleared so that a repeated load does not keep URLs from an earlier response.
				urls.clear();
				// key 0 holds the first image, further keys the additional image slots
				for (int i = 0; i < ja.length(); i++) {
					JSONObject j = ja.optJSONObject(i);
					// This request is never sent; only its URL is passed to PictureLoader,
					// together with each image's maxUrl.
					Communication cf = getCommunication("loadImageByUrl");
					// imgType 1 marks the first image; every other entry is an extra image.
					if (j.optInt("imgType") == 1) {
						urls.put(0, j.optString("maxUrl"));
						PictureLoader.loadImageFromUrl(UpdateGoods.this,
								cf.getUrl(), j.optString("maxUrl"),
								goodsFirstImageAdd, R.drawable.loading);
					} else {
						// Each extra image goes into the current last, empty slot, under key
						// size(), which equals that slot's index plus one, and addImage() then
						// opens the next empty slot; for example, the first extra image fills view
						// 0 under key 1.
						ImageView image = goodsImages.get(goodsImages.size() - 1);
						urls.put(goodsImages.size(), j.optString("maxUrl"));
						PictureLoader.loadImageFromUrl(UpdateGoods.this,
								cf.getUrl(), j.optString("maxUrl"), image,
								R.drawable.loading);
						addImage();
					}
				}
			}

		});
		httpRequest(ci);
		
		Communication c = getCommunication("getAllInsuranceById");
		c.setWhat("");
		c.putValue("id", productId);
		c.setCbl(new CommunicateBackDefault(this)
		{
			@Override
			public void succeedEnshrine(Communication ci)
			{
				super.succeedEnshrine(ci);
				JSONArray all = ci.getResultData().optJSONArray("all");
				
				// An empty or missing list leaves the insurance field and insranceIds as they
				// were.
				if ((all == null) || (all.length() == 0))
				{
					return;
				}
				// Every name is shown, but mandatory insurances are left out of the ids; for
				// example, a mandatory A with id 3 and an optional B with id 7 give names "A,B"
				// and ids "7".
				StringBuffer names = new StringBuffer();
				StringBuffer ids = new StringBuffer();
				for (int i = 0; i < all.length(); i++) {
					JSONObject json=all.optJSONObject(i);
					names.append(json.optString("name"));
					names.append(",");
					if (!json.optBoolean("mandatory", false)) {
						ids.append(String.valueOf(json.optLong("insuranceid")));
						ids.append(",");
					}
				}
				// Drops the trailing comma the loop leaves; skipped when no optional insurance was
				// appended, in which case ids stays empty.
				if(ids.length()>0)
				{
					ids.deleteCharAt(ids.length()-1);
				}
				insranceIds=ids.toString();
				if(names.length()>0)
				{
					names.deleteCharAt(names.length()-1);
				}
				goodsInsrance.setText(names.toString());
			}
		});
		httpRequest(c);
	}

}
