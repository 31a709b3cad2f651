/*
 * Shows one tab of the user's favourites as a list and opens the matching detail screen when a row
 * is tapped; the tabs are goods, articles and videos, chosen by position 0, 1 or 2. onCreateView
 * parses the JSON array at list index position into CollectBeanTest rows through getOne, getTwo or
 * getThree. That method posts a message whose what equals the tab index, and mHandler then
 * attaches a new CollectFragmentAdapter. Detail screens are started from this fragment with a
 * per-tab request code. When one returns, onActivityResult re-fetches all favourites from the
 * server through getData, rebuilds the shared list in place and re-parses the tab that was opened.
 */
package com.galvotia.maternityonline_doctor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.activity.ArticleActivity;
import com.galvotia.maternityonline_doctor.activity.GoodsDetailsActivity;
import com.galvotia.maternityonline_doctor.activity.VideoActivity;
import com.galvotia.maternityonline_doctor.adapter.CollectFragmentAdapter;
import com.galvotia.maternityonline_doctor.bean.CollectBean;
import com.galvotia.maternityonline_doctor.bean.CollectBeanTest;
import com.galvotia.maternityonline_doctor.bean.VideoBean;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;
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
 * Suppresses the lint warning raised because the only constructor takes an argument; the activity
 * passed in is held in a field rather than in the fragment arguments.
 */
@SuppressLint("ValidFragment")
public class CollectFragment extends Fragment {

    /**
     * Tab index from setPosition. Any value other than 0, 1 or 2 leaves view null, so onCreateView
     * returns null.
     */
    private int position;
    private ListView listView;
    private View view;
    private Activity mContext;
    /**
     * Shared with the caller by reference: getData clears and refills this same object, so the
     * caller's list changes too. It must hold the goods, article and video entries at indexes 0, 1
     * and 2.
     */
    private List<CollectBean> list;
    /**
     * Parsed rows per tab. Only the list matching position is filled, so in a given instance the
     * other two stay null.
     */
    private List<CollectBeanTest> mTestList1;
    private List<CollectBeanTest> mTestList2;
    private List<CollectBeanTest> mTestList3;
    /**
     * Replaced by a fresh adapter each time mHandler handles a message.
     */
    private CollectFragmentAdapter adapter;

    public CollectFragment(Activity mContext) {
        this.mContext = mContext;
    }

    public void setPosition(int position){
        this.position = position;
    }

    public void setList(List<CollectBean> list){
        this.list = list;
    }

    // 0：商品，1：文章，2：视频
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // position is read here, so setPosition and setList must both run before the fragment's
        // view is built.
        LogUtil.Collect("position = " + position);

        switch (position){
            case 0:
                LogUtil.Collect("-----------------0-------------------");
                view = inflater.inflate(R.layout.fragment_collect,null);
                listView = (ListView) view.findViewById(R.id.fragment_collect_mylist);
                // The parse posts a message instead of setting the adapter directly. listView is
                // assigned just above, so it is ready when mHandler runs.
                getOne();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The click's position parameter shadows the field, so it indexes the
                        // tapped row in mTestList1, not the tab.
                        Intent intent = new Intent(mContext, GoodsDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        // The id travels in a Bundle under "id". The extras "collect" and "from"
                        // tell the detail screen where it was opened from; "collect" is "1", "2"
                        // or "3", one more than the tab index.
                        bundle.putSerializable("id", mTestList1.get(position).getId());
                        intent.putExtras(bundle);
                        intent.putExtra("collect", "1");
                        intent.putExtra("from", "collect");
                        // Starting from the fragment rather than the activity routes the result
                        // back to this fragment's onActivityResult, where PERSONAL_COLLECT1
                        // refreshes the goods tab.
                        startActivityForResult(intent, Const.PERSONAL_COLLECT1);
                        mContext.overridePendingTransition(R.anim.push_right_in,
                                R.anim.push_right_out);

                    }
                });
                break;
            case 1:
                LogUtil.Collect("-----------------1-------------------");
                view = inflater.inflate(R.layout.fragment_collect,null);
                listView = (ListView) view.findViewById(R.id.fragment_collect_mylist);
                getTwo();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(mContext, ArticleActivity.class);
                        intent.putExtra("id", mTestList2.get(position).getId());
                        intent.putExtra("collect","2");
                        intent.putExtra("from", "collect");
                        // post_url is set only by getTwo, so only the article tab can pass it.
                        intent.putExtra("url", mTestList2.get(position).getPost_url());
                        startActivityForResult(intent, Const.PERSONAL_COLLECT2);
                        mContext.overridePendingTransition(R.anim.push_right_in,
                                R.anim.push_right_out);
                    }
                });
                break;
            case 2:
                LogUtil.Collect("-----------------2-------------------");
                view = inflater.inflate(R.layout.fragment_collect,null);
                listView = (ListView) view.findViewById(R.id.fragment_collect_mylist);
                getThree();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Rebuilds a VideoBean from the stored row, putting the row's image into
                        // setUrl, and passes it as a single serializable extra under "bean".
                        VideoBean bean = new VideoBean();
                        bean.setId(mTestList3.get(position).getId());
                        bean.setUrl(mTestList3.get(position).getImage());
                        bean.setType(mTestList3.get(position).getType());
                        bean.setExcerpt(mTestList3.get(position).getExcerpt());
                        bean.setTitle(mTestList3.get(position).getTitle());
                        Intent intent = new Intent(mContext, VideoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bean", bean);
                        intent.putExtras(bundle);
                        intent.putExtra("collect", "3");
                        intent.putExtra("from", "collect");
                        startActivityForResult(intent, Const.PERSONAL_COLLECT3);
                        mContext.overridePendingTransition(R.anim.push_right_in,
                                R.anim.push_right_out);
                    }
                });
                break;
        }

        return view;
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that constructs the fragment. msg.what is the tab index, and each case wraps that tab's list
     * in a new adapter.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 0:
                    adapter = new CollectFragmentAdapter(mContext, mTestList1);
                    listView.setAdapter(adapter);
                    break;
                case 1:
                    adapter = new CollectFragmentAdapter(mContext, mTestList2);
                    listView.setAdapter(adapter);
                    break;
                case 2:
                    adapter = new CollectFragmentAdapter(mContext, mTestList3);
                    listView.setAdapter(adapter);
                    break;
            }
        }
    };

    /**
     * Video tab: converts list entry 2 into mTestList3. Like getOne and getTwo, it replaces the
     * field with a new ArrayList on each call and posts its message only if parsing finishes
     * without a JSONException.
     */
    private void getThree() {

        LogUtil.Collect("------------getThree-------------------");

        try {
            JSONArray array = list.get(2).getArray();
            LogUtil.Collect("2------array = "+array);
            mTestList3 = new ArrayList<>();
            // An empty array gives an empty list, and the message is still sent, so an empty
            // adapter is installed.
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                CollectBeanTest bean = new CollectBeanTest();
                // optString returns an empty string instead of failing when a key is missing, so
                // incomplete rows still appear.
                bean.setId(object.optString("id"));
                bean.setImage(object.optString("image"));
                bean.setTitle(object.optString("title"));
                bean.setType(object.optString("type"));
                bean.setVideo(object.optString("video"));
                bean.setExcerpt(object.optString("excerpt"));
                mTestList3.add(bean);
            }
            mHandler.sendEmptyMessage(2);
        } catch (JSONException e) {
            LogUtil.printStackTrace(e);
        }
    }

    /**
     * Article tab: works like getThree on list entry 1, but also keeps post_url, which the click
     * handler passes to ArticleActivity.
     */
    private void getTwo() {

        LogUtil.Collect("------------getTwo-------------------");

        try {
            JSONArray array = list.get(1).getArray();
            LogUtil.Collect("1------array = "+array);
            mTestList2 = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                CollectBeanTest bean = new CollectBeanTest();
                bean.setId(object.optString("id"));
                bean.setImage(object.optString("image"));
                bean.setTitle(object.optString("title"));
                bean.setType(object.optString("type"));
                bean.setVideo(object.optString("video"));
                bean.setPost_url(object.optString("post_url"));
                bean.setExcerpt(object.optString("excerpt"));
                mTestList2.add(bean);
            }
            mHandler.sendEmptyMessage(1);
        } catch (JSONException e) {
            LogUtil.printStackTrace(e);
        }
    }

    /**
     * Goods tab: reads list entry 0 and stores goods fields such as sales_volume,
     * preferential_price, link and name instead of title and excerpt.
     */
    private void getOne() {

        LogUtil.Collect("------------getOne-------------------");

        try {
            JSONArray array = list.get(0).getArray();
            LogUtil.Collect("0------array = "+array);
            mTestList1 = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                CollectBeanTest bean = new CollectBeanTest();
                bean.setId(object.optString("id"));
                bean.setImage(object.optString("image"));
                bean.setSales_volume(object.optString("sales_volume"));
                bean.setType(object.optString("type"));
                bean.setPreferential_price(object.optString("preferential_price"));
                bean.setLink(object.optString("link"));
                bean.setName(object.optString("name"));
                mTestList1.add(bean);
            }
            mHandler.sendEmptyMessage(0);
        } catch (JSONException e) {
            LogUtil.printStackTrace(e);
        }
    }

    /**
     * resultCode is ignored, so leaving a detail screen by any means, including back, refreshes
     * the tab whose request code came back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.Collect("requestCode = " + requestCode);
        switch (requestCode) {
            case Const.PERSONAL_COLLECT1:
                // The request codes map to ids 1, 2 and 3, which getData turns back into getOne,
                // getTwo and getThree, that is list indexes 0, 1 and 2.
                getData(1);
                break;
            case Const.PERSONAL_COLLECT2:
                getData(2);
                break;
            case Const.PERSONAL_COLLECT3:
                getData(3);
                break;
        }
    }

    /**
     * Posts the user id and auth_key from preferences to the favourites endpoint. On status "200"
     * it rebuilds list and re-parses only the tab named by id: 1 is goods, 2 articles, 3 videos.
     */
    private void getData(final int id) {

        // 收藏列表
        String url = ApiUriUtils.COLLECT_LIST;

        String uid = PreferencesUtil.getSharePreStr(mContext, "uid");
        String auth_key = PreferencesUtil.getSharePreStr(mContext, "auth_key");

        RequestParams params = new RequestParams();
        params.put("user_id", uid);
        params.put("auth_key", auth_key);

        LogUtil.Collect("user_id = " + uid);

        AsyncHttpClient client = new AsyncHttpClient();
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = null;
                try {
                    result = new String(bytes, "utf-8");
                    JSONObject object = new JSONObject(result);
                    LogUtil.Collect("result = " + result);
                    // The status is compared as a string; optString also turns a numeric 200 in
                    // the JSON into "200", so both forms match.
                    if ("200".equals(object.optString("status"))) {
                        // 商品
                        JSONArray commodity = object.optJSONObject("data")
                                .getJSONArray("commodity_collect_list");
                        // 文章
                        JSONArray post = object.optJSONObject("data")
                                .getJSONArray("post_collect_list");
                        // 视频
                        JSONArray video = object.optJSONObject("data")
                                .getJSONArray("video_collect_list");
                        // All three arrays are fetched before list.clear(). If any key is missing,
                        // getJSONArray throws, the exception is logged and the existing list is
                        // left as it was.
                        LogUtil.Collect("commodity = "+commodity);
                        LogUtil.Collect("post = "+post);
                        LogUtil.Collect("video = "+video);
                        // The entries go in the order goods, articles, videos because getOne,
                        // getTwo and getThree read indexes 0, 1 and 2.
                        list.clear();
                        CollectBean bean = new CollectBean();
                        bean.setTitle("商品收藏");
                        bean.setArray(commodity);
                        list.add(bean);
                        CollectBean bean1 = new CollectBean();
                        bean1.setTitle("文章收藏");
                        bean1.setArray(post);
                        list.add(bean1);
                        CollectBean bean2 = new CollectBean();
                        bean2.setTitle("视频收藏");
                        bean2.setArray(video);
                        list.add(bean2);
                        LogUtil.Collect("list.size = "+list.size());
                        switch (id){
                            case 1:
                                // Clearing empties the list the current adapter was built on.
                                // getOne then assigns a new list and queues message 0, which later
                                // installs a new adapter over it; notifyDataSetChanged acts on the
                                // adapter in place at this moment.
                                mTestList1.clear();
                                getOne();
                                adapter.notifyDataSetChanged();
                                break;
                            case 2:
                                mTestList2.clear();
                                getTwo();
                                adapter.notifyDataSetChanged();
                                break;
                            case 3:
                                mTestList3.clear();
                                getThree();
                                adapter.notifyDataSetChanged();
                                break;
                        }
                    } else {
                        // Any status other than "200" shows the server's info text and leaves list
                        // and the tab lists unchanged.
                        Toast.makeText(mContext, object.optString("info"), Toast.LENGTH_SHORT).show();
                    }

                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes,
                                  Throwable throwable) {
                // no response body, e.g. when the connection failed
                if (bytes == null) {
                    return;
                }
                // A body that is present is expected to be JSON with an info field; anything else
                // ends in a logged JSONException and no toast.
                String result = null;
                try {
                    result = new String(bytes, "utf-8");
                    JSONObject object = new JSONObject(result);
                    Toast.makeText(mContext, object.optString("info"), Toast.LENGTH_SHORT).show();
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }
        };

        // post returns at once, and the handler above runs when the response arrives.
        client.post(url, params, handler);
    }
}
