/*
 * Builds a two-page return request screen for one order. onCreate fills the cause choices before
 * initView, because initView2 binds the spinner to that list. initView builds both pages inside
 * the ViewPager and puts an empty list adapter on page one, which load later fills with the order
 * from the intent extras. On page one the next button copies the chosen products' total into the
 * amount field and moves to page two. The finish button checks that the amount is above zero,
 * sends all inputs to ReturnOrderConfirm and closes this screen. The page listener swaps the tab
 * images and shows finish only on page two.
 */
package com.dalberel.yunmei.usercenter.user.order.returnorder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.views.pagetransformer.ZoomOutPageTransformer;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateReturnOrder extends PagingListActivity implements
		View.OnClickListener {

	// viewpager
	private ViewPager mTabPager;
	private ImageView mTab1;
	private ImageView mTab2;
	/**
	 * Selected page, 0 or 1. It changes only in onPageSelected, and the next button reads it to
	 * work out the target page.
	 */
	private int currIndex = 0;// page current pos

	// view_1
	private Button next1; // button go to view_2

	// view_2
	private EditText price;
	private Button finish; // create return order
	private Spinner cause; // return cause
	private List<String> spinnerShow; //spinner need data
	/**
	 * Spinner position of the chosen cause, sent as a string in the "cause" extra. It stays 0
	 * until onItemSelected first fires.
	 */
	private int spinnerValue; //spinner value
	private EditText causeOther; // other return cause

	// Data
	private String orderId;
	private JSONObject orderData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_return_order);
		mTabPager = (ViewPager) findViewById(R.id.create_return_order_viewpager);
		//spinner init
		spinnerShow = new LinkedList<String>();
		// Entry order sets the position values sent as the cause, so the first entry is 0 and the
		// second is 1.
		spinnerShow.add("七天无理由");
		spinnerShow.add("宝贝与描述不符");
		initView();
	}

	@Override
	protected void load() {
		try {
			orderId = getIntent().getStringExtra("orderId");
			orderData = new JSONObject(getIntent().getStringExtra("orderData"));
			// The single order is wrapped in a one-element array so replaceData gets exactly one
			// row. If parsing throws, the error is reported and the adapter keeps the empty list
			// it was created with.
			JSONArray result = new JSONArray();
			result.put(orderData);
			adapter.replaceData(result);
		} catch (JSONException e) {
			Reporter.e("load()" , e);
		}
	}

	// init each view
	private void initView() {
		// initView_1
		setTitle("退货申请");
		LayoutInflater mLi = LayoutInflater.from(this);
		View view1 = mLi.inflate(R.layout.create_return_order_1, null);
		View view2 = mLi.inflate(R.layout.create_return_order_2, null);
		initView1(view1);
		initView2(view2);
		// init viewpager
		final ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		mTab1 = itisImageView(R.id.create_return_order_choose);
		mTab2 = itisImageView(R.id.create_return_order_cause);
		// Finish is looked up in the activity layout, not in a page, so it sits outside the pager.
		// Its visibility is switched by the page listener.
		finish = (Button) findViewById(R.id.create_return_order_finish);
		finish.setOnClickListener(this);
		mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the view itself, as returned by instantiateItem, so identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		mTabPager.setPageTransformer(true, new ZoomOutPageTransformer());
		mTabPager.setAdapter(mPagerAdapter);
	}

	// init view_1
	private void initView1(View v) {
		// list and adapter are inherited fields. The adapter must exist before load runs, because
		// load writes into it. Pull-to-load and pull-to-refresh are off, so the list shows only
		// the rows load supplies.
		list = (CustomListView) v
				.findViewById(R.id.create_return_order_1_listview);
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(false);
		adapter = new CreateReturnOrderAdapter(this,
				new LinkedList<JSONObject>());
		list.setAdapter(adapter);
		next1 = (Button) v.findViewById(R.id.create_return_order_1_next);
		next1.setOnClickListener(this);
	}

	// init view_2
	private void initView2(View v) {
		price = (EditText) v
				.findViewById(R.id.create_return_order_2_price);
		cause = (Spinner) v.findViewById(R.id.create_return_order_2_cause);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, spinnerShow);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cause.setAdapter(spinnerAdapter);
		cause.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				spinnerValue = position;
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);

			}
		});
		causeOther = (EditText) v
				.findViewById(R.id.create_return_order_2_cause_other);
	}

	@Override
	public void onClick(View v) {
		if (v == next1) {
			// The amount is prefilled only when a product is chosen. Otherwise whatever was typed
			// stays.
			if (((CreateReturnOrderAdapter)adapter).hasChooseProduct())
				price.setText(String.valueOf(((CreateReturnOrderAdapter)adapter)
					.getTotalPrice()));
			// The next button is on page one, where currIndex is 0, so this moves to page 1.
			mTabPager.setCurrentItem(currIndex + 1);
		}
		if (v == finish) {
			double d;
			try {
				d = Double.valueOf(price.getText().toString());
			} catch (NumberFormatException e) {
				// empty or malformed amount is treated as not positive
				d = 0;
			}
			// For example, "12.5" passes, while "0", "-3" or an empty field shows the toast and
			// nothing is sent.
			if (d > 0) {
				Intent intent = new Intent(this, ReturnOrderConfirm.class);
				CreateReturnOrderAdapter ca = (CreateReturnOrderAdapter)adapter;
				// Product details and the total count are attached only when a product is chosen.
				// Otherwise just hasProduct=false is sent with the common extras below.
				if (ca.hasChooseProduct()) {
					intent.putExtra("hasProduct", true);
					intent.putExtra("confirmInfoShow",
							ca.getDataForShow());
					intent.putExtra("confirmInfoRequest",
							ca.getDataForRequst());
					intent.putExtra("num" ,
							ca.getTotalNum());
				} else {
					intent.putExtra("hasProduct", false);
				}
				// The raw text is sent rather than the parsed value, so "12.50" arrives exactly as
				// typed.
				intent.putExtra("price", price.getText().toString());
				intent.putExtra("cause", String.valueOf(spinnerValue));
				intent.putExtra("causeOther", causeOther.getText().toString());
				intent.putExtra("orderId", orderId);
				startActivity(intent);
				// Closes this activity, so it is not left on the back stack under the confirm
				// screen.
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "退款金额要大于0", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	// when the selected page changes
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public MyOnPageChangeListener() {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Example: swiping from page 0 to 1 shows the show_has image on mTab2 and show_not_has
			// on mTab1, sets currIndex to 1 and shows finish. Positions other than 0 and 1 are
			// ignored.
			switch (arg0) {
			case 0:
				mTab1.setImageDrawable(getResources().getDrawable(
						R.drawable.show_has));
				if (currIndex == 1) {
					mTab2.setImageDrawable(getResources().getDrawable(
							R.drawable.show_not_has));
				}
				currIndex = 0;
				finish.setVisibility(View.GONE);
				break;
			case 1:
				mTab2.setImageDrawable(getResources().getDrawable(
						R.drawable.show_has));
				if (currIndex == 0) {
					mTab1.setImageDrawable(getResources().getDrawable(
							R.drawable.show_not_has));
				}
				currIndex = 1;
				finish.setVisibility(View.VISIBLE);
				break;
			}

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}
}
