/*
 * Fills a ListView with CollectBeanTest rows, each showing an image, a name line and an info line.
 * getView inflates item_fragment_collect_list only when it gets no recycled row, keeps the three
 * views in a ViewHodler stored as the row's tag, and then fills them from the bean at that
 * position. Each text line falls back to a second bean field when the first one is empty.
 */
package com.galvotia.maternityonline_doctor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.bean.CollectBeanTest;
import com.galvotia.maternityonline_doctor.util.ImgUtil;
import com.galvotia.maternityonline_doctor.util.LogUtil;

import java.util.List;

public class CollectFragmentAdapter extends BaseAdapter {

    private Activity mContext;

    private List<CollectBeanTest> list;

    public CollectFragmentAdapter(Activity mContext, List<CollectBeanTest> list) {
        this.mContext = mContext;
        this.list = list;

    }

    @Override
    public int getCount() {
        // A null or empty list yields zero rows.
        return list != null && list.size() != 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise the position must be within the list.
        return list != null && list.size() != 0 ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler = null;
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fragment_collect_list, null);
            hodler.name = (TextView) convertView.findViewById(R.id.fragment_collect_text1);
            hodler.info = (TextView) convertView.findViewById(R.id.fragment_collect_text2);
            hodler.img = (ImageView) convertView.findViewById(R.id.fragment_collect_img);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        LogUtil.Collect("adapter--------list = "+list.size());
        CollectBeanTest bean = list.get(position);

        ImgUtil.getImageLoder(mContext).displayImage(bean.getImage(),hodler.img,ImgUtil.getIconOptions());

        LogUtil.Collect("name = "+bean.getName()+"price = "+bean.getPreferential_price());
        //为了区别用不同的方法设置数据
        if ("".equals(bean.getName()) || bean.getName() == null){
            hodler.name.setText(bean.getTitle());
        }else {
            hodler.name.setText(bean.getName());
        }

        // The second line follows the same rule: it shows the preferential price when one is
        // present and the excerpt otherwise.
        if ("".equals(bean.getPreferential_price()) || bean.getPreferential_price() == null){
            hodler.info.setText(bean.getExcerpt());
        }else {
            hodler.info.setText(bean.getPreferential_price());
        }

        return convertView;
    }

    private class ViewHodler {
        private TextView name;
        private TextView info;
        private ImageView img;
    }
}
