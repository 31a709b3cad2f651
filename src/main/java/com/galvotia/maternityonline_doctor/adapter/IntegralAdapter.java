/*
 * Lists a user's points records, each row showing the date, the source, a signed amount and a
 * check link. getView binds each IntegralBean, turns the coded source and type strings into
 * labels, and gives the check link a listener that opens CheckIntegralActivity with that bean. The
 * launch goes through the host activity with Const.PERSONAL_CHECK_INTEGRAL, so the result returns
 * to that activity's onActivityResult.
 */
package com.galvotia.maternityonline_doctor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.activity.CheckIntegralActivity;
import com.galvotia.maternityonline_doctor.bean.IntegralBean;
import com.galvotia.maternityonline_doctor.util.Const;

import java.util.List;

public class IntegralAdapter extends BaseAdapter {

    private Activity mActivity;

    private List<IntegralBean> list;

    public IntegralAdapter(Activity mActivity, List<IntegralBean> list) {
        this.mActivity = mActivity;
        this.list = list;
    }

    @Override
    public int getCount() {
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_integral_list, null);
            holder.date = (TextView) convertView.findViewById(R.id.item_integral_list_date);
            holder.source = (TextView) convertView.findViewById(R.id.item_integral_list_source);
            holder.integral = (TextView) convertView.findViewById(R.id.item_integral_list_integral);
            holder.check = (TextView) convertView.findViewById(R.id.item_integral_list_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final IntegralBean bean = list.get(position);

        holder.date.setText(bean.getCreate_time());
        // Source codes "1", "2" and "3" map to the three labels, and any other value leaves the
        // text view unchanged.
        if ("1".equals(bean.getPoints_source())) {
            holder.source.setText("注册");
        } else if ("2".equals(bean.getPoints_source())) {
            holder.source.setText("购买商品");
        } else if ("3".equals(bean.getPoints_source())) {
            holder.source.setText("后台操作");
        }
        // Type "1" adds a plus sign and type "2" a minus sign, so type "2" with 50 points shows
        // "-50". Any other type leaves the text unchanged.
        if ("1".equals(bean.getPoints_type())) {
            holder.integral.setText("+" + bean.getGet_points());
        } else if ("2".equals(bean.getPoints_type())) {
            holder.integral.setText("-" + bean.getGet_points());
        }
        // A new listener replaces the old one on every bind, so a recycled row opens the bean now
        // at its position. The bean is final so the anonymous listener can capture it.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, CheckIntegralActivity.class);
                //使用bundler包装数据
                Bundle bundle = new Bundle();
                // putSerializable compiles only because IntegralBean is Serializable, and the bean
                // travels under the key "bean".
                bundle.putSerializable("bean", bean);
                intent.putExtras(bundle);
                mActivity.startActivityForResult(intent, Const.PERSONAL_CHECK_INTEGRAL);
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private TextView date;
        private TextView source;
        private TextView integral;
        private TextView check;
    }
}
