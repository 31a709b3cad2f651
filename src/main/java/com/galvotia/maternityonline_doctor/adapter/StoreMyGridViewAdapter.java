/*
 * Binds store goods into grid cells, each showing an image loaded through ImgUtil, the name and
 * the preferential price. Recycled cells reuse the holder kept in the view's tag.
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
import com.galvotia.maternityonline_doctor.util.LogUtil;

import java.util.List;

public class StoreMyGridViewAdapter extends BaseAdapter {
	private List<StoreGoodsBean> list;
	private Context context;

	public StoreMyGridViewAdapter(List<StoreGoodsBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero cells.
		if (list != null && list.size() != 0) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list. Otherwise, position must lie within the list's
		// bounds.
		if (list != null && list.size() != 0) {
			return list.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler;
		// Cells are inflated only when no recycled view is supplied. Otherwise, the tagged holder
		// is reused, and all three fields are set again below.
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_store_gridview, null);
			hodler.img = (ImageView) convertView
					.findViewById(R.id.item_store_gridview_img);
			hodler.name = (TextView) convertView
					.findViewById(R.id.item_store_gridview_name);
			hodler.price = (TextView) convertView
					.findViewById(R.id.item_store_gridview_price);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		LogUtil.Store("list.size = "+list.size());
		StoreGoodsBean bean = list.get(position);
		// The image request is made on every bind, so a recycled cell's ImageView is pointed at
		// the new item's image URL.
		ImgUtil.getImageLoder(context).displayImage(bean.getImg(), hodler.img, ImgUtil.getIconOptions());
		hodler.name.setText(bean.getName());
		// Shows the preferential price field.
		hodler.price.setText(bean.getPreferential_price());
		return convertView;
	}

	/**
	 * Caches a cell's image, name and price views in its tag.
	 */
	private class ViewHodler {
		private ImageView img;
		private TextView name;
		private TextView price;
	}

}
