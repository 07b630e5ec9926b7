/*
 * Shows a merchant's shop profile and lets each field be edited in place. load() fetches the
 * record with "getCommercialUserInfo" and fills the views and the area, type and GPS fields.
 * function(View) opens an editor, picker or image chooser for a tapped row and records in
 * witchOne, fileName and whatImage which field the reply belongs to. onActivityResult reads that
 * state, updates the view and, for area, type, GPS and images, sends a "shopUpdate" request. The
 * image path passes from showDailog to onActivityResult through the stored "chooseImage" user
 * data, and finish() saves a form snapshot.
 */
package com.dalberel.yunmei.usercenter.shop.shopmanage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.DensityTurner;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.utils.SDCardUtils;
import com.lanritor.android.application.support.utils.ScreenHelper;
import com.lanritor.android.application.support.utils.ToastMaker;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.Prophet;
import com.dalberel.yunmei.base.area.AreaChoose;
import com.dalberel.yunmei.other.Agreement;
import com.dalberel.yunmei.other.Editer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShopInfoShow extends NetworkAccessActivity {
    /**
     * The camera result comes back under imageRequest and is then cropped. imageRequestCroped is
     * used both by the album picker, which crops as it picks, and by the crop step, so both reach
     * the same upload branch.
     */
    public static final int imageRequest = 1001;
    public static final int imageRequestCroped = 1221;
    private ImageView shopImage;
    private ImageView shopLogo;
    private TextView sign;
    private TextView addrChoose;
    private TextView people;
    private TextView tel;
    private TextView addr;
    private TextView name;
    private TextView typeChoose;
    private TextView introduce;
    private TextView gpsText;
    private TextView barcode;
    /**
     * Stays null until loadFormData succeeds.
     */
    private JSONObject json;
    private AlertDialog dialog;

    /**
     * Set together with fileName by the logo and background taps. If either is null when an image
     * result arrives, onActivityResult returns without handling it.
     */
    private ImageView whatImage;
    private String fileName;
    private String provinceId;
    private String cityId;
    private String countyId;
    private String provinceName;
    private String cityName;
    private String countyName;
    private String shopTypeId;
    /**
     * sX:sY is the crop aspect ratio and cropX×cropY the output size in pixels; the defaults match
     * the logo case. witchOne holds the id of the TextView waiting for an Editer reply, and 0
     * means none.
     */
    private int cropX = 200, cropY = 200, sX = 1, sY = 1, witchOne;
    /**
     * Keyed by form field name, such as "logoUrl" or "bgUrl". Entries build up over the session
     * and the whole map goes with each image upload, so picking a logo and then a background sends
     * both files on the second request.
     */
    private Map<String, File> files = new HashMap<String, File>();
    /**
     * Kept as strings; loadFormData copies whatever optString gives, and the GPS result stores
     * String.valueOf of a double.
     */
    private String longitude;
    private String latitude;

    /* 商户认证状态 */
    public enum ShopState {
        AUDITINGWAIT, // 等待
        AUDITINGBACK, // 返回修改
        USE, // 启用
        APPLYOFF, // 申请注销
        UNUSE; // 禁用
    }

    /* 商户资料修改状态 */
    public enum EditMark {
        NOEDIT, // 不可修改
        AUDITINGWAIT, // 资料等待审核
        AUDITINGBACK, // 资料被退回
        AUDITINGPASS // 资料已通过
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_info);
        // Only binds the views; the data is filled in later by load().
        initView();
    }

    private void initView() {
        setTitle("商户信息");
        shopImage = (ImageView) findViewById(R.id.shop_info_bgimage);
        shopLogo = (ImageView) findViewById(R.id.shop_info_logo);
        addrChoose = (TextView) findViewById(R.id.shop_info_addresschoose);
        typeChoose = (TextView) findViewById(R.id.shop_info_type);
        name = (TextView) findViewById(R.id.shop_info_name);
        sign = (TextView) findViewById(R.id.shop_info_sign);
        people = (TextView) findViewById(R.id.shop_info_people);
        tel = (TextView) findViewById(R.id.shop_info_shoptel);
        addr = (TextView) findViewById(R.id.shop_info_address);
        introduce = (TextView) findViewById(R.id.shop_info_info);
        gpsText = (TextView) findViewById(R.id.shop_info_gpschoose);
        barcode = (TextView) findViewById(R.id.shop_info_shop_extendcode);
    }

    /**
     * Handles a tap by the id of the tapped row layout. Each Editer launch passes the current text
     * as the hint and the server field name as "key", and records witchOne so the reply lands in
     * the matching TextView.
     */
    public void function(View view) {
        switch (view.getId()) {
            case R.id.shop_info_logo_layout: // logo
                fileName = "logoUrl";
                whatImage = shopLogo;
                // The logo is cropped 1:1 to 200×200 pixels. These fields must be set before
                // showDailog, because the album intent reads them at once and cropImageUri reads
                // them later.
                sX = 1;
                sY = 1;
                cropX = 200;
                cropY = 200;
                showDailog(imageRequest, imageRequestCroped);
                break;
            case R.id.shop_info_bgimage_layout: // 背景图片
                fileName = "bgUrl";
                whatImage = shopImage;
                // The background is cropped 2:1 to 1000×500 pixels.
                sX = 2;
                sY = 1;
                cropX = 1000;
                cropY = 500;
                showDailog(imageRequest, imageRequestCroped);
                break;
            case R.id.shop_info_name_layout: // 商户名称
                startActivityForResult(
                        new Intent(this, Editer.class).putExtra("hint", name.getText().toString())
                                .putExtra("interfaceName", "shopUpdate")
                                .putExtra("key", "name").putExtra("inputType", 1).putExtra("isFileForm", true)
                                .putExtra("remark", "好的名字让用户更容易记住你").putExtra("title", "修改名称"),
                        Editer.EditeRequest);
                witchOne = R.id.shop_info_name;
                break;
            case R.id.shop_info_sign_layout: // 店铺签名
                startActivityForResult(
                        new Intent(this, Editer.class).putExtra("hint", sign.getText().toString())
                                .putExtra("interfaceName", "shopUpdate")
                                .putExtra("key", "signature").putExtra("inputType", 1).putExtra("isFileForm", true)
                                .putExtra("remark", "输入你的店铺签名").putExtra("title", "修改签名"),
                        Editer.EditeRequest);
                witchOne = R.id.shop_info_sign;
                break;
            case R.id.shop_info_people_layout: // 联系人
                startActivityForResult(
                        new Intent(this, Editer.class).putExtra("hint", people.getText().toString())
                                .putExtra("interfaceName", "shopUpdate")
                                .putExtra("key", "person").putExtra("inputType", 1).putExtra("isFileForm", true)
                                .putExtra("remark", "输入联系人的姓名").putExtra("title", "修改联系人"),
                        Editer.EditeRequest);
                witchOne = R.id.shop_info_people;
                break;
            case R.id.shop_info_shoptel_layout: // 联系电话
                startActivityForResult(
                        new Intent(this, Editer.class).putExtra("hint", tel.getText().toString())
                                .putExtra("interfaceName", "shopUpdate")
                                .putExtra("key", "phone").putExtra("inputType", 3).putExtra("isFileForm", true)
                                .putExtra("remark", "输入手机号码").putExtra("title", "修改联系电话"),
                        Editer.EditeRequest);
                witchOne = R.id.shop_info_shoptel;
                break;
            case R.id.shop_info_chooseaddress_layout: // 商户地址（省）
                // onActivityResult handles this only when the result code is 8958.
                startActivityForResult(new Intent(this, AreaChoose.class), 2357);
                break;
            case R.id.shop_info_address_layout: // 商户地址（地址）
                startActivityForResult(
                        new Intent(this, Editer.class).putExtra("hint", addr.getText().toString())
                                .putExtra("interfaceName", "shopUpdate")
                                .putExtra("key", "address").putExtra("inputType", 1).putExtra("isFileForm", true)
                                .putExtra("remark", "输入你的详细地址").putExtra("title", "修改地址"),
                        Editer.EditeRequest);
                witchOne = R.id.shop_info_address;
                break;
            case R.id.shop_info_choosetype_layout: // 商户类别
                // The chosen type comes back with ShowShopType.chooseTypeResponse.
                startActivityForResult(new Intent(this, ShowShopType.class), ShowShopType.chooseTypeRrquest);
                break;
            case R.id.shop_info_info_layout: // 商户简介
                startActivityForResult(
                        new Intent(this, Editer.class).putExtra("hint", introduce.getText().toString())
                                .putExtra("interfaceName", "shopUpdate")
                                .putExtra("key", "introduce").putExtra("inputType", 1).putExtra("isFileForm", true)
                                .putExtra("remark", "输入你的店铺介绍").putExtra("title", "修改简介"),
                        Editer.EditeRequest);
                witchOne = R.id.shop_info_info;
                break;
            case R.id.shop_info_choosegps_layout: // 商户gps定位
                // The location is accepted only with result code 1373.
                startActivityForResult(new Intent(this, GetLocationFromMap.class), 1376);
                break;
            case R.id.shop_info_extend_layout: // 商户二维码
                showBarcode();
                break;
            default:
                break;
        }
    }

    /*
     * 加载商户信息
     */
    private void loadFormData() {
        // Loads the shop record and fills the whole form on success; json, the area ids and names,
        // the type id and the coordinates are all refreshed here.
        Communication ci = getCommunication("getCommercialUserInfo");
        ci.setWhat("正在加载...");
        ci.setCbl(new CommunicateBackDefault(this) {
            @Override
            public void succeedEnshrine(Communication ci) {
                super.succeedEnshrine(ci);
                json = ci.getResultData().optJSONObject("data");
                // The raw shop JSON is cached, and json is kept for showBarcode.
                saveUserData("commercialUserInfo", json.toString());
                Communication c = getCommunication("loadImageByUrl");
                // Both images are fetched through the "loadImageByUrl" endpoint's base URL and
                // show the default drawable in their place.
                PictureLoader.loadImageFromUrl(ShopInfoShow.this, c.getUrl(), json.optString("bgUrl"), shopImage,
                        R.drawable.image_default_250_250);
                PictureLoader.loadImageFromUrl(ShopInfoShow.this, c.getUrl(), json.optString("logoUrl"), shopLogo,
                        R.drawable.image_default_250_250);
                name.setText(json.optString("name"));
                sign.setText(json.optString("signature"));
                people.setText(json.optString("person"));
                tel.setText(json.optString("phone"));
                addr.setText(json.optString("address"));
                // The area ids and names are kept in fields, not only in views, because the area
                // text view shows only names, while saveFormData and the area update need the ids.
                provinceId = json.optString("provinceId");
                cityId = json.optString("cityId");
                countyId = json.optString("countyId");
                provinceName = json.optString("provinceName");
                cityName = json.optString("cityName");
                countyName = json.optString("countyName");
                shopTypeId = json.optString("typeId");
                typeChoose.setText(json.optString("typeName"));
                introduce.setText(json.optString("introduce"));
                longitude = json.optString("longitude");
                latitude = json.optString("latitude");
                barcode.setText(json.optString("extendCode"));
                // optString gives "" for a missing key and the text "null" for a JSON null, so
                // both cases leave the area label untouched. For example, provinceName "A",
                // cityName "B" and countyName "C" show as "A,B,C".
                if (provinceName == null || "null".equals(provinceName) || "".equals(provinceName)) { // 数据为null时不加载不显示
                } else
                    addrChoose.setText(provinceName + "," + cityName + "," + countyName);
                // optString never returns null, so only the text "null" in longitude keeps the
                // coordinates label hidden.
                if (longitude == null || latitude == null || "null".equals(longitude)) { // 数据为null时不加载，不显示
                } else
                    gpsText.setText("经度：" + longitude + "，纬度：" + latitude);
            }
        });
        httpRequest(ci);
    }

    /*
     * 暂存商户信息
     */
    private void saveFormData() {
        // Takes a snapshot of the form from the current view text and fields and stores it under
        // "BecomeShopFromData". Several keys differ from the server field names, such as
        // "shopName" for "name". Any exception is logged and swallowed, so finish() still closes
        // the screen.
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("shopName", name.getText().toString());
            map.put("signature", sign.getText().toString());
            map.put("shopPeople", people.getText().toString());
            map.put("shopTel", tel.getText().toString());
            map.put("shopAddress", addr.getText().toString());
            map.put("provinceId", provinceId);
            map.put("cityId", cityId);
            map.put("countyId", countyId);
            map.put("provinceName", provinceName);
            map.put("cityName", cityName);
            map.put("countyName", countyName);
            map.put("typeId", shopTypeId);
            map.put("typeName", typeChoose.getText().toString());
            map.put("shopIntroduce", introduce.getText().toString());
            map.put("longitude", longitude);
            map.put("latitude", latitude);
            // Image entries are local file paths and appear only for images picked during this
            // visit.
            if (files.containsKey("bgUrl"))
                map.put("bgUrl", files.get("bgUrl").getPath());
            if (files.containsKey("logoUrl"))
                map.put("logoUrl", files.get("logoUrl").getPath());
            if (files.containsKey("businessUrl"))
                map.put("businessUrl", files.get("businessUrl").getPath());
            if (files.containsKey("taxLicenseUrl"))
                map.put("taxLicenseUrl", files.get("taxLicenseUrl").getPath());
            if (files.containsKey("placeUrl"))
                map.put("placeUrl", files.get("placeUrl").getPath());
            saveUserData("BecomeShopFromData", Prophet.setMap(map).toString());
        } catch (Exception e) {
            Reporter.i("saveFormData()");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch is chosen by its request and result code pair. For an Editer reply, witchOne
        // is reset to 0 so a later reply with no matching tap changes nothing.
        if (requestCode == Editer.EditeRequest && resultCode == Editer.EditeResponse) { // 联系人，手机号，名称，地址，签名
            if (witchOne != 0)
                ((TextView) (findViewById(witchOne))).setText(data.getStringExtra("value"));
            witchOne = 0;
        } else if (requestCode == 1376 && resultCode == 1373) { // gps定位
            // A missing extra defaults to 0, giving "0.0". String.valueOf never returns null, so
            // the check below always passes and the update is sent.
            longitude = String.valueOf(data.getDoubleExtra("longitude", 0D));
            latitude = String.valueOf(data.getDoubleExtra("latitude", 0D));
            gpsText.setText("经度：" + longitude + "，纬度：" + latitude);
            if (longitude != null) {
                Communication c = getCommunication("shopUpdate");
                c.setWhat("正在修改...");
                // An empty files map makes this update carry only the coordinates, not any images
                // already picked.
                c.setFiles(new HashMap<String, File>());
                c.putValue("longitude", longitude);
                c.putValue("latitude", latitude);
                c.setCbl(new CommunicateBackDefault(this) {
                    @Override
                    public void succeedEnshrine(Communication ci) {
                        super.succeedEnshrine(ci);
                    }
                });
                httpRequest(c);
            }
        } else if (requestCode == ShowShopType.chooseTypeRrquest && resultCode == ShowShopType.chooseTypeResponse) { // 商户类型
            typeChoose.setText(data.getStringExtra("typeName"));
            shopTypeId = data.getStringExtra("typeId");
            // Without a typeId the label still changes, but no update is sent.
            if (shopTypeId != null) {
                Communication c = getCommunication("shopUpdate");
                c.setWhat("正在修改...");
                c.setFiles(new HashMap<String, File>());
                c.putValue("typeId", shopTypeId);
                c.setCbl(new CommunicateBackDefault(this) {
                    @Override
                    public void succeedEnshrine(Communication ci) {
                        super.succeedEnshrine(ci);
                    }
                });
                httpRequest(c);
            }
        } else if (requestCode == 2357 && resultCode == 8958) { // 商户地址（省）
            // The names and codes are read under the extra keys that AreaChoose returns.
            provinceName = data.getStringExtra("proviceName");
            cityName = data.getStringExtra("cityName");
            countyName = data.getStringExtra("districtName");
            provinceId = data.getStringExtra("proviceCode");
            cityId = data.getStringExtra("cityCode");
            countyId = data.getStringExtra("districtCode");
            // Empty city or county names are left out along with their comma. For example, "A",
            // "B" and "" give "A,B", and "A", "", "" give "A".
            addrChoose.setText(provinceName + ("".equals(cityName) ? "" : "," + cityName)
                    + ("".equals(countyName) ? "" : "," + countyName));
            if (provinceId != null) {
                Communication c = getCommunication("shopUpdate");
                c.setWhat("正在修改...");
                c.setFiles(new HashMap<String, File>());
                c.putValue("provinceId", provinceId);
                c.putValue("cityId", cityId);
                c.putValue("countyId", countyId);
                c.setCbl(new CommunicateBackDefault(this) {
                    @Override
                    public void succeedEnshrine(Communication ci) {
                        super.succeedEnshrine(ci);
                        ToastMaker.showLong(con, ci.getResultData().optString("message"));
                    }
                });
                httpRequest(c);
            }
        } else if (requestCode != Agreement.AGREEMENT_REQUEST || resultCode != Agreement.AGREEMENT_RESPONSE) { // 1546/1545 不处理
            if (resultCode == Activity.RESULT_OK) {// 图片
                // This is the path that showDailog stored; the camera, the album picker and the
                // crop step are all told to write to this file.
                String path = loadUserData("chooseImage", null);
                if (whatImage == null || path == null || fileName == null) {
                    return;
                }
                switch (requestCode) {
                    case imageRequest:
                        // After a camera shot, the same file is cropped in place, and the result
                        // returns under imageRequestCroped.
                        cropImageUri(path, imageRequestCroped);
                        break;
                    case imageRequestCroped:
                        // The cropped file is shown, recorded under fileName, and the stored path
                        // is cleared so it is not reused.
                        PictureLoader.loadImageFromLocal(this, path, whatImage);
                        files.put(fileName, new File(path));
                        saveUserData("chooseImage", null);
                        Communication ci = getCommunication("shopUpdate");
                        ci.setWhat("正在修改...");
                        ci.setCbl(new CommunicateBackDefault(this) {
                            @Override
                            public void succeedEnshrine(Communication ci) {
                                super.succeedEnshrine(ci);
                                Toast.makeText(getBaseContext(), ci.getResultData().optString("message"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                        ci.setFiles(files);
                        httpRequest(ci);
                        // Clearing the selection after the request is queued is safe here, because
                        // the callback does not read fileName or whatImage.
                        fileName = null;
                        whatImage = null;
                        break;
                    default:
                        // Any other successful result drops the pending image selection.
                        saveUserData("chooseImage", null);
                        fileName = null;
                        whatImage = null;
                        break;
                }
            } else { // 没有数据
                // On cancel or failure, the selection is cleared so an old path is not picked up
                // by the next result.
                saveUserData("chooseImage", null);
                fileName = null;
                whatImage = null;
            }
            // Only results that reach this fall-through branch are forwarded to super; the Editer,
            // GPS, type and area branches are not.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*
     * 剪裁图片
     */
    private void cropImageUri(String filePath, int requestCode) {
        // The same URI is both input and output, so the crop overwrites the source file; that is
        // why the crop result reads the same stored path.
        Uri uri = Uri.fromFile(new File(filePath));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("output", uri);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", sX);
        intent.putExtra("aspectY", sY);
        intent.putExtra("outputX", cropX);
        intent.putExtra("outputY", cropY);
        startActivityForResult(intent, requestCode);
    }

    private void showDailog(final int cameraRequest, final int albumRequest) {
        // If no save directory is available, a toast is shown and no path is stored, so nothing
        // further happens.
        String savePath = SDCardUtils.getSaveForeverPath("advimage");
        if (savePath == null) {
            Toast.makeText(getApplicationContext(), "sd卡不能使用", Toast.LENGTH_SHORT).show();
            return;
        }
        // The file name is the current time in milliseconds plus ".jpg", and its path is stored
        // before the dialog opens so onActivityResult can find it.
        final File file = new File(savePath, System.currentTimeMillis() + ".jpg");
        saveUserData("chooseImage", file.getPath());

        // 初始化对话框

        dialog = new AlertDialog.Builder(this).setItems(new String[] { "相机", "相册" }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is the camera, whose result still needs cropping. Any other item opens
                // the album with crop extras and returns directly under albumRequest, so it skips
                // cropImageUri.
                if (which == 0) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    startActivityForResult(intent, cameraRequest);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", sX);
                    intent.putExtra("aspectY", sY);
                    intent.putExtra("outputX", cropX);
                    intent.putExtra("outputY", cropY);
                    startActivityForResult(intent, albumRequest);
                }
            }
        }).create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /*
     * 显示二维码
     */
    private void showBarcode() {
        if (json == null) {
            return;
        }
        // 自定义dialog
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.show_barcode);
        ImageButton back = (ImageButton) dialog.findViewById(R.id.show_barcode_back);
        TextView code = (TextView) dialog.findViewById(R.id.show_barcode_code);
        ImageView image = (ImageView) dialog.findViewById(R.id.show_barcode_image);
        // The QR image is made square, and its side is the screen width minus the pixel value
        // DensityTurner gives for 80dp.
        int width = ScreenHelper.getScreenWidth(this) - DensityTurner.dp2px(this, 80.0F);
        // json holds the data from loadFormData; until it is loaded, no QR dialog is opened.
        code.setText(json.optString("extendCode"));
        String url = json.optString("qrcodeUrl");
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) image.getLayoutParams();
        p.width = width;
        p.height = width;
        image.setLayoutParams(p);
        Communication ci = getCommunication("loadImageByUrl");
        PictureLoader.loadImageFromUrl(this, ci.getUrl(), url, image, R.drawable.image_default_500_500);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();

        // After the dialog is shown, its window width is set to the full width of the display.
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) display.getWidth();
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    protected void load() {
        // This is the base class load hook, and it loads the shop record.
        loadFormData();
    }

    @Override
    public void finish() {
        // Every close that goes through finish() saves the current form snapshot first.
        saveFormData();
        super.finish();
    }
}
