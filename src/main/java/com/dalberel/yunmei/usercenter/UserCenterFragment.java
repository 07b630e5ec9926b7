/*
 * Builds the user-center tab of the main screen, which shows either a personal-account panel or a
 * merchant panel from one inflated layout by switching among four root views according to the type
 * field and the cached JSON profiles. onCreateView looks up every view, registers one click
 * dispatcher on MainActivity and sizes the images from the screen width. Role switches and the
 * merchant refresh call load, which re-runs changeView to choose the visible panel and fill it
 * from stored user data. Most clicks start other activities, while logout, version check, shop
 * closing and QR-code scan results send requests through the inherited Communication helpers with
 * CommunicateBackDefault callbacks. Pulling either profile panel stretches its background and
 * grows the head or logo in step, and releasing animates them back.
 */
package com.dalberel.yunmei.usercenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.CommunicateThread;
import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.AppUtils;
import com.lanritor.android.application.support.utils.DensityTurner;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.utils.SDCardUtils;
import com.lanritor.android.application.support.utils.ScreenHelper;
import com.lanritor.android.application.support.utils.ToastMaker;
import com.lanritor.android.application.support.views.pulllayout.CustomPullLayout;
import com.lanritor.android.application.support.views.pulllayout.CustomPullLayout.ChangeListener;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.MessageFragment;
import com.dalberel.yunmei.base.zxing.BinaryCodeCapture;
import com.dalberel.yunmei.find.shop.ShopShow;
import com.dalberel.yunmei.init.login.Login;
import com.dalberel.yunmei.main.MainActivity;
import com.dalberel.yunmei.main.MainActivity.FragmentOnClickListener;
import com.dalberel.yunmei.messagecenter.MessageCenter;
import com.dalberel.yunmei.order.ShopSellServiceOrderManager;
import com.dalberel.yunmei.order.UserSellServiceOrderManager;
import com.dalberel.yunmei.other.AboutApp;
import com.dalberel.yunmei.usercenter.feedback.Feedback;
import com.dalberel.yunmei.usercenter.normalquestion.NormalQuestion.QuestionType;
import com.dalberel.yunmei.usercenter.shop.adv.AdvStatistics;
import com.dalberel.yunmei.usercenter.shop.adv.AdvertisementManager;
import com.dalberel.yunmei.usercenter.shop.goods.GoodsManager;
import com.dalberel.yunmei.usercenter.shop.order.returnorder.ShopReturnOrderManager;
import com.dalberel.yunmei.usercenter.shop.settle.Settle;
import com.dalberel.yunmei.usercenter.shop.shopmanage.BecomeShop;
import com.dalberel.yunmei.usercenter.shop.shopmanage.ShopInfoShow;
import com.dalberel.yunmei.usercenter.shop.shopmanage.ShopInfoShow.ShopState;
import com.dalberel.yunmei.usercenter.shop.shopmanage.UpdateShopConfirm;
import com.dalberel.yunmei.usercenter.shop.statistic.Statistic;
import com.dalberel.yunmei.usercenter.shop.ticket.TicketManager;
import com.dalberel.yunmei.usercenter.shop.treasury.ShopTreasury;
import com.dalberel.yunmei.usercenter.shopplus.ShopAptitude;
import com.dalberel.yunmei.usercenter.shopplus.ShopBuyAdvRecord;
import com.dalberel.yunmei.usercenter.shopplus.ShopExtendMap;
import com.dalberel.yunmei.usercenter.shopplus.ShopExtendRecorder;
import com.dalberel.yunmei.usercenter.shopplus.ShopFuns;
import com.dalberel.yunmei.usercenter.shopplus.ShopGetAndCostRecorder;
import com.dalberel.yunmei.usercenter.shopplus.ShopServiceOrderManager;
import com.dalberel.yunmei.usercenter.user.collect.Collet;
import com.dalberel.yunmei.usercenter.user.describle.DescribleQuestion;
import com.dalberel.yunmei.usercenter.user.order.returnorder.UserReturnOrderManager;
import com.dalberel.yunmei.usercenter.user.treasury.UserTreasury;
import com.dalberel.yunmei.usercenter.user.usermanage.AccountInfoShow;
import com.dalberel.yunmei.usercenter.user.usermanage.ChangePassWord;
import com.dalberel.yunmei.usercenter.user.usermanage.PersonalConfirm;
import com.dalberel.yunmei.usercenter.user.usermanage.UserInfoShow;
import com.dalberel.yunmei.usercenter.userplus.PayPassword;
import com.dalberel.yunmei.usercenter.userplus.SeeAdvRecord;
import com.dalberel.yunmei.usercenter.userplus.UserExtendMap;
import com.dalberel.yunmei.usercenter.userplus.UserExtendRecorder;
import com.dalberel.yunmei.usercenter.userplus.UserGetAndCost;
import com.dalberel.yunmei.usercenter.userplus.UserHaveService;
import com.dalberel.yunmei.usercenter.userplus.UserServiceRecorder;
import com.dalberel.yunmei.usercenter.userplus.UserTicket;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on MessageFragment for root, home, con, messageBoxes and the request helpers. The fields
 * below hold view references, screen-derived sizes and the last parsed profiles, which changeView
 * and the pull listeners share.
 */
public class UserCenterFragment extends MessageFragment {

	/**
	 * Request codes for the QR-scanner activity. onActivityResult uses them to tell whether a scan
	 * came from the user panel or the shop panel, and so which extend request to send.
	 */
	private static final int USER_EXTEND = 0x4E8;
	private static final int SHOP_EXTEND = 0x4fe;

	/**
	 * Selects the panel changeView shows: 0 for the personal side (or the visitor panel) and 1 for
	 * the merchant side. The role-switch clicks set it, and onCreateView resets it to 0.
	 */
	private int type;

	private CustomPullLayout userRoot;

	/**
	 * These sizes are set once in adapt from the screen width. bgImageHeight is the resting
	 * background height, headImageHeight is the resting head and logo size, and maxHead is the
	 * largest size the pull gesture lets them reach.
	 */
	private int bgImageHeight;
	private int headImageHeight;
	private int maxHead;

	private ImageView userHead;
	private ImageView userBg;
	private ImageView userBarCode;

	private TextView userName;

	private RatingBar userStar;

	private LinearLayout notUserRoot;

	private CustomPullLayout shopRoot;

	/**
	 * Id of the merchant shown. It is set only when the shop is in USE state, and it is passed to
	 * ShopShow when the shop info area is clicked.
	 */
	private String shopId;

	private ImageView shopLogo;

	private ImageView shopBg;
	private ImageView shopBarCode;

	private TextView shopName;

	private RatingBar shopStar;

	private SwipeRefreshLayout notShopRoot;

	private TextView becomeShopText;
	private Button becomeShop;

	/**
	 * Merchant state decoded from the cached profile in changeView; it decides which merchant
	 * panel and texts appear.
	 */
	private ShopState state;

	/**
	 * Created anew each time an update is offered, and shown while the APK downloads.
	 */
	private ProgressDialog downLoadBar;

	/**
	 * Last profiles parsed in changeView from the strings cached under commercialUserInfo and
	 * ordinaryUserInfo.
	 */
	private JSONObject shopData;
	private JSONObject userData;

	private String userId;

	/**
	 * Half the screen width. It serves as the resting background height and as the base of the
	 * info-area height.
	 */
	private int dw;

	private int dh;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Each time the view is created it starts on the personal side, whichever role was shown
		// before.
		type = 0;
		root = inflater.inflate(R.layout.user_center, container, false);

		// The views must be looked up before adapt, which reads and rewrites their layout params.
		// initFunction registers the dispatcher that reads these fields on later clicks.
		initUserView();
		initNotUserView();
		initShopView();
		initNotShopView();

		initFunction();
		adapt();

		return root;
	}

	/**
	 * Finds the personal panel's views and wires its pull gesture. userBg and userHead are
	 * assigned after the listener is set, which works because the listener reads the fields only
	 * when a pull happens.
	 */
	private void initUserView() {

		userRoot = (CustomPullLayout) root
				.findViewById(R.id.user_center_user_root);

		// Only upward pulls (isUp true) change anything; all three callbacks ignore the other
		// direction.
		userRoot.setChangeListener(new ChangeListener() {

			@Override
			public void toChange(boolean isUp, float dy) {

				// Incremental pull: the background grows by half the finger travel. The compound
				// assignment truncates, so height 540 with dy 7.6 gives 543. The head grows by
				// (int) dy / 2, where the cast applies before the division, so 7.6 gives 3.
				if (isUp) {
					LayoutParams lp = (LayoutParams) userBg.getLayoutParams();
					lp.height += dy / 2;
					userBg.setLayoutParams(lp);
					changeUserHead((int) dy / 2);
				}

			}

			@Override
			public void changing(boolean isUp, float y) {

				// Absolute update: y becomes the background height, and the head size is
				// interpolated so that it equals headImageHeight when y equals bgImageHeight and
				// moves toward maxHead as y grows. With a 1080 px screen (bgImageHeight 540,
				// headImageHeight 216, maxHead 432), y 540 gives 216 and y 1080 gives 432 - 216 *
				// 0.5 = 324.
				if (isUp) {
					LayoutParams lp = (LayoutParams) userBg.getLayoutParams();
					lp.height = (int) y;
					userBg.setLayoutParams(lp);
					int i = (int) (maxHead - (maxHead - headImageHeight)
							* ((float) bgImageHeight / (float) y));
					changingUserHead(i);
				}

			}

			@Override
			public void cancleChange(boolean isUp, Scroller scroller) {

				// On release the background height is animated from its current value back to
				// bgImageHeight over 500 ms. The delta is negative while the image is stretched,
				// so a height of 700 scrolls by -160.
				if (isUp) {
					LayoutParams lp = (LayoutParams) userBg.getLayoutParams();
					scroller.startScroll(0, lp.height, 0, bgImageHeight - lp.height, 500);
				}

			}
		});

		userHead = itisImageView(R.id.user_center_user_headimage);
		userBg = itisImageView(R.id.user_center_user_bgimage);
		userBarCode = itisImageView(R.id.user_center_user_barcode_image);

		userName = itisTextView(R.id.user_center_user_name);

		userStar = (RatingBar) root.findViewById(R.id.user_center_user_star);

		// Whole-number, display-only rating out of five, filled from vipLevel in changeView.
		userStar.setMax(5);
		userStar.setNumStars(5);
		userStar.setStepSize(1);
		userStar.setIsIndicator(true);

	}

	private void initNotUserView() {

		notUserRoot = (LinearLayout) root.findViewById(R.id.user_center_notuser_root);

	}

	private void initShopView() {

		shopRoot = (CustomPullLayout) root.findViewById(R.id.user_center_shop_root);
		// Same pull behaviour as the personal panel, applied to the shop background and logo
		// through changeShopHead and changingShopHead.
		shopRoot.setChangeListener(new ChangeListener() {

			@Override
			public void toChange(boolean isUp, float dy) {

				if (isUp) {
					LayoutParams lp = (LayoutParams) shopBg.getLayoutParams();
					lp.height += dy / 2;
					shopBg.setLayoutParams(lp);
					changeShopHead((int) dy / 2);
				}

			}

			@Override
			public void changing(boolean isUp, float y) {

				if (isUp) {
					LayoutParams lp = (LayoutParams) shopBg.getLayoutParams();
					lp.height = (int) y;
					shopBg.setLayoutParams(lp);
					int i = (int) (maxHead - (maxHead - headImageHeight) * ((float) bgImageHeight / (float) y));
					changingShopHead(i);
				}

			}

			@Override
			public void cancleChange(boolean isUp, Scroller scroller) {

				if (isUp) {
					LayoutParams lp = (LayoutParams) shopBg.getLayoutParams();
					scroller.startScroll(0, lp.height, 0, bgImageHeight - lp.height, 500);
				}

			}
		});
		shopLogo = itisImageView(R.id.user_center_shop_headimage);
		shopBg = itisImageView(R.id.user_center_shop_bgimage);

		shopBarCode = itisImageView(R.id.user_center_shop_barcode_image);

		shopName = itisTextView(R.id.user_center_shop_name);
		shopStar = (RatingBar) root.findViewById(R.id.user_center_shop_star);

		// Whole-number, display-only rating out of five, filled from the shop's credit value.
		shopStar.setMax(5);
		shopStar.setNumStars(5);
		shopStar.setStepSize(1);
		shopStar.setIsIndicator(true);

	}

	/**
	 * Wires the panel shown to accounts without an active shop: a pull-to-refresh that re-fetches
	 * the merchant profile, and the apply-or-edit button.
	 */
	private void initNotShopView() {

		notShopRoot = (SwipeRefreshLayout) root.findViewById(R.id.user_center_notshop_root);
		notShopRoot.setColorSchemeResources(android.R.color.holo_green_dark,
				android.R.color.holo_blue_dark, android.R.color.holo_orange_dark);
		// The spinner this gesture starts is stopped in transmit, not in this callback.
		notShopRoot.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {

				Communication ci = getCommunication("getCommercialUserInfo");
				ci.setCbl(new CommunicateBackDefault(UserCenterFragment.this) {

					@Override
					public void succeedEnshrine(Communication ci) {

						super.succeedEnshrine(ci);
						// Caches the response's data object as a string under commercialUserInfo,
						// which changeView reads, then reloads so the panel reflects the new shop
						// state.
						saveUserData("commercialUserInfo", ci.getResultData()
								.optJSONObject("data").toString());
						load();

					}
				});
				httpRequest(ci);

			}
		});
		becomeShopText = itisTextView(R.id.user_center_becomeshop_text);
		becomeShop = itisButton(R.id.user_center_becomeshop);
		becomeShop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The button label doubles as the mode flag. changeView sets this label only for a
				// rejected application, so that case opens the edit screen, and any other label
				// opens the application screen.
				if ("修改商户信息".equals(becomeShop.getText())) {
					Intent intent = new Intent(home, UpdateShopConfirm.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(home, BecomeShop.class);
					startActivity(intent);
				}

			}
		});

	}

	/**
	 * Registers one click dispatcher with MainActivity that covers both panels. Each case matches
	 * a view id from this layout, and the default case returns false to report that the id was not
	 * handled here.
	 */
	private void initFunction() {

		((MainActivity) home)
				.setOnClickListener(new FragmentOnClickListener() {

					@Override
					public boolean function(View view) {

						switch (view.getId()) {

						case R.id.user_center_userlogin:
							startActivity(new Intent(home, Login.class));
							break;

						// 用户角色
						case R.id.user_center_u_s:
							// Switch to the merchant side; load re-runs changeView with the new
							// type.
							type = 1;
							load();
							break;

						case R.id.user_center_user_scancode:
							Intent intent = new Intent(home,
									BinaryCodeCapture.class);
							// The scan result comes back in onActivityResult under USER_EXTEND.
							startActivityForResult(intent, USER_EXTEND);
							break;

						case R.id.user_center_user_messagecenter:
							startActivity(new Intent(home, MessageCenter.class));
							break;

						// 用户部分点击事件

						case R.id.user_center_user_headimage:
							startActivity(new Intent(home, UserInfoShow.class));
							break;

						case R.id.user_center_user_account:
							startActivity(new Intent(home,
									AccountInfoShow.class));
							break;

						case R.id.user_center_user_info:
							startActivity(new Intent(home, UserInfoShow.class));
							break;

						case R.id.user_center_user_description:
							startActivity(new Intent(home,
									DescribleQuestion.class));
							break;

						case R.id.user_center_user_loginpassword:
							startActivity(new Intent(home,
									ChangePassWord.class));
							break;

						case R.id.user_center_user_paypassword:
							startActivity(new Intent(home, PayPassword.class));
							break;

						case R.id.user_center_user_confirm:
							startActivity(new Intent(home,
									PersonalConfirm.class));
							break;

						case R.id.user_center_user_exit:

							// Logout request. On success the cookies are cleared before Login
							// starts, and the hosting activity is then finished.
							Communication ci1 = getCommunication("logout");
							ci1.setWhat("正在注销登录...");
							ci1.putValue("deviceType", "1");
							ci1.setCbl(new CommunicateBackDefault(
									UserCenterFragment.this) {

								@Override
								public void succeedEnshrine(Communication ci) {

									super.succeedEnshrine(ci);
									CommunicateThread.clearCookies(getActivity()
											.getBaseContext());
									startActivity(new Intent(getActivity(),
											Login.class));
									getActivity().finish();
								}
							});
							httpRequest(ci1);
							break;

						case R.id.user_center_user_buybean:
							startActivity(new Intent(home, UserTreasury.class));
							break;

						case R.id.user_center_user_tradeinfo:
							startActivity(new Intent(home,
									UserGetAndCost.class));
							break;

						case R.id.user_center_user_advrecorder:
							startActivity(new Intent(home, SeeAdvRecord.class));
							break;

						case R.id.user_center_user_sellorder: // 服务订单

							startActivity(new Intent(home,
									UserSellServiceOrderManager.class));
							break;

						case R.id.user_center_user_returnorder:
							startActivity(new Intent(home, UserReturnOrderManager.class));
							break;

						case R.id.user_center_user_ticket:
							startActivity(new Intent(home, UserTicket.class));
							break;

						case R.id.user_center_user_service:
							startActivity(new Intent(home,
									UserHaveService.class));
							break;

						case R.id.user_center_user_servicerecorder:
							startActivity(new Intent(home,
									UserServiceRecorder.class));
							break;

						case R.id.user_center_user_collect:

							startActivity(new Intent(home, Collet.class));
							break;

						case R.id.user_center_user_address:
							startActivity(new Intent(home, com.dalberel.yunmei.usercenter.user.address.AddressManager.class));
							break;

						case R.id.user_center_user_scanrecorder:
							startActivity(new Intent(home,
									UserExtendRecorder.class));
							break;

						case R.id.user_center_user_scanmap:
							startActivity(new Intent(home, UserExtendMap.class));
							break;

						case R.id.user_center_user_complaint:
							startActivity(new Intent(home, Feedback.class));
							break;

						case R.id.user_center_user_normalquestion:
							startActivity(new Intent(home,
									com.dalberel.yunmei.usercenter.normalquestion.NormalQuestion.class)
									.putExtra(
											"type",
											QuestionType.PERSON.ordinal()));
							break;

						case R.id.user_center_user_aboutus:
							startActivity(new Intent(home, AboutApp.class));
							break;

						case R.id.user_center_user_update:
							// Version check. The response's data object supplies version for
							// checkVersion, and also fileName and id, which showUpdateDialog uses
							// for the download.
							Communication ci = getCommunication("checkVersion");
							ci.setWhat("");
							ci.putValue("name", "yunmei");
							ci.putValue("type", "0");
							ci.setCbl(new CommunicateBackDefault(
									UserCenterFragment.this) {

								@Override
								public void succeedEnshrine(Communication ci) {

									super.succeedEnshrine(ci);
									JSONObject json = ci.getResultData()
											.optJSONObject("data");

									if (checkVersion(json.optString("version"))) {
										ToastMaker.showShort(home, "没有发现新版本");
									} else
										showUpdateDialog(json);
								}
							});
							httpRequest(ci);
							break;

						// 商户

						case R.id.user_center_shop_scancode:
							// The scan result comes back in onActivityResult under SHOP_EXTEND.
							startActivityForResult(new Intent(home,
									BinaryCodeCapture.class), SHOP_EXTEND);
							break;

						// Switch back to the personal side.
						case R.id.user_center_s_u:
							type = 0;
							load();
							break;

						case R.id.user_center_shop_messagecenter:
							startActivity(new Intent(home, MessageCenter.class));
							break;

						case R.id.user_center_shop_info_layout:
							// shopId is filled only after a shop in USE state has been shown, so
							// this extra is null until then.
							startActivity(new Intent(home, ShopShow.class)
									.putExtra("shopId", shopId));
							break;

						case R.id.user_center_shop_headimage:
							startActivity(new Intent(home, ShopInfoShow.class));
							break;

						case R.id.user_center_shop_info:
							startActivity(new Intent(home, ShopInfoShow.class));
							break;

						case R.id.user_center_shop_aptitude:
							startActivity(new Intent(home, ShopAptitude.class));
							break;

						case R.id.user_center_shop_pay_password:
							startActivity(new Intent(home,
									com.dalberel.yunmei.usercenter.shopplus.PayPassword.class));
							break;

						case R.id.user_center_shop_logout:
							Communication ci2 = getCommunication("logout");
							ci2.setWhat("正在注销登录...");
							ci2.putValue("deviceType", "1");
							ci2.setCbl(new CommunicateBackDefault(
									UserCenterFragment.this) {

								@Override
								public void succeedEnshrine(Communication ci) {

									super.succeedEnshrine(ci);
									CommunicateThread.clearCookies(getActivity()
											.getBaseContext());
									startActivity(new Intent(getActivity(),
											Login.class));
									getActivity().finish();
								}
							});
							httpRequest(ci2);
							break;

						case R.id.user_center_shop_close:
							// Asks for confirmation before sending the close request.
							closeShop();
							break;

						case R.id.user_center_shop_buybean:
							startActivity(new Intent(home, ShopTreasury.class));
							break;

						case R.id.user_center_shop_tradeinfo:
							startActivity(new Intent(home,
									ShopGetAndCostRecorder.class));
							break;

						case R.id.user_center_shop_settleaccounts:
							startActivity(new Intent(home, Settle.class));
							break;

						case R.id.user_center_shop_buyadv:
							startActivity(new Intent(home, AdvStatistics.class));
							break;

						case R.id.user_center_shop_publishadv:
							startActivity(new Intent(home,
									AdvertisementManager.class)
									.putExtra("isPublish", true));
							break;

						case R.id.user_center_shop_buyadvrecorder:

							startActivity(new Intent(home, ShopBuyAdvRecord.class));
							break;

						case R.id.user_center_shop_playadvrecorder:
							startActivity(new Intent(home,
									AdvertisementManager.class)
									.putExtra("isPublish", false));
							break;

						case R.id.user_center_shop_sellorder: // 服务订单

							startActivity(new Intent(home,
									ShopSellServiceOrderManager.class));
							break;

						case R.id.user_center_shop_funsnotice:
							startActivity(new Intent(home, ShopFuns.class));
							break;

						case R.id.user_center_shop_statistics:
							startActivity(new Intent(home, Statistic.class));
							break;

						case R.id.user_center_shop_goods:
							startActivity(new Intent(home, GoodsManager.class));
							break;

						case R.id.user_center_shop_ticket:
							startActivity(new Intent(home, TicketManager.class));
							break;

						case R.id.user_center_shop_servicerecorder:
							startActivity(new Intent(home,
									ShopServiceOrderManager.class));
							break;

						case R.id.user_center_shop_returnorder:
							startActivity(new Intent(home,
									ShopReturnOrderManager.class));
							break;

						case R.id.user_center_shop_address:
							break;

						case R.id.user_center_shop_scanrecorder:
							startActivity(new Intent(home,
									ShopExtendRecorder.class));
							break;

						case R.id.user_center_shop_scanmap:
							startActivity(new Intent(home, ShopExtendMap.class));
							break;

						case R.id.user_center_shop_complaint:
							startActivity(new Intent(home, Feedback.class));
							break;

						case R.id.user_center_shop_normalquestion:
							startActivity(new Intent(home,
									com.dalberel.yunmei.usercenter.normalquestion.NormalQuestion.class)
									.putExtra(
											"type",
											QuestionType.SHOP.ordinal()));
							break;

						case R.id.user_center_shop_aboutus:
							startActivity(new Intent(home, AboutApp.class));
							break;

						case R.id.user_center_shop_update:
							Communication ci_ = getCommunication("checkVersion");
							ci_.setWhat("");
							ci_.putValue("name", "yunmei");
							ci_.putValue("type", "0");
							ci_.setCbl(new CommunicateBackDefault(
									UserCenterFragment.this) {

								@Override
								public void succeedEnshrine(Communication ci) {

									super.succeedEnshrine(ci);
									JSONObject json = ci.getResultData()
											.optJSONObject("data");

									if (checkVersion(json.optString("version"))) {
										ToastMaker.showShort(home, "没有发现新版本");
									} else
										showUpdateDialog(json);
								}
							});
							httpRequest(ci_);
							break;

						// Leaves the not-a-merchant panel for the personal side.
						case R.id.user_center_ns_u:
							type = 0;
							load();
							break;

						default:
							return false;
						}

						return true;
					}
				});

	}

	/**
	 * All sizes derive from the screen width. For a 1080 px width, dw is 540 and becomes both
	 * background heights, and maxHead is 1080 / 5 * 2 = 432. The head, logo and both QR images
	 * become 216 px squares, and both info areas become 540 minus 44 dp in pixels. Integer
	 * division truncates before the multiply, so a 1079 px width gives 215 * 2 = 430.
	 */
	private void adapt() {

		int width = ScreenHelper.getScreenWidth(home);

		dh = width / 4;
		dw = width / 2;
		int infoHeight = dw - DensityTurner.dp2px(home, 44);

		maxHead = width / 5 * 2;
		headImageHeight = width / 5;
		bgImageHeight = dw;

		LayoutParams lp = (LayoutParams) userBg.getLayoutParams();
		lp.height = dw;
		userBg.setLayoutParams(lp);

		LayoutParams lp_ = (LayoutParams) shopBg.getLayoutParams();
		lp_.height = dw;
		shopBg.setLayoutParams(lp_);

		LayoutParams u_h_lp = (LayoutParams) userHead.getLayoutParams();
		u_h_lp.height = headImageHeight;
		u_h_lp.width = headImageHeight;
		userHead.setLayoutParams(u_h_lp);

		LayoutParams s_l_lp = (LayoutParams) shopLogo.getLayoutParams();
		s_l_lp.height = headImageHeight;
		s_l_lp.width = headImageHeight;
		shopLogo.setLayoutParams(s_l_lp);

		LayoutParams u_c_lp = (LayoutParams) userBarCode.getLayoutParams();
		u_c_lp.height = headImageHeight;
		u_c_lp.width = headImageHeight;
		userBarCode.setLayoutParams(u_c_lp);

		LayoutParams s_c_lp = (LayoutParams) shopBarCode.getLayoutParams();
		s_c_lp.height = headImageHeight;
		s_c_lp.width = headImageHeight;
		shopBarCode.setLayoutParams(s_c_lp);

		RelativeLayout r = (RelativeLayout) root
				.findViewById(R.id.user_center_user_info_layout);
		LayoutParams rlp = (LayoutParams) r.getLayoutParams();
		rlp.height = infoHeight;
		r.setLayoutParams(rlp);

		RelativeLayout r_ = (RelativeLayout) root
				.findViewById(R.id.user_center_shop_info_layout);
		LayoutParams rlp_ = (LayoutParams) r_.getLayoutParams();
		rlp_.height = infoHeight;
		r_.setLayoutParams(rlp_);

	}

	/**
	 * Grows the head by l in both dimensions while it has not passed maxHead. The check runs
	 * before the add, so the last step can go past the limit: 430 plus 5 gives 435, and growth
	 * then stops.
	 */
	private void changeUserHead(int l) {

		LayoutParams lp = (LayoutParams) userHead.getLayoutParams();

		if (lp.height <= maxHead) {
			lp.height += l;
			lp.width += l;
			userHead.setLayoutParams(lp);
		}

	}

	private void changeShopHead(int l) {

		LayoutParams lp = (LayoutParams) shopLogo.getLayoutParams();

		if (lp.height <= maxHead) {
			lp.height += l;
			lp.width += l;
			shopLogo.setLayoutParams(lp);
		}

	}

	/**
	 * Sets the head to an absolute size, but only while it is at or above the resting size. Once
	 * it has dropped below headImageHeight, later calls leave it unchanged.
	 */
	private void changingUserHead(int l) {

		LayoutParams lp = (LayoutParams) userHead.getLayoutParams();

		if (lp.height >= headImageHeight) {
			lp.height = l;
			lp.width = l;
			userHead.setLayoutParams(lp);
		}

	}

	private void changingShopHead(int l) {

		LayoutParams lp = (LayoutParams) shopLogo.getLayoutParams();

		if (lp.height >= headImageHeight) {
			lp.height = l;
			lp.width = l;
			shopLogo.setLayoutParams(lp);
		}

	}

	/**
	 * Makes one of the four roots visible according to type and fills it from the profile cached
	 * through loadUserData. ifif is used only for its URL, which is passed to each PictureLoader
	 * call.
	 */
	private void changeView() {

		Communication ifif = getCommunication("loadImageByUrl");

		switch (type) {

		case 0:
			shopRoot.setVisibility(View.GONE);
			notShopRoot.setVisibility(View.GONE);

			// Visitors see the login panel instead of the profile.
			if (isVisitor()) {
				notUserRoot.setVisibility(View.VISIBLE);
				userRoot.setVisibility(View.GONE);
			} else {
				userRoot.setVisibility(View.VISIBLE);
				notUserRoot.setVisibility(View.GONE);

				try {
					// With no cached profile nothing is filled, and the views keep whatever they
					// showed before.
					String s = loadUserData("ordinaryUserInfo", null);
					if (s != null) {
						userData = new JSONObject(s);
						userId = String.valueOf(userData.optLong("id"));
						// An empty name falls back to a fixed placeholder name.
						userName.setText("用户名："
								+ ("".equals(userData.optString("name")) ? "无名大侠"
								: userData.optString("name")));
						userStar.setRating(Float.valueOf(userData.optInt("vipLevel")));

						// The default images are set first, so an empty portraitUrl or qrcodeUrl
						// leaves the defaults in place.
						userBg.setImageResource(R.drawable.user_bg);
						userHead.setImageResource(R.drawable.head_default);

						String head = userData.optString("portraitUrl");
						// The portrait path is stored as application data even when it is empty.
						saveApplicationData("login_head_path", head);
						if (head != null && !"".equals(head))
							PictureLoader.loadImageFromUrl(
									home,
									ifif.getUrl(),
									head,
									userHead,
									R.drawable.head_default);

						String usercode = userData.optString("qrcodeUrl");
						if (usercode != null && !"".equals(usercode))
							PictureLoader.loadImageFromUrl(
									home,
									ifif.getUrl(),
									usercode,
									userBarCode,
									R.drawable.image_default_250_250);

					}
				} catch (JSONException e) {
					Reporter.e("onCreate()", e);
				}

			}

			break;

		case 1:

			userRoot.setVisibility(View.GONE);
			notUserRoot.setVisibility(View.GONE);

			try {
				String s = loadUserData("commercialUserInfo", null);
				// No cached merchant profile means the account has not applied. The button then
				// opens BecomeShop, because its label differs from the edit label.
				if (s == null) {
					notShopRoot.setVisibility(View.VISIBLE);
					shopRoot.setVisibility(View.GONE);
					becomeShop.setText("立即成为商户");
					becomeShopText.setText("你还不是商户！");
				} else {
					shopData = new JSONObject(s);

					// The stored state number is used directly as the ShopState ordinal. A missing
					// state key throws JSONException, which is logged, and the shop roots keep
					// their previous visibility.
					state = ShopState.values()[shopData.getInt("state")];

					switch (state) {

					// 1审核等待
					case AUDITINGWAIT:
						notShopRoot.setVisibility(View.VISIBLE);
						shopRoot.setVisibility(View.GONE);
						becomeShop.setVisibility(View.GONE);
						becomeShopText.setText("正在审核！");
						break;

					// 2未通过审核
					case AUDITINGBACK:
						notShopRoot.setVisibility(View.VISIBLE);
						shopRoot.setVisibility(View.GONE);
						becomeShop.setVisibility(View.VISIBLE);
						// This is the label the becomeShop click checks before opening
						// UpdateShopConfirm.
						becomeShop.setText("修改商户信息");
						becomeShopText.setText("审核未通过！\n\n"
								+ shopData.optString("opinion"));

						break;

					// 3使用
					case USE:

						shopRoot.setVisibility(View.VISIBLE);
						notShopRoot.setVisibility(View.GONE);

						// The id is read as a long and kept as a string, so a missing id becomes
						// "0".
						shopId = String.valueOf(shopData.optLong("id"));

						shopName.setText("商户名：" + ("".equals(shopData.optString("name")) ? "无名大侠"
								: shopData.optString("name")));
						shopStar.setRating(Float.valueOf(shopData
								.optInt("credit")));

						// Each image loads only when its URL is non-empty, so an empty logoUrl,
						// bgUrl or qrcodeUrl keeps the image already shown.
						String logo = shopData.optString("logoUrl");
						
						if (logo != null && !"".equals(logo))
							PictureLoader
									.loadImageFromUrl(
											home,
											ifif.getUrl(),
											logo,
											shopLogo, R.drawable.head_default);
						String bg = shopData.optString("bgUrl");
						if (bg != null && !"".equals(bg))
							PictureLoader.loadImageFromUrl(home, ifif.getUrl(),
									bg, shopBg, R.drawable.user_bg);
						String code = shopData.optString("qrcodeUrl");
						if(code != null && !"".equals(code))
						PictureLoader.loadImageFromUrl(home, ifif.getUrl(),
								code, shopBarCode, R.drawable.image_default_250_250);

						break;
					// 4已注销
					case APPLYOFF:
						notShopRoot.setVisibility(View.VISIBLE);
						shopRoot.setVisibility(View.GONE);

						becomeShopText.setText("已申请注销！");
						becomeShop.setVisibility(View.GONE);

						break;

					// 5已停用
					case UNUSE:
						notShopRoot.setVisibility(View.VISIBLE);
						shopRoot.setVisibility(View.GONE);

						becomeShopText.setText("商户已停用！");
						becomeShop.setVisibility(View.GONE);
						break;

					}
				}
			} catch (JSONException e) {
				Reporter.e("onCreate()", e);
			}

			break;
		}

	}

	/**
	 * Delegates to changeView. Role switches and the merchant refresh call it to redraw from
	 * cached data.
	 */
	@Override
	protected void load() {

		changeView();

	}

	@Override
	public int getFragmentIco() {

		return R.drawable._usercenter;
	}

	@Override
	public int getFragmentPassIco() {

		return R.drawable.usercenter;
	}

	@Override
	public int getFragmentName() {

		return R.string.main_modle4;
	}

	/**
	 * Exact string comparison with the installed version. True means up to date, and any
	 * difference, higher or lower, leads to the update dialog.
	 */
	private boolean checkVersion(String parse) {

		return AppUtils.getVersion(home).equals(parse);
	}

	/**
	 * Offers the update in a dialog that cannot be cancelled. On confirm it downloads the APK
	 * named by the server into a permanent download folder and shows progress; on success it
	 * starts the installer and finishes the activity.
	 */
	private void showUpdateDialog(final JSONObject json) {

		downLoadBar = new ProgressDialog(home);
		downLoadBar.setMessage("正在下载");
		downLoadBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downLoadBar.setCanceledOnTouchOutside(false);

		new AlertDialog.Builder(home)
				.setTitle("升级提示")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

					}
				})
				.setPositiveButton("升级", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.dismiss();

						// fileName comes from the server response and is joined to the download
						// folder.
						final File file = new File(
								SDCardUtils.getSaveForeverPath("yunmei"
										+ File.separator + "downLoad"),
								json.optString("fileName"));
						File downLoadDir = new File(String.valueOf(
								SDCardUtils.getSaveForeverPath("yunmei"
										+ File.separator + "downLoad")));
						// A name that resolves outside the download folder, for example ../x.apk,
						// is refused before the progress dialog or the request starts.
						if (!isInsideFolder(downLoadDir, file)) {
							Toast.makeText(home, "更新失败！", Toast.LENGTH_SHORT).show();
							return;
						}

						downLoadBar.show();
						Communication ci = getCommunication("downLoadApk");
						ci.setModle(1);
						ci.putFile("save_file", file);

						// The id from the version-check response is sent with the download
						// request.
						ci.putValue("id",
								String.valueOf(json.optLong("id")));

						ci.setCbl(new CommunicateBackDefault(
								UserCenterFragment.this) {

							@Override
							public void succeedEnshrine(Communication ci) {

								super.succeedEnshrine(ci);
								downLoadBar.dismiss();
								// The installer starts only from the success callback, and the
								// activity finishes right after starting it.
								installApk(file);
								home.finish();

							}

							// Each failure callback shows the same toast through con and does not
							// call the default handling.
							@Override
							public void failureEnshrine(Communication ci) {

								Toast.makeText(con, "更新失败！", Toast.LENGTH_SHORT).show();

							}

							@Override
							public void JSONExceptionEnshrine(Communication ci) {

								Toast.makeText(con, "更新失败！", Toast.LENGTH_SHORT).show();

							}

							@Override
							public void dataExceptionEnshrine(Communication ci) {

								Toast.makeText(con, "更新失败！", Toast.LENGTH_SHORT).show();

							}

							@Override
							public void sessionLostEnshrine(Communication ci) {

								Toast.makeText(con, "更新失败！", Toast.LENGTH_SHORT).show();

							}
						});

						downLoad(ci, downLoadBar, 3);
					}
				}).setCancelable(false).show();

	}

	/**
	 * Compares canonical paths, which resolve .. segments and symbolic links, so the check uses
	 * where the file actually points. The trailing separator stops a sibling folder from matching:
	 * with base /a/downLoad, the path /a/downLoad2/x.apk fails because it does not start with
	 * /a/downLoad/. The folder itself also fails, and any IOException counts as outside.
	 */
	private static boolean isInsideFolder(File dir, File file) {

		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private void installApk(File file) {

		if (file.exists()) {
			Intent i = new Intent();
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setAction("android.intent.action.VIEW");
			i.setDataAndType(Uri.parse("file://" + file.toString()),
					"application/vnd.android.package-archive");

			startActivity(i);
		}

	}

	/**
	 * Handles scanner results. -1 is Activity.RESULT_OK, so cancelled scans send nothing. The
	 * scanned text is sent as refereeCode to userExtend or shopExtend, depending on which panel
	 * started the scan, and the server's message is shown as a toast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == USER_EXTEND && resultCode == -1) {
			final String string = data.getExtras().getString("result");

			Communication ci = getCommunication("userExtend");
			ci.putValue("refereeCode", string);
			ci.setCbl(new CommunicateBackDefault(this) {

				@Override
				public void succeedEnshrine(Communication ci) {

					super.succeedEnshrine(ci);
					Toast.makeText(home,
							ci.getResultData().optString("message"),
							Toast.LENGTH_SHORT).show();
				}

			});
			this.httpRequest(ci);

		} else if (requestCode == SHOP_EXTEND && resultCode == -1) {

			final String string = data.getExtras().getString("result");

			Communication ci = getCommunication("shopExtend");
			ci.putValue("refereeCode", string);
			ci.setCbl(new CommunicateBackDefault(this) {

				@Override
				public void succeedEnshrine(Communication ci) {

					super.succeedEnshrine(ci);
					Toast.makeText(home,
							ci.getResultData().optString("message"),
							Toast.LENGTH_SHORT).show();
				}

			});
			this.httpRequest(ci);

		}

	}

	/**
	 * Shows a custom confirm dialog. The left button sends shopClose and closes the dialog
	 * straight away without waiting for the reply; the reply's message is shown later as a long
	 * toast.
	 */
	private void closeShop() {

		final Dialog dialog = new Dialog(home, R.style.dialog);
		dialog.setContentView(R.layout.close_dialog);
		ImageView image = (ImageView) dialog
				.findViewById(R.id.close_dialog_image);
		Button left = (Button) dialog.findViewById(R.id.close_dialog_left);
		Button right = (Button) dialog.findViewById(R.id.close_dialog_right);
		TextView content = (TextView) dialog
				.findViewById(R.id.close_dialog_content);
		// The layout's image is hidden, so only the text and the two buttons are used.
		image.setVisibility(View.GONE);
		content.setText("商户注销后将不能重新开启，是否注销?");
		left.setText("确定");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Communication ci = getCommunication("shopClose");
				ci.setWhat("正在申请...");
				ci.setCbl(new CommunicateBackDefault(UserCenterFragment.this) {

					@Override
					public void succeedEnshrine(Communication ci) {

						super.succeedEnshrine(ci);
						ToastMaker.showLong(home, ci.getResultData()
								.optString("message"));
					}
				});
				httpRequest(ci);
				dialog.cancel();

			}

		});

		right.setText("取消");
		right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();

	}

	private void showAccountsDailog() {

		final Dialog dialog = new Dialog(home, R.style.dialog);
		dialog.setContentView(R.layout.account_dailog);
		TextView view = (TextView) dialog
				.findViewById(R.id.account_dialog_word);
		EditText text = (EditText) dialog.findViewById(R.id.account_input);
		Button pick = (Button) dialog.findViewById(R.id.account_dialog_pick);
		Button cancle = (Button) dialog
				.findViewById(R.id.account_dialog_cancle);
		pick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Communication ci = getCommunication("settleAccounts");
				ci.setWhat("正在申请结算...");
				ci.setCbl(new CommunicateBackDefault(UserCenterFragment.this) {

					@Override
					public void succeedEnshrine(Communication ci) {

						super.succeedEnshrine(ci);
						ToastMaker.showLong(
								home,
								ci.getResultData().optJSONObject("data")
										.optString("remark"));
					}
				});
				dialog.cancel();
				httpRequest(ci);
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();

	}
	
	/**
	 * After the base handling, stops the pull-to-refresh spinner. Every message passed here does
	 * this, whether or not a refresh was running.
	 */
	@Override
	protected void transmit(Message msg) {

		super.transmit(msg);
		
		notShopRoot.setRefreshing(false);
	}

	@Override
	protected void initMessage() {

		// The list is built once; the null guard keeps repeated calls from adding both message
		// buttons again.
		if(messageBoxes == null)
		{
		messageBoxes = new LinkedList<ImageButton>();
		messageBoxes.add((ImageButton) root.findViewById(R.id.user_center_shop_messagecenter));
		messageBoxes.add((ImageButton) root.findViewById(R.id.user_center_user_messagecenter));
		}
	}

}
