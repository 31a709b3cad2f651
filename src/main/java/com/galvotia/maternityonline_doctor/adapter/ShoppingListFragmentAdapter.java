/*
 * Lists shopping orders, each row showing the order number, the price and a grid of the order's
 * items, with actions that depend on the order's status string. Tapping the pay area of an order
 * with status "1" opens a bottom popup offering Alipay or WeChat. Alipay first posts the order id
 * to the server for a sign, hands that sign to the Alipay SDK on a worker thread, and routes the
 * SDK's result string back through mHandler under SDK_PAY_FLAG. The cancel button posts the order
 * id and, on a "200" reply, drops the bean from the shared list and refreshes.
 */
package com.galvotia.maternityonline_doctor.adapter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.alipy.PayResult;
import com.galvotia.maternityonline_doctor.bean.PayObject;
import com.galvotia.maternityonline_doctor.bean.ShoppingListBean;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;
import com.galvotia.maternityonline_doctor.wxapi.WXProvider;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import com.galvotia.maternityonline_doctor.util.ApiUriUtils;

public class ShoppingListFragmentAdapter extends BaseAdapter {
	private Activity mContext;
	private List<ShoppingListBean> list;
	/**
	 * Read once from preferences at construction and used only by AlipyPay. The cancel listener
	 * rereads them on every tap, so a login change after construction reaches cancel but not
	 * Alipay.
	 */
	private String uid, auth_key;
	/**
	 * Message code shared by the Alipay worker thread and mHandler. The handler acts only on
	 * messages carrying it, and any value works as long as both sides use the same constant.
	 */
	private static final int SDK_PAY_FLAG = 4;

	/**
	 * The list is kept by reference, so a successful cancel also removes the order from the
	 * caller's list.
	 */
	public ShoppingListFragmentAdapter(Activity mContext,
			List<ShoppingListBean> list) {
		this.mContext = mContext;
		this.list = list;
		uid = PreferencesUtil.getSharePreStr(mContext, "uid");
		auth_key = PreferencesUtil.getSharePreStr(mContext, "auth_key");
	}

	@Override
	public int getCount() {
		// A null list and an empty list both report zero rows, so the ListView draws nothing
		// instead of failing.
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
		// Rows are inflated and their children looked up only when no recycled row is given. A
		// recycled row reuses the holder in its tag, so any child not set below keeps the value
		// from the position it showed before.
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_shopping_list_fragment_list, null);
			hodler.order_no = (TextView) convertView
					.findViewById(R.id.fragment_shoppint_list_order_no);
			hodler.order_pay = (TextView) convertView
					.findViewById(R.id.fragment_shoppint_list_order_pay);
			hodler.pay_money = (LinearLayout) convertView
					.findViewById(R.id.fragment_shoppint_list_pay_money);
			hodler.text = (TextView) convertView
					.findViewById(R.id.fragment_shoppint_list_pay_money_text);
			hodler.gridView = (GridView) convertView
					.findViewById(R.id.fragment_shoppint_list_order_grid);
			hodler.cancel = (TextView) convertView
					.findViewById(R.id.fragment_shoppint_list_cancel_order);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		// Final so the listeners attached below capture this position's order. They are replaced
		// on every bind, so a recycled row always acts on the order it currently shows.
		final ShoppingListBean bean = list.get(position);
		hodler.order_no.setText(bean.getOrder_id());
		hodler.order_pay.setText(bean.getActual_price());
		LogUtil.ShoppingList("bean.getOrders() = " + bean.getOrders());
		// A new grid adapter is built on every bind, so a recycled row's nested grid shows this
		// bean's items.
		ShoppingListMyGridViewAdapter adapter = new ShoppingListMyGridViewAdapter(
				bean.getOrders(), mContext);
		hodler.gridView.setAdapter(adapter);
		// The constant is on the left of equals, so a null status matches neither branch and
		// leaves the label unchanged.
		if (("1").equals(bean.getStatus())) {
			hodler.text.setText("前往付款");
		} else if (("2").equals(bean.getStatus())) {
			hodler.text.setText("待收货");
		}
		// The status is read at click time. Status "1" opens the payment popup, "2" only shows a
		// paid-awaiting-shipment toast, and any other value does nothing.
		hodler.pay_money.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 立即付款
				if (("1").equals(bean.getStatus())) {
					showPopWindow(bean.getOrder_id(), bean);
				} else if (("2").equals(bean.getStatus())) {
					Toast.makeText(mContext, "已付款，请等待发货.", Toast.LENGTH_LONG)
							.show();
				}
			}

		});
		hodler.cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 取消订单
				String url = ApiUriUtils.GET_CANCEL_LIST;
				// These locals shadow the fields and are reread from preferences on every tap.
				String uid = PreferencesUtil.getSharePreStr(mContext, "uid");
				String auth_key = PreferencesUtil.getSharePreStr(mContext,
						"auth_key");
				RequestParams params = new RequestParams();
				params.put("user_id", uid);
				params.put("auth_key", auth_key);
				params.put("order_id", bean.getOrder_id());
				LogUtil.ShoppingList("order_id = " + bean.getOrder_id());
				// A new client is created per tap. The post is asynchronous, so the callbacks
				// below run after onClick has returned.
				AsyncHttpClient client = new AsyncHttpClient();
				AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] bytes) {
						// 成功
						try {
							// The reply is decoded as UTF-8 and parsed as a JSON object. Only a
							// "status" of "200" removes the order; either way, the server's "info"
							// text is shown.
							String result = new String(bytes, "utf-8");
							LogUtil.ShoppingList("result = " + result);
							JSONObject object = new JSONObject(result);
							if (("200").equals(object.optString("status"))) {
								// the order itself: an earlier answer may have moved it up
								list.remove(bean);
								// Makes the ListView call getCount and getView again, so the
								// removed row disappears.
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
							// A reply that is not JSON is only logged, and the user sees no
							// message.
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
	 * Holds a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	private class ViewHodler {
		private TextView order_no, order_pay;// 订单编号，实际付款
		private LinearLayout pay_money;// 付款
		private TextView text;// 付款
		private GridView gridView;// 所有订单列表
		private TextView cancel;// 取消订单
	}

	/**
	 * Shows a full-width popup at the bottom of the window. Each payment choice starts its payment
	 * and then dismisses the popup; cancel only dismisses.
	 */
	private void showPopWindow(final String order_id, final ShoppingListBean bean) {
		// 显示立即付款窗口
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.layout_pay_popwindow, null);
		final PopupWindow popupWindow = new PopupWindow(mContext);
		popupWindow.setContentView(view);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xB0000000);// 这里透明背景的话，背景透明不了
		popupWindow.setBackgroundDrawable(dw);// 如果没有点击popupWindow外面时，PopupWindow就无法消失
		popupWindow.setAnimationStyle(R.style.select_date_anim);
		TextView alipy = (TextView) view.findViewById(R.id.layout_pay_alipy);
		TextView wechat = (TextView) view.findViewById(R.id.layout_pay_wechat);
		TextView cancel = (TextView) view.findViewById(R.id.layout_pay_cancel);
		alipy.setOnClickListener(new OnClickListener() {// 支付宝客户端内部支付
					@Override
					public void onClick(View v) {
						AlipyPay(order_id);
						popupWindow.dismiss();
					}
				});
		wechat.setOnClickListener(new OnClickListener() {// 微信支付

					@Override
					public void onClick(View v) {
						WeChatPay(order_id, bean);
						popupWindow.dismiss();
					}

				});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 取消
				popupWindow.dismiss();
			}
		});

		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Sends only the order number and the bean's actual price with fixed body and name strings;
	 * WXProvider carries out the payment itself.
	 */
	private void WeChatPay(String order_id, ShoppingListBean bean) {
		// 微信支付
		PayObject payObject = new PayObject();
		payObject.setBody("妇产新在线商品");
		payObject.setName("妇产新在线商品");
		payObject.setPrice(bean.getActual_price());
		payObject.setOrderNo(order_id);
		WXProvider wxProvider = new WXProvider(mContext, payObject);
		wxProvider.pay();
	}

	/**
	 * Works in two steps: the server returns a signed order string for orderId, then the Alipay
	 * SDK is given that string.
	 */
	private void AlipyPay(final String order_id) {
		// 支付宝支付,从服务器获取的sign
		String url = ApiUriUtils.GET_ORDER_SIGN;
		RequestParams params = new RequestParams();
		params.put("user_id", uid);
		params.put("auth_key", auth_key);
		params.put("orderId", order_id);
		params.put("signType", "alipay");
		params.put("userType", "user");
		LogUtil.Pay("orderId = " + order_id);
		AsyncHttpClient client = new AsyncHttpClient();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				try {
					// 支付信息字符串
					String result = new String(bytes, "utf-8");
					JSONObject object = new JSONObject(result);
					LogUtil.Pay("result = " + result);
					if (("200").equals(object.optString("status"))) {
						// Final so the worker thread below can capture it.
						final String sign = object.optJSONObject("data")
								.optString("sign");
						// 订单信息
						// 完整的符合支付宝参数规范的订单信息,支付宝sdk
						new Thread(new Runnable() {
							@Override
							public void run() {
								// PayTask.pay returns its result directly, so it waits for the
								// payment to finish. That is why it runs on a new thread rather
								// than in this callback.
								PayTask alipay = new PayTask(mContext);
								// 调用支付接口，获取支付结果
								String result = alipay.pay(sign);
								String vresion = alipay.getVersion();
								LogUtil.Pay("result = " + result);
								LogUtil.Pay("vresion = " + vresion);
								// The result string travels as msg.obj, and handleMessage casts it
								// back to String.
								Message msg = new Message();
								msg.what = SDK_PAY_FLAG;
								msg.obj = result;
								// Moves result handling onto mHandler's thread, where the toasts
								// are shown.
								mHandler.sendMessage(msg);
							}
						}).start();
					} else {
						Toast.makeText(mContext, object.optString("info"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (UnsupportedEncodingException e) {
					LogUtil.printStackTrace(e);
				} catch (JSONException e) {
					LogUtil.printStackTrace(e);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] bytes, Throwable error) {
				if (bytes != null) {
					try {
						String result = new String(bytes, "utf-8");
						JSONObject object = new JSONObject(result);
						Toast.makeText(mContext, object.optString("info"),
								Toast.LENGTH_SHORT).show();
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

	/**
	 * Bound to the looper of the thread that constructs the adapter, because field initializers
	 * run during construction.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult parses the SDK's result string, and only resultStatus picks the toast.
				// "9000" shows success, "8000" shows still-confirming, and any other status shows
				// nothing.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
				LogUtil.Pay("---------------resultInfo = " + resultInfo);
				String resultStatus = payResult.getResultStatus();
				LogUtil.Pay("---------------resultStatus = " + resultStatus);
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();

				} else if (TextUtils.equals(resultStatus, "8000")) {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT)
							.show();

				}
				break;
			}
			default:
				break;
			}
		};
	};
}
