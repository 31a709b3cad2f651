/*
 * Lists StoreGoodsBean products, each row showing an image, a name, the preferential price and the
 * sales volume. getView reuses the ViewHolder on a recycled row, or inflates
 * item_order_list_fragment_list and stores its four views, and then binds the bean at that
 * position. The image goes through ImgUtil's loader with getIconOptions2, unlike the
 * getIconOptions used by the other list adapters here.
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
import com.galvotia.maternityonline_doctor.bean.StoreGoodsBean;
import com.galvotia.maternityonline_doctor.util.ImgUtil;

import java.util.List;

public class OrderListFragmentAdapter extends BaseAdapter {

    private Context mContext;

    private List<StoreGoodsBean> list;

    public OrderListFragmentAdapter(Context mContext, List<StoreGoodsBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows, so the list shows nothing.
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
        ViewHolder holder = null;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_list_fragment_list,null);
            holder.img = (ImageView) convertView.findViewById(R.id.item_order_list_frgment_list_img);
            holder.name = (TextView) convertView.findViewById(R.id.item_order_list_frgment_list_name);
            holder.price = (TextView) convertView.findViewById(R.id.item_order_list_frgment_list_price);
            holder.sales = (TextView) convertView.findViewById(R.id.item_order_list_frgment_list_sales);

            // With the holder stored as the tag, recycled rows skip the four lookups.
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        StoreGoodsBean bean = list.get(position);
        // The image is requested on every bind, so a recycled row's image view is pointed at the
        // new product's URL.
        ImgUtil.getImageLoder(mContext).displayImage(bean.getImg(),holder.img,ImgUtil.getIconOptions2());
        holder.name.setText(bean.getName());
        // The price shown is the preferential price field, set as it comes from the bean.
        holder.price.setText(bean.getPreferential_price());
        holder.sales.setText(bean.getSales_volume());

        return convertView;
    }
    private class ViewHolder{
        private ImageView img;
        private TextView name;
        private TextView price;
        private TextView sales;
    }
}
