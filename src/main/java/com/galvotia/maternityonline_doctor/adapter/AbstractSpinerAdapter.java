/*
 * Backs a drop-down list: each row shows String.valueOf of one element of mObjects in the
 * tempValue TextView of the item_birth_year2 layout.
 */
package com.galvotia.maternityonline_doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvotia.maternityonline_doctor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择列表适配器，每行显示一个选项
 */
public class AbstractSpinerAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mObjects = new ArrayList<T>();

    public AbstractSpinerAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row view is inflated only when none is recycled; a recycled view keeps its layout
            // and has only its text replaced.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_birth_year2, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.tempValue);
        textView.setText(String.valueOf(mObjects.get(position)));
        return convertView;
    }
}
