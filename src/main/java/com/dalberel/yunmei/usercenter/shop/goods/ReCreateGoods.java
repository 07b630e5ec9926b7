/*
 * Lets a user edit an existing product. load() fills the form and the image slots from the server
 * for the id passed in the launching intent. The user can edit fields, pick a category and
 * insurances in other activities, and replace or add photos, and the commit case in function()
 * validates the form and uploads it. Photo picking runs as a chain of activity results: showDailog
 * stores a target file path in user data under "chooseImage", the camera or gallery writes to that
 * path, and an optional crop pass overwrites it. onActivityResult then maps the finished file into
 * files under a key taken from urls, and urls and goodsImages share one slot numbering.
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

/** 修改商品 */
public class ReCreateGoods extends NetworkAccessActivity {

  /**
   * Request codes work in pairs. The camera returns with 222 or 333 and is then sent to cropping
   * under 444 or 555, while the gallery pick already asks for a crop and returns straight with 444
   * or 555.
   */
  public final static int firstImageRequest = 222;
  public final static int firstImageRequestCroped = 444;
  public final static int imageRequest = 333;
  public final static int imageRequestCroped = 555;

  private EditText goodsName;
  private TextView goodsType;
  private TextView goodsInsrance;

  private ImageView goodsFirstImageAdd;

  private LinearLayout goodsImageRoot;

  private LinearLayout serviceTimesLayout;

  private EditText goodsIntroduce;
  private EditText goodsPrice;
  private EditText goodsDisPrice;
  private EditText goodsNum;
  private EditText goodsUnit;
  private EditText goodsTimes;

  private Button commit;
  private Button save;

  private AlertDialog dialog;
  private String productId;
  /**
   * Pixel size asked of the cropper; with a 1:1 aspect, both sides stay equal at 1000 by 1000.
   */
  private int cropX = 1000;
  private int cropY = 1000;

  /**
   * Key is the server URL of the image being replaced, or for a slot that had no image "new"
   * (first image) or "file01".."file31" (extra images).
   */
  private Map<String, File> files = new HashMap<String, File>();

  /**
   * Extra-image slots in display order, at most four; the last one is normally an empty add
   * placeholder.
   */
  private List<ImageView> goodsImages = new LinkedList<ImageView>();
  /**
   * Slot last tapped; onActivityResult reads it when the crop result arrives, so it must still
   * point at that slot by then.
   */
  private ImageView goodsImageAdd;

  /**
   * Server URL of each slot's current image: key 0 is the main image and key n is extra slot n-1.
   * A missing key means the slot had no server image.
   */
  private Map<Integer, String> urls = new HashMap<Integer, String>();


  private String typeId;
  /**
   * Comma-separated ids sent as insuranceIds, filled either from InsuranceManager's result or from
   * the non-mandatory entries read in load().
   */
  private String insranceIds;
  /**
   * When true, the service-times field is validated and sent; it is set from the loaded product or
   * from the chosen category.
   */
  private boolean isServiceType = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.create_product);
    // Id of the product to edit; load() sends it with both of its requests.
    productId = getIntent().getStringExtra("id");
    initView();
  }

  private void initView() {
    setTitle("商品修改");

    goodsName = (EditText) findViewById(R.id.create_product_name);
    goodsType = (TextView) findViewById(R.id.create_product_type);
    goodsInsrance = (TextView) findViewById(R.id.create_product_insurance);
    goodsFirstImageAdd = (ImageView) findViewById(R.id.create_product_firstimage);
    goodsImageRoot = (LinearLayout) findViewById(R.id.create_product_images);
    serviceTimesLayout = (LinearLayout) findViewById(R.id.create_product_times_layout);

    goodsIntroduce = (EditText) findViewById(R.id.create_product_content);
    goodsPrice = (EditText) findViewById(R.id.create_product_price);
    goodsUnit = (EditText) findViewById(R.id.create_product_unit);
    goodsDisPrice = (EditText) findViewById(R.id.create_product_discountprice);
    goodsNum = (EditText) findViewById(R.id.create_product_num);
    goodsTimes = (EditText) findViewById(R.id.create_product_times);


    // Creates the first empty extra-image placeholder; load() fills it and appends more as server
    // images arrive.
    addImage();
  }

  private void addImage() {
    // Caps extra slots at four; once that is reached, calls do nothing, so no new placeholder
    // appears after the fourth slot is filled.
    if (goodsImages.size() < 4) {
      ImageView image = new ImageView(this);
      LinearLayout.LayoutParams l =
          new LinearLayout.LayoutParams(DensityTurner.dp2px(this, 40), DensityTurner.dp2px(this, 40));
      l.rightMargin = DensityTurner.dp2px(this, 10);
      image.setLayoutParams(l);
      image.setImageResource(R.drawable.space_add_photo);
      image.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Remembers which slot was tapped so the result can be drawn into it and keyed by its
          // index.
          goodsImageAdd = (ImageView) v;
          showDailog(333, 555);
        }
      });
      goodsImages.add(image);
      goodsImageRoot.addView(image);
    }

  }


  public void function(View view) {
    switch (view.getId()) {
      case R.id.create_product_commit:
        // The button is disabled during validation and request setup, and enabled again right
        // after httpRequest returns.
        view.setClickable(false);
        if (check()) {
          Communication cf = getCommunication("createGoods");
          cf.setWhat("正在保存...");
          cf.putValue("isSubmit", "false");
          cf.putValue("isService", String.valueOf(isServiceType));
          // serviceTimes is sent only for service products, matching check(), which validates it
          // only in that case.
          if (isServiceType) {
            cf.putValue("serviceTimes", goodsTimes.getText().toString());
          }
          cf.putValue("remark", goodsIntroduce.getText().toString());
          cf.putValue("name", goodsName.getText().toString());
          cf.putValue("price", goodsPrice.getText().toString());
          cf.putValue("discountPrice", goodsDisPrice.getText().toString());
          cf.putValue("quantity", goodsNum.getText().toString());
          cf.putValue("unit", goodsUnit.getText().toString());
          cf.putValue("typeId", typeId);
          cf.putValue("insuranceIds", insranceIds);
          cf.setCbl(new CommunicateBackDefault(this) {
            @Override
            public void succeedEnshrine(Communication ci) {
              super.succeedEnshrine(ci);
              JSONObject json = ci.getResultData();
              // On success, the server's message is shown and the screen closes.
              Toast.makeText(getApplicationContext(), json.optString("message"), Toast.LENGTH_SHORT)
                  .show();
              finish();
            }
          });
          // Only slots the user changed have entries here; untouched server images are not
          // re-sent.
          cf.setFiles(files);
          httpRequest(cf);
        }
        view.setClickable(true);
        break;
      case R.id.create_product_firstimage_layout:
        showDailog(222, 444);
        break;
      case R.id.create_product_firstimage:
        showDailog(222, 444);
        break;

      case R.id.create_product_chooseinsurance:
        // Current ids are passed as "ids"; the answer is read in onActivityResult only for request
        // 5752 with result 6213.
        startActivityForResult(new Intent(this, InsuranceManager.class).putExtra("ids",
            insranceIds), 5752);
        break;
      case R.id.create_product_choosetype:
        Intent intent = new Intent(this, ShowGoodsType.class);
        intent.putExtra("flag", ShowGoodsType.ShowTypeFlag.IS_ALL.ordinal());
        intent.putExtra("returnType", ShowGoodsType.ReturnType.RETURN.ordinal());
        intent.putExtra("isCreate", true);
        // The result is handled only when it comes back with result code 666, carrying typeName,
        // typeId and a GoodsType ordinal in "flag".
        startActivityForResult(intent, 111);
        break;
    }
  }

  /**
   * Checks fields top to bottom and toasts only the first one that Prophet.checkIsLegal rejects;
   * it returns true only when all pass. The discount price reuses the price message, and service
   * times are checked only for service products.
   */
  private boolean check() {
    if (!Prophet.checkIsLegal(goodsName.getText().toString())) {
      Toast.makeText(getApplicationContext(), "商品名称输入不正确", Toast.LENGTH_SHORT).show();
    } else if (!Prophet.checkIsLegal(goodsType.getText().toString())) {
      Toast.makeText(getApplicationContext(), "未选择商品类别", Toast.LENGTH_SHORT).show();
    } else if (!Prophet.checkIsLegal(goodsIntroduce.getText().toString())) {
      Toast.makeText(getApplicationContext(), "商品简介输入不正确", Toast.LENGTH_SHORT).show();
    } else if (!Prophet.checkIsLegal(goodsPrice.getText().toString())) {
      Toast.makeText(getApplicationContext(), "商品价格输入不正确", Toast.LENGTH_SHORT).show();
    } else if (!Prophet.checkIsLegal(goodsDisPrice.getText().toString())) {
      Toast.makeText(getApplicationContext(), "商品价格输入不正确", Toast.LENGTH_SHORT).show();
    } else if (!Prophet.checkIsLegal(goodsNum.getText().toString())) {
      Toast.makeText(getApplicationContext(), "商品数量输入不正确", Toast.LENGTH_SHORT).show();
    } else if (isServiceType && !Prophet.checkIsLegal(goodsTimes.getText().toString())) {
      Toast.makeText(getApplicationContext(), "服务次数输入不正确", Toast.LENGTH_SHORT).show();
    } else if (!Prophet.checkIsLegal(goodsUnit.getText().toString())) {
      Toast.makeText(getApplicationContext(), "商品单位输入不正确", Toast.LENGTH_SHORT).show();
    } else {
      return true;
    }
    return false;

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (requestCode == 5752 && resultCode == 6213) {
      goodsInsrance.setText(intent.getStringExtra("names"));
      insranceIds = intent.getStringExtra("ids");
    } else if (requestCode == 111 && resultCode == 666) {
      goodsType.setText(intent.getStringExtra("typeName"));
      typeId = intent.getStringExtra("typeId");
      // The ordinal in "flag" indexes GoodsType.values(); a missing extra defaults to NORMAL.
      ShowGoodsType.GoodsType gt =
          ShowGoodsType.GoodsType.values()[intent.getIntExtra("flag",
              ShowGoodsType.GoodsType.NORMAL.ordinal())];
      // Values without a case here leave the visibility and isServiceType unchanged.
      switch (gt) {
        case SERVICE:
          serviceTimesLayout.setVisibility(View.VISIBLE);
          isServiceType = true;
          break;
        case NORMAL:
          serviceTimesLayout.setVisibility(View.GONE);
          isServiceType = false;
          break;
      }
    } else if (resultCode == RESULT_OK) {
      String path = loadUserData("chooseImage", null);
      // Null means no pick is pending, so the result is ignored.
      if (path != null) {
        switch (requestCode) {
          // Camera shots go to cropping first, reusing the same path; the crop result then lands
          // in one of the croped cases below.
          case firstImageRequest:
            cropImageUri(path, firstImageRequestCroped);
            break;
          case imageRequest:
            cropImageUri(path, imageRequestCroped);
            break;
          case firstImageRequestCroped:
            PictureLoader.loadImageFromLocal(this, path, goodsFirstImageAdd);
            // If the main image came from the server, its URL becomes the key so the upload
            // replaces it.
            String key = urls.get(0);
            if (key == null) {
              files.put("new", new File(path));
            } else {
              files.put(key, new File(path));
            }
            // Clearing the path ends this pick, so the next one must start again from showDailog.
            saveUserData("chooseImage", null);
            break;
          case imageRequestCroped:
            PictureLoader.loadImageFromLocal(this, path, goodsImageAdd);
            // Slot index plus one gives the urls key, e.g. the first extra slot (index 0) maps to
            // key 1.
            // A slot with no server image takes CreateGoods' key, "file01" for slot 0.
            key = urls.get(goodsImages.indexOf(goodsImageAdd) + 1);
            if (key == null) {
              files.put("file" + goodsImages.indexOf(goodsImageAdd) + "1", new File(path));
            } else {
              files.put(key, new File(path));
            }
            saveUserData("chooseImage", null);
            // If the placeholder now holds an image, a new one is appended (up to the 4-slot
            // limit).
            if (goodsImages.get(goodsImages.size() - 1) == goodsImageAdd) {
              addImage();
            }
            break;
          default:
            // Unknown request codes still clear the pending path.
            saveUserData("chooseImage", null);
            break;
        }
      }
    } else {
      saveUserData("chooseImage", null);
    }
  }



  /**
   * Crops in place: output points at the input file, so the cropped picture overwrites it and the
   * stored path stays valid.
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

  private void showDailog(final int cameraRequestCode, final int albumRequestCode) {
    // Null means no usable storage; then nothing is launched and no path is stored.
    String s = SDCardUtils.getSaveForeverPath("advimage");
    if (s == null) {
      Toast.makeText(getApplicationContext(), "sd卡不能使用", Toast.LENGTH_SHORT).show();

    } else {
      // A millisecond-timestamp name gives each pick a separate file.
      final File file = new File(s, System.currentTimeMillis() + ".jpg");
      // The path is stored before any launch so that onActivityResult can find where the camera or
      // gallery wrote.
      saveUserData("chooseImage", file.getPath());
      dialog =
          new AlertDialog.Builder(this).setItems(new String[] {"相机", "相册"},
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // Item 0 is the camera, which returns under the camera code and is cropped
                  // later. The gallery item asks for a 1:1 crop itself and returns under the album
                  // code, skipping cropImageUri.
                  if (which == 0) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    startActivityForResult(intent, cameraRequestCode);
                  } else {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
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

  @Override
  protected void load() {
    // Two independent requests are sent back to back: product details and images first, then the
    // product's insurances.
    Communication ci = getCommunication("getGoodsInfo");
    ci.setWhat("");
    ci.putValue("id", productId);
    ci.setCbl(new CommunicateBackDefault(this) {

      @Override
      public void succeedEnshrine(Communication ci) {
        super.succeedEnshrine(ci);
        // The product fields are read from "product" and the images from "productImg", both inside
        // "data".
        JSONObject jsonObject = ci.getResultData().optJSONObject("data");
        JSONObject json = jsonObject.optJSONObject("product");
        goodsIntroduce.setText(json.optString("remark"));
        goodsName.setText(json.optString("name"));
        goodsPrice.setText(PriceHelper.getBeanFromBean(json.optDouble("price")));
        goodsDisPrice.setText(PriceHelper.getBeanFromBean(json.optDouble("discountPrice")));
        goodsNum.setText(String.valueOf(json.optInt("quantity")));
        goodsUnit.setText(json.optString("unit"));
        // optLong yields 0 when typeId is absent, so typeId then becomes "0".
        typeId = String.valueOf(json.optLong("typeId"));
        isServiceType = json.optBoolean("isService");
        if (isServiceType) {
          goodsType.setText("服务商品：" + json.optString("typeName"));
          serviceTimesLayout.setVisibility(View.VISIBLE);
          goodsTimes.setText(String.valueOf(json.optInt("serviceTimes")));
        } else {
          goodsType.setText("普通商品：" + json.optString("typeName"));
        }
        JSONArray ja = jsonObject.optJSONArray("productImg");
        // Cleared before refilling so that keys from an earlier load do not remain.
        urls.clear();
        for (int i = 0; i < ja.length(); i++) {
          json = ja.optJSONObject(i);
          // Used only for its URL, which is passed to PictureLoader along with each image's
          // maxUrl.
          Communication cf = getCommunication("loadImageByUrl");
          ImageView image;
          // imgType 1 marks the main image; every other type fills the current placeholder and
          // then appends a new one. For example, with two extra images, the first goes to index 0
          // under key 1, addImage creates index 1, the second goes there under key 2, and a third
          // placeholder is left empty.
          if (json.optInt("imgType") == 1) {
            urls.put(0, json.optString("maxUrl"));
            PictureLoader.loadImageFromUrl(ReCreateGoods.this, cf.getUrl(),
                json.optString("maxUrl"), goodsFirstImageAdd, R.drawable.loading);
          } else {
            image = goodsImages.get(goodsImages.size() - 1);
            // The key equals the slot index plus one, because size is read before addImage runs;
            // this matches the lookup in onActivityResult.
            urls.put(goodsImages.size(), json.optString("maxUrl"));
            PictureLoader.loadImageFromUrl(ReCreateGoods.this, cf.getUrl(),
                json.optString("maxUrl"), image, R.drawable.loading);
            addImage();
          }
        }
      }

    });
    httpRequest(ci);

    Communication c = getCommunication("getAllInsuranceById");
    c.setWhat("");
    c.putValue("id", productId);
    c.setCbl(new CommunicateBackDefault(this) {

      @Override
      public void succeedEnshrine(Communication ci) {
        super.succeedEnshrine(ci);
        JSONArray all = ci.getResultData().optJSONArray("all");
        // With no entries, the label and insranceIds keep their earlier values.
        if (all == null || all.length() == 0) {
          return;
        }
        StringBuffer names = new StringBuffer();
        StringBuffer ids = new StringBuffer();
        // Every name is shown, but only non-mandatory ids are kept, with mandatory defaulting to
        // false. For example, A (mandatory), B (id 7) and C (id 9) give names "A,B,C" and ids
        // "7,9".
        for (int i = 0; i < all.length(); i++) {
          JSONObject json = all.optJSONObject(i);
          names.append(json.optString("name"));
          names.append(",");
          if (!json.optBoolean("mandatory", false)) {
            ids.append(String.valueOf(json.optLong("insuranceid")));
            ids.append(",");
          }
        }
        // Strips the trailing comma; the length check covers the case where every entry is
        // mandatory and ids is empty.
        if (ids.length() > 0) {
          ids.deleteCharAt(ids.length() - 1);
        }
        insranceIds = ids.toString();
        if (names.length() > 0) {
          names.deleteCharAt(names.length() - 1);
        }
        goodsInsrance.setText(names.toString());
      }

    });
    httpRequest(c);
  }



}
