/*
 * Lets the doctor look up doctors by keyword and join a doctor's chat group from the results. On
 * create, the views are bound, the saved uid and auth_key are read, and a group-list request is
 * sent whose reply fills consultBeanList. The search button clears list and posts the typed
 * keyword, and the reply is parsed into ConsultBean rows appended to list. mHandler message 0 is
 * the one path that binds or refreshes the ConsultAdapter over list, so each change to list is
 * followed by that message. Tapping a row joins, or applies to join, that row's group on a worker
 * thread and, for open groups, opens ChatActivity.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.adapter.ConsultAdapter;
import com.galvotia.maternityonline_doctor.bean.ConsultBean;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;
import com.galvotia.maternityonline_doctor.widget.XListView;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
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
 * One onClick switch on the view id handles clicks for both the back image and the search text.
 */
public class SearchActivity extends Activity implements View.OnClickListener{

    private ImageView back;
    private TextView search;
    private TextView clear;
    private EditText edt;
    private LinearLayout history;
    /**
     * Holds the search terms typed into edt; it starts empty with each new activity, so the
     * history block is hidden until the first text change.
     */
    private List<String> historyList = new ArrayList<String>();
    private TextView nothing;
    private ListView mListView;
    /**
     * Holds the rows of the latest keyword search, which the list view shows; it is cleared on
     * each search click before the new results are appended.
     */
    private List<ConsultBean> list;
    /**
     * Filled by getListData from the initial request, and cleared first so a repeated load
     * replaces the earlier rows rather than adding to them.
     */
    private List<ConsultBean> consultBeanList;
    private ConsultAdapter adapter;
    private String uid;
    private String auth_key;

    /**
     * Message 0 is the only case handled: the first one creates the adapter over list and attaches
     * it, and later ones only notify it, so the adapter is never rebuilt.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    if(adapter == null){
                        adapter = new ConsultAdapter(list,SearchActivity.this);
                        mListView.setAdapter(adapter);
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
    /**
     * Set on the worker thread in the item click, then read back in the runOnUiThread block to
     * choose the toast and decide whether to open the chat.
     */
    private EMGroup group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Order matters here: initView binds the views that initData and initonclick use, so
        // calling either of them first would dereference null fields.
        initView();
        initData();
        initonclick();
    }

    private void initonclick() {
        back.setOnClickListener(this);
        search.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the row's bean from list by position; bean is final so the worker and UI
                // runnables below can capture it.
                final ConsultBean bean = list.get(position);
                // The dialog ignores outside taps until the worker thread reports back, and both
                // the success and the failure paths dismiss it.
                final ProgressDialog dialog = new ProgressDialog(SearchActivity.this);
                dialog.setMessage("正在发送请求...");
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // Members-only groups need an application; open groups are joined and lead straight into the chat
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Blocking SDK call that fetches the group by the row's group id; if
                            // it throws an EaseMobException, the join step is skipped and control
                            // goes to the catch.
                            group = EMGroupManager.getInstance().getGroupFromServer(bean.getGroup_id());
                            if(group.isMembersOnly()){
                                EMGroupManager.getInstance().applyJoinToGroup(bean.getGroup_id(),"请求加入");
                            }else{
                                EMGroupManager.getInstance().joinGroup(bean.getGroup_id());
                            }
                            // The toasts, the dialog and startActivityForResult must be touched on
                            // the UI thread, so the outcome is posted there from the worker.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    if(group.isMembersOnly()){
                                        Toast.makeText(SearchActivity.this,"发送请求成功，等待群主同意", Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(SearchActivity.this,"加入群聊成功", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(SearchActivity.this,ChatActivity.class);
                                        Bundle bundle = new Bundle();
                                        // ChatActivity receives the whole bean plus a group chat
                                        // type, and the userId extra is filled with the group's
                                        // name.
                                        bundle.putSerializable("bean",bean);
                                        intent.putExtras(bundle);
                                        intent.putExtra("chatType",Const.CHATTYPE_GROUP);
                                        intent.putExtra("userId",bean.getGroup_name());
                                        startActivityForResult(intent,Const.MESSAGE);
                                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                    }
                                }
                            });
                        } catch (final EaseMobException e) {
                            // e is final so the UI runnable can read its message; a failure in
                            // fetching, joining or applying all land here and produce the same
                            // toast.
                            LogUtil.printStackTrace(e);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Toast.makeText(SearchActivity.this, "发送请求失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();
            }
        });
    }

    private void initData() {
        // These credentials come from saved preferences, and both are sent with the group-list
        // request below.
        uid = PreferencesUtil.getSharePreStr(this,"uid");
        auth_key = PreferencesUtil.getSharePreStr(this,"auth_key");
        list = new ArrayList<ConsultBean>();
        consultBeanList = new ArrayList<ConsultBean>();
        // historyList is always empty at this point because it is created with the activity, so
        // this hides the history block at start.
        if(historyList.size() == 0){
            history.setVisibility(View.GONE);
        }else{
            history.setVisibility(View.VISIBLE);
        }
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Adds the whole current text on every edit, so typing "ab" stores "a" and then
                // "ab", and shows the history block.
                historyList.add(edt.getText().toString());
                history.setVisibility(View.VISIBLE);
            }
        });
        // Sent once for each creation of the activity; its reply fills consultBeanList
        // asynchronously.
        getListData();
    }

    private void getListData() {
        String url = ApiUriUtils.GET_SEARCH_GROUP;
        RequestParams params = new RequestParams();
        params.put("user_id", uid);
        params.put("auth_key", auth_key);
        LogUtil.Consult("user_id = " + uid);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // AsyncHttpResponseHandler delivers its callbacks on the thread that created it, here the
        // main thread, so the Toast calls below run directly.
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    String result = new String(bytes, "utf-8");
                    LogUtil.Consult("reuslt = " + result);
                    JSONObject object = new JSONObject(result);
                    String status = object.optString("status");
                    // status is read as a string, so only the exact text "200" counts as success;
                    // any other value shows the server's info message.
                    if ("200".equals(status)) {
                        // Cleared before parsing so that a repeated call replaces the earlier rows
                        // instead of appending to them.
                        consultBeanList.clear();
                        JSONArray jsonArray = object.getJSONObject("data").getJSONArray("doctorList");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject object1 = (JSONObject) jsonArray.get(j);
                            ConsultBean bean = new ConsultBean();
                            bean.setUid(object1.optString("uid"));
                            bean.setName(object1.optString("name"));
                            bean.setSex(object1.optString("sex"));
                            bean.setPortrait(object1.optString("portrait"));
                            bean.setAge(object1.optString("age"));
                            bean.setHospital_id(object1.optString("hospital_id"));
                            // getJSONObject throws if hospital, department or group is missing,
                            // which ends the loop in the JSONException catch with only the earlier
                            // beans added.
                            bean.setHospital_name(object1.getJSONObject("hospital").optString("name"));
                            bean.setHospital_address(object1.getJSONObject("hospital").optString("address"));
                            bean.setDepartment_id(object1.optString("department_id"));
                            bean.setDepartment_name(object1.getJSONObject("department").optString("name"));
                            bean.setGroup_no(object1.optString("group_no"));
                            bean.setGroup_membersonly(object1.getJSONObject("group").optString("membersonly"));
                            bean.setGroup_allowinvites(object1.getJSONObject("group").optString("allowinvites"));
                            bean.setGroup_public(object1.getJSONObject("group").optString("public"));
                            bean.setGroup_name(object1.getJSONObject("group").optString("name"));
                            bean.setGroup_description(object1.getJSONObject("group").optString("description"));
                            bean.setGroup_id(object1.getJSONObject("group").optString("id"));
                            bean.setGroup_maxusers(object1.getJSONObject("group").optString("maxusers"));
                            bean.setGroup_affiliations_count(object1.getJSONObject("group").optString("affiliations_count"));
                            bean.setGroup_is_proprietaryt(object1.getJSONObject("group").optString("is_proprietary"));
                            bean.setGroup_portrait(object1.getJSONObject("group").optString("portrait"));
                            bean.setIndividual_signature(object1.optString("individual_signature"));
                            bean.setAppointment_data(object1.optString("appointment_data"));
                            consultBeanList.add(bean);
                        }
                    } else {
                        Toast.makeText(SearchActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure with no body, such as a dropped connection, shows nothing to the user,
                // and a body that is not JSON is only logged.
                if (responseBody != null) {
                    try {
                        String result = new String(responseBody, "utf-8");
                        JSONObject object = new JSONObject(result);
                        Toast.makeText(SearchActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
                    } catch (UnsupportedEncodingException e) {
                        LogUtil.printStackTrace(e);
                    } catch (JSONException e) {
                        LogUtil.printStackTrace(e);
                    }
                }
            }
        });
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.search_left_image);
        search = (TextView) findViewById(R.id.search);
        clear = (TextView) findViewById(R.id.search_clear);
        edt = (EditText) findViewById(R.id.search_edt);
        history = (LinearLayout) findViewById(R.id.search_history);
        nothing = (TextView) findViewById(R.id.search_nothing);
        mListView = (XListView) findViewById(R.id.search_mylist);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.search_left_image:
                // Sets Const.SEARCH as the result for the caller before finishing, the same code
                // that onBackPressed returns.
                setResult(Const.SEARCH);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.search:
                LogUtil.Search("1------------------");
                // Empties the visible results first: clearing list and sending message 0 refreshes
                // the adapter, or creates it, before the new request goes out.
                list.clear();
                mHandler.sendEmptyMessage(0);
                searchData();
                break;
        }
    }

    private void searchData() {
        String url = ApiUriUtils.APPOINTMENT_RECORD_SEARCH;
        LogUtil.Search("2------------------");
        RequestParams params = new RequestParams();
        // Only the typed keyword is posted; unlike getListData, no uid or auth_key is sent.
        params.put("keyWord", edt.getText().toString());
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    String result = new String(bytes, "utf-8");
                    LogUtil.Search("result = " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    if ("200".equals(status)) {
                        JSONArray array = jsonObject.getJSONObject("data").getJSONArray("doctorList");
                        // An empty doctorList shows the nothing text and hides the list; otherwise
                        // the reverse happens, and rows are appended to list, which the search
                        // click has just cleared.
                        if (array.length() == 0) {
                            nothing.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        } else {
                            nothing.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject object = (JSONObject) array.get(j);
                                ConsultBean bean = new ConsultBean();
                                bean.setUid(object.optString("uid"));
                                bean.setName(object.optString("name"));
                                bean.setSex(object.optString("sex"));
                                bean.setPortrait(object.optString("portrait"));
                                bean.setAge(object.optString("age"));
                                bean.setHospital_id(object.optString("hospital_id"));
                                bean.setHospital_name(object.getJSONObject("hospital").optString("name"));
                                bean.setHospital_address(object.getJSONObject("hospital").optString("address"));
                                bean.setDepartment_id(object.optString("department_id"));
                                bean.setDepartment_name(object.getJSONObject("department").optString("name"));
                                bean.setGroup_no(object.optString("group_no"));
                                // Only the group name and id are read here, the two group fields
                                // the item click uses to join and to open the chat.
                                bean.setGroup_name(object.getJSONObject("group").optString("name"));
                                bean.setGroup_id(object.getJSONObject("group").optString("id"));
                                bean.setIndividual_signature(object.optString("individual_signature"));
                                bean.setAppointment_data(object.optString("appointment_data"));
                                list.add(bean);
                            }
                            // The adapter is refreshed once after the whole loop, rather than once
                            // per row.
                            mHandler.sendEmptyMessage(0);
                        }
                    } else {
                        Toast.makeText(SearchActivity.this, jsonObject.optString("info"), Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    try {
                        String result = new String(responseBody, "utf-8");
                        JSONObject object = new JSONObject(result);
                        Toast.makeText(SearchActivity.this,object.optString("info"),Toast.LENGTH_SHORT).show();
                    } catch (UnsupportedEncodingException e) {
                        LogUtil.printStackTrace(e);
                    } catch (JSONException e) {
                        LogUtil.printStackTrace(e);
                    }
                }
            }
        });
        // This is logged as soon as post returns, before any reply arrives, because the request
        // runs asynchronously.
        LogUtil.Search("3------------------");
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed, which finishes the activity and hands
        // the result back to the caller.
        setResult(Const.SEARCH);
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
