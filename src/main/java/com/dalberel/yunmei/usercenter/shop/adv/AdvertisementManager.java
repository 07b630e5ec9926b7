/*
 * Hub screen for a merchant's ads, shown in one of two modes chosen by the boolean isPublish extra
 * read in onCreate. In publish mode initView hides the record section; otherwise it hides the
 * publish section and the create button, and it sets the matching title. function turns a click
 * into navigation: the create button opens CreateAdvertisement, and each status entry opens
 * AdvManagerList with an ADVPROCESS ordinal under "advProcess". The nested AdvertisementType enum
 * lists the purchasable ad kinds, and other screens pass its ordinals around as ints.
 */
package com.dalberel.yunmei.usercenter.shop.adv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.BaseActivity;
import com.dalberel.yunmei.usercenter.shop.adv.AdvManagerList.ADVPROCESS;

/**
 * 广告信息管理<br>
 * 主要供于商户用
 * <ul>
 * <li>1、发布广告</li>
 * <li>2、发布记录</li>
 * </ul>
 */
public class AdvertisementManager extends BaseActivity
{
    /**
     * 界定是哪一个管理界面<br>
     */
    private boolean isPublish;

    /**
     * 发布广告
     */
    private LinearLayout publishLayout;
    /**
     * 发布记录
     */
    private LinearLayout recoderLayout;

    /**
     * 发布广告
     */
    private ImageButton create;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adv_manager);

        // A missing extra defaults to false, so a plain launch shows the record mode.
        isPublish = getIntent().getBooleanExtra("isPublish", false);

        // initView reads isPublish, so it has to run after the extra is read.
        initView();
    }

    private void initView()
    {
        publishLayout = (LinearLayout) findViewById(R.id.adv_manager_publish_layout);
        recoderLayout = (LinearLayout) findViewById(R.id.adv_manager_recoder_layout);
        create = (ImageButton) findViewById(R.id.adv_manager_create);
        /**
         * 根据入口显示对应布局
         */
        if (isPublish)
        {
            recoderLayout.setVisibility(View.GONE);
            setTitle("发布广告");
        }
        else
        {
            publishLayout.setVisibility(View.GONE);
            // The create button is hidden together with the publish section, so record mode offers
            // no way to create an ad.
            create.setVisibility(View.GONE);
            setTitle("发布记录");
        }
    }

    /**
     * Each status case builds its own Intent inside a braced block, so the local name intent can
     * be reused across cases.
     */
    public void function(View view)
    {
        switch (view.getId())
        {
        /**
         * 跳转到未确认页面
         */
            case R.id.adv_manager_disconfirming:
            {
                Intent intent = new Intent(this, AdvManagerList.class);
                // The receiver gets the ordinal as an int and has to map it back through
                // ADVPROCESS, so reordering its constants changes which list opens.
                intent.putExtra("advProcess", ADVPROCESS.DISCOMFIURM.ordinal());
                startActivity(intent);
            }
            break;

            /**
             * 跳转到创建广告界面
             */
            case R.id.adv_manager_create:
                // Unlike the status cases, this one passes no extra.
                startActivity(new Intent(this, CreateAdvertisement.class));
                break;

            /**
             * 跳转到已保存页面
             */
            case R.id.adv_manager_commit:
            {
                Intent intent = new Intent(this, AdvManagerList.class);
                intent.putExtra("advProcess", ADVPROCESS.SAVE.ordinal());
                startActivity(intent);
            }
            break;

            /**
             * 跳转到待确认页面
             */
            case R.id.adv_manager_confirm:
            {
                Intent intent = new Intent(this, AdvManagerList.class);
                intent.putExtra("advProcess", ADVPROCESS.CONFIRM.ordinal());
                startActivity(intent);
            }
            break;

            /**
             * 跳转到进行中页面
             */
            case R.id.adv_manager_running:
            {
                Intent intent = new Intent(this, AdvManagerList.class);
                intent.putExtra("advProcess", ADVPROCESS.RUNNING.ordinal());
                startActivity(intent);
            }
            break;

            /**
             * 跳转到待结束页面
             */
            case R.id.adv_manager_tofinish:
            {
                Intent intent = new Intent(this, AdvManagerList.class);
                intent.putExtra("advProcess", ADVPROCESS.TOFINISH.ordinal());
                startActivity(intent);
            }
            break;

            /**
             * 跳转到已结束页面
             */
            case R.id.adv_manager_finish:
            {
                Intent intent = new Intent(this, AdvManagerList.class);
                intent.putExtra("advProcess", ADVPROCESS.FINISH.ordinal());
                startActivity(intent);
            }
            // Views with any other id leave the switch without action.
            break;
        }
    }

    /**
     * 类型主要用于提价广告时选择购买类型
     */
    public static enum AdvertisementType
    {
        /**
         * 标准广告
         */
        NORMAL,
        /**
         * 精准广告
         */
        SPECIAL,
        /**
         * 关注广告
         */
        ATTENTIVE,
        /**
         * 优惠券 广告
         */
        TICKET,
        /**
         * 小游戏广告
         */
        GAME
    }
}
