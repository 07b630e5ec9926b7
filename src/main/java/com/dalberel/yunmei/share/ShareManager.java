/*
 * Singleton that sends a ShareInfo (title, content and image file) through the Weibo, QQ or WeChat
 * SDK, chosen by ShareType in share. It turns their replies into toasts or log lines. The SDK
 * handles are kept in fields because replies arrive later through the hosting activity. That
 * activity must forward them to sinaResponse, sinaActivityResult, qqShareResultDispose or
 * weixinResponse. Callers get the instance through getInstance, which binds the Activity used for
 * every SDK call and toast.
 */
package com.dalberel.yunmei.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lanritor.android.application.support.utils.ToastMaker;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.share.qq.QQShareListener;
import com.dalberel.yunmei.share.sina.AccessTokenKeeper;
import com.dalberel.yunmei.share.sina.AuthListener;
import com.dalberel.yunmei.share.weixin.WeixinUtil;

public class ShareManager {

    private static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
    private static final String REDIRECT_URL = "http://www.sina.com";
    /**
     * Comma-separated permission list, passed to each AuthInfo built for Weibo authorization and
     * sending.
     */
    private static final String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String WEIXIN_APPID = "YOUR_WEIXIN_APP_ID";

    /**
     * Shared by every caller. It holds the Activity last passed to getInstance.
     */
    private static ShareManager instance;
    private IWeiboShareAPI mWeiboShareAPI;
    private IWXAPI api;
    /**
     * Stays null until the first Weibo share, so sinaActivityResult forwards nothing before then.
     */
    private SsoHandler mSsoHandler;
    private Tencent mTencent; //qq分享
    /**
     * Recreated whenever the bound Activity changes, so QQ results are reported to the current
     * screen.
     */
    private IUiListener qqShareListener;

    private Activity con;

    private ShareManager(Activity activity){
        con = activity;
        qqShareListener = new QQShareListener(activity);

    }

    /**
     * The instance is rebound to the Activity passed in each call, so later calls with another
     * Activity get the instance bound to that one.
     */
    public synchronized static ShareManager getInstance(Activity activity){
        if(instance == null){
            instance = new ShareManager(activity);
        } else if(instance.con != activity){
            instance.con = activity;
            instance.qqShareListener = new QQShareListener(activity);
        }
        return instance;
    }

    public IWeiboShareAPI getmWeiboShareAPI(){
        return mWeiboShareAPI;
    }

    public void share(ShareInfo info, ShareType type){
        switch (type){
            case sina:
                sinaShare(info);
                break;
            case people:
                peopleShare(info);
                break;
            case qq:
                qqShare(info);
                break;
            case qqzone:
                qqZoneShare(info);
                break;
            case weixin:
                weixinShare(info);
                break;
        }
    }

    private void sinaShare(final ShareInfo info){
        mSsoHandler = new SsoHandler(con,new AuthInfo(con,SINA_APP_KEY, REDIRECT_URL, SCOPE));
        mSsoHandler.authorize(new AuthListener(con) {
            @Override
            public void toDo() {
                mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(con, SINA_APP_KEY);
                mWeiboShareAPI.registerApp();

                //1. initialize a weibo message object
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

                TextObject textObject = new TextObject();
                textObject.text = info.getTitle()+"\n\n"+info.getContent();

                // 3. add TextObjec to weiboMessage
                weiboMessage.textObject = textObject;

                ImageObject imageObject = new ImageObject();
                Bitmap bitmap = BitmapFactory.decodeResource(con.getResources(), R.drawable.icon);
                imageObject.setImageObject(bitmap);
                weiboMessage.imageObject = imageObject;

                // 2. initialize a SendMessageToWeibo request by weiboMessage
                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                // The current time in milliseconds, as a string, tags this request.
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = weiboMessage;


                // 3. send request to weibo client.
                AuthInfo authInfo = new AuthInfo(con, SINA_APP_KEY, REDIRECT_URL, SCOPE);
                Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(con.getApplicationContext());
                String token = "";
                // With no saved token, an empty token string is sent.
                if (accessToken != null) {
                    token = accessToken.getToken();
                }
                mWeiboShareAPI.sendRequest(con, request, authInfo, token, new WeiboAuthListener() {

                    @Override
                    public void onWeiboException(WeiboException arg0) {
                        arg0.printStackTrace();
                    }

                    @Override
                    public void onComplete(Bundle bundle) {
                        // The new token is saved through AccessTokenKeeper, so the next share
                        // reads it back before sending.
                        Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                        AccessTokenKeeper.writeAccessToken(con.getApplicationContext(), newToken);
                        Toast.makeText(con.getApplicationContext(),
                                "onAuthorizeComplete token = " + newToken.getToken(),
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(con.getApplicationContext(),
                                "分享失败",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void peopleShare(ShareInfo info){

    }

    private void qqShare(ShareInfo info){
        // The Tencent instance is created on the first QQ share and reused after that.
        if(mTencent == null){
            mTencent = Tencent.createInstance(QQ_APP_ID,con);
        }

        // qq分享
        final Bundle params = new Bundle();
        int shareType = 1;//分享的类型
        if(shareType != 5){
            params.putString("title", info.getTitle());
            params.putString("targetUrl","http://share.example/extend.jsp");
            params.putString("summary",info.getContent());
        }
        // The path of the info's file, such as the barcode.png copy made by ShareActivity.
        params.putString("imageLocalUrl",info.getFile().getPath());
        params.putString("appName", "示例商城");
        params.putInt("req_type", shareType);

        // The share call is posted to the SDK's main-thread handler, so shareToQQ runs on the UI
        // thread. The null check is repeated there, when the post runs.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mTencent != null) {
                    mTencent.shareToQQ(con,params,qqShareListener);
                }
            }
        });
    }

    private void qqZoneShare(ShareInfo info){

    }

    private void weixinShare(ShareInfo info){
        // Created on the first WeChat share, but registered again on every call. If WeChat is not
        // installed, a toast is shown and nothing is sent.
        if(api == null){
            api = WXAPIFactory.createWXAPI(con,WEIXIN_APPID,false);
        }
        api.registerApp(WEIXIN_APPID);
        if(!api.isWXAppInstalled()){
            Toast.makeText(con,"您还未安装微信客户端",Toast.LENGTH_SHORT).show();
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://share.example/extend.jsp";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // decodeFile gives null for a missing or unreadable file, and the message is then sent
        // without a thumbnail. Otherwise the image is scaled to 200x200 whatever its aspect ratio.
        // The full-size bitmap is recycled because only the thumbnail is kept.
        Bitmap bmp = BitmapFactory.decodeFile(info.getFile().getPath());
        if(bmp != null){
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
            bmp.recycle();
            msg.thumbData = WeixinUtil.bmpToByteArray(thumbBmp, true);
        }
        msg.title = info.getTitle();
        msg.description = info.getContent();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // WXSceneSession sends the page to a WeChat chat.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }






    public void weixinResponse(BaseResp resp){
        // Only these three codes are handled. Success shows a toast, and cancel or denial only
        // logs the code and errStr. Other codes do nothing.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                ToastMaker.showShort(con,"分享成功");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.i("微信分享", "resp.errCode:" + resp.errCode + ",resp.errStr:" + resp.errStr);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.i("微信分享", "resp.errCode:" + resp.errCode + ",resp.errStr:" + resp.errStr);
                break;
        }
    }

    public void sinaResponse(BaseResponse baseResp){
        // Code 0 shows a success toast, 1 a cancel toast, and 2 a failure toast with errMsg. Other
        // codes show nothing.
        switch (baseResp.errCode) {
            case 0:
                Toast.makeText(con, "分享成功", Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(con, "分享取消", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(con,
                        "分享失败" + "Error Message: " + baseResp.errMsg,
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    public void sinaActivityResult(int requestCode, int resultCode, Intent data){// 新浪微博执行分享回调
        if (mSsoHandler != null) {// 这里只有在获取授权时才注册了监听
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);//非新浪的回调会到新浪的回调里去
        }

    }

    public void qqShareResultDispose(int requestCode, int resultCode, Intent data) {// QQ分享处理回调
        // Only request code 10103 is handled. onActivityResultData always runs for it, and
        // handleResultData runs as well when the result is RESULT_OK. Both report to the listener
        // bound to the current Activity.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
            if(resultCode == Activity.RESULT_OK) {
                Tencent.handleResultData(data, qqShareListener);
            }
        }
    }

    public enum ShareType{
        sina,people,qq,qqzone,weixin
    }
}
