/*
 * Lists application progress entries, one row per ProgressBean, showing name, appointment time,
 * symptom and a colored status badge. getView inflates a row only when none is recycled and caches
 * its views in a holder stored as the tag. It then binds the bean at that position.
 */
package com.galvotia.maternityonline_doctor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.bean.ProgressBean;

import java.util.List;

/**
 * 申请关注 进度查询
 * 
 * 
 */
public class ProgressAdapter extends BaseAdapter {
	private Context mContext;
	private List<ProgressBean> list;

	public ProgressAdapter(Context context, List<ProgressBean> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Null and empty lists both report zero rows, so getView, which reads list directly, is
		// only reached with a non-null list.
		return (list == null || list.size() == 0) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return (list == null || list.size() == 0) ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler;
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_progress_list, null);
			hodler.name = (TextView) convertView
					.findViewById(R.id.item_progress_list_name);
			hodler.time = (TextView) convertView
					.findViewById(R.id.item_progress_list_time);
			hodler.symptom = (TextView) convertView
					.findViewById(R.id.item_progress_list_symptom);
			hodler.status = (TextView) convertView
					.findViewById(R.id.item_progress_list_status);
			hodler.ll = (LinearLayout) convertView
					.findViewById(R.id.item_progress_list_status_ll);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		// Every field is rebound on each call because a recycled row still shows the data of the
		// row it was built for.
		ProgressBean bean = list.get(position);
		hodler.name.setText(bean.getName());
		hodler.time.setText(bean.getAppointment_time());
		hodler.symptom.setText(bean.getSymptom());
		// 申请状态：1 同意，2 不同意，3 待处理
		if("2".equals(bean.getStatus())){
			hodler.status.setText("未同意");
			hodler.status.setTextColor(Color.WHITE);
			hodler.ll.setBackgroundResource(R.drawable.not_agreed);
		}else if("3".equals(bean.getStatus())){
			hodler.status.setText("未处理");
			hodler.status.setTextColor(Color.parseColor("#a31e32"));
			hodler.ll.setBackgroundResource(R.drawable.untreated);
		}else if("1".equals(bean.getStatus())){
			hodler.status.setText("已同意");
			hodler.status.setTextColor(Color.WHITE);
			hodler.ll.setBackgroundResource(R.drawable.has_agreed);
		}
		return convertView;
	}

	private class ViewHodler {
		TextView name, time, symptom, status;
		LinearLayout ll;
	}

}
