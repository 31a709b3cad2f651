/*
 * Lists orders, each row showing the order number, the price and a grid of items, plus a button
 * that opens the dialer with the seller's number and a button that deletes the order. Deleting
 * posts the order id with the user's credentials, read from preferences on each tap. When the
 * server answers status "200", the bean is removed from the list shared with the caller and the
 * rows refresh. Other replies, and failures that carry a body, only show the server's "info" text.
 */
package com.galvotia.maternityonline_doctor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.bean.ShoppingListBean;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import com.galvotia.maternityonline_doctor.util.ApiUriUtils;

public class ShoppingListFragmentTwoAdapter extends BaseAdapter {
	private Activity mContext;
	private List<ShoppingListBean> list;

	public ShoppingListFragmentTwoAdapter(Activity mContext,
			List<ShoppingListBean> list) {
		this.mContext = mContext;
		// Kept by reference, so a successful delete also removes the order from the caller's list.
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both report zero rows.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler hodler;
		// Only a row that is not recycled is inflated and looked up. A recycled row reuses its
		// tagged holder, and every field it shows is set again below.
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_shopping_list_fragment_list_two, null);
			hodler.order_no = (TextView) convertView
					.findViewById(R.id.fragment_shoppint_list_two_order_no);
			hodler.order_pay = (TextView) convertView
					.findViewById(R.id.fragment_shoppint_list_two_order_pay);
			hodler.sell_phone = (LinearLayout) convertView
					.findViewById(R.id.fragment_shoppint_list_two_sell_phone);
			hodler.gridView = (GridView) convertView
					.findViewById(R.id.fragment_shoppint_list_two_order_grid);
			hodler.del = (TextView) convertView
					.findViewById(R.id.fragment_shoppint_list_two_del);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		// Final so the listeners below, which are replaced on every bind, capture this position's
		// order.
		final ShoppingListBean bean = list.get(position);
		hodler.order_no.setText(bean.getOrder_id());
		hodler.order_pay.setText(bean.getActual_price());
		LogUtil.ShoppingList("bean.getOrders() = " + bean.getOrders());
		// A new grid adapter is built per bind, so a recycled row's grid shows this bean's items.
		ShoppingListMyGridViewAdapter adapter = new ShoppingListMyGridViewAdapter(
				bean.getOrders(), mContext);
		hodler.gridView.setAdapter(adapter);
		hodler.sell_phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 拨打卖家电话
				Uri uri = Uri.parse("tel:" + bean.getOrder_sell_phone());
				Intent intent = new Intent();
				// ACTION_DIAL only opens the dialer with the number filled in and places no call
				// itself.
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(uri);
				mContext.startActivity(intent);
			}

		});
		hodler.del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 删除订单
				String url = ApiUriUtils.GET_DEL_LIST;
				// Reread on every tap, so the current login is used.
				String uid = PreferencesUtil.getSharePreStr(mContext, "uid");
				String auth_key = PreferencesUtil.getSharePreStr(mContext,
						"auth_key");
				RequestParams params = new RequestParams();
				params.put("user_id", uid);
				params.put("auth_key", auth_key);
				params.put("order_id", bean.getOrder_id());
				LogUtil.ShoppingList("order_id = " + bean.getOrder_id());
				AsyncHttpClient client = new AsyncHttpClient();
				AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] bytes) {
						// 成功
						try {
							// The reply is decoded as UTF-8 and parsed as JSON. Only "200" removes
							// the row, and the server's "info" is shown in both cases.
							String result = new String(bytes, "utf-8");
							LogUtil.ShoppingList("result = " + result);
							JSONObject object = new JSONObject(result);
							if (("200").equals(object.optString("status"))) {
								// the order itself: an earlier answer may have moved it up
								list.remove(bean);
								// Makes the ListView query getCount and getView again, so the
								// deleted row disappears.
								notifyDataSetChanged();
								Toast.makeText(mContext,
										object.optString("info"),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(mContext,
										object.optString("info"),
										Toast.LENGTH_LONG).show();
							}
						} catch (UnsupportedEncodingException e) {
							// A reply that is not JSON is only logged, and the user sees nothing.
							LogUtil.printStackTrace(e);
						} catch (JSONException e) {
							LogUtil.printStackTrace(e);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] bytes, Throwable error) {
						// 失败
						if (bytes != null) {
							try {
								String result = new String(bytes, "utf-8");
								LogUtil.ShoppingList("onFailure--------result = "
										+ result);
								JSONObject object = new JSONObject(result);
								Toast.makeText(mContext, object.optString("info"),
										Toast.LENGTH_LONG).show();
							} catch (UnsupportedEncodingException e) {
								LogUtil.printStackTrace(e);
							} catch (JSONException e) {
								LogUtil.printStackTrace(e);
							}
						}
					}

				};

				client.post(url, params, handler);
			}

		});
		return convertView;
	}

	/**
	 * Child views cached in the row's tag for reuse by recycled rows.
	 */
	private class ViewHodler {
		private TextView order_no, order_pay;// 订单编号，实际付款
		private LinearLayout sell_phone;// 销售商电话
		private GridView gridView;// 所有订单列表
		private TextView del;// 删除订单
	}

}
