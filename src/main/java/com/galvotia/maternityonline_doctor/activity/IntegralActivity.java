/*
 * Shows the signed-in user's points summary and a list of point records. onCreate binds the views,
 * then initData fills the header from values cached in shared preferences (portrait, name, group
 * name, point total) and calls getData. getData posts the stored uid and auth_key to the
 * points-list endpoint and turns each entry of the response's point_list into an IntegralBean
 * appended to list. It then sends message 0 to mHandler, which either creates the IntegralAdapter
 * over that same list or refreshes it. Leaving by the title bar's left area or the back key sets
 * result code Const.PERSONAL_COUNT_INTEGRAL for the calling screen.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.adapter.IntegralAdapter;
import com.galvotia.maternityonline_doctor.bean.IntegralBean;
import com.galvotia.maternityonline_doctor.util.ImgUtil;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;
import com.galvotia.maternityonline_doctor.widget.CircleImageView;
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

public class IntegralActivity extends Activity implements View.OnClickListener{
	
	private EaseTitleBar titleBar;
	private CircleImageView personal_img;
	private TextView personal_nickname;
	private TextView personal_integral;
	private TextView personal_group_no;
	private ListView listView;
	/**
	 * Read from preferences in initData and sent as user_id and auth_key by getData, so initData
	 * must set them before getData runs.
	 */
	private String uid,auth_key;
	/**
	 * The adapter is built over this same list object, so rows appended here appear after
	 * notifyDataSetChanged without passing a new list.
	 */
	private List<IntegralBean>list;
	private IntegralAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		initView();
		initData();
		initOnClick();
	}

	private void initOnClick() {
		titleBar.setLeftLayoutClickListener(this);		
	}

	private void initData() {
		titleBar.setVisibility(View.VISIBLE, View.GONE, View.INVISIBLE);
		titleBar.setTitle("积分管理");
		titleBar.setLeftImageResource(R.mipmap.back);
		
		uid = PreferencesUtil.getSharePreStr(IntegralActivity.this, "uid");
		auth_key = PreferencesUtil.getSharePreStr(IntegralActivity.this, "auth_key");
		
		list = new ArrayList<IntegralBean>();
		
		// An empty stored portrait path shows the placeholder icon; any other value is handed to
		// the image loader as the image source.
		if("".equals(PreferencesUtil.getSharePreStr(IntegralActivity.this, "personal_img"))){
			personal_img.setImageResource(R.mipmap.icon_empty);
		}else{
			ImgUtil.getImageLoder(IntegralActivity.this).displayImage(PreferencesUtil.getSharePreStr(IntegralActivity.this, "personal_img"), 
					personal_img, ImgUtil.getIconOptions());
		}
		
		String name = PreferencesUtil.getSharePreStr(IntegralActivity.this, "personal_name");
		String group_no = PreferencesUtil.getSharePreStr(IntegralActivity.this, "personal_group_no_name");
		String integral = PreferencesUtil.getSharePreStr(IntegralActivity.this, "personal_integral");
		LogUtil.Integral("--------------------------name = "+name+"----------group_no = "+group_no+"----------integral = "+integral);
		personal_nickname.setText(name);
		personal_group_no.setText(group_no);
		// An empty cached total shows "0", so the header never shows a blank total.
		if("".equals(integral)){
			personal_integral.setText("0");
		}else{
			personal_integral.setText(integral);
		}
		
		
		// Called last so uid and auth_key are already read when the request parameters are built.
		getData();
	}
	
	
	private void getData() {
		String url = ApiUriUtils.GET_POINT_LIST;
		RequestParams params = new RequestParams();
		params.put("user_id", uid);
		params.put("auth_key", auth_key);
		AsyncHttpClient client = new AsyncHttpClient();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				try {
					String result = new String(bytes,"utf-8");
					LogUtil.Integral("result = "+result);
					JSONObject jsonObject = new JSONObject(result);
					// The status is compared as text; optString turns a numeric 200 into "200"
					// too, so either form matches. Any other status shows the server's info text
					// as a toast and leaves the list unchanged.
					if("200".equals(jsonObject.optString("status"))){
						// getJSONArray throws JSONException when point_list is absent, and the
						// catch below only logs it, so no rows are added.
						JSONArray array = jsonObject.optJSONObject("data").getJSONArray("point_list");
						LogUtil.Integral("array = "+array);
						JSONObject object;
						// Each field is copied with optString, so a key missing from an entry
						// becomes an empty string instead of failing the loop.
						for (int i = 0; i < array.length(); i++) {
							object = (JSONObject) array.get(i);
							IntegralBean bean = new IntegralBean();
							bean.setId(object.optString("id"));
							bean.setPoints_detail(object.optString("points_detail"));
							bean.setPoints_source(object.optString("points_source"));
							bean.setOperate_user_id(object.optString("operate_user_id"));
							bean.setGet_points(object.optString("get_points"));
							bean.setCreate_time(object.optString("create_time"));
							bean.setPoints_type(object.optString("points_type"));
							bean.setUser_id(object.optString("user_id"));
							
							// The user name and uid come from the nested user object of each
							// entry, not from the entry itself.
							bean.setUser_uid(object.optJSONObject("user").optString("uid"));
							bean.setUser_name(object.optJSONObject("user").optString("name"));
							list.add(bean);
						}
						// Sent once after all entries are appended, so the list is redrawn a
						// single time per response.
						mHandler.sendEmptyMessage(0);
					}else{
						Toast.makeText(IntegralActivity.this, jsonObject.optString("info"), Toast.LENGTH_SHORT).show();
					}
				} catch (UnsupportedEncodingException e) {
					LogUtil.printStackTrace(e);
				} catch (JSONException e) {
					LogUtil.printStackTrace(e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				// Only a failure that carries a body shows the server's info text; a null body
				// shows nothing.
				if(bytes != null){
					try {
						String result = new String(bytes,"utf-8");
						LogUtil.Integral("result = "+result);
						JSONObject jsonObject = new JSONObject(result);
						Toast.makeText(IntegralActivity.this, jsonObject.optString("info"), Toast.LENGTH_SHORT).show();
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

	private void initView() {
		titleBar = (EaseTitleBar) findViewById(R.id.integral_title);
		personal_img = (CircleImageView) findViewById(R.id.personal_img);
		personal_nickname = (TextView) findViewById(R.id.personal_nickname);
		personal_integral = (TextView) findViewById(R.id.personal_integral);
		personal_group_no = (TextView) findViewById(R.id.personal_group_no);
		listView = (ListView) findViewById(R.id.integral_mylist);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			// The result code is set before finish so the caller's onActivityResult receives it;
			// onBackPressed does the same.
			setResult(Const.PERSONAL_COUNT_INTEGRAL);
			IntegralActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		setResult(Const.PERSONAL_COUNT_INTEGRAL);
		super.onBackPressed();
		IntegralActivity.this.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The first message creates the adapter and attaches it; any later one only tells
				// the existing adapter the list changed.
				if(adapter == null){
					adapter = new IntegralAdapter(IntegralActivity.this, list);
					listView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		};
	};

}
