/*
 * Lets a user fill in a shop-opening form, attach five cropped photos and pick a region, a
 * category, a map location and agreement consent, then sends everything as one "shopCreate"
 * request with the photos attached. The click handlers in function set per-image state (target
 * view, upload key, crop ratio and size) and open a camera-or-gallery dialog. onActivityResult
 * routes each returning activity by its request code and result code, chaining a camera capture
 * into a crop step and finally storing the cropped file in the files map. The temporary photo path
 * is passed between those steps through the stored user-data key "chooseImage", not through a
 * field. The whole form, including image paths, is written to user data whenever the activity
 * finishes and read back through the load hook, so an unfinished draft reappears next time.
 */
package com.dalberel.yunmei.usercenter.shop.shopmanage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.lanritor.android.application.support.utils.Reporter;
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

public class BecomeShop extends NetworkAccessActivity {
    private EditText name; // 商户名
    private EditText sign; // 商户标语
    private EditText people; // 联系人
    private EditText tel; // 商户客服电话
    private EditText addr; // 商户地址
    private EditText introduce; // 简介
    private TextView typeChoose;// 类别
    private ImageView shopImage;
    private ImageView shopLogo;
    /**
     * Business licence number, sent as businessNum and checked with Prophet.checkIsLegal in
     * check().
     */
    private EditText num;
    private ImageView yinYeZhiZhao;//营业执照
    private ImageView shuiWuDengJiZheng;//税务登记证
    private ImageView changSuo;//营业场所
    /**
     * Agreement tick box; it shows icon_choose_alt2 when agree is true and icon_choose_alt1 when
     * it is false.
     */
    private ImageView flag;

    private TextView gpsText; // GPS信息

    /**
     * Shows the chosen region as comma-joined names. The ids and names below come from the area
     * picker result or a restored draft, and a null countyName makes check() reject the address.
     */
    private TextView addrChoose;
    private String provinceId;
    private String cityId;
    private String countyId;
    private String provinceName;
    private String cityName;
    private String countyName;

    /**
     * Request code for the camera shot; its OK result starts the crop step. Both image codes are
     * case labels in onActivityResult, so they must stay constants and must not equal 1376, 161,
     * 2357 or the agreement request code, which are matched earlier.
     */
    public static final int imageRequest = 1001;
    /**
     * Request code whose OK result means the file at the chooseImage path is final. Both the crop
     * activity and the gallery picker report under it.
     */
    public static final int imageRequestCroped = 1221;

    /**
     * Set only by the category picker or a restored draft; null blocks submission in check().
     */
    private String shopTypeId;
    /**
     * Coordinates are kept as the text of a double, for example String.valueOf(113.5) gives
     * "113.5".
     */
    private String latitude;
    private String longitude;
    private AlertDialog dialog;
    /**
     * The ImageView that will receive the next cropped picture. It is reset to null after the crop
     * result or any cancel, so a later result with no pending target is ignored.
     */
    private ImageView whatImage;
    /**
     * Crop size and aspect ratio for the pending image. They are read when the gallery intent is
     * built and again later by cropImageUri, so they must not change between opening the dialog
     * and the crop. Values used: background 2:1 at 1000x500, logo 1:1 at 200x200, licence images
     * 4:3 at 800x600.
     */
    private int cropX = 200;
    private int cropY = 200;
    private int sX = 1;
    private int sY = 1;
    /**
     * Chosen images keyed by upload name (bgUrl, logoUrl, businessUrl, taxLicenseUrl, placeUrl).
     * The same map is handed to the request and saved into the draft as paths, and check() tests
     * its entries for null. Picking a second image for the same key replaces the first.
     */
    private Map<String, File> files = new HashMap<String, File>();
    /**
     * Key under which the pending image will be stored in files; cleared together with whatImage.
     */
    private String fileName;

    /**
     * Consent state. It is toggled by tapping the flag or set from the agreement screen's answer,
     * and check() requires it to be true.
     */
    private boolean agree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.become_shop);
        // Binds every view right after the layout is set; the other methods use these fields
        // without null checks.
        initView();
    }

    private void initView() {
        setTitle("开通商户");

        shopImage = (ImageView) findViewById(R.id.become_shop_bgimage);
        shopLogo = (ImageView) findViewById(R.id.become_shop_logo);

        addrChoose = (TextView) findViewById(R.id.become_shop_addresschoose);
        typeChoose = (TextView) findViewById(R.id.become_shop_type);

        name = (EditText) findViewById(R.id.become_shop_name);
        sign = (EditText) findViewById(R.id.become_shop_sign);
        people = (EditText) findViewById(R.id.become_shop_people);
        tel = (EditText) findViewById(R.id.become_shop_shoptel);
        addr = (EditText) findViewById(R.id.become_shop_address);
        introduce = (EditText) findViewById(R.id.become_shop_info);

        yinYeZhiZhao = (ImageView) findViewById(R.id.become_shop_yinyezhizhao);
        shuiWuDengJiZheng = (ImageView) findViewById(R.id.become_shop_shuiwudengjizheng);
        changSuo = (ImageView) findViewById(R.id.become_shop_yinyechangsuo);

        num = (EditText) findViewById(R.id.become_shop_num);
        flag = (ImageView) findViewById(R.id.becopme_shop_argument_flag);

        gpsText = (TextView) findViewById(R.id.become_shop_gpschoose);
    }

    /**
     * Click dispatcher that branches on the clicked view's id. Each picture and its surrounding
     * layout share identical setup, so tapping either one opens the same picker.
     */
    public void function(View view) {
        switch (view.getId()) {
        // Background image: 2:1 ratio, cropped to 1000x500, stored under bgUrl.
        case R.id.become_shop_bgimage_layout:
            fileName = "bgUrl";
            whatImage = shopImage;
            sX = 2;
            sY = 1;
            cropX = 1000;
            cropY = 500;
            showDailog(imageRequest, imageRequestCroped);
            break;
        case R.id.becopme_shop_commit:
            // The button is disabled while the form is checked and re-enabled at the end of this
            // case, whether or not check() passed.
            view.setClickable(false);
            // 验证数据
            if (check()) {
                // check() has already ensured that the type id, the county name and both
                // coordinates are non-null before these values are added.
                Communication request = getCommunication("shopCreate");
                request.setWhat("正在开通...");
                request.putValue("name", name.getText().toString());
                request.putValue("signature", sign.getText().toString());
                request.putValue("person", people.getText().toString());
                request.putValue("phone", tel.getText().toString());
                request.putValue("address", addr.getText().toString());

                request.putValue("provinceId", provinceId);
                request.putValue("cityId", cityId);
                request.putValue("countyId", countyId);

                request.putValue("typeId", shopTypeId);
                request.putValue("introduce", introduce.getText().toString());
                request.putValue("businessNum", num.getText().toString());
                request.putValue("longitude", longitude);
                request.putValue("latitude", latitude);

                // On success the callback shows the server's message, marks the user as a
                // merchant, stores the returned data under commercialUserInfo, asks
                // UserCenterFragment to reload and closes the screen.
                request.setCbl(new CommunicateBackDefault(this) {
                    @Override
                    public void succeedEnshrine(Communication call) {
                        super.succeedEnshrine(call);
                        JSONObject result = call.getResultData();
                        Toast.makeText(BecomeShop.this.getBaseContext(),
                                result.optString("message"), Toast.LENGTH_SHORT).show();
                        /**
                         * 开通成功，保存 开通商户 状态和商户信息
                         */
                        BecomeShop.this.saveUserData("isCommercialUser", "true");
                        BecomeShop.this.saveUserData("commercialUserInfo",
                                result.optString("data"));
                        BecomeShop.this.needReload(UserCenterFragment.class);
                        BecomeShop.this.finish();
                    }
                });
                // Attaches every image gathered in files, each under its upload key.
                request.setFiles(files);
                httpRequest(request);
            }
            view.setClickable(true);
            break;
        // Logo: 1:1 ratio, cropped to 200x200, stored under logoUrl.
        case R.id.become_shop_logo_layout:
            fileName = "logoUrl";
            whatImage = shopLogo;
            sX = 1;
            sY = 1;
            cropX = 200;
            cropY = 200;
            showDailog(imageRequest, imageRequestCroped);
            break;
        case R.id.become_shop_logo:
            fileName = "logoUrl";
            whatImage = shopLogo;
            sX = 1;
            sY = 1;
            cropX = 200;
            cropY = 200;
            showDailog(imageRequest, imageRequestCroped);
            break;
        case R.id.become_shop_bgimage:
            fileName = "bgUrl";
            whatImage = shopImage;
            sX = 2;
            sY = 1;
            cropX = 1000;
            cropY = 500;
            showDailog(imageRequest, imageRequestCroped);
            break;
        // Area picker. onActivityResult accepts its answer only as request 2357 together with
        // result 8958.
        case R.id.become_shop_chooseaddress_layout:
            Intent intent = new Intent(this, AreaChoose.class);
            startActivityForResult(intent, 2357);
            break;
        // Category picker, paired with result code 616 in onActivityResult.
        case R.id.become_shop_choosetype_layout:
            Intent intent1 = new Intent(this, ShowShopType.class);
            startActivityForResult(intent1, 161);
            break;
        // Business licence photo: 4:3 ratio at 800x600 under businessUrl. The tax and premises
        // photos below use the same crop settings with their own keys.
        case R.id.become_shop_yinyezhizhao_layout:
            fileName = "businessUrl";
            whatImage = yinYeZhiZhao;
            sX = 4;
            sY = 3;
            cropX = 800;
            cropY = 600;
            showDailog(imageRequest, imageRequestCroped);
            break;
        case R.id.become_shop_yinyezhizhao:
            fileName = "businessUrl";
            whatImage = yinYeZhiZhao;
            sX = 4;
            sY = 3;
            cropX = 800;
            cropY = 600;
            showDailog(imageRequest, imageRequestCroped);
            break;
        case R.id.become_shop_shuiwudengjizheng_layout:
            fileName = "taxLicenseUrl";
            whatImage = shuiWuDengJiZheng;
            sX = 4;
            sY = 3;
            cropX = 800;
            cropY = 600;
            showDailog(imageRequest, imageRequestCroped);
            break;
        case R.id.become_shop_shuiwudengjizheng:
            fileName = "taxLicenseUrl";
            whatImage = shuiWuDengJiZheng;
            sX = 4;
            sY = 3;
            cropX = 800;
            cropY = 600;
            showDailog(imageRequest, imageRequestCroped);
            break;
        case R.id.become_shop_yinyechangsuo_layout:
            fileName = "placeUrl";
            whatImage = changSuo;
            sX = 4;
            sY = 3;
            cropX = 800;
            cropY = 600;
            showDailog(imageRequest, imageRequestCroped);
            break;
        case R.id.become_shop_yinyechangsuo:
            fileName = "placeUrl";
            whatImage = changSuo;
            sX = 4;
            sY = 3;
            cropX = 800;
            cropY = 600;
            showDailog(imageRequest, imageRequestCroped);
            break;
        // Map location picker, accepted in onActivityResult only with result code 1373.
        case R.id.become_shop_choosegps_layout:
            startActivityForResult(new Intent(this, GetLocationFromMap.class),
                    1376);
            break;
        case R.id.becopme_shop_argument_layout:
            // Opens the agreement text; its answer sets agree in onActivityResult.
            Intent intent2 = new Intent(this, Agreement.class);
            intent2.putExtra("which", "becomeShopAgreement");
            startActivityForResult(intent2, Agreement.AGREEMENT_REQUEST);
            break;
        case R.id.becopme_shop_argument_flag:
            // Toggles consent and swaps the icon. This case has no break and runs on into default,
            // which only breaks.
            agree = agree ? false : true;
            if (agree) {
                flag.setImageResource(R.drawable.icon_choose_alt2);
            } else {
                flag.setImageResource(R.drawable.icon_choose_alt1);
            }
        default:
            break;
        }
    }

    /**
     * Restores the draft written by saveFormData under BecomeShopFromData, using the same keys.
     * Text fields use optString, so a missing key gives an empty string. Ids, names and
     * coordinates go through optStringOrNull, so they stay null and still fail check(). Any
     * exception is caught and only logged, leaving the fields filled so far as they are.
     */
    private void loadFormData() {
        try {
            String temp = loadUserData("BecomeShopFromData", null);
            if (temp != null) {
                JSONObject aFormData = new JSONObject(temp);
                name.setText(aFormData.optString("shopName"));
                sign.setText(aFormData.optString("signature"));
                people.setText(aFormData.optString("shopPeople"));
                tel.setText(aFormData.optString("shopTel"));
                addr.setText(aFormData.optString("shopAddress"));

                provinceId = optStringOrNull(aFormData, "provinceId");
                cityId = optStringOrNull(aFormData, "cityId");
                countyId = optStringOrNull(aFormData, "countyId");

                provinceName = optStringOrNull(aFormData, "provinceName");
                cityName = optStringOrNull(aFormData, "cityName");
                countyName = optStringOrNull(aFormData, "countyName");

                shopTypeId = optStringOrNull(aFormData, "typeId");

                typeChoose.setText(aFormData.optString("typeName"));
                introduce.setText(aFormData.optString("shopIntroduce"));

                num.setText(aFormData.optString("businessNum"));

                longitude = optStringOrNull(aFormData, "longitude");
                latitude = optStringOrNull(aFormData, "latitude");

                // Both a real null and the literal text "null" count as no region. Otherwise the
                // names are joined as "P,C,D".
                if (provinceName != null && !("null".equals(provinceName))) {
                    addrChoose.setText(provinceName + "," + cityName + ","
                            + countyName);
                }

                // Coordinates are shown only when both are set and the longitude is not the text
                // "null".
                if (longitude != null && latitude != null
                        && !"null".equals(longitude)) {
                    gpsText.setText("经度：" + longitude + "，纬度：" + latitude);
                }

                // Each stored image path is put back into files and displayed.
                // Drawable.createFromPath returns null when the file cannot be decoded, which
                // leaves the view empty while the entry stays in files.
                if (aFormData.has("bgUrl")) {
                    files.put("bgUrl", new File(aFormData.optString("bgUrl")));
                    shopImage.setImageDrawable(Drawable.createFromPath(
                            aFormData.optString("bgUrl")));
                }
                if (aFormData.has("logoUrl")) {
                    files.put("logoUrl",
                            new File(aFormData.optString("logoUrl")));
                    shopLogo.setImageDrawable(Drawable.createFromPath(
                            aFormData.optString("logoUrl")));
                }
                if (aFormData.has("businessUrl")) {
                    files.put("businessUrl",
                            new File(aFormData.optString("businessUrl")));
                    yinYeZhiZhao.setImageDrawable(Drawable.createFromPath(
                            aFormData.optString("businessUrl")));
                }
                if (aFormData.has("taxLicenseUrl")) {
                    files.put("taxLicenseUrl",
                            new File(aFormData.optString("taxLicenseUrl")));
                    shuiWuDengJiZheng.setImageDrawable(Drawable.createFromPath(
                            aFormData.optString("taxLicenseUrl")));
                }
                if (aFormData.has("placeUrl")) {
                    files.put("placeUrl",
                            new File(aFormData.optString("placeUrl")));
                    changSuo.setImageDrawable(Drawable.createFromPath(
                            aFormData.optString("placeUrl")));
                }
            }
        } catch (Exception e) {
            Reporter.i("saveFormData()");
        }
    }

    /**
     * JSONObject.isNull is true for an absent key and for an explicit JSON null, so both cases
     * give Java null instead of optString's text.
     */
    private static String optStringOrNull(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }

    /**
     * Saves every field, the region, the type, the coordinates and each image path as one JSON
     * string under BecomeShopFromData. The keys must match those read in loadFormData. Any
     * exception is caught and logged, so finish() still goes on.
     */
    private void saveFormData() {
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
            map.put("businessNum", num.getText().toString());
            map.put("longitude", longitude);
            map.put("latitude", latitude);

            // Only images that were actually chosen are written, so the has() checks in
            // loadFormData restore just those.
            if (files.containsKey("bgUrl")) {
                map.put("bgUrl", files.get("bgUrl").getPath());
            }

            if (files.containsKey("logoUrl")) {
                map.put("logoUrl", files.get("logoUrl").getPath());
            }
            if (files.containsKey("businessUrl")) {
                map.put("businessUrl", files.get("businessUrl").getPath());
            }
            if (files.containsKey("taxLicenseUrl")) {
                map.put("taxLicenseUrl", files.get("taxLicenseUrl").getPath());
            }
            if (files.containsKey("placeUrl")) {
                map.put("placeUrl", files.get("placeUrl").getPath());
            }
            saveUserData("BecomeShopFromData", Prophet.setMap(map).toString());
        } catch (Exception e) {
            Reporter.i("saveFormData()");
        }
    }

    /**
     * Each picker is matched by its request code together with the result code it returns. Any
     * other combination falls to the image branch, which handles RESULT_OK for the two image codes
     * and otherwise clears the pending image state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        if (requestCode == 1376 && resultCode == 1373) {
            // A missing extra defaults to 0, which becomes the text "0.0".
            longitude = String
                    .valueOf(data.getDoubleExtra("longitude", 0));
            latitude = String
                    .valueOf(data.getDoubleExtra("latitude", 0));
            gpsText.setText("经度：" + longitude + "，纬度：" + latitude);
        } else if (requestCode == 161 && resultCode == 616) {
            typeChoose.setText(data.getStringExtra("typeName"));
            shopTypeId = data.getStringExtra("typeId");
        } else if (requestCode == 2357 && resultCode == 8958) {
            // The extra keys must match the area picker's as written here, including proviceName,
            // proviceCode and the district names.
            provinceName = data.getStringExtra("proviceName");
            cityName = data.getStringExtra("cityName");
            countyName = data.getStringExtra("districtName");

            provinceId = data.getStringExtra("proviceCode");
            cityId = data.getStringExtra("cityCode");
            countyId = data.getStringExtra("districtCode");

            // Empty city or county names are left out: province "P", city "" and county "D" give
            // "P,D".
            addrChoose.setText(provinceName
                    + ("".equals(cityName) ? "" : ("," + cityName))
                    + ("".equals(countyName) ? "" : ("," + countyName)));
        } else if (requestCode == Agreement.AGREEMENT_REQUEST && resultCode == Agreement.AGREEMENT_RESPONSE) {
            // A missing isAgree extra counts as not agreed.
            agree = data.getBooleanExtra("isAgree", false);
            if (agree) {
                flag.setImageResource(R.drawable.icon_choose_alt2);
            } else {
                flag.setImageResource(R.drawable.icon_choose_alt1);
            }
        } else {
            if (resultCode == RESULT_OK) {
                // showDailog stored the photo path under chooseImage before the camera or gallery
                // opened. If that path, the target view or the upload key is missing, the result
                // is dropped without clearing anything.
                String chooseImage = loadUserData("chooseImage", null);
                if (whatImage == null || chooseImage == null
                        || fileName == null) {
                    return;
                }
                switch (requestCode) {
                // 拍照后进行剪裁
                case imageRequest:
                    // A camera shot is cropped in place: cropImageUri writes back to the same file
                    // and reports under imageRequestCroped.
                    cropImageUri(chooseImage, imageRequestCroped);
                    break;
                // 剪裁同意后
                case imageRequestCroped:
                    // Final image: it is shown in the target view and registered in files under
                    // the pending key. The stored path, the key and the view are then cleared so
                    // later results cannot reuse them.
                    PictureLoader.loadImageFromLocal(this, chooseImage,
                            whatImage);
                    files.put(fileName, new File(chooseImage));
                    saveUserData("chooseImage", null);
                    fileName = null;
                    whatImage = null;
                    break;
                default:
                    saveUserData("chooseImage", null);
                    fileName = null;
                    whatImage = null;
                    break;
                }
            } else {
                // Cancelled or failed result: the pending path, key and view are cleared so the
                // next pick starts fresh.
                saveUserData("chooseImage", null);
                fileName = null;
                whatImage = null;
            }
            // Only results not matched by the picker branches reach the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens a crop screen on the file using the current sX:sY ratio and a cropX by cropY output.
     * The output points at the same URI, so the cropped picture overwrites the file at path.
     */
    private void cropImageUri(String path, int pickRequestCode) {
        Uri uri = Uri.fromFile(new File(path));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("output", uri);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", sX);// 输出是X方向的比例
        intent.putExtra("aspectY", sY);
        intent.putExtra("outputX", cropX);
        intent.putExtra("outputY", cropY);
        startActivityForResult(intent, pickRequestCode);
    }

    /**
     * Offers camera or gallery for the pending image. A new timestamped .jpg path in the advimage
     * save folder is created and stored as chooseImage first, so onActivityResult can find it
     * after the other activity returns. If the save folder is unavailable (path null), only a
     * toast is shown and no picker opens.
     */
    private void showDailog(final int cameraRequestCode,
            final int pickRequestCode) {
        String path = SDCardUtils.getSaveForeverPath("advimage");
        if (path == null) {
            Toast.makeText(getApplicationContext(), "sd卡不能使用", Toast.LENGTH_SHORT).show();
        } else {
            // 定义图片存放的位置
            final File file = new File(path, String.valueOf(
                    System.currentTimeMillis()) + ".jpg");
            saveUserData("chooseImage", file.getPath());

            dialog = new AlertDialog.Builder(this)
                    .setItems(new String[] { "相机", "相册" },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    if (which == 0) {
                                        // The camera writes the full photo to the file and returns
                                        // under the camera code, which onActivityResult then sends
                                        // on to cropping.
                                        Intent intent = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        intent.putExtra(
                                                MediaStore.EXTRA_OUTPUT,
                                                Uri.fromFile(file));
                                        startActivityForResult(intent,
                                                cameraRequestCode);
                                    } else {
                                        // The gallery is asked to crop directly with the same
                                        // ratio and size and to write to the file. It is started
                                        // with the crop code, so its result skips the separate
                                        // crop step.
                                        Intent intent = new Intent(
                                                Intent.ACTION_PICK);
                                        intent.setDataAndType(
                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                "image/*");
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                Uri.fromFile(file));
                                        intent.putExtra("crop", "true");
                                        intent.putExtra("aspectX", sX);// 输出是X方向的比例
                                        intent.putExtra("aspectY", sY);
                                        intent.putExtra("outputX", cropX);
                                        intent.putExtra("outputY", cropY);
                                        startActivityForResult(intent,
                                                pickRequestCode);
                                    }
                                }
                            })
                    .create();
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * 加载上一次保存的 表单
     */
    @Override
    protected void load() {
        // Overrides the base activity's load hook so that it restores the saved draft.
        loadFormData();
    }

    /**
     * 检验数据
     */
    public boolean check() {
        // 背景图片
        if (null == files.get("bgUrl")) {
            // Fields are checked in a fixed order, and a toast is shown only for the first
            // failure. The method returns true only when every check passes.
            Toast.makeText(getApplicationContext(), "未添加商户背景图", Toast.LENGTH_SHORT).show();
        } else if (null == files.get("logoUrl")) {
            Toast.makeText(getApplicationContext(), "未添加商户logo", Toast.LENGTH_SHORT).show();
        } else if (!Prophet.checkIsLegal(name.getText().toString())) {
            Toast.makeText(getApplicationContext(), "商户名输入不正确", Toast.LENGTH_SHORT).show();
        } else if (!Prophet.checkIsLegal(people.getText().toString())) {
            Toast.makeText(getApplicationContext(), "联系人输入不正确", Toast.LENGTH_SHORT).show();
            // 联系人电话
        } else if (!Prophet.checkIsLegal(tel.getText().toString())) {
            Toast.makeText(getApplicationContext(), "联系人电话输入不正确", Toast.LENGTH_SHORT).show();
            // 商户地址
        } else if (Prophet.checkIsLegal(addr.getText().toString())
                && (null != countyName)) {
            // Reached only when the street address passes checkIsLegal and a county name was
            // chosen. For example, a filled address with no area picked skips every check below
            // and shows the address toast in the final else.
            if (!Prophet.checkIsLegal(introduce.getText().toString())) {
                Toast.makeText(getApplicationContext(), "商家简介输入不正确", Toast.LENGTH_SHORT).show();
                // 商户类别
            } else if (null == shopTypeId) {
                Toast.makeText(getApplicationContext(), "请选择商户类别", Toast.LENGTH_SHORT).show();
            } else if (!Prophet.checkIsLegal(num.getText().toString())) {
                Toast.makeText(getApplicationContext(), "营业执照号码输入不正确", Toast.LENGTH_SHORT)
                        .show();
                // 营业执照
            } else if (null == files.get("businessUrl")) {
                Toast.makeText(getApplicationContext(), "未添加营业执照", Toast.LENGTH_SHORT).show();
            } else if (null == files.get("taxLicenseUrl")) {
                Toast.makeText(getApplicationContext(), "未添加专业资质", Toast.LENGTH_SHORT).show();
            } else if (null == files.get("placeUrl")) {
                Toast.makeText(getApplicationContext(), "未添加营业场所", Toast.LENGTH_SHORT).show();
            } else if ((null == longitude) || (null == latitude)) {
                // The coordinates only need to be non-null, so the "0.0" from a map result without
                // extras passes.
                Toast.makeText(getApplicationContext(), "未选择地理位置", Toast.LENGTH_SHORT).show();
            } else if(!agree){
                Toast.makeText(getApplicationContext(), "请仔细阅读协议，选择同意", Toast.LENGTH_SHORT).show();
            }else {
                // The only path that returns true: every check above has passed and agree is set.
                return true;
            }
        } else {
            Toast.makeText(getApplicationContext(), "请选择并输入地址", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public void finish() {
        // The draft is saved on every finish, including right after a successful submission,
        // before the activity closes.
        saveFormData();
        super.finish();
    }
}
