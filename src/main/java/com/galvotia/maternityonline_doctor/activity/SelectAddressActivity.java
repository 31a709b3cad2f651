/*
 * Shows the delivery addresses passed in by the caller and lets the user make one the default or
 * add a new one. The list arrives as a serializable intent extra and is shown through
 * SelectAddressAdapter. Tapping a row posts its id to the set-default endpoint and, on status 200,
 * finishes with Const.STORE_SELECT_ADDRESS. The title bar's right button opens AddAddressActivity,
 * and when that returns, getData reloads the addresses into the same list and mHandler refreshes
 * the adapter. Each request sends the saved uid and auth_key.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.adapter.SelectAddressAdapter;
import com.galvotia.maternityonline_doctor.bean.AddressBean;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;
import com.easemob.easeui.widget.EaseTitleBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.galvotia.maternityonline_doctor.util.ApiUriUtils;
import com.galvotia.maternityonline_doctor.util.Const;

public class SelectAddressActivity extends Activity implements View.OnClickListener {

    private EaseTitleBar titleBar;
    private ListView mList;
    /**
     * Comes from the intent extra and is later cleared and refilled in place by getData; the item
     * click reads address ids from it by position.
     */
    private List<AddressBean> list;
    private SelectAddressAdapter adapter;
    /**
     * Message 0 binds the adapter if none exists yet and otherwise notifies it; getData sends it
     * after refilling list.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    if(adapter == null){
                        adapter = new SelectAddressAdapter(SelectAddressActivity.this,list);
                        mList.setAdapter(adapter);
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        initView();
        initData();
        initOnClick();
    }

    private void initOnClick() {
        titleBar.setLeftLayoutClickListener(this);
        titleBar.setRightLayoutClickListener(this);
    }

    private void initData() {
        titleBar.setVisibility(View.VISIBLE,View.GONE,View.VISIBLE);
        titleBar.setTitle("选择收货地址");
        titleBar.setLeftImageResource(R.mipmap.back);
        titleBar.setRightImageResource(R.mipmap.new_adress);

        // The caller must supply a "list" extra; without it list is null and the size log below
        // throws.
        list = (List<AddressBean>) getIntent().getSerializableExtra("list");
        LogUtil.Address("list.size = " + list.size());
        // adapter is still null on this first pass, so the list is bound here directly rather than
        // through mHandler.
        if(adapter == null){
            adapter = new SelectAddressAdapter(this,list);
            mList.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }

        // Picking an address makes it the default one on the server
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = ApiUriUtils.ADDRESS_SET_DEFAULT;
                String uid = PreferencesUtil.getSharePreStr(SelectAddressActivity.this,"uid");
                String auth_key = PreferencesUtil.getSharePreStr(SelectAddressActivity.this,"auth_key");
                RequestParams params = new RequestParams();
                params.put("user_id",uid);
                params.put("auth_key",auth_key);
                // position picks the row's address id from list, and that id is sent as
                // receiptInformationId.
                params.put("receiptInformationId",list.get(position).getId());
                LogUtil.Pay("user_id = " + uid);

                AsyncHttpClient httpClient = new AsyncHttpClient();
                httpClient.post(url,params,new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                        try {
                            String result = new String(bytes,"utf-8");
                            JSONObject object = new JSONObject(result);
                            LogUtil.Pay("result = " + result);
                            String status = object.optString("status");
                            // Only status "200" closes the screen with STORE_SELECT_ADDRESS; other
                            // statuses keep it open and show the server's info text.
                            if("200".equals(status)){
                                setResult(Const.STORE_SELECT_ADDRESS);
                                finish();
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            }else{
                                Toast.makeText(SelectAddressActivity.this,object.optString("info"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (UnsupportedEncodingException e) {
                            LogUtil.printStackTrace(e);
                        } catch (JSONException e) {
                            LogUtil.printStackTrace(e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // With no response body nothing is shown, and a body that fails to parse
                        // is only logged.
                        if (responseBody != null) {
                            try {
                                String result = new String(responseBody,"utf-8");
                                JSONObject object = new JSONObject(result);
                                Toast.makeText(SelectAddressActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
                            } catch (UnsupportedEncodingException e) {
                                LogUtil.printStackTrace(e);
                            } catch (JSONException e) {
                                LogUtil.printStackTrace(e);
                            }
                        }
                    }
                });
            }
        });
    }

    private void initView() {
        titleBar = (EaseTitleBar) findViewById(R.id.select_address_title);
        mList = (ListView) findViewById(R.id.select_address_mylist);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads on any return from the add-address screen, whatever resultCode it sent,
        // including a return by the back button.
        switch (requestCode){
            case Const.STORE_ADD_ADDRESS:
                getData();
                break;
        }
    }

    private void getData() {
        String url = ApiUriUtils.ADDRESS_GET_DETAIL;

        String uid = PreferencesUtil.getSharePreStr(this,"uid");
        String auth_key = PreferencesUtil.getSharePreStr(this,"auth_key");

        RequestParams params = new RequestParams();
        params.put("user_id",uid);
        params.put("auth_key",auth_key);

        LogUtil.Pay("user_id = " + uid);

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.post(url,params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    String result = new String(bytes,"utf-8");
                    JSONObject object = new JSONObject(result);
                    LogUtil.Pay("result = " + result);
                    String status = object.optString("status");
                    if("200".equals(status)){
                        // getJSONArray throws before the clear below if the list is absent, so a
                        // malformed reply leaves the current rows in place.
                        JSONArray array = object.getJSONObject("data").getJSONArray("receiptInformationList");
                        // the rows shown stay until the new list is here
                        list.clear();
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject object1 = (JSONObject) array.get(j);
                            AddressBean bean = new AddressBean();
                            String id = object1.optString("id");
                            String user_id = object1.optString("user_id");
                            String consignee = object1.optString("consignee");
                            String consignee_address = object1.optString("consignee_address");
                            String consignee_mobile = object1.optString("consignee_mobile");
                            String consignee_address_ids = object1.optString("consignee_address_ids");
                            String consignee_address_detail = object1.optString("consignee_address_detail");
                            String consignee_postal_code = object1.optString("consignee_postal_code");

                            bean.setId(id);
                            bean.setUser_id(user_id);
                            bean.setConsignee(consignee);
                            bean.setConsignee_address(consignee_address);
                            bean.setConsignee_mobile(consignee_mobile);
                            bean.setConsignee_address_ids(consignee_address_ids);
                            bean.setConsignee_address_detail(consignee_address_detail);
                            bean.setConsignee_postal_code(consignee_postal_code);
                            list.add(bean);
                        }
                        // Sent after the loop so the adapter refreshes once with the full new
                        // list.
                        mHandler.sendEmptyMessage(0);
                    }else{
                        Toast.makeText(SelectAddressActivity.this,object.optString("info"),Toast.LENGTH_SHORT).show();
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
                        String result = new String(responseBody,"utf-8");
                        JSONObject object = new JSONObject(result);
                        Toast.makeText(SelectAddressActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
                    } catch (UnsupportedEncodingException e) {
                        LogUtil.printStackTrace(e);
                    } catch (JSONException e) {
                        LogUtil.printStackTrace(e);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.left_layout:
                // The left button returns STORE_GOODS_SHOPPING_CART, while the back button and a
                // successful selection return STORE_SELECT_ADDRESS.
                setResult(Const.STORE_GOODS_SHOPPING_CART);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.right_layout:
                Intent intent = new Intent(SelectAddressActivity.this,AddAddressActivity.class);
                // The type "add" is passed to AddAddressActivity, and the request code
                // STORE_ADD_ADDRESS is what onActivityResult matches to reload the list.
                intent.putExtra("type","add");
                startActivityForResult(intent,Const.STORE_ADD_ADDRESS);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, which finishes the activity; the finish
        // call that follows repeats that.
        setResult(Const.STORE_SELECT_ADDRESS);
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
