/*
 * Loads one goods item from the server and shows it in a two-tab pager (information and details)
 * through GoodsDetailsAdapter. The title bar's right icon toggles the item as a favourite, and a
 * bottom button adds one unit to the cart. Every request posts user_id and auth_key read from
 * preferences. getData fills bean, may set collect, then sends message 0 to mHandler, which builds
 * the pager only at that point because the adapter needs bean. collect is "1" for a favourite;
 * collect() reads it to choose add or del and flips it on success. Failed requests go through
 * showFailure.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.easeui.widget.EaseTitleBar;
import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.adapter.GoodsDetailsAdapter;
import com.galvotia.maternityonline_doctor.bean.StoreGoodsBean;
import com.galvotia.maternityonline_doctor.util.ApiUriUtils;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;
import com.galvotia.maternityonline_doctor.widget.MyViewPager;
import com.galvotia.maternityonline_doctor.widget.PagerSlidingTabStrip;
import com.galvotia.maternityonline_doctor.util.Const;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情: the goods' information and its description page (GoodsDetailsAdapter), add to cart, favourite.
 * Extras: "id" the goods id, "collect" "1" when the goods is a favourite (the server's is_collect "1" also
 * marks it), "from" the caller ("main", "orderlist" or "collect").
 */
public class GoodsDetailsActivity extends FragmentActivity implements View.OnClickListener {
    private EaseTitleBar titleBar;
    private PagerSlidingTabStrip tabs;
    private MyViewPager pager;
    private TextView add_cart;
    /**
     * Display metrics used to turn the tab strip's dp and sp sizes into pixels; they are set in
     * initData before getData, so they are ready when mHandler runs.
     */
    private DisplayMetrics dm;

    private GoodsDetailsAdapter adapter;
    private List<String> titles;
    private StoreGoodsBean bean;
    /**
     * uid and auth_key come from preferences; mId, collect and from come from the Intent extras.
     */
    private String uid, auth_key, mId, collect, from;

    /**
     * Message 0 is sent by getData once bean is filled. The pager and tab strip are built here
     * rather than in onCreate because GoodsDetailsAdapter is given bean.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Called again because the server's is_collect may have changed collect since
                    // onCreate.
                    showCollect();
                    adapter = new GoodsDetailsAdapter(getSupportFragmentManager(), GoodsDetailsActivity.this, titles, mId, bean);
                    pager.setAdapter(adapter);
                    pager.setScanScroll(false);
                    tabs.setViewPager(pager);
                    tabs.setShouldExpand(true);
                    tabs.setDividerColor(Color.TRANSPARENT);
                    // Each applyDimension turns a dp or sp value into pixels for this screen; for
                    // example, 4 dp at a density of 2.0 gives an 8-pixel indicator.
                    tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
                    tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
                    tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
                    tabs.setIndicatorColor(Color.parseColor("#00c3d5"));
                    tabs.setSelectedTextColor(Color.parseColor("#00c3d5"));
                    tabs.setTabBackground(0);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_details);
        initView();
        initData();
        initOnClick();
    }

    private void initView() {
        titleBar = (EaseTitleBar) findViewById(R.id.goods_details_title);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.goods_details_tab);
        pager = (MyViewPager) findViewById(R.id.goods_details_mypager);
        add_cart = (TextView) findViewById(R.id.goods_details_add_cart);
    }

    private void initOnClick() {
        titleBar.setLeftLayoutClickListener(this);
        titleBar.setRightLayoutClickListener(this);
        add_cart.setOnClickListener(this);
    }

    private void initData() {
        titleBar.setVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
        titleBar.setTitle("商品详情");
        titleBar.setLeftImageResource(R.mipmap.back);

        uid = PreferencesUtil.getSharePreStr(this, "uid");
        auth_key = PreferencesUtil.getSharePreStr(this, "auth_key");
        // The id is read as a Serializable and cast to String, so the caller has to put it as a
        // String.
        mId = (String) getIntent().getSerializableExtra("id");
        collect = getIntent().getStringExtra("collect");
        from = getIntent().getStringExtra("from");
        // Shows the icon from the extra at once, before the server answers.
        showCollect();

        dm = getResources().getDisplayMetrics();
        titles = new ArrayList<>();
        // Tab titles in order: index 0 is goods information and index 1 is goods details.
        titles.add(0, "商品信息");
        titles.add(1, "商品详情");
        getData();
    }

    private void showCollect() {
        if ("1".equals(collect)) {
            titleBar.setRightImageResource(R.mipmap.collectionfill);
        } else {
            titleBar.setRightImageResource(R.mipmap.collection);
        }
    }

    private void getData() {
        String url = ApiUriUtils.COMMODITY_DETAIL;
        RequestParams params = new RequestParams();
        params.put("user_id", uid);
        params.put("auth_key", auth_key);
        params.put("commodityId", mId);
        LogUtil.Store("params = " + params);
        AsyncHttpClient client = new AsyncHttpClient();
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    String result = new String(bytes, "utf-8");
                    LogUtil.Store("result = " + result);
                    JSONObject object = new JSONObject(result);
                    // Only status "200" counts as success; any other status shows the server's
                    // info text, and the pager is never built.
                    if ("200".equals(object.optString("status"))) {
                        JSONObject data = object.getJSONObject("data");
                        bean = new StoreGoodsBean();
                        bean.setId(data.optString("id"));
                        bean.setName(data.optString("name"));
                        bean.setImg(data.optString("image"));
                        bean.setPreferential_price(data.optString("preferential_price"));
                        bean.setMarket_price(data.optString("market_price"));
                        bean.setInventory(data.optString("inventory"));
                        bean.setClick_count(data.optString("click_count"));
                        bean.setIntegral_rebate(data.optString("integral_rebate"));
                        bean.setDescription(data.optString("description"));
                        // This only ever sets collect; any is_collect value other than "1" leaves
                        // the value from the extra as it was.
                        if ("1".equals(data.optString("is_collect"))) {
                            collect = "1";
                        }
                        // Hands off to mHandler, which builds the tabs now that bean is set.
                        mHandler.sendEmptyMessage(0);
                    } else {
                        Toast.makeText(GoodsDetailsActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                showFailure(bytes);
            }
        };
        client.post(url, params, handler);
    }

    // 加入购物车
    private void addCart() {
        String url = ApiUriUtils.SHOP_CART_ADD;
        RequestParams params = new RequestParams();
        params.put("user_id", uid);
        params.put("auth_key", auth_key);
        params.put("commodity_id", mId);
        // Each press adds one unit. The server's info text is shown whatever the status.
        params.put("quantity", "1");
        LogUtil.Cart("params = " + params);
        AsyncHttpClient client = new AsyncHttpClient();
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    String result = new String(bytes, "utf-8");
                    LogUtil.Cart("result = " + result);
                    JSONObject object = new JSONObject(result);
                    Toast.makeText(GoodsDetailsActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                showFailure(bytes);
            }
        };
        client.post(url, params, handler);
    }

    // 收藏 / 取消收藏
    private void collect() {
        String url = ApiUriUtils.COLLECT;
        RequestParams params = new RequestParams();
        params.put("user_id", uid);
        params.put("auth_key", auth_key);
        params.put("collect_id", mId);
        params.put("collect_type", "1");
        // The current state picks the action: a favourite is removed, and anything else is added.
        if ("1".equals(collect)) {
            params.put("action", "del");
        } else {
            params.put("action", "add");
        }
        LogUtil.Store("params = " + params);
        AsyncHttpClient client = new AsyncHttpClient();
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    String result = new String(bytes, "utf-8");
                    LogUtil.Store("result = " + result);
                    JSONObject object = new JSONObject(result);
                    Toast.makeText(GoodsDetailsActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
                    if ("200".equals(object.optString("status"))) {
                        // The state flips only after a "200" answer: "1" becomes "" and any other
                        // value becomes "1", then the icon is redrawn to match.
                        collect = "1".equals(collect) ? "" : "1";
                        showCollect();
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                showFailure(bytes);
            }
        };
        client.post(url, params, handler);
    }

    // an error answer: its info is shown; without a valid session the login screen opens
    private void showFailure(byte[] bytes) {
        // With no response body there is nothing to show, so the failure passes without any
        // message.
        if (bytes == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(new String(bytes, "utf-8"));
            // Status "401" opens LoginActivity and closes this screen; any other status shows the
            // server's info text.
            if ("401".equals(object.optString("status"))) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            } else {
                Toast.makeText(this, object.optString("info"), Toast.LENGTH_SHORT).show();
            }
        } catch (UnsupportedEncodingException e) {
            LogUtil.printStackTrace(e);
        } catch (JSONException e) {
            LogUtil.printStackTrace(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                back();
                break;
            case R.id.right_layout:
                collect();
                break;
            case R.id.goods_details_add_cart:
                addCart();
                break;
            default:
                break;
        }
    }

    // each caller reloads on its own request code; the favourites list gets its own result code too
    private void back() {
        // Returns Const.PERSONAL_COLLECT1 when opened from the favourites list, and
        // Const.STORE_GOODS_DETAILS otherwise, for example when from is "main" or "orderlist".
        setResult("collect".equals(from) ? Const.PERSONAL_COLLECT1 : Const.STORE_GOODS_DETAILS);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onBackPressed() {
        // Sends the back key through back() so the result code is chosen the same way as for the
        // title bar's button.
        back();
    }
}
