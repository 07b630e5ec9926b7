/*
 * Lets a shop buy a higher vip level paid in 云币, where the upgrade costs shopVip[target] minus
 * shopVip[current]. Tapping a level's radio button calls function, which stores the target as a
 * string in buyVipLevel, or null when the current level is above that target. Commit runs check,
 * which needs both a level and agreement, and then sends a "shopBuyVip" request. On success it
 * shows the server message, calls needReload with ShopTreasury, stores the agreement flag and
 * finishes. Agreement is read from the stored user data in load and is updated by the Agreement
 * screen's result.
 */
package com.dalberel.yunmei.usercenter.shop.shopmanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.PriceHelper;
import com.dalberel.yunmei.other.Agreement;
import com.dalberel.yunmei.usercenter.shop.treasury.ShopTreasury;

/**
 * 购买商户vip等级
 */
public final class ShopBuyVip extends NetworkAccessActivity {
	/**
	 * The currently checked button; function unchecks it before checking a new one, so only one
	 * level stays selected.
	 */
	private RadioButton vip;
	/** 各个级别vip的价格 */
	private int shopVip[] = new int[]{0,100,300,700,1500,3100};

	private TextView freeBean;

	private TextView vipLevel;

	private TextView truchPrice;

	/**
	 * Current level from the intent (0 when absent); it indexes shopVip only when it is no higher
	 * than the chosen level, so values above 5 never reach the array.
	 */
	private int level;
	
	/** 用户选择要购买的vip的等级 */
	private String buyVipLevel;

	private TextView vip1;

	private TextView vip2;

	private TextView vip3;

	private TextView vip4;

	private TextView vip5;
	private ImageView flag;
	private RelativeLayout agreementLayout;
	
	private TextView commit;
	/**本地保存的是否同意协议*/
	private Boolean agree = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_vip);
		initView();
	}
	
	@Override
	protected void load() {
		// 初始化协议同意信息
		agree = Boolean.valueOf(loadUserData(
				"has_shop_buy_vip", "false"));
		// The flag is saved only after a successful purchase, so a shop that has bought before
		// does not see the agreement row.
		if (agree) {
				agreementLayout.setVisibility(View.GONE);
		}
		
		setTitle("商户vip购买");

		vip1.setText(shopVip[1] + "云币");
		vip2.setText(shopVip[2] + "云币");
		vip3.setText(shopVip[3] + "云币");
		vip4.setText(shopVip[4] + "云币");
		vip5.setText(shopVip[5] + "云币");
		
		level = getIntent().getIntExtra("vipLevel", 0);
		freeBean.setText("可用金豆："
				+ PriceHelper.getBeanFromBean(getIntent().getDoubleExtra(
						"freeBean", 0)));
		vipLevel.setText("当前等级：" + String.valueOf(level));
		
	}

	/**
	 * 初始化界面组件
	 */
	private void initView() {
		freeBean = itisTextView(R.id.buy_vip_goldbean);
		vipLevel = itisTextView(R.id.buy_vip_vip);
		truchPrice = itisTextView(R.id.buy_vip_price);

		vip1 = itisTextView(R.id.buy_vip_1text);
		vip2 = itisTextView(R.id.buy_vip_2text);
		vip3 = itisTextView(R.id.buy_vip_3text);
		vip4 = itisTextView(R.id.buy_vip_4text);
		vip5 = itisTextView(R.id.buy_vip_5text);
		
		
		flag = itisImageView(R.id.buy_vip_argument_flag);
		agreementLayout = (RelativeLayout) findViewById(R.id.buy_vip_argument_layout);
		commit = itisTextView(R.id.buy_vip_commit);
		
		
		agreementLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopBuyVip.this, Agreement.class);
				intent.putExtra("which", "becomeShopAgreement");
				// onActivityResult accepts the agreement result only for this request code
				// together with result code AGREEMENT_RESPONSE.
				startActivityForResult(intent, Agreement.AGREEMENT_REQUEST);
			}
		});
		commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Clicks are blocked while the check runs and the request is sent, and are allowed
				// again when the handler returns, whether or not check passed.
				v.setClickable(false);
				if (check()) {
					Communication ci = getCommunication("shopBuyVip");
					ci.putValue("type", "4");
					ci.putValue("vipLevel", buyVipLevel);
					ci.setCbl(new CommunicateBackDefault(ShopBuyVip.this){
						
						@Override
						public void succeedEnshrine(Communication ci) {
							super.succeedEnshrine(ci);
							Toast.makeText(con,
									ci.getResultData()
											.optString("message"),
									Toast.LENGTH_SHORT).show();
							
							ShopBuyVip.this.needReload(ShopTreasury.class);
							
							// Storing "true" makes load hide the agreement row on later visits.
							ShopBuyVip.this.saveUserData("has_shop_buy_vip", "true");
							
							ShopBuyVip.this.finish();
						}
					});
					httpRequest(ci);
				}
				v.setClickable(true);
			}
		});
		
	}

	/**
	 * 检查的信息是否正确
	 */
	private boolean check() {
		boolean result = false;
		// Selection is checked before agreement, so at most one toast is shown and it names the
		// first missing item.
		if (buyVipLevel == null) {
			Toast.makeText(getBaseContext(), "请选择vip等级", Toast.LENGTH_SHORT).show();
		} else if (!agree) {
			Toast.makeText(getBaseContext(), "请先同意协议", Toast.LENGTH_SHORT).show();
		}else {
			result = true;
		}
		return result;
	}

	/**
	 * 各种页面点击事件的响应
	 */
	public void function(View v) {
		switch (v.getId()) {
		case R.id.buy_vip_5:
			if (vip != null) {
				vip.setChecked(false);
			}
			vip = (RadioButton) v;
			vip.setChecked(true);
			
			// The upgrade is refused only when the current level is above 5; with level 5 the
			// price is 3100 - 3100 = 0.
			if (level > 5) {
				buyVipLevel = null;
				truchPrice.setText("不可购买");
			} else {
				buyVipLevel = "5";
				truchPrice.setText("您将花费：" + (shopVip[5] - shopVip[level])
						+ "云币");
			}

			break;

		case R.id.buy_vip_4:
			if (vip != null) {
				vip.setChecked(false);
			}
			vip = (RadioButton) v;
			vip.setChecked(true);
			
			// Example: from level 2, choosing 4 costs 700 - 300 = 400 云币; from level 5 it shows
			// 不可购买 and clears the choice.
			if (level > 4) {
				buyVipLevel = null;
				truchPrice.setText("不可购买");
			} else {
				buyVipLevel = "4";
				truchPrice.setText("您将花费：" + (shopVip[4] - shopVip[level])
						+ "云币");
			}
			
			break;

		case R.id.buy_vip_3:
			if (vip != null) {
				vip.setChecked(false);
			}
			vip = (RadioButton) v;
			vip.setChecked(true);
			
			
			if (level > 3) {
				buyVipLevel = null;
				truchPrice.setText("不可购买");
			} else {
				buyVipLevel = "3";
				truchPrice.setText("您将花费：" + (shopVip[3] - shopVip[level])
						+ "云币");
			}
			
			break;

		case R.id.buy_vip_2:
			if (vip != null) {
				vip.setChecked(false);
			}
			vip = (RadioButton) v;
			vip.setChecked(true);
			
			if (level > 2) {
				buyVipLevel = null;
				truchPrice.setText("不可购买");
			} else {
				buyVipLevel = "2";
				truchPrice.setText("您将花费：" + (shopVip[2] - shopVip[level])
						+ "云币");
			}
			
			break;

		case R.id.buy_vip_1:
			if (vip != null) {
				vip.setChecked(false);
			}
			vip = (RadioButton) v;
			vip.setChecked(true);
			
			
			// Buying level 1 from level 0 costs 100 - 0 = 100 云币; any current level above 1 makes
			// it unavailable.
			if (level > 1) {
				buyVipLevel = null;
				truchPrice.setText("不可购买");
			} else {
				buyVipLevel = "1";
				truchPrice.setText("您将花费：" + (shopVip[1] - shopVip[level])
						+ "云币");
			}
			break;

		default:
			break;
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == Agreement.AGREEMENT_REQUEST
				&& resultCode == Agreement.AGREEMENT_RESPONSE) {
			// A missing "isAgree" extra counts as not agreed; the flag icon changes only when
			// agree is true.
			agree = data.getBooleanExtra("isAgree", false);

			if (agree) {
				flag.setImageResource(R.drawable.icon_choose_alt2);
			}
		} else if (requestCode == Agreement.AGREEMENT_REQUEST
				&& resultCode == Agreement.AGREEMENT_RESPONSE) {
			agree = data.getBooleanExtra("isAgree", false);
			// 判断用户是否同意协议
			if (agree) {
				flag.setImageResource(R.drawable.icon_choose_alt2);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
