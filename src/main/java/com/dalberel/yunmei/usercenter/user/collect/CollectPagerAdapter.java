/*
 * Supplies the collection screen's pager with a caller-owned list of fragments and a parallel list
 * of tab titles, both held by reference rather than copied here.
 */
package com.dalberel.yunmei.usercenter.user.collect;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalberel.yunmei.base.BaseFragment;

import java.util.List;

/**
 * 收藏管理的适配器
 */

public class CollectPagerAdapter extends FragmentStatePagerAdapter {

	private List<BaseFragment> listFragment;
	private List<String> tabNames;
	public CollectPagerAdapter(FragmentManager fm, List<BaseFragment> listFragment, List<String> tabNames) {
		super(fm);
		this.listFragment = listFragment;
		this.tabNames = tabNames;
	}

	@Override
	public Fragment getItem(int position) {
		return listFragment.get(position);
	}

	@Override
	public int getCount() {
		return listFragment.size();
	}

    /**
     * Uses the same position as getItem, so tabNames must match listFragment in order and be at
     * least as long.
     */
    public String getTabName(int position) {
        return tabNames.get(position);
    }

}
