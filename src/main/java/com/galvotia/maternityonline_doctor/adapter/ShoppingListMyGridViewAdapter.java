/*
 * Shows one order's goods as a grid of images. Each list element is an image URL passed to
 * ImgUtil's loader for its cell. Cells are recycled without a holder, so findViewById runs on
 * every bind.
 */
package com.galvotia.maternityonline_doctor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.util.ImgUtil;

import java.util.List;

/**
 * The goods of one order: one image per goods item.
 */
public class ShoppingListMyGridViewAdapter extends BaseAdapter {
	/**
	 * One image URL per goods item; a null list gives an empty grid.
	 */
	private List<String> list;
	private Activity mContext;

	public ShoppingListMyGridViewAdapter(List<String> list, Activity mContext) {
		this.list = list;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with false applies the grid's layout params without attaching the
			// cell; the GridView attaches the returned view itself.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_shopping_list_gridview, parent, false);
		}
		ImageView img = (ImageView) convertView
				.findViewById(R.id.item_shopping_list_gridview_img);
		ImgUtil.getImageLoder(mContext).displayImage(list.get(position), img, ImgUtil.getIconOptions());
		return convertView;
	}
}
