/*
 * Supplies one CollectFragment page for each CollectBean, and each page's tab title is that bean's
 * title. instantiateItem gives every page, new or reused by the FragmentManager, its position and
 * the whole list.
 */
package com.galvotia.maternityonline_doctor.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.galvotia.maternityonline_doctor.bean.CollectBean;
import com.galvotia.maternityonline_doctor.fragment.CollectFragment;

import java.util.List;

public class CollectViewPagerAdapter extends FragmentPagerAdapter {

    private Activity mContext;

    private List<CollectBean> list;

    public CollectViewPagerAdapter(FragmentManager fm, Activity mContext, List<CollectBean> list) {
        super(fm);
        this.mContext = mContext;
        this.list = list;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return list != null && list.size() != 0 ? list.get(position).getTitle() : null;
    }

    @Override
    public int getCount() {
        return list != null && list.size() != 0 ? list.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        // This only builds an empty fragment; its data is set in instantiateItem.
        return new CollectFragment(mContext);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged drop and re-create every page instead
        // of keeping the existing ones.
        return POSITION_NONE;//重新加载所有，刷新tab
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CollectFragment f = (CollectFragment) super.instantiateItem(container, position);
        f.setPosition(position);
        f.setList(list);
        return f;
    }

}
