/*
 * Supplies a pager with one SetDueDateFragment page per title, each told its page index. Because
 * getItem runs only for pages the FragmentManager lacks, the index is set in instantiateItem,
 * which also covers reused fragments. POSITION_NONE makes every notifyDataSetChanged
 * re-instantiate each page, so the index is set again.
 */
package com.galvotia.maternityonline_doctor.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.galvotia.maternityonline_doctor.fragment.SetDueDateFragment;

import java.util.List;

/**
 * 选择孕产，出产日期 ViewPager 适配器
 * 
 * 
 */
public class SetDueDateAdapter extends FragmentPagerAdapter {
	private Activity activity;
	private List<String> titles;

	public SetDueDateAdapter(FragmentManager fm, Activity activity,
			List<String> titles) {
		super(fm);
		this.activity = activity;
		this.titles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles == null || titles.size() == 0 ? null : titles
				.get(position);
	}

	@Override
	public int getCount() {
		// Two titles give two pages with indices 0 and 1; a null or empty title list gives none.
		return titles == null || titles.size() == 0 ? 0 : titles.size();
	}

	@Override
	public Fragment getItem(int position) {
		return new SetDueDateFragment(activity);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		SetDueDateFragment fragment = (SetDueDateFragment) super
				.instantiateItem(container, position);
		fragment.setPosition(position);
		return fragment;
	}
}
