/*
 * Supplies one ShoppingListFragment page per title, with every page sharing the same order list.
 * Each page receives its index and the list in instantiateItem rather than at creation. Returning
 * POSITION_NONE makes every notifyDataSetChanged rebind all pages, so reattached fragments get the
 * current position and list again.
 */
package com.galvotia.maternityonline_doctor.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.galvotia.maternityonline_doctor.bean.ShoppingListBean;
import com.galvotia.maternityonline_doctor.fragment.ShoppingListFragment;

import java.util.List;

public class ShoppingListViewPagerAdapter extends FragmentPagerAdapter {
	private List<ShoppingListBean> list;
	private List<String> titles;
	private Activity mContext;

	public ShoppingListViewPagerAdapter(FragmentManager fm, Activity mContext,
			List<ShoppingListBean> list, List titles) {
		super(fm);
		this.mContext = mContext;
		this.list = list;
		this.titles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles decide both the page titles and the page count; null or empty titles give zero
		// pages.
		if (titles != null && titles.size() != 0) {
			return titles.get(position);
		} else {
			return null;
		}
	}

	@Override
	public int getCount() {
		if (titles != null && titles.size() != 0) {
			return titles.size();
		} else {
			return 0;
		}
	}

	@Override
	public Fragment getItem(int position) {
		// Called only when the fragment manager holds no fragment for this position yet. Fragments
		// that already exist come back through instantiateItem instead.
		return new ShoppingListFragment(mContext);
	}
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ShoppingListFragment fragment = (ShoppingListFragment) super.instantiateItem(
				container, position);
		// Set on every instantiate, including fragments the manager already held, so they see the
		// current list.
		fragment.setPosition(position);
		fragment.setList(list);
		// a page the system restored (e.g. after rotation) has its view already, added before the pager had an adapter
		if (fragment.getView() != null) {
			container.requestLayout();
		}
		return fragment;
	}
}
