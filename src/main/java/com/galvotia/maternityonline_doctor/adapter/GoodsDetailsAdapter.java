/*
 * Builds one GoodsDetailsFragment page for each title string, and those titles also serve as the
 * tab labels. instantiateItem gives every page, including pages the FragmentManager reuses, its
 * position, the goods id and the optional StoreGoodsBean.
 */
package com.galvotia.maternityonline_doctor.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.galvotia.maternityonline_doctor.bean.StoreGoodsBean;
import com.galvotia.maternityonline_doctor.fragment.GoodsDetailsFragment;

import java.util.List;

public class GoodsDetailsAdapter extends FragmentPagerAdapter {

    private Activity activity;

    private List<String> titles;

    private String mId;

    private StoreGoodsBean bean;

    /**
     * This constructor leaves bean null, so instantiateItem passes null to setBean.
     */
    public GoodsDetailsAdapter(FragmentManager fm, Activity activity, List<String> titles, String mId) {
        super(fm);
        this.activity = activity;
        this.titles = titles;
        this.mId = mId;
    }

    public GoodsDetailsAdapter(FragmentManager fm, Activity activity, List<String> titles, String mId, StoreGoodsBean bean) {
        super(fm);
        this.activity = activity;
        this.titles = titles;
        this.mId = mId;
        this.bean = bean;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null && titles.size() != 0 ? titles.get(position) : null;
    }

    @Override
    public int getCount() {
        // The page count equals the number of titles, and a null or empty list gives zero pages.
        return titles != null && titles.size() != 0 ? titles.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        return new GoodsDetailsFragment(activity);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping the
        // existing ones.
        return POSITION_NONE;//重新加载所有，刷新tab
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GoodsDetailsFragment f = (GoodsDetailsFragment) super.instantiateItem(container, position);
        f.setPosition(position);
        f.setmId(mId);
        f.setBean(bean);
        return f;
    }
}
