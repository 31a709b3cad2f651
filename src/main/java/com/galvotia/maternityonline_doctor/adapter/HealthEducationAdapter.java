/*
 * Lists HealthBean items, and each row shows an image loaded from the bean's URL, its title and
 * its excerpt. getView reuses the ViewHolder kept in a recycled row's tag, or inflates
 * item_health_education_list and stores its image and two text views. It then binds the bean at
 * that position.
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
import com.galvotia.maternityonline_doctor.bean.HealthBean;
import com.galvotia.maternityonline_doctor.util.ImgUtil;

import java.util.List;

public class HealthEducationAdapter extends BaseAdapter{

    private Context context;

    private List<HealthBean> list;

    public HealthEducationAdapter(Context context, List<HealthBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows, and getItem returns null in the same cases.
        return list != null && list.size() != 0 ? list.size()  : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null && list.size() != 0 ? list.get(position)  : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_health_education_list,null);
            holder.img = (ImageView) convertView.findViewById(R.id.item_he_img);
            holder.text1 = (TextView) convertView.findViewById(R.id.item_he_text1);
            holder.text2 = (TextView) convertView.findViewById(R.id.item_he_text2);

            // Storing the holder as the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HealthBean bean = list.get(position);

        // The image is requested on every bind with the shared icon options, so a recycled row's
        // image view gets the new item's URL.
        ImgUtil.getImageLoder(context).displayImage(bean.getUrl(),holder.img,ImgUtil.getIconOptions());

        holder.text1.setText(bean.getTitle());
        holder.text2.setText(bean.getExcerpt());

        return convertView;
    }

    private class ViewHolder{
        private ImageView img;
        private TextView text1;
        private TextView text2;

    }
}
