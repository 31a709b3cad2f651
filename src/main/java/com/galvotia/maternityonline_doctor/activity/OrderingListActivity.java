/*
 * Shows a product list as a tab strip over a pager with two tabs, titled "综合" and "价格", filled
 * from one of three sources picked by the "type" intent extra. For "more" it posts to the
 * hot-commodity endpoint; for "1" to "4" it posts to the list endpoint with that value as
 * commodityMetaId; for "search" it takes a list passed in the intent. The network callbacks turn
 * each commodityList entry into a StoreGoodsBean, append it to the shared list and send message 0
 * to mHandler. On the first message mHandler builds the adapter and styles the tabs; on later
 * messages it only refreshes them. Both exit paths set result Const.STORE_ORDER_LIST before
 * finishing with a slide-right animation.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.adapter.OrderListViewPagerAdapter;
import com.galvotia.maternityonline_doctor.bean.StoreGoodsBean;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.widget.MyViewPager;
import com.galvotia.maternityonline_doctor.widget.PagerSlidingTabStrip;
import com.easemob.easeui.widget.EaseTitleBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.galvotia.maternityonline_doctor.util.ApiUriUtils;
import com.galvotia.maternityonline_doctor.util.Const;

public class OrderingListActivity extends FragmentActivity  implements
		View.OnClickListener {
	private EaseTitleBar titleBar;
	private PagerSlidingTabStrip tabs;
	private MyViewPager pager;
	/**
	 * Display metrics used to convert the dp and sp tab sizes to pixels; set in initData, read
	 * when mHandler builds the tabs.
	 */
	private DisplayMetrics dm;
	
	private OrderListViewPagerAdapter adapter;
	/**
	 * Shared by both request callbacks and the adapter: the callbacks append to this same list
	 * object, then message 0 makes the adapter show it.
	 */
	private List<StoreGoodsBean> list;
	private List<String> titles;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordering_list);
		
		// initView must run first, because initData and initonclick both use titleBar.
		initView();
		initData();
		initonclick();
	}
	private void initonclick() {
		titleBar.setLeftLayoutClickListener(this);
	}
	private void initData() {
		titleBar.setVisibility(View.VISIBLE, View.GONE, View.INVISIBLE);
		titleBar.setTitle("商品列表");
		titleBar.setLeftImageResource(R.mipmap.back);
		
		dm = getResources().getDisplayMetrics();
		
		// Created before any request starts, so the callbacks always have a list to append to.
		list = new ArrayList<>();
		titles = new ArrayList<>();
		titles.add(0, "综合");
		titles.add(1, "价格");

		// A missing or unrecognized type starts no request and sends no message, so the pager
		// never gets an adapter.
		String type = getIntent().getStringExtra("type");

		if ("more".equals(type)) {
			getData();
		} else if ("1".equals(type)) {
			getData("1");
		} else if ("2".equals(type)) {
			getData("2");
		} else if ("3".equals(type)) {
			getData("3");
		} else if ("4".equals(type)) {
			getData("4");
		} else if ("search".equals(type)) {
			// Replaces the empty list with the one passed in; the queued message is handled after
			// onCreate returns, once the views are ready.
			list = (List<StoreGoodsBean>) getIntent().getSerializableExtra("bean");
			mHandler.sendEmptyMessage(0);
		}
		
	}
	/**
	 * Requests up to 10 items of one category, for example type "3" sends length=10 and
	 * commodityMetaId=3.
	 */
	private void getData(String id) {
		String url=ApiUriUtils.COMMODITY_GET_LIST;
		RequestParams params=new RequestParams();
		params.put("length","10");
		params.put("commodityMetaId", id);
		LogUtil.OrderList("params = "+params);
		AsyncHttpClient client=new AsyncHttpClient();
		AsyncHttpResponseHandler handler=new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				try {
					String result=new String(bytes,"utf-8");
					LogUtil.OrderList("result = "+result);
					JSONObject obj=new JSONObject(result);
					String status=obj.optString("status");
					// Success is judged by the "status" string in the body, not by the HTTP status
					// code.
					if ("200".equals(status)) {
						// A missing data object or commodityList array throws JSONException; it is
						// only logged, so no toast appears and the list is left unchanged.
						JSONArray data=obj.getJSONObject("data").getJSONArray("commodityList");
						LogUtil.OrderList("array = "+data);
						for (int i = 0; i < data.length(); i++) {
							JSONObject item=(JSONObject)data.get(i);
							// optString yields an empty string for absent fields, so a bean is
							// still created from a partial entry.
							String id=item.optString("id");
							String name=item.optString("name");
							String image=item.optString("image");
							String sales_volume=item.optString("sales_volume");
							String preferential_price=item.optString("preferential_price");
							String type=item.optString("type");
							String link=item.optString("link");
							StoreGoodsBean bean=new StoreGoodsBean();
							bean.setId(id);
							bean.setName(name);
							bean.setImg(image);
							bean.setSales_volume(sales_volume);
							bean.setPreferential_price(preferential_price);
							bean.setType(type);
							bean.setLink(link);
							list.add(bean);
						}
						// Sent once after the whole batch is appended, so the adapter is built or
						// refreshed one time per response.
						mHandler.sendEmptyMessage(0);
					}else {
						// A non-200 status shows the server's "info" text and adds nothing to the
						// list.
						Toast.makeText(OrderingListActivity.this,obj.optString("info"), Toast.LENGTH_SHORT).show();
					}
				} catch (UnsupportedEncodingException e) {
					LogUtil.printStackTrace(e);
				} catch (JSONException e) {
					LogUtil.printStackTrace(e);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes,
					Throwable error) {
				// no response body, e.g. when the connection failed
				if (bytes == null) {
					return;
				}
				// The error body is expected to be JSON with an "info" message; a body that is not
				// JSON is only logged.
				try {
					String result=new String(bytes,"utf-8");
					JSONObject obj=new JSONObject(result);
					Toast.makeText(OrderingListActivity.this, obj.optString("info"), Toast.LENGTH_SHORT).show();
				} catch (UnsupportedEncodingException e) {
					LogUtil.printStackTrace(e);
				} catch (JSONException e) {
					LogUtil.printStackTrace(e);
				}
			}
		};
		client.post(url, params, handler);
	}
	
	/**
	 * Same parsing and messaging as getData(String), but posts only length=10 to the hot-commodity
	 * endpoint.
	 */
	private void getData() {
		String url=ApiUriUtils.GET_HOT_COMMODITY;
		RequestParams params=new RequestParams();
		params.put("length","10");
		LogUtil.OrderList("params = "+params);
		AsyncHttpClient client=new AsyncHttpClient();
		AsyncHttpResponseHandler handler=new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				try {
					String result=new String(bytes,"utf-8");
					LogUtil.OrderList("result = "+result);
					JSONObject obj=new JSONObject(result);
					String status=obj.optString("status");
					if ("200".equals(status)) {
						JSONArray data=obj.getJSONObject("data").getJSONArray("commodityList");
						LogUtil.OrderList("array = "+data);
						for (int i = 0; i < data.length(); i++) {
							JSONObject item=(JSONObject)data.get(i);
							String id=item.optString("id");
							String name=item.optString("name");
							String image=item.optString("image");
							String sales_volume=item.optString("sales_volume");
							String preferential_price=item.optString("preferential_price");
							String type=item.optString("type");
							String link=item.optString("link");
							StoreGoodsBean bean=new StoreGoodsBean();
							bean.setId(id);
							bean.setName(name);
							bean.setImg(image);
							bean.setSales_volume(sales_volume);
							bean.setPreferential_price(preferential_price);
							bean.setType(type);
							bean.setLink(link);
							list.add(bean);
						}
						mHandler.sendEmptyMessage(0);
					}else {
						Toast.makeText(OrderingListActivity.this,obj.optString("info"), Toast.LENGTH_SHORT).show();
					}
				} catch (UnsupportedEncodingException e) {
					LogUtil.printStackTrace(e);
				} catch (JSONException e) {
					LogUtil.printStackTrace(e);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes,
					Throwable error) {
				// no response body, e.g. when the connection failed
				if (bytes == null) {
					return;
				}
				try {
					String result=new String(bytes,"utf-8");
					JSONObject obj=new JSONObject(result);
					Toast.makeText(OrderingListActivity.this, obj.optString("info"), Toast.LENGTH_SHORT).show();
				} catch (UnsupportedEncodingException e) {
					LogUtil.printStackTrace(e);
				} catch (JSONException e) {
					LogUtil.printStackTrace(e);
				}
			}
		};
		client.post(url, params, handler);
	}
	private void initView() {
		titleBar=(EaseTitleBar)findViewById(R.id.order_list_title);
		tabs=(PagerSlidingTabStrip)findViewById(R.id.order_list_tab);
		pager=(MyViewPager)findViewById(R.id.order_list_mypager);
	}
	@Override
	public void onClick(View view) {
		int id=view.getId();
		
		switch (id) {
		case R.id.left_layout:
			// Lets the calling activity recognise the return from this screen in onActivityResult.
			setResult(Const.STORE_ORDER_LIST);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		setResult(Const.STORE_ORDER_LIST);
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}
	// message 0: set up the pager and tabs on first load, refresh them afterwards
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// A null adapter marks the first load; the pager and tab strip are set up only
				// once.
				if (adapter==null) {
					adapter=new OrderListViewPagerAdapter(getSupportFragmentManager(), OrderingListActivity.this,list,titles);
					pager.setAdapter(adapter);
					pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
							// The return value is not used.
							adapter.getItemPosition(position);
						}
						
						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						
						}
						
						@Override
						public void onPageScrollStateChanged(int state) {
							
						}
					});
					pager.setScanScroll(false);
					
					// Attached only after the pager has its adapter, so the strip can read the
					// page count and titles from it.
					tabs.setViewPager(pager);
					tabs.setShouldExpand(true);
					tabs.setDividerColor(Color.parseColor("#dbdbdb"));
					// Converts dp to pixels for the current density: at density 2.0 the 1 dp
					// underline becomes 2 px and the 0 dp indicator stays 0 px.
					tabs.setUnderlineHeight((int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 1, dm));
					tabs.setIndicatorHeight((int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 0, dm));
					// At a scaled density of 2.0, 16 sp gives a text size of 32 px.
					tabs.setTextSize((int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_SP, 16, dm));
					tabs.setIndicatorColor(Color.parseColor("#00c3d5"));
					tabs.setSelectedTextColor(Color.parseColor("#00c3d5"));
					tabs.setTabBackground(0);
					
				}else {
					// Later messages only notify the existing adapter, which reads the same list
					// object it was given.
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		};
	};
}
