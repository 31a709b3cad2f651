/*
 * Backs a tabbed pager of order pages, with one OrderListFragment per title; each page gets its
 * page index and the same shared goods list. The pager calls getItem only when no fragment exists
 * yet for a page, so the index and list are pushed in instantiateItem, which runs for new and
 * reused fragments alike. Returning POSITION_NONE makes every data change re-run instantiateItem
 * for each page.
 */
package com.galvotia.maternityonline_doctor.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.galvotia.maternityonline_doctor.bean.StoreGoodsBean;
import com.galvotia.maternityonline_doctor.fragment.OrderListFragment;

import java.util.List;

/**
 * 
 * 我的订单
 * 
 * 
 */
public class OrderListViewPagerAdapter extends FragmentPagerAdapter {
	private Activity mContext;
	private List<StoreGoodsBean> list;
	private List<String> titles;

	public OrderListViewPagerAdapter(FragmentManager fm, Activity mContext,
			List<StoreGoodsBean> list, List titles) {
		super(fm);
		this.mContext = mContext;
		this.list = list;
		this.titles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles == null || titles.size() == 0 ? null : titles.get(position);
	}

	@Override
	public int getCount() {
		// The title list alone sets the page count: three titles give pages 0 to 2, and a null or
		// empty list gives no pages.
		return titles == null || titles.size() == 0 ? 0 : titles.size();
	}

	@Override
	public Fragment getItem(int position) {
		OrderListFragment fragment = new OrderListFragment(mContext);
		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		OrderListFragment fragment = (OrderListFragment) super.instantiateItem(
				container, position);
		fragment.setPosition(position);
		fragment.setList(list);
		// a page the system restored (e.g. after rotation) has its view already, added before the pager had an adapter
		if (fragment.getView() != null) {
			container.requestLayout();
		}
		return fragment;
	}
}
