/*
 * Fills the order-confirmation list with one row per cart item, showing image, preferential price,
 * quantity and name. Rows are inflated once and then recycled, with a ViewHolder kept in the
 * view's tag so each later bind only looks up the cached views.
 */
package com.galvotia.maternityonline_doctor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.bean.ShoppingCartBean;
import com.galvotia.maternityonline_doctor.util.ImgUtil;

import java.util.List;

/**
 * 确认订单 商品列表
 * 
 * 
 */
public class PayAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<ShoppingCartBean> list;

	public PayAdapter(Activity activity, List<ShoppingCartBean> list) {
		this.mActivity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row when no list was given.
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
		ViewHolder holder;
		// Only a fresh row is inflated and searched for its child views; a recycled convertView
		// already carries its holder from an earlier call.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.item_pay_list, null);
			holder.goods_name = (TextView) convertView
					.findViewById(R.id.pay_goods_name);
			holder.price = (TextView) convertView.findViewById(R.id.pay_price);
			holder.nums = (TextView) convertView.findViewById(R.id.pay_nums);
			holder.img = (ImageView) convertView.findViewById(R.id.pay_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImgUtil.getImageLoder(mActivity).displayImage(list.get(position).getCommodity_image(),
				holder.img, ImgUtil.getIconOptions());// 商品图片
		holder.price.setText(list.get(position).getCommodity_preferential_price());// 商品优惠价
		holder.nums.setText(list.get(position).getQuantity());// 商品数量
		holder.goods_name.setText(list.get(position).getCommodity_name());// 商品名称
		return convertView;
	}

	/**
	 * Caches the four child views of one row so rebinding skips findViewById.
	 */
	private class ViewHolder {
		private ImageView img;
		private TextView goods_name, price, nums;
	}

}
