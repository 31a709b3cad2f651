/*
 * Shows DoctorGroupListBean rows by name in a ListView. getView reuses the ViewHodler tagged on a
 * recycled row, or inflates item_message_list and stores its five views, and then sets the name
 * from the bean at that position.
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
import com.galvotia.maternityonline_doctor.bean.DoctorGroupListBean;

import java.util.List;

public class MessageListAdapter extends BaseAdapter{

    private List<DoctorGroupListBean> list;

    private Context mContext;

    public MessageListAdapter(List<DoctorGroupListBean> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows, and getItem returns null in the same cases.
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
        // The findViewById lookups run once for each inflated row; recycled rows read the holder
        // from the tag set below.
        if (convertView == null){
            hodler = new ViewHodler();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message_list,null);
            hodler.img = (ImageView) convertView.findViewById(R.id.item_msg_img);
            hodler.name = (TextView) convertView.findViewById(R.id.item_msg_text1);
            hodler.info = (TextView) convertView.findViewById(R.id.item_msg_text2);
            hodler.exclusive = (TextView) convertView.findViewById(R.id.item_msg_exclusive);
            hodler.consult = (TextView) convertView.findViewById(R.id.item_msg_consult);
            convertView.setTag(hodler);
        }else{
            hodler = (ViewHodler) convertView.getTag();
        }
        DoctorGroupListBean bean = list.get(position);

        // Only the name is written on each bind, so the other stored views show whatever the
        // layout itself gives them.
        hodler.name.setText(bean.getName());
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
