/*
 * Binds VideoBean items to rows of a thumbnail and two text lines. The thumbnail URL goes to the
 * loader ImgUtil returns, with ImgUtil's icon options. Rows keep their views in a ViewHolder
 * stored as the view's tag, so recycling skips findViewById.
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
import com.galvotia.maternityonline_doctor.bean.VideoBean;
import com.galvotia.maternityonline_doctor.util.ImgUtil;

import java.util.List;

/**
 * Rehabilitation video list: thumbnail from the bean's URL, then title and excerpt.
 */
public class RehabilitationVideoAdapter extends BaseAdapter {

    private Context context;

    private List<VideoBean> list;

    public RehabilitationVideoAdapter(Context context, List<VideoBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null or empty list both give 0, so the list shows no rows.
        return list != null && list.size() != 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than reading a null or empty list; an out-of-range position on a
        // non-empty list still goes to list.get.
        return list != null && list.size() != 0 ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_rehabilitation_video_list, null);
            holder.img = (ImageView) convertView.findViewById(R.id.item_rv_img);
            holder.text1 = (TextView) convertView.findViewById(R.id.item_rv_text1);
            holder.text2 = (TextView) convertView.findViewById(R.id.item_rv_text2);
            // The tag is what the else branch reads back when this row is recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoBean bean = list.get(position);

        // The URL is requested on every bind, recycled rows included, so a reused ImageView is
        // always pointed at this position's image.
        ImgUtil.getImageLoder(context).displayImage(bean.getUrl(), holder.img, ImgUtil.getIconOptions());
        holder.text1.setText(bean.getTitle());
        holder.text2.setText(bean.getExcerpt());

        return convertView;
    }

    private class ViewHolder {
        private ImageView img;
        private TextView text1;
        private TextView text2;
    }
}
