/*
 * Shows the signed-in user's orders in a two-tab pager that is filled by one POST request.
 * onCreate finds the views, sets up the title bar and tab titles, and calls getData. getData sends
 * the stored uid and auth_key. Its callback turns each returned order, and that order's commodity
 * array, into a ShoppingListBean added to the shared list, then sends message 0 to mHandler. On
 * the first message the handler builds the adapter, the pager and the styled tab strip; on later
 * ones it refreshes the adapter. Leaving by the title-bar back button or the back key clears the
 * list and sets result Const.PERSONAL_SHOPPING_LIST.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.adapter.ShoppingListViewPagerAdapter;
import com.galvotia.maternityonline_doctor.bean.ShoppingListBean;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;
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

/**
 * 购物清单
 *
 */
public class ShoppingListActivity extends FragmentActivity implements View.OnClickListener {

	private EaseTitleBar titleBar;//标题
    private MyViewPager pager; 
    private PagerSlidingTabStrip tabs; 
    private DisplayMetrics dm;
    private ShoppingListViewPagerAdapter adapter;
    /**
     * The same list object goes to the adapter in mHandler, so beans appended here followed by
     * notifyDataSetChanged reach the pages without building a new adapter.
     */
    private List<ShoppingListBean> list;//数据
    /**
     * Tab labels, fixed at index 0 and 1 in initData and passed to the adapter together with list.
     */
    private List<String> titles;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_list);
		// initView must run first because initData and initonclick call methods on titleBar, which
		// stays null until findViewById has run.
		initView();
		initData();
		initonclick();
	}
	private void initonclick() {
		titleBar.setLeftLayoutClickListener(this);
	}
	private void initData() {
		titleBar.setVisibility(View.VISIBLE, View.GONE, View.INVISIBLE);
		titleBar.setTitle("购物清单");
		titleBar.setLeftImageResource(R.mipmap.back);
		// Kept so that mHandler can convert the dp and sp sizes of the tab strip into pixels for
		// this screen.
		dm = getResources().getDisplayMetrics();
		list = new ArrayList<ShoppingListBean>();
		titles = new ArrayList<String>();
		titles.add(0,"正在交易");
		titles.add(1,"交易历史");
		list = new ArrayList<ShoppingListBean>();
		getData();
	}
	/**
	 * Posts the saved uid and auth_key, plus the status filter string sent exactly as written. The
	 * UI is built only through mHandler, after the whole response has been parsed.
	 */
	private void getData() {
		String url = ApiUriUtils.GET_ORDER_LIST;
		String uid = PreferencesUtil.getSharePreStr(this, "uid");
		String auth_key = PreferencesUtil.getSharePreStr(this, "auth_key");
		RequestParams params = new RequestParams();
		params.put("user_id", uid);
		params.put("auth_key", auth_key);
		params.put("status", "1,2,4");
		LogUtil.ShoppingList("params = " + params);
		AsyncHttpClient client = new AsyncHttpClient();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = new String(responseBody,"utf-8");
					LogUtil.ShoppingList("result = " + result);
					JSONObject object = new JSONObject(result);
					// The "200" checked here is the status field inside the JSON body, not the
					// HTTP status code; any other value shows the server's info text and leaves
					// the pager unbuilt.
					if("200".equals(object.optString("status"))){
						JSONArray array = object.optJSONArray("data");
						// a user with no orders may get no data at all
						if (array == null) {
							array = new JSONArray();
						}
						LogUtil.ShoppingList("array = " + array.length());
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = (JSONObject) array.get(i);
							ShoppingListBean bean = new ShoppingListBean();
							bean.setId(jsonObject.optString("id"));
							bean.setUser_id(jsonObject.optString("user_id"));
							bean.setOrder_id(jsonObject.optString("order_id"));
							bean.setActual_price(jsonObject.optString("actual_price"));
							bean.setStatus(jsonObject.optString("status"));
							// getJSONArray throws JSONException when an order has no commodity
							// array. That ends parsing at the catch below, so mHandler gets no
							// message, although beans added before that order stay in list.
							JSONArray jsonArray = jsonObject.getJSONArray("commodity");
							// Three parallel lists share the index j: for an order with two
							// commodities, bit, ids and names each get two entries, and entry 0 of
							// each describes the first commodity.
							List<String> bit = new ArrayList<String>();
							List<String> ids = new ArrayList<String>();
							List<String> names = new ArrayList<String>();
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject object1 = (JSONObject) jsonArray.get(j);
								bit.add(object1.optString("image"));
								ids.add(object1.optString("id"));
								names.add(object1.optString("name"));
							}
							bean.setOrders(bit);
							bean.setCommodity_id(ids);
							bean.setCommodity_name(names);
							bean.setOrder_sell_phone("000-00000000");
							list.add(bean);
						}
						LogUtil.ShoppingList("list = " + list.size());
						// Message 0 is the only signal mHandler acts on; it is sent after every
						// order has been added, so the pages see the full list.
						mHandler.sendEmptyMessage(0);
					}else{
						Toast.makeText(ShoppingListActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
					}
				} catch (UnsupportedEncodingException e) {
					LogUtil.printStackTrace(e);
				} catch (JSONException e) {
					LogUtil.printStackTrace(e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// no response body when the request did not reach the server
				if (responseBody == null) {
					return;
				}
				try {
					String result = new String(responseBody,"utf-8");
					LogUtil.ShoppingList("onFailure--------result = " + result);
					JSONObject object = new JSONObject(result);
					Toast.makeText(ShoppingListActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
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
		titleBar = (EaseTitleBar) findViewById(R.id.shopping_list_title);
		pager = (MyViewPager) findViewById(R.id.shopping_list_mypager); 
		tabs = (PagerSlidingTabStrip) findViewById(R.id.shopping_list_tab); 
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_layout:
			// The shared list is emptied before the activity finishes, so the adapter that holds
			// the same reference is left with no beans.
			list.clear();
			setResult(Const.PERSONAL_SHOPPING_LIST);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		    break;
		}
	}
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives Const.PERSONAL_SHOPPING_LIST.
		setResult(Const.PERSONAL_SHOPPING_LIST);
		super.onBackPressed();
		list.clear();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
    /**
     * Created with the no-argument constructor during the activity's construction, so it runs
     * handleMessage on the thread that built the activity and can touch views.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A null adapter marks the first load: only then are the pager and the tab strip
				// wired and styled, so repeated messages never attach a second adapter.
				if(adapter == null){
					adapter = new ShoppingListViewPagerAdapter(getSupportFragmentManager(),ShoppingListActivity.this,list,titles);
					pager.setAdapter(adapter);
					pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageSelected(int position) {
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
					// The tab strip is bound after the pager has its adapter, and then styled.
					// Sizes go through applyDimension and an int cast: at a density of 3.0, the 1
					// dp underline becomes 3 px, the 4 dp indicator 12 px, and 16 sp text is 48 px
					// when the scaled density is also 3.0.
					tabs.setViewPager(pager);
					// 给PagerSlidingTabStrip设置属性(如果需要的话,也可以在布局中设置)
					/*
					* 设置Tab是自动填充满屏幕的
					*/
					tabs.setShouldExpand(true);
					/*
					* 设置Tab的分割线颜色
					*/
					tabs.setDividerColor(Color.TRANSPARENT);
					/*
					* 设置Tab底部线的高度
					*/
					tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
					/*
					* 设置Tab Indicator的高度
					*/
					tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
					/*
					* 设置Tab标题文字的大小
					*/
					tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,16, dm));
					/*
					* 设置Indicator颜色
					*/
					tabs.setIndicatorColor(Color.parseColor("#00c3d5"));
					/*
					* 设置选中Tab文字的颜色
					*/
					tabs.setSelectedTextColor(Color.parseColor("#00c3d5"));
					/*
					* 取消点击Tab时的背景色
					*/
					tabs.setTabBackground(0);
				}else{
					// The adapter already holds the list, so a refresh only needs this
					// notification.
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
}
