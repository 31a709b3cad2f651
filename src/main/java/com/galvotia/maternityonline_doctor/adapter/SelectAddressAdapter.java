/*
 * Shows saved delivery addresses, one row per AddressBean with consignee, phone and full address,
 * plus delete and edit buttons. Deleting posts the address id with the stored uid and auth_key to
 * the delete endpoint. On a "200" status it removes the bean from the list this adapter shares
 * with its caller and refreshes the rows. Editing hands the bean to AddAddressActivity in update
 * mode and closes the current screen.
 */
package com.galvotia.maternityonline_doctor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.activity.AddAddressActivity;
import com.galvotia.maternityonline_doctor.bean.AddressBean;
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

/**
 * 选择地址
 * 
 * 
 */
public class SelectAddressAdapter extends BaseAdapter {
	private Activity mContext;
	private List<AddressBean> list;

	public SelectAddressAdapter(Activity mContext, List<AddressBean> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler hodler;
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_select_address_list, null);
			hodler.select = (ImageView) convertView
					.findViewById(R.id.item_select_address_select);
			hodler.del = (ImageView) convertView
					.findViewById(R.id.item_select_address_del);
			hodler.edit = (ImageView) convertView
					.findViewById(R.id.item_select_address_edit);
			hodler.name = (TextView) convertView
					.findViewById(R.id.item_select_address_name);
			hodler.phone = (TextView) convertView
					.findViewById(R.id.item_select_address_phone);
			hodler.address = (TextView) convertView
					.findViewById(R.id.item_select_address_address);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		// Listeners are attached on every bind, not only when the row is inflated, because a
		// recycled row must act on its new bean; each listener captures this final bean rather
		// than the position, so it still targets the right address if rows shift.
		final AddressBean bean = list.get(position);
		hodler.select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		/**
		 * 删除收货地址
		 */
		hodler.del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = ApiUriUtils.ADDRESS_DEL_DETAIL;
				final String uid = PreferencesUtil.getSharePreStr(mContext,
						"uid");
				final String auth_key = PreferencesUtil.getSharePreStr(mContext,
						"auth_key");
				RequestParams params = new RequestParams();
				params.put("user_id", uid);
				params.put("auth_key", auth_key);
				params.put("receiptInformationId", bean.getId());
				LogUtil.Pay("receiptInformationId = " + bean.getId());
				// A new client is built per click and the post is asynchronous, so the list only
				// changes later, in onSuccess.
				AsyncHttpClient client = new AsyncHttpClient();
				AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String result = new String(responseBody,"utf-8");
							JSONObject jObject = new JSONObject(result);
							String status = jObject.optString("status");
							// The server's info message is shown whatever the status, but only
							// status "200" removes the row; any other status leaves the list
							// untouched.
							if ("200".equals(status)) {
								Toast.makeText(mContext,
										jObject.optString("info"),
										Toast.LENGTH_LONG).show();
								// Removing from the shared list and then calling
								// notifyDataSetChanged makes the ListView re-query getCount and
								// rebind, so the deleted row disappears at once.
								list.remove(bean);
								notifyDataSetChanged();
							} else {
								Toast.makeText(mContext,
										jObject.optString("info"),
										Toast.LENGTH_LONG).show();
							}
						} catch (UnsupportedEncodingException e) {
							// A body that is not valid UTF-8 or JSON is only logged; no toast is
							// shown and the list stays as it was.
							LogUtil.printStackTrace(e);
						} catch (JSONException e) {
							LogUtil.printStackTrace(e);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// 无响应内容时没有可提示的信息
						if (responseBody == null) {
							return;
						}
						try {
							String result = new String(responseBody,"utf-8");
							JSONObject jObject = new JSONObject(result);
							// A failure response that carries a JSON body shows its info message;
							// the list is never modified on this path.
							Toast.makeText(mContext,
									jObject.optString("info"),
									Toast.LENGTH_LONG).show();
						} catch (UnsupportedEncodingException e) {
							LogUtil.printStackTrace(e);
						} catch (JSONException e) {
							LogUtil.printStackTrace(e);
						}
					}
				};
				client.post(url, params, handler);
			}
		});
		/**
		 * 跳到编辑收货地址页
		 */
		hodler.edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AddAddressActivity.class);
				Bundle bundle = new Bundle();
				// The bean travels as a Serializable extra under "bean", alongside "type" set to
				// "update".
				bundle.putSerializable("bean", bean);
				intent.putExtras(bundle);
				intent.putExtra("type", "update");
				mContext.startActivity(intent);
				// The address screen finishes right after starting the editor, so it is not left
				// on the back stack, and the slide animation is applied to that transition.
				mContext.finish();
				mContext.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		hodler.name.setText(bean.getConsignee());
		hodler.phone.setText(bean.getConsignee_mobile());
		hodler.address.setText(bean.getConsignee_address_detail()
				+ bean.getConsignee_address());
		return convertView;
	}

	private class ViewHodler {
		private ImageView select, del, edit;
		private TextView name, phone, address;
	}

}
