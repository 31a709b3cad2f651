/*
 * Lists rehabilitation videos in four category tabs, offers keyword search within the current tab,
 * and opens VideoActivity for a tapped item. Choosing a tab goes through changeColor, which
 * highlights that tab's label, clears the shared list, empties the search box and calls getData.
 * getData posts the category as postMetaId with type "2", appends the parsed VideoBean items to
 * list, and sends message 0 to mHandler, which creates or refreshes the adapter. A search fills
 * its own result list and swaps in a new adapter over it, and emptying the search box swaps back
 * to an adapter over list. postMetaId holds the current tab: it is sent with searches and used to
 * drop category replies meant for another tab.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.adapter.RehabilitationVideoAdapter;
import com.galvotia.maternityonline_doctor.bean.VideoBean;
import com.galvotia.maternityonline_doctor.util.LogUtil;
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

public class RehabilitationVideoActivity extends Activity implements View.OnClickListener {

    private EaseTitleBar titleBar;
    private ListView listView;
    private EditText editText;
    private LinearLayout search;
    private LinearLayout one;
    private LinearLayout two;
    private LinearLayout three;
    private LinearLayout fourth;
    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text4;
    private TextView nothing;

    /**
     * Static, so it is shared across instances. It is read only once, in initData, to start on tab
     * 1, and the method parameters named isIn shadow it rather than change it.
     */
    private static int isIn = 1;

    /**
     * Backing list for the category view. changeColor clears it on each tab change and getData
     * appends to it, while the adapter may wrap either this list or a search result list.
     */
    private List<VideoBean> list;
    private RehabilitationVideoAdapter adapter;

    /**
     * Current tab id as a string from "1" to "4". changeColor sets it before its request is sent,
     * so getData's reply check and the search request always see the newly chosen tab.
     */
    private String postMetaId = "1";
    private int lastId;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rehabilitation_video);

        initView();

        initData();

        initonclick();
    }

    private void initonclick() {
        one.setOnClickListener(this);
        two.setOnClickListener(this);
        three.setOnClickListener(this);
        fourth.setOnClickListener(this);
        titleBar.setLeftLayoutClickListener(this);
        search.setOnClickListener(this);
        // Emptying the search box brings back the category view: a new adapter over list replaces
        // any search adapter, and the no-results text is hidden. changeColor empties the box with
        // setText(""), so this also runs on every tab change after start-up and leaves the adapter
        // wrapping list before new items arrive.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editText.getText().toString().length() == 0){
                    adapter = new RehabilitationVideoAdapter(RehabilitationVideoActivity.this,list);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    listView.setVisibility(View.VISIBLE);
                    nothing.setVisibility(View.GONE);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item is read from the adapter that is currently set, so it comes from
                // the search results or from the category list, whichever is shown.
                VideoBean bean = (VideoBean) parent.getItemAtPosition(position);
                LogUtil.Video("bean.getUrl = " + bean.getUrl());
                Intent intent = new Intent(RehabilitationVideoActivity.this,VideoActivity.class);
                Bundle bundle = new Bundle();
                // The bean travels as a Serializable extra, with an empty "collect" and "from" set
                // to "video". This activity then finishes, so leaving VideoActivity does not
                // return to this screen.
                bundle.putSerializable("bean",bean);
                intent.putExtras(bundle);
                intent.putExtra("collect","");
                intent.putExtra("from","video");
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001){
            // Results for request code 1001 are only logged.
            LogUtil.Health("data = " + data);
        }
    }

    private void initData() {
        titleBar.setVisibility(View.VISIBLE, View.GONE, View.INVISIBLE);
        titleBar.setTitle("康复视频");
        titleBar.setLeftImageResource(R.mipmap.back);

        list = new ArrayList<>();
        // Loads the first tab right away. This runs before initonclick registers the TextWatcher,
        // so the setText("") inside changeColor does not reach it on this first call, and mHandler
        // then builds the adapter.
        changeColor(isIn);
    }

    /**
     * Created on the UI thread with the no-argument constructor, so messages are handled there.
     * Message 0 means list has new items: the first time it creates the adapter over list, and
     * after that it only notifies. That works because each tab change has already pointed the
     * adapter back at list through the TextWatcher.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0){
                if (adapter == null){
                    adapter = new RehabilitationVideoAdapter(RehabilitationVideoActivity.this,list);
                    listView.setAdapter(adapter);
                }else{
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Switches to tab isIn (1 to 4): it shows the list, records postMetaId, colours only that
     * tab's label and reloads. Any other value still sets postMetaId and the visibility, but
     * changes no colour and loads nothing.
     */
    private void changeColor(int isIn){

        listView.setVisibility(View.VISIBLE);
        nothing.setVisibility(View.GONE);
        // Set before the request goes out so that earlier replies fail getData's check. For
        // example, switching from 1 to 2 while tab 1's request is in flight discards tab 1's items
        // when they arrive.
        postMetaId = isIn + "";

        switch (isIn){
            case 1:
                text1.setTextColor(Color.parseColor("#00c3d5"));
                text2.setTextColor(Color.parseColor("#9a9a9a"));
                text3.setTextColor(Color.parseColor("#9a9a9a"));
                text4.setTextColor(Color.parseColor("#9a9a9a"));

                // The old tab's items are removed before loading, because getData appends rather
                // than replaces and the tabs would otherwise mix.
                list.clear();
                editText.setText("");
                //更新ListView
                refreahList(1);
                break;
            case 2:
                text1.setTextColor(Color.parseColor("#9a9a9a"));
                text2.setTextColor(Color.parseColor("#00c3d5"));
                text3.setTextColor(Color.parseColor("#9a9a9a"));
                text4.setTextColor(Color.parseColor("#9a9a9a"));

                list.clear();
                editText.setText("");
                //更新ListView
                refreahList(2);
                break;
            case 3:
                text1.setTextColor(Color.parseColor("#9a9a9a"));
                text2.setTextColor(Color.parseColor("#9a9a9a"));
                text3.setTextColor(Color.parseColor("#00c3d5"));
                text4.setTextColor(Color.parseColor("#9a9a9a"));

                list.clear();
                editText.setText("");
                //更新ListView
                refreahList(3);
                break;
            case 4:
                text1.setTextColor(Color.parseColor("#9a9a9a"));
                text2.setTextColor(Color.parseColor("#9a9a9a"));
                text3.setTextColor(Color.parseColor("#9a9a9a"));
                text4.setTextColor(Color.parseColor("#00c3d5"));

                list.clear();
                editText.setText("");
                //更新ListView
                refreahList(4);
                break;
            default:
                break;
        }
    }

    //加载数据
    private void refreahList(int isIn) {
        // Calls getData only for values 1 to 4 and does nothing for any other value.
        LogUtil.Video("isIn = " + isIn);
        if (isIn == 1){
            getData(isIn);
        }
        if (isIn == 2){
            getData(isIn);
        }
        if (isIn == 3){
            getData(isIn);
        }
        if (isIn == 4){
            getData(isIn);
        }
    }

    /**
     * Posts one category request. The handler is created on the UI thread, so the library delivers
     * its callbacks there, which lets them touch list, views and toasts directly.
     */
    private void getData(int isIn) {
        String search_url = ApiUriUtils.GET_POST_LIST;
        RequestParams params = new RequestParams();
        params.put("postMetaId",isIn+"");
        params.put("type","2");

        AsyncHttpClient client = new AsyncHttpClient();
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // the answer for a tab no longer shown is dropped
                if (!postMetaId.equals(isIn + "")){
                    return;
                }
                try {
                    String result = new String(bytes,"utf-8");
                    LogUtil.Video("result = " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    if ("200".equals(status)){
                        // postList and lastId are read with getJSONArray and getInt, so a missing
                        // key throws JSONException and the whole reply is dropped after logging,
                        // with no toast.
                        JSONArray array = jsonObject.optJSONObject("data").getJSONArray("postList");
                        lastId = jsonObject.optJSONObject("data").getInt("lastId");
                        for (int j = 0 ; j < array.length();j++){
                            JSONObject JsonOne = (JSONObject)array.get(j);
                            VideoBean bean = new VideoBean();
                            String id = JsonOne.optString("id");
                            String title = JsonOne.optString("title");
                            String image = JsonOne.optString("image");
                            String excerpt = JsonOne.optString("excerpt");
                            String type = JsonOne.optString("type");
                            bean.setId(id);
                            bean.setTitle(title);
                            // The item's "image" field is stored as the bean's url, which is what
                            // the item click logs and passes on.
                            bean.setUrl(image);
                            bean.setType(type);
                            bean.setExcerpt(excerpt);
                            list.add(bean);
                        }
                        // One message per reply, sent after all items are added, so the adapter
                        // refreshes once rather than per item.
                        mHandler.sendEmptyMessage(0);
                    }else{
                        Toast.makeText(RehabilitationVideoActivity.this,jsonObject.optString("info"),Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failure with no response body is silent. Otherwise the server's "info" message
                // is shown.
                if (null != bytes){
                    try {
                        String result = new String(bytes, "utf-8");
                        JSONObject jsonObject = new JSONObject(result);
                        Toast.makeText(RehabilitationVideoActivity.this,jsonObject.optString("info"),Toast.LENGTH_SHORT).show();
                    } catch (UnsupportedEncodingException e) {
                        LogUtil.printStackTrace(e);
                    } catch (JSONException e) {
                        LogUtil.printStackTrace(e);
                    }
                }
            }
        };
        client.post(search_url,params,responseHandler);
    }

    private void initView() {
        titleBar = (EaseTitleBar) findViewById(R.id.rv_title);
        listView = (ListView) findViewById(R.id.rv_mylist);
        editText = (EditText) findViewById(R.id.rv_search_edt);
        search = (LinearLayout) findViewById(R.id.rv_search);
        one = (LinearLayout) findViewById(R.id.rv_one);
        two = (LinearLayout) findViewById(R.id.rv_two);
        three = (LinearLayout) findViewById(R.id.rv_three);
        fourth = (LinearLayout) findViewById(R.id.rv_fourth);
        text1 = (TextView) findViewById(R.id.rv_one_text);
        text2 = (TextView) findViewById(R.id.rv_two_text);
        text3 = (TextView) findViewById(R.id.rv_three_text);
        text4 = (TextView) findViewById(R.id.rv_fourth_text);
        nothing = (TextView) findViewById(R.id.rv_nothing);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_layout:
                // The result code tells the calling screen that this one closed, and no data is
                // attached.
                setResult(Const.HOME_VIDEO);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.rv_one:
                changeColor(1);
                break;
            case R.id.rv_two:
                changeColor(2);
                break;
            case R.id.rv_three:
                changeColor(3);
                break;
            case R.id.rv_fourth:
                changeColor(4);
                break;
            case R.id.rv_search:
                // Each search tap fills a fresh list and never touches list, so emptying the
                // search box returns to the category items without reloading them.
                final List<VideoBean> search_list = new ArrayList<>();
                LogUtil.Video("postMetaId = " + postMetaId);

                String search_url = ApiUriUtils.SEARCH_POST;
                RequestParams params = new RequestParams();

                        // The keyword is trimmed, and an empty keyword is still sent, together
                        // with the current tab's postMetaId.
                        params.put("keyWord",editText.getText().toString().trim());
                        params.put("type","2");
                        params.put("postMetaId",postMetaId);

                        AsyncHttpClient client = new AsyncHttpClient();
                        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                try {
                                    String result = new String(bytes,"utf-8");
                                    LogUtil.Video("result = " + result);
                                    JSONObject jsonObject = new JSONObject(result);
                                    String status = jsonObject.optString("status");
                                    if ("200".equals(status)){
                                        JSONArray array = jsonObject.optJSONObject("data").getJSONArray("postList");
                                        for (int j = 0 ; j < array.length();j++){
                                            JSONObject JsonOne = (JSONObject)array.get(j);
                                            VideoBean bean = new VideoBean();
                                            String id = JsonOne.optString("id");
                                            String title = JsonOne.optString("title");
                                            String image = JsonOne.optString("image");
                                            String excerpt = JsonOne.optString("excerpt");
                                            String type = JsonOne.optString("type");
                                            bean.setId(id);
                                            bean.setTitle(title);
                                            bean.setUrl(image);
                                            bean.setType(type);
                                            bean.setExcerpt(excerpt);
                                            search_list.add(bean);
                                        }
                                        // An empty result hides the list and shows the no-results
                                        // text. The list comes back when the search box is emptied
                                        // or a tab is chosen, since both paths make it visible
                                        // again.
                                        if (search_list.size() == 0){
                                            listView.setVisibility(View.GONE);
                                            nothing.setVisibility(View.VISIBLE);
                                        }else{
                                            // show the search results
                                            listView.setVisibility(View.VISIBLE);
                                            nothing.setVisibility(View.GONE);
                                            // A new adapter over search_list replaces the category
                                            // adapter, while list itself keeps its items behind
                                            // the swap.
                                            adapter = new RehabilitationVideoAdapter(RehabilitationVideoActivity.this,search_list);
                                            listView.setAdapter(adapter);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }else{
                                        Toast.makeText(RehabilitationVideoActivity.this,jsonObject.optString("info"),Toast.LENGTH_SHORT).show();
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    LogUtil.printStackTrace(e);
                                } catch (JSONException e) {
                                    LogUtil.printStackTrace(e);
                                }
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                if (null != bytes){
                                    try {
                                        String result = new String(bytes, "utf-8");
                                        JSONObject jsonObject = new JSONObject(result);
                                        Toast.makeText(RehabilitationVideoActivity.this,jsonObject.optString("info"),Toast.LENGTH_SHORT).show();
                                    } catch (UnsupportedEncodingException e) {
                                        LogUtil.printStackTrace(e);
                                    } catch (JSONException e) {
                                        LogUtil.printStackTrace(e);
                                    }
                                }
                            }
                        };
                        client.post(search_url,params,responseHandler);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // setResult has to come before super.onBackPressed(), because that call finishes the
        // activity and a result set afterwards would not be delivered.
        setResult(Const.HOME_VIDEO);
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
