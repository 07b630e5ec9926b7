/*
 * Shows one merchant ad in full and offers the actions allowed in its current status. onCreate
 * reads the ad id and an ADVPROCESS ordinal from the intent and binds the views. load fetches the
 * ad with getAdvInfo, stores the JSON in data, reveals the action panel for that status, fills the
 * text fields, and loads each image into the cover or into a new ImageView. function handles the
 * panel buttons: edit and resubmit hand the id to another screen and close this one. Delete,
 * commit, cancel, early finish and recharge each send a request with advertId and, on success,
 * show the server message, call needReload for AdvManagerList and finish. The recharge check reads
 * data, so it depends on the detail response having arrived.
 */
package com.dalberel.yunmei.usercenter.shop.adv;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.ScreenHelper;
import com.lanritor.android.application.support.utils.TimeTurner;
import com.lanritor.android.application.support.utils.ToastMaker;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.Prophet;
import com.dalberel.yunmei.base.SelectDateAndTime;
import com.dalberel.yunmei.usercenter.shop.adv.AdvManagerList.ADVPROCESS;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertisementShow extends NetworkAccessActivity
{
    /**
     * id
     */
    private String advId;
    /**
     * 查看的类型
     */
    private ADVPROCESS advProcess;

    /**
     * 布局
     */
    private LinearLayout commitLayout;
    /**
     * load sets at most one of these status panels to VISIBLE. unpassLayout is the exception: its
     * visibility follows the checktime field instead of the status.
     */
    private LinearLayout unpassLayout;
    private LinearLayout confirmLayout;
    private LinearLayout passLayout;
    private LinearLayout tofinishLayout;
    private LinearLayout finishLayout;

    /**
     * 封面图片
     */
    private ImageView firstview;

    /**
     * 选择日期时间的
     */
    private SelectDateAndTime dateTime;

    /**
     * 广告类型，标题，广告词，，
     */
    private TextView type, name, words, unpasstext, content, num, beginTime,
            endTime, goods;

    /**
     * 图片根布局
     */
    private LinearLayout imageRoot;

    /**
     * 广告类型显示
     */
    private List<String> spinnerShow;

    /**
     * 图片的宽高比
     */
    private float w_h = 1;

    /**
     * 这个是广告的详细信息
     */
    private JSONObject data;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // spinnerShow is filled before setContentView, and nothing reads it until the getAdvInfo
        // response arrives.
        super.onCreate(savedInstanceState);

        // The index equals the ad "type" from the server and the AdvertisementType ordinal: 0 is
        // NORMAL and 3 is TICKET. There is no entry for GAME, so a type outside 0..3 shows no
        // label when the detail is shown.
        spinnerShow = new LinkedList<String>();
        /**
         * 下标与广告类型对应
         */
        spinnerShow.add("标准广告");
        // Order matters here: inserting a label in the middle would shift the text shown for every
        // later type.
        spinnerShow.add("精准广告");
        spinnerShow.add("关注广告");
        spinnerShow.add("优惠券广告");

        // Created once and reused by every end-time pick in function; its listener is replaced
        // each time the picker opens.
        dateTime = new SelectDateAndTime(this);

        setContentView(R.layout.adv_show);
        advId = getIntent().getStringExtra("id");

        // The extra must be a valid ADVPROCESS ordinal. A missing extra selects ordinal 0, the
        // first constant, and a value outside the range throws ArrayIndexOutOfBoundsException.
        advProcess = ADVPROCESS.values()[getIntent()
                .getIntExtra("advProcess", 0)];

        // initView binds the fields that the load callback and function later write to.
        initView();
    }

    private void initView()
    {
        firstview = itisImageView(R.id.adv_show_imagemin);
        type = itisTextView(R.id.adv_show_type);
        name = itisTextView(R.id.adv_show_name);
        words = itisTextView(R.id.adv_show_words);
        unpasstext = itisTextView(R.id.adv_show_unpass);
        content = itisTextView(R.id.adv_show_content);
        num = itisTextView(R.id.adv_show_num);
        beginTime = itisTextView(R.id.adv_show_bgtime);
        endTime = itisTextView(R.id.adv_show_endtime);
        goods = itisTextView(R.id.adv_show_product);
        imageRoot = (LinearLayout) findViewById(R.id.adv_show_imageroot);
        commitLayout = (LinearLayout) findViewById(R.id.adv_show_commit_layout);
        unpassLayout = (LinearLayout) findViewById(R.id.adv_show_unpass_layout);
        confirmLayout = (LinearLayout) findViewById(R.id.adv_show_confirm_layout);
        passLayout = (LinearLayout) findViewById(R.id.adv_show_pass_layout);
        tofinishLayout = (LinearLayout) findViewById(R.id.adv_show_tofinish_layout);
        finishLayout = (LinearLayout) findViewById(R.id.adv_show_finish_layout);
    }

    @Override
    protected void load()
    {
        /**
         * 请求广告信息，用于展示用处
         */
        Communication info = getCommunication("getAdvInfo");
        info.setWhat("正在获取信息...");
        info.putValue("advertId", advId);
        info.putValue("isAddClick", "false");
        info.setCbl(new CommunicateBackDefault(this)
        {
            @Override
            public void succeedEnshrine(Communication ci)
            {
                super.succeedEnshrine(ci);
                // data is kept in a field because the recharge button compares the new end time
                // against its endtime.
                data = ci.getResultData().optJSONObject("data");

                /**
                 * 标题设置
                 */
                setTitle(data.optString("name"));

                /**
                 * 不同状态的广告进行显示隐藏布局
                 */
                switch (advProcess)
                {
                    // Statuses map to panels: SAVE to commit, CONFIRM to confirm, RUNNING to pass,
                    // TOFINISH to tofinish and FINISH to finish. Any other status, such as
                    // DISCOMFIURM, reveals no panel.
                    case SAVE:
                        commitLayout.setVisibility(View.VISIBLE);
                        break;
                    case CONFIRM:
                        confirmLayout.setVisibility(View.VISIBLE);
                        break;
                    case RUNNING:
                        passLayout.setVisibility(View.VISIBLE);
                        break;
                    case TOFINISH:
                        tofinishLayout.setVisibility(View.VISIBLE);
                        break;
                    case FINISH:
                        finishLayout.setVisibility(View.VISIBLE);
                    default:
                        break;
                }

                // A checktime field marks a reviewed ad. In that case the review note and the time
                // formatted by TimeTurner.longPaseTime are shown; otherwise the review panel is
                // hidden.
                if (data.has("checktime"))
                {
                    unpassLayout.setVisibility(View.VISIBLE);
                    unpasstext.setText("审核备注："+data.optString("checkcontent")+"\n\n审核时间："
                            + TimeTurner.longPaseTime(data
                            .optLong("checktime")));
                }
                else
                {
                    unpassLayout.setVisibility(View.GONE);
                }

                // This fixed title replaces the ad name set at the start of the callback, so the
                // screen ends up titled with the detail label.
                setTitle("广告详情");
                // optInt gives 0 when type is missing, so such an ad is labelled as the first
                // entry rather than left blank.
                int advType = data.optInt("type");
                type.setText("广告类型："
                        + (advType >= 0 && advType < spinnerShow.size() ? spinnerShow.get(advType) : ""));
                name.setText(data.optString("name"));
                words.setText(data.optString("slogan"));
                content.setText("广告简介："+data.optString("description")+"\n广告备注："+data.optString("remark"));
                // Adds 20 pixels of extra spacing with a multiplier of 1, separating the
                // description line from the remark line.
                content.setLineSpacing(20, 1);
                // num is read with optString, so a numeric value appears in its text form, and a
                // missing key leaves only the prefix.
                num.setText("广告条数："+data.optString("num"));
                beginTime.setText("开始时间："+TimeTurner
                        .longPaseDate(data.optLong("begintime")));
                endTime.setText("结束时间："+TimeTurner.longPaseDate(data
                        .optLong("endtime")));
                // The product line is set only when productname is present; otherwise the goods
                // view keeps whatever text it already had.
                if (data.has("productname"))
                {
                    goods.setText("关联的商品：" + data.optString("productname"));
                }

                /*region 加载图片 */

                JSONArray images = data.optJSONArray("images");
                // Each entry is either the cover (type 1), which goes into the fixed firstview, or
                // any other type, which gets a new ImageView appended to imageRoot in array order.
                for (int i = 0; i < images.length(); i++)
                {
                    JSONObject imageJson = images.optJSONObject(i);
                    // This request is never passed to httpRequest. Only its URL is used, as the
                    // base that PictureLoader combines with the image's maxfileid.
                    Communication imageRequest = getCommunication("loadImageById");
                    // Every image is full screen width and width / w_h tall. With w_h at 1, a
                    // 1080-pixel-wide screen gives 1080 x 1080 images, which CENTER_CROP then
                    // fills.
                    int width = ScreenHelper.getScreenWidth(con);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            width, (int) (width / w_h));
                    /**
                     * 这个展示封面的
                     */
                    if (imageJson.optInt("type") == 1)
                    {
                        firstview.setLayoutParams(params);
                        firstview
                                .setScaleType(ImageView.ScaleType.CENTER_CROP);
                        PictureLoader.loadImageFromId(con,
                                imageRequest.getUrl(),
                                imageJson.optString("maxfileid"), firstview,
                                R.drawable.loading);
                    }
                    else
                    {
                        ImageView image = new ImageView(AdvertisementShow.this);
                        image.setLayoutParams(params);
                        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        PictureLoader.loadImageFromId(con,
                                imageRequest.getUrl(),
                                imageJson.optString("maxfileid"), image,
                                R.drawable.loading);
                        imageRoot.addView(image);
                    }
                }
					/*endregion*/
            }
        });
        httpRequest(info);
    }

    /**
     * 按钮功能方法
     * <p/>
     * <ul>
     * <li>1、编辑--待提交</li>
     * <li>2、删除--待提交</li>
     * <li>3、提交--待提交-->待审核</li>
     * <li>4、重新提交--未通过</li>
     * <li>5、取消提交--待审核</li>
     * <li>6、追加时间--进行中</li>
     * <li>7、提前结束--进行中</li>
     * <li>8、删除--已完成</li>
     * </ul>
     */
    public void function(View view)
    {
        switch (view.getId())
        {
            /**
             * 编辑
             */
            case R.id.adv_show_commit_update:
            {
                Intent intent = new Intent(this, UpdateAdvertisement.class);
                intent.putExtra("id", advId);
                startActivity(intent);
                // finish removes this detail screen, so backing out of the editor does not return
                // here.
                finish();
            }
            break;

            /**
             * 删除
             */
            case R.id.adv_show_commit_delete:
            {
                // This delete and the one under adv_show_finishdelete send the same deleteAdv
                // request; they differ only in which panel holds the button.
                Communication deleteRequest = getCommunication("deleteAdv");
                deleteRequest.setWhat("正在删除...");
                deleteRequest.putValue("advertId", advId);
                deleteRequest.setCbl(new CommunicateBackDefault(this)
                {
                    @Override
                    public void succeedEnshrine(Communication ci)
                    {
                        // The server's message field is shown as is. Every request case in this
                        // method ends its success path the same way: needReload with
                        // AdvManagerList, then finish.
                        super.succeedEnshrine(ci);
                        Toast.makeText(con,
                                ci.getResultData().optString("message"),
                                Toast.LENGTH_SHORT).show();
                        needReload(AdvManagerList.class);
                        finish();
                    }
                });
                httpRequest(deleteRequest);
            }
            break;

            /**
             * 提交
             */
            case R.id.adv_show_commit_commit:
            {
                Communication commitRequest = getCommunication("commitAdv");
                commitRequest.setWhat("正在提交...");
                commitRequest.putValue("advertId", advId);
                commitRequest.setCbl(new CommunicateBackDefault(this)
                {
                    @Override
                    public void succeedEnshrine(Communication ci)
                    {
                        super.succeedEnshrine(ci);
                        Toast.makeText(con,
                                ci.getResultData().optString("message"),
                                Toast.LENGTH_SHORT).show();
                        needReload(AdvManagerList.class);
                        finish();
                    }
                });
                httpRequest(commitRequest);
            }
            break;

            /**
             * 重新提交
             */
            case R.id.adv_show_resend:
            {
                // Resubmission goes through ReCreateAdvertisement rather than the plain editor,
                // with the same id extra.
                Intent intent = new Intent(this, ReCreateAdvertisement.class);
                intent.putExtra("id", advId);
                startActivity(intent);
                finish();
            }
            break;

            /**
             * 取消提交
             */
            case R.id.adv_show_disconfirm:
            {
                Communication cancelRequest = getCommunication("advConfirmCancel");
                cancelRequest.setWhat("正在撤销...");
                cancelRequest.putValue("advertId", advId);
                cancelRequest.setCbl(new CommunicateBackDefault(this)
                {
                    @Override
                    public void succeedEnshrine(Communication ci)
                    {
                        super.succeedEnshrine(ci);
                        Toast.makeText(con,
                                ci.getResultData().optString("message"),
                                Toast.LENGTH_SHORT).show();
                        needReload(AdvManagerList.class);
                        finish();
                    }
                });
                httpRequest(cancelRequest);
            }
            break;

            /**
             * 选择追加后的结束时间
             */
            case R.id.adv_show_pass_endtime_layout:
            {
                // The picker is shown centred over the root view. The listener is set after
                // showing, replaced on each click, and dismisses the picker once a time is chosen.
                dateTime.showAtLocation((View) findViewById(R.id.adv_show_root), Gravity.CENTER, 0, 0);
                dateTime.setSelectListener(new SelectDateAndTime.SelectDateAndTimeListener()
                {
                    @Override
                    public void select(long time)
                    {
                        // The chosen time is written as text into adv_show_pass_endtime. The
                        // recharge case later parses that same text back with
                        // TimeTurner.timeParseLong, so the two formats must match.
                        itisTextView(R.id.adv_show_pass_endtime).setText(TimeTurner.longPaseTime(time));
                        dateTime.dismiss();
                    }
                });
            }
            break;

            /**
             * 追加条数和时间
             */
            case R.id.adv_show_pass_edit:
            {
                EditText advNum = itisEditText(R.id.adv_show_pass_num);
                TextView advEndTime = itisTextView(R.id.adv_show_pass_endtime);

                // Checks run in order and stop at the first failure. First, the new end time must
                // be strictly later than the ad's current endtime in data, so an equal time is
                // rejected. Then the count must be non-empty and pass Prophet.isNum.
                if (TimeTurner.timeParseLong(advEndTime.getText().toString()) <= data.optLong("endtime"))
                {
                    Toast.makeText(getApplicationContext(), "设置的时间必须大于结束时间", Toast.LENGTH_SHORT).show();
                }
                else if ("".equals(advNum.getText().toString())
                        || !Prophet.isNum(advNum.getText().toString()))
                {
                    Toast.makeText(getApplicationContext(), "投放人次必须大于0", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    /**
                     * 进行追加，传入条数和新的结束时间
                     */
                    Communication recharge = getCommunication("advRecharge");
                    recharge.putValue("advertId", advId);
                    recharge.putValue("num", advNum.getText().toString());
                    // The end time is sent as the parsed long in decimal text, the same value the
                    // check above compared, not as the displayed string.
                    recharge.putValue("endTime", String.valueOf(TimeTurner.timeParseLong(advEndTime.getText().toString())));
                    // Unlike the other requests in this method, this one sets no progress text
                    // with setWhat.
                    recharge.setCbl(new CommunicateBackDefault(this)
                    {
                        @Override
                        public void succeedEnshrine(Communication ci)
                        {
                            super.succeedEnshrine(ci);

                            // Success here shows the message with ToastMaker.showLong instead of a
                            // short Toast.
                            ToastMaker.showLong(AdvertisementShow.this,
                                    ci.getResultData().optString("message"));
                            needReload(AdvManagerList.class);
                            finish();
                        }
                    });
                    httpRequest(recharge);
                }
            }
            break;

            /**
             * 提前结束
             */
            case R.id.adv_show_tofinish:
            {
                Communication toFinishRequest = getCommunication("advToFinish");
                toFinishRequest.setWhat("正在结束...");
                toFinishRequest.putValue("advertId", advId);
                toFinishRequest.setCbl(new CommunicateBackDefault(this)
                {
                    @Override
                    public void succeedEnshrine(Communication ci)
                    {
                        super.succeedEnshrine(ci);
                        Toast.makeText(con,
                                ci.getResultData().optString("message"),
                                Toast.LENGTH_SHORT).show();
                        needReload(AdvManagerList.class);
                        finish();
                    }
                });
                httpRequest(toFinishRequest);
            }
            break;

            /**
             * 删除已结束的广告
             */
            case R.id.adv_show_finishdelete:
            {
                Communication finishRequest = getCommunication("deleteAdv");
                finishRequest.setWhat("正在删除...");
                finishRequest.putValue("advertId", advId);
                finishRequest.setCbl(new CommunicateBackDefault(this)
                {
                    @Override
                    public void succeedEnshrine(Communication ci)
                    {
                        super.succeedEnshrine(ci);
                        Toast.makeText(con,
                                ci.getResultData().optString("message"),
                                Toast.LENGTH_SHORT).show();
                        needReload(AdvManagerList.class);
                        finish();
                    }
                });
                httpRequest(finishRequest);
            }
            // Clicks on other ids leave the switch with no effect.
            break;
        }
    }

}
