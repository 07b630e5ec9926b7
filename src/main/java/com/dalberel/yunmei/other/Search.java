/*
 * A search-entry screen: when the button is pressed with non-empty text, the text goes back to the
 * caller as the "content" extra with result code searchResponse, and the screen closes. On start
 * it also opens a DbUtils database and reads a SearchType from the launching intent.
 */
package com.dalberel.yunmei.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.DbUtils;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.NetworkAccessActivity;

public class Search extends NetworkAccessActivity {
	
	/**
	 * Non-static inner class, so an instance can only be created through an existing Search
	 * instance.
	 */
	public class searchInfo {
		private long time;
		private String name;
		private SearchType type;
		public long getTime() {
			return time;
		}
		public void setTime(long time) {
			this.time = time;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public SearchType getType() {
			return type;
		}
		public void setType(SearchType type) {
			this.type = type;
		}
		@Override
		public String toString() {
			return "searchInfo [time=" + time + ", name=" + name + ", type="
					+ type + "]";
		}
	}

	public static final int searchRequest = 4451;
	/**
	 * Result code the search button sets, so callers must compare against this value rather than
	 * RESULT_OK.
	 */
	public static final int searchResponse = 4389;
	
	public enum SearchType {shop,service,adv}
	
	private Button search;
	private EditText content;
	
	private DbUtils dao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		initView();
		initData();	
	}

	@Override
	protected void load() {

	}

	private void initView(){
		search = (Button) findViewById(R.id.search_search);
		content = (EditText) findViewById(R.id.search_content);
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty input is ignored and the screen stays open; whitespace-only text is not
				// empty and is returned.
				if (!"".equals(content.getText().toString())){
					Intent result = new Intent();
					result.putExtra("content", content.getText().toString());
					setResult(searchResponse,result);
					Search.this.finish();
				}
			}
		});
	}
	private void initData(){
		dao = DbUtils.create(Search.this,"yunmei_search_table");
		// A missing extra defaults to 0, which is shop; any int outside 0..2 throws
		// ArrayIndexOutOfBoundsException here.
		SearchType searchType = SearchType.values()[getIntent().getIntExtra("searchType", 0)];
		switch (searchType) {
		case shop:
			
			break;
		case service:
			
			break;
		case adv:
			
			break;
		}
	}
}
