/*
 * Fills a ListView with ConsultBean rows showing a portrait, a name and a hospital-plus-department
 * line. getView reuses the ViewHodler tagged on a recycled row, or inflates item_consult_list and
 * stores its views, and then binds the bean at that position. The portrait is loaded by URL
 * through ImgUtil's image loader with its icon options.
 */
package com.galvotia.maternityonline_doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.bean.ConsultBean;
import com.galvotia.maternityonline_doctor.util.ImgUtil;

import java.util.List;

public class ConsultAdapter extends BaseAdapter{

    private List<ConsultBean> list;

    private Context context;

    public ConsultAdapter(List<ConsultBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero rows, and getItem returns null in the same cases.
        return list != null && list.size() != 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null && list.size() != 0 ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler = null;
        if (convertView == null){
            hodler = new ViewHodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_consult_list,null);
            hodler.img = (ImageView) convertView.findViewById(R.id.item_consult_img);
            hodler.name = (TextView) convertView.findViewById(R.id.item_consult_text1);
            hodler.info = (TextView) convertView.findViewById(R.id.item_consult_text2);
            hodler.exclusive = (TextView) convertView.findViewById(R.id.item_consult_exclusive);
            hodler.consult = (TextView) convertView.findViewById(R.id.item_consult_consult);
            // The tag carries the holder, so a recycled row skips the findViewById calls.
            convertView.setTag(hodler);
        }else{
            hodler = (ViewHodler) convertView.getTag();
        }
        ConsultBean bean = list.get(position);
        //加载网络视图
        ImgUtil.getImageLoder(context).displayImage(bean.getPortrait(),hodler.img,ImgUtil.getIconOptions());

        hodler.name.setText(bean.getName());
        // The two names are joined with no separator, so hospital "A" and department "B" show as
        // "AB". By Java string concatenation, a null part appears as the text "null".
        hodler.info.setText(bean.getHospital_name()+bean.getDepartment_name());
        return convertView;
    }

    private class ViewHodler{
        private ImageView img;
        private TextView name;
        private TextView info;
        private TextView exclusive;
        private TextView consult;
    }
}
