/*
 * Lists the user's appointment records with their processing status. getData posts the user id and
 * auth key from preferences and parses data.appointmentRecordList into ProgressBean items in list.
 * It then sends message 0 to mHandler, which creates the ProgressAdapter on the first load and
 * refreshes it after that. A failed request shows the server's info text when a body comes back.
 * Leaving returns result code Const.PERSONAL_PROGRESS.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.adapter.ProgressAdapter;
import com.galvotia.maternityonline_doctor.bean.ProgressBean;
import com.galvotia.maternityonline_doctor.util.ApiUriUtils;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;
import com.galvotia.maternityonline_doctor.util.Const;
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

/**
 * 进度查询：预约记录及其处理状态
 */
public class ProgressActivity extends Activity implements View.OnClickListener {
    private EaseTitleBar titleBar;
    private ListView listView;
    /**
     * ProgressAdapter is handed this same list, so clearing and refilling it here changes what the
     * adapter shows once notified.
     */
    private List<ProgressBean> list;
    private ProgressAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);

        initView();
        initData();
        initOnClick();
    }

    private void initView() {
        titleBar = (EaseTitleBar) findViewById(R.id.progress_title);
        listView = (ListView) findViewById(R.id.progress_mylist);
    }

    private void initData() {
        titleBar.setVisibility(View.VISIBLE, View.GONE, View.INVISIBLE);
        titleBar.setTitle("进度查询");
        titleBar.setLeftImageResource(R.mipmap.back);

        // Created before getData, so the response handler always has a list to fill.
        list = new ArrayList<ProgressBean>();
        getData();
    }

    private void initOnClick() {
        titleBar.setLeftLayoutClickListener(this);
    }

    private void getData() {
        String url = ApiUriUtils.APPOINTMENT_RECORD;
        RequestParams params = new RequestParams();
        params.put("user_id", PreferencesUtil.getSharePreStr(ProgressActivity.this, "uid"));
        params.put("auth_key", PreferencesUtil.getSharePreStr(ProgressActivity.this, "auth_key"));
        AsyncHttpClient client = new AsyncHttpClient();
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    String result = new String(bytes, "utf-8");
                    LogUtil.Progress("result = " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // Records are parsed only on status "200"; otherwise the server's info text is
                    // shown and list is left unchanged.
                    if ("200".equals(jsonObject.optString("status"))) {
                        // getJSONObject and getJSONArray throw if data or its
                        // appointmentRecordList is missing. The JSONException is caught below
                        // before list is cleared, so the earlier records stay on screen.
                        JSONArray array = jsonObject.getJSONObject("data").getJSONArray("appointmentRecordList");
                        // Cleared so that a reload replaces the records instead of adding to them.
                        list.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            ProgressBean bean = new ProgressBean();
                            bean.setName(object.optString("name"));
                            bean.setAppointment_time(object.optString("appointment_time"));
                            bean.setSymptom(object.optString("symptom"));
                            // Every field is read with optString, so a missing key becomes an
                            // empty string rather than an error.
                            bean.setStatus(object.optString("status"));
                            list.add(bean);
                        }
                        // Message 0 passes the display work to mHandler.
                        mHandler.sendEmptyMessage(0);
                    } else {
                        Toast.makeText(ProgressActivity.this, jsonObject.optString("info"), Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failure with no body shows nothing to the user.
                if (bytes != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(bytes, "utf-8"));
                        Toast.makeText(ProgressActivity.this, jsonObject.optString("info"), Toast.LENGTH_SHORT).show();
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

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The adapter is built once, on the first response; later responses only
                    // notify it, since it already holds list.
                    if (adapter == null) {
                        adapter = new ProgressAdapter(ProgressActivity.this, list);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                setResult(Const.PERSONAL_PROGRESS);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(Const.PERSONAL_PROGRESS);
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
