/*
 * Loads the signed-in user's saved items from the server and shows them as three tabs in a pager.
 * onCreate binds the views, sets up the title bar and an empty list, then posts the user id and
 * auth key read from shared preferences. On a 200 status the three arrays in the response are
 * wrapped in beans and appended to the list. A message to the main-thread handler then builds the
 * pager adapter and tab strip over that list. The back arrow and the back key both set the same
 * result code before closing with a slide animation.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.adapter.CollectViewPagerAdapter;
import com.galvotia.maternityonline_doctor.bean.CollectBean;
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

public class CollectActivity extends FragmentActivity implements View.OnClickListener {
    private EaseTitleBar titleBar;
    private PagerSlidingTabStrip tabs;
    private MyViewPager pager;
    private CollectViewPagerAdapter adapter;
    /**
     * Screen metrics used only to turn the tab strip's dp and sp sizes into pixels; set in
     * initData before the request starts, so it is ready when the handler reads it.
     */
    private DisplayMetrics dm;
    /**
     * Filled by the response callback and passed to the adapter; beans are appended in the order
     * commodity, post, video.
     */
    private List<CollectBean> list;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // the pages are built again from the server's list: CollectFragment takes its tab and list from the adapter
        super.onCreate(null);
        setContentView(R.layout.activity_collect);
        // initView must run first, because initData and initonclick both dereference titleBar and
        // would throw on null otherwise.
        initView();
        // Also starts the network request, so the tabs stay empty until the response arrives.
        initData();
        initonclick();
    }

    private void initonclick() {
        titleBar.setLeftLayoutClickListener(this);
    }

    private void initData() {
        titleBar.setVisibility(View.VISIBLE, View.GONE, View.INVISIBLE);
        titleBar.setTitle("我的收藏");
        titleBar.setLeftImageResource(R.mipmap.back);
        dm = this.getResources().getDisplayMetrics();
        // Created before getData so the success callback always has a list to append to.
        list = new ArrayList<>();
        getData();
    }

    private void getData() {
        String url = ApiUriUtils.COLLECT_LIST;
        String uid = PreferencesUtil.getSharePreStr(CollectActivity.this, "uid");
        String auth_key = PreferencesUtil.getSharePreStr(CollectActivity.this, "auth_key");
        RequestParams params = new RequestParams();
        params.put("user_id", uid);
        params.put("auth_key", auth_key);
        LogUtil.Collect("user_id = " + uid);
        AsyncHttpClient client = new AsyncHttpClient();
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    // UTF-8 is always supported by the Java platform, so the encoding catch below
                    // is not expected to run.
                    String str = new String(bytes, "utf-8");
                    JSONObject object = new JSONObject(str);
                    LogUtil.Collect("result = " + str);
                    // optString turns a numeric status into text, so both 200 and "200" in the
                    // JSON match here.
                    if ("200".equals(object.optString("status"))) {
                        // getJSONArray throws JSONException if any of the three arrays is missing;
                        // that is caught below, and since the beans are only built after all three
                        // are read, the list stays unchanged and no message is sent.
                        JSONArray commodity = object.optJSONObject("data").getJSONArray("commodity_collect_list");
                        JSONArray post = object.optJSONObject("data").getJSONArray("post_collect_list");
                        JSONArray video = object.optJSONObject("data").getJSONArray("video_collect_list");
                        LogUtil.Collect("commodity = " + commodity);
                        LogUtil.Collect("post = " + post);
                        LogUtil.Collect("video = " + video);
                        CollectBean bean1 = new CollectBean();
                        bean1.setTitle("商品收藏");
                        bean1.setArray(commodity);
                        list.add(bean1);
                        CollectBean bean2 = new CollectBean();
                        bean2.setTitle("文章收藏");
                        bean2.setArray(post);
                        list.add(bean2);
                        CollectBean bean3 = new CollectBean();
                        bean3.setTitle("视频收藏");
                        bean3.setArray(video);
                        list.add(bean3);
                        LogUtil.Collect("list.size = " + list.size());
                        // The handler was created with the activity on the main thread, so the
                        // adapter and tab setup in handleMessage run on the UI thread.
                        mHandler.sendEmptyMessage(0);
                    } else {
                        // On any other status the server's info text is shown and the tabs are
                        // never built.
                        Toast.makeText(CollectActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
                // no response body, e.g. when the connection failed
                if (bytes == null) {
                    return;
                }
                try {
                    String str = new String(bytes, "utf-8");
                    JSONObject object = new JSONObject(str);
                    // The error body is expected to be JSON with an info field; if it is not, the
                    // JSONException is logged and nothing is shown.
                    Toast.makeText(CollectActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }

            }
        };
        // Asynchronous: the call returns at once, and the result arrives through the handler
        // above.
        client.post(url, params, handler);
    }

    private void initView() {
        titleBar = (EaseTitleBar) findViewById(R.id.collect_title);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.collect_tab);
        pager = (MyViewPager) findViewById(R.id.collect_mypager);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.left_layout:
                // The result code tells the calling screen which child screen closed.
                setResult(Const.PERSONAL_COLLECT);
                finish();
                // Called after finish so the slide animation replaces the default exit transition.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(Const.PERSONAL_COLLECT);
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Receives message 0 once the list has been filled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The adapter is built only on the first message; any later message just tells
                    // the existing adapter that the list changed.
                    if (adapter == null) {
                        adapter = new CollectViewPagerAdapter(getSupportFragmentManager(), CollectActivity.this, list);
                        pager.setAdapter(adapter);
                        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                adapter.getItemPosition(position);
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                        pager.setScanScroll(false);
                        // The tab strip is attached after the adapter is set, so it can read the
                        // pager's pages when it builds the tabs.
                        tabs.setViewPager(pager);
                        tabs.setShouldExpand(true);
                        tabs.setDividerColor(Color.TRANSPARENT);
                        // applyDimension scales by density and the int cast truncates: at density
                        // 2.0, 1dp gives 2px and 4dp gives 8px; at a scaled density of 2.0, 16sp
                        // gives 32px.
                        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
                        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
                        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
                        tabs.setIndicatorColor(Color.parseColor("#00c3d5"));
                        tabs.setSelectedTextColor(Color.parseColor("#00c3d5"));
                        tabs.setTabBackground(Color.TRANSPARENT);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
}
