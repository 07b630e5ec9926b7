/*
 * Supplies the ViewPager with the given fragments, one page per entry, and gives tab titles by
 * position from a parallel name list. Both lists are held by reference and must keep the same
 * length and order.
 */
package com.dalberel.yunmei.plaza.readadv;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalberel.yunmei.base.BaseFragment;

import java.util.List;

public class ReadAdvPagerAdapter extends FragmentStatePagerAdapter {

	private List<BaseFragment> listFragment;

	private List<String> tabNames;

	public ReadAdvPagerAdapter(FragmentManager fm,
                               List<BaseFragment> listFragment, List<String> tabNames) {
		super(fm);
		this.listFragment = listFragment;
		this.tabNames = tabNames;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the existing instance rather than creating a new one, so a page that is rebuilt
		// gets the same fragment back.
		return listFragment.get(position);
	}

	@Override
	public int getCount() {
		return listFragment.size();
	}

	public String getTabName(int position) {
		return tabNames.get(position);
	}
}
