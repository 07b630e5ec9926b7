/*
 * Screen with share buttons for Weibo, QQ and WeChat, and the activity that receives each SDK's
 * callback. It uses the shared ShareManager for both. On creation it copies the bundled
 * barcode.png asset to a persistent storage folder, and each share then attaches that copy by
 * path. Weibo results arrive through onNewIntent, which hands them to onResponse. WeChat results
 * arrive in onResp, and QQ and Weibo authorization results arrive in onActivityResult. Each
 * callback first dismisses cpd when it is not null, then forwards the result to the matching
 * ShareManager method.
 */
package com.dalberel.yunmei.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanritor.android.application.support.utils.SDCardUtils;
import com.lanritor.android.application.support.views.dialog.CustomProgressDialog;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.dalberel.yunmei.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShareActivity extends Activity implements IWeiboHandler.Response, IWXAPIEventHandler {

    private ShareManager sm;
    private CustomProgressDialog cpd;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        // getInstance binds the manager to this activity, so its SDK calls and toasts use this
        // screen.
        sm = ShareManager.getInstance(this);
        initData();
    }

    private void initData(){
        try {
            // If the asset cannot be opened, the stack trace is printed and no copy is made.
            InputStream inputStream = getAssets().open("barcode.png");
            createFileFromInputStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void createFileFromInputStream(InputStream inputStream){
        try {
            File file = new File(SDCardUtils.getSaveForeverPath("yunmei"),"barcode.png");
            // The copy happens only when the file is absent, so an existing barcode.png is kept as
            // is on later launches.
            if(!file.exists()){
                FileOutputStream outputStream = new FileOutputStream(file);
                try {
                    byte buffer[] = new byte[1024];
                    int length = 0;
                    // read returns -1 at the end of the stream, which ends the loop. Each pass
                    // writes only the length bytes actually read from the 1024-byte buffer.
                    while((length=inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer,0,length);
                    }
                } finally {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
        } finally {
            try {
                // The input stream is closed whether the copy ran, was skipped or failed. Errors
                // on close are ignored.
                inputStream.close();
            } catch (IOException e) {
            }
        }
    }

    public void function(View v) {
        // Ids other than the three share buttons do nothing. Weibo gets a fixed title and content,
        // while QQ and WeChat take their content from the share string resource. All three attach
        // the same barcode.png copy.
        switch (v.getId()) {
            case R.id.share_sina:
                ShareInfo sinaInfo = new ShareInfo("测试","示例商城分享测试！",new File(SDCardUtils.getSaveForeverPath("yunmei"),"barcode.png"));
                sm.share(sinaInfo, ShareManager.ShareType.sina);
                break;
            case R.id.share_qq:
                ShareInfo qqInfo = new ShareInfo("分享：示例商城",getResources().getString(R.string.share),new File(SDCardUtils.getSaveForeverPath("yunmei"),"barcode.png"));
                sm.share(qqInfo,ShareManager.ShareType.qq);
                break;
            case R.id.share_weixin:
                ShareInfo weixinInfo = new ShareInfo("分享：示例商城",getResources().getString(R.string.share),new File(SDCardUtils.getSaveForeverPath("yunmei"),"barcode.png"));
                sm.share(weixinInfo,ShareManager.ShareType.weixin);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(cpd != null){
            cpd.dismiss();
        }
        // The Weibo share API only exists after a Weibo share has started, so intents that arrive
        // before that are not handed to it.
        if(sm.getmWeiboShareAPI() != null){
            sm.getmWeiboShareAPI().handleWeiboResponse(intent, this);// 当前应用唤起微博分享后，返回当前应用
        }
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        if(cpd != null){
            cpd.dismiss();
        }
        sm.sinaResponse(baseResponse);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        if(cpd != null){
            cpd.dismiss();
        }

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if(cpd != null){
            cpd.dismiss();
        }
        sm.weixinResponse(baseResp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(cpd != null){
            cpd.dismiss();
        }
        // Both handlers see every result. The QQ one acts only on its own request code, and the
        // Weibo one only once an SsoHandler exists.
        sm.qqShareResultDispose(requestCode, resultCode, data);
        sm.sinaActivityResult(requestCode, resultCode, data);
    }
}
