/*
 * Checks the about screen reached from the user centre of the first test user, and the share
 * screen it opens. The first test follows each entry: the version text, the rules page, the
 * about-us web page and the new-version guide. The second opens sharing and checks that the
 * barcode asset was copied to permanent storage. It then clicks the three share targets, each of
 * which must end with its no-client-installed toast.
 */
package com.dalberel.yunmei.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.init.guide.Guide;
import com.dalberel.yunmei.share.ShareActivity;
import com.dalberel.yunmei.share.ShareManager;
import com.dalberel.yunmei.usercenter.UserCentreBase;
import com.lanritor.android.application.support.utils.SDCardUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J72 about the app, J73 sharing it (the stand-ins of Weibo, QQ and WeChat have no client). */
public class AboutAppTest extends UserCentreBase {

	@Test
	public void aboutTheApp() throws Exception {
		AboutApp about = (AboutApp) click(userCentre("13800000001"), R.id.user_center_user_aboutus);
		assertTrue(texts(about.findViewById(R.id.about_app_name)).contains("V1.0"));

		about.findViewById(R.id.about_app_ruler).performClick();
		Intent rules = shadowOf(about).getNextStartedActivity();
		assertEquals(Agreement.class.getName(), rules.getComponent().getClassName());
		assertEquals("becomeShopAgreement", rules.getStringExtra("which"));
		// The default passed here is true, so a missing isSelect extra fails the check instead of
		// passing silently.
		assertFalse(rules.getBooleanExtra("isSelect", true));

		AboutUs us = (AboutUs) click(about, R.id.about_app_about_us);
		assertEquals("file:///android_asset/us.html", shadowOf((WebView) us.findViewById(R.id.about_us_webview)).getLastLoadedUrl());
		// The new-version entry opens the Guide screen.
		assertTrue(click(about, R.id.about_app_new) instanceof Guide);
	}

	@Test
	public void shareToWeiboQqAndWechat() throws Exception {
		// Drops ShareManager's stored static instance, so the share screen builds a new one for
		// this test's app.
		forget(ShareManager.class, "instance");
		AboutApp about = (AboutApp) click(userCentre("13800000001"), R.id.user_center_user_aboutus);
		ShareActivity share = (ShareActivity) click(about, R.id.about_app_share);
		byte[] image;
		try (InputStream in = app.getAssets().open("barcode.png")) {
			// available() is taken as the whole asset size and read in one call; the bytes serve
			// as the expected file content.
			image = new byte[in.available()];
			in.read(image);
		}
		// Opening the share screen must have written barcode.png under the "yunmei" permanent save
		// path, byte for byte equal to the asset.
		assertArrayEquals(image, Files.readAllBytes(new File(SDCardUtils.getSaveForeverPath("yunmei"), "barcode.png").toPath()));

		share.findViewById(R.id.share_sina).performClick();
		settle();
		assertEquals("Auth exception : 未安装微博客户端，无法登录", ShadowToast.getTextOfLatestToast());
		share.findViewById(R.id.share_qq).performClick();
		settle();
		assertEquals("onError: 未安装QQ客户端", ShadowToast.getTextOfLatestToast());
		share.findViewById(R.id.share_weixin).performClick();
		settle();
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
	}
}
