/*
 * Shows health-education articles in four category tabs, with a keyword search and a tap-through
 * to ArticleActivity. Tapping a tab calls changeColor, which highlights it, records it in the
 * static isIn, empties the shared list and the search box, and calls refreahList. refreahList
 * calls getData, which posts a request and appends the parsed posts to list; it then sends message
 * 0 to mHandler, which binds or refreshes the adapter on the UI thread. A search binds a separate
 * result list, and clearing the search box binds list again.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.galvotia.maternityonline_doctor.adapter.HealthEducationAdapter;
import com.galvotia.maternityonline_doctor.bean.HealthBean;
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

public class HealthEducationActivity extends Activity implements View.OnClickListener{
	private EaseTitleBar titleBar;
	private ListView listView;
	private LinearLayout search,one,two,three,fourth;
	private EditText editText;
	/**
	 * Static, so the selected tab outlives this activity: the next instance opens on the tab last
	 * chosen (1 to 4, starting at 1). getData also compares its tab against this value when an
	 * answer arrives.
	 */
	private static int isIn = 1;
	private List<HealthBean> list;
	private HealthEducationAdapter adapter;
	/**
	 * Selected category as text; only the search request reads it.
	 */
	private String postMetaId = "1";
	private ProgressDialog mDialog;
	private TextView text1,text2,text3,text4,nothing;
	
	/**
	 * Handles only message 0, which getData's success path sends after list has been filled.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			int key = msg.what;
			switch (key) {
			case 0:
				// adapter is null only before the first load. After that, the watcher or a search
				// may have replaced it, and this refreshes whichever adapter is current.
				if(adapter == null){
					adapter = new HealthEducationAdapter(HealthEducationActivity.this, list);
					listView.setAdapter(adapter);
					mDialog.dismiss();
				}else{
					adapter.notifyDataSetChanged();
					mDialog.dismiss();
				}
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_education);
		// initView must run first because initData reaches the views through changeColor.
		// initOnclick runs last, so the search-box watcher is not yet attached when the first
		// changeColor clears the box.
		initView();
		initData();
		initOnclick();
	}
	
	
	private void initOnclick() {
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		fourth.setOnClickListener(this);
		titleBar.setLeftLayoutClickListener(this);
		search.setOnClickListener(this);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the search box rebinds a new adapter over list, so the category results
				// replace any search results and the "nothing" text is hidden.
				if(HealthEducationActivity.this.editText.getText().toString().length() == 0){
					adapter = new HealthEducationAdapter(HealthEducationActivity.this, list);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					nothing.setVisibility(View.GONE);
				}
			}
		});
		//子条目点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the tapped row of the list shown (category or search results), passes its url and id
				// to ArticleActivity with an empty "collect" and "from" set to "health".
				HealthBean bean = (HealthBean) parent.getItemAtPosition(position);
				LogUtil.Health("bean = "+bean.getId());
				Intent intent = new Intent(HealthEducationActivity.this,ArticleActivity.class);
				intent.putExtra("url", bean.getPost_url());
				intent.putExtra("id",bean.getId());
				intent.putExtra("collect", "");
				intent.putExtra("from", "health");
				startActivity(intent);
				// This activity finishes as ArticleActivity starts, so it leaves the back stack.
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
	}
	private void initData() {
		titleBar.setVisibility(View.VISIBLE, View.GONE, View.INVISIBLE);	
		titleBar.setTitle("健康教育");
		titleBar.setLeftImageResource(R.mipmap.back);
		list = new ArrayList<HealthBean>();
		// Keeps the search category in step with the tab restored from isIn.
		postMetaId = isIn + "";
		// Also starts the first fetch, through refreahList.
		changeColor(isIn);

	}

	//解析数据
	private void getData(int id) {
		String url = ApiUriUtils.GET_POST_LIST;
		RequestParams params = new RequestParams();
		// Asks for the first page of up to 20 posts of this category; an empty lastId marks the
		// first page.
		params.put("postMetaId", id+"");
		params.put("type", 1+"");
		params.put("length", 20+"");
		params.put("lastId", "");
		// A new dialog is made on each call and mDialog keeps only the latest. mHandler or
		// onFailure dismisses it.
		mDialog = new ProgressDialog(HealthEducationActivity.this);
		mDialog.setMessage("正在请求数据....");
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		AsyncHttpResponseHandler hander=new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// the answer for a tab no longer shown is dropped
				if(id != isIn){
					return;
				}
				try {
					String result = new String(responseBody,"utf-8");
					LogUtil.Health("result = "+result);
					JSONObject object = new JSONObject(result);
					// Only a status of "200" is parsed. Any other status shows the server's "info"
					// text.
					String status = object.optString("status");
					if("200".equals(status)){
						JSONObject data = object.optJSONObject("data");
						// getJSONArray throws if postList is missing, and the catch below logs
						// that. Posts are appended to list, which changeColor emptied beforehand.
						// For example, an answer for tab 2 with three posts leaves list at size 3
						// before message 0 is sent.
						JSONArray array = data.getJSONArray("postList");
						for(int i = 0 ;i < array.length() ; i++){
							JSONObject objects = (JSONObject) array.get(i);
							HealthBean bean = new HealthBean();
							String id = objects.optString("id");
							String title = objects.optString("title");
							String url = objects.optString("image");
							String excerpt = objects.optString("excerpt");
							String type = objects.optString("type");
							String post_url = objects.optString("post_url");
							bean.setId(id);
							bean.setTitle(title);
							bean.setUrl(url);
							bean.setType(type);
							bean.setExcerpt(excerpt);
							bean.setPost_url(post_url);
							list.add(bean);
						}
						mHandler.sendEmptyMessage(0);
					}else{
						Toast.makeText(HealthEducationActivity.this,object.optString("info"), Toast.LENGTH_SHORT).show();
					}
				} catch (UnsupportedEncodingException e) {
					LogUtil.printStackTrace(e);
				} catch (JSONException e) {
					LogUtil.printStackTrace(e);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The body, if any, is parsed only for its "info" text. A body that is not JSON is
				// logged.
				mDialog.dismiss();
				if( responseBody!= null){
					try {
						String result = new String(responseBody,"utf-8");
						JSONObject object = new JSONObject(result);
						Toast.makeText(HealthEducationActivity.this,object.optString("info"), Toast.LENGTH_SHORT).show();
					} catch (UnsupportedEncodingException e) {
						LogUtil.printStackTrace(e);
					} catch (JSONException e) {
						LogUtil.printStackTrace(e);
					}
				}
			}
		};
		client.post(url,params,hander); 
	}
	private void initView() {
		titleBar = (EaseTitleBar) findViewById(R.id.he_title);
		listView = (ListView) findViewById(R.id.he_mylist);
		search = (LinearLayout)findViewById(R.id.he_search);
		editText = (EditText) findViewById(R.id.he_search_edt);
		one = (LinearLayout) findViewById(R.id.he_one);
		two = (LinearLayout) findViewById(R.id.he_two);
		three = (LinearLayout) findViewById(R.id.he_three);
		fourth = (LinearLayout) findViewById(R.id.he_fourth);
		text1 = (TextView) findViewById(R.id.he_one_text);
		text2 = (TextView) findViewById(R.id.he_two_text);
		text3 = (TextView) findViewById(R.id.he_three_text);
		text4 = (TextView) findViewById(R.id.he_fourth_text);
		nothing = (TextView) findViewById(R.id.he_nothing);

		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.he_search:
			// Search results go into a fresh list, so the category list stays intact for when the
			// box is cleared.
			final List<HealthBean> beanList = new ArrayList<HealthBean>();
			LogUtil.Health("postMetaId = "+postMetaId);
			String url = ApiUriUtils.SEARCH_POST;
			RequestParams params = new RequestParams();
			// The keyword is trimmed, and postMetaId limits the search to the current tab.
			params.put("keyWord", editText.getText().toString().trim());
			params.put("type", 1+"");
			params.put("postMetaId", postMetaId);
			AsyncHttpClient client = new AsyncHttpClient();
			AsyncHttpResponseHandler hander=new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					try {
						String result = new String(responseBody,"utf-8");
						LogUtil.Health("result = "+result);
						JSONObject object = new JSONObject(result);
						String status = object.optString("status");
						if("200".equals(status)){
							JSONObject data = object.optJSONObject("data");
							JSONArray array = data.getJSONArray("postList");
							for(int i = 0 ;i < array.length() ; i++){
								JSONObject objects = (JSONObject) array.get(i);
								HealthBean bean = new HealthBean();
								String id = objects.optString("id");
								String title = objects.optString("title");
								String url = objects.optString("image");
								String excerpt = objects.optString("excerpt");
								String type = objects.optString("type");
								bean.setId(id);
								bean.setTitle(title);
								bean.setUrl(url);
								bean.setType(type);
								bean.setExcerpt(excerpt);
								bean.setPost_url(objects.optString("post_url"));
								beanList.add(bean);
							}
							// With no matches the list is hidden and the "nothing" text is shown;
							// a search with matches, changeColor and clearing the search box undo this.
							if(beanList.size() == 0){
								listView.setVisibility(View.GONE);
								nothing.setVisibility(View.VISIBLE);
							}else{
								listView.setVisibility(View.VISIBLE);
								nothing.setVisibility(View.GONE);
								adapter = new HealthEducationAdapter(HealthEducationActivity.this, beanList);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
							
						}else{
							Toast.makeText(HealthEducationActivity.this,object.optString("info"), Toast.LENGTH_SHORT).show();
						}
					} catch (UnsupportedEncodingException e) {
						LogUtil.printStackTrace(e);
					} catch (JSONException e) {
						LogUtil.printStackTrace(e);
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					if( responseBody!= null){
						try {	
							String result = new String(responseBody,"utf-8");
							JSONObject object = new JSONObject(result);
							Toast.makeText(HealthEducationActivity.this,object.optString("info"), Toast.LENGTH_SHORT).show();
						} catch (UnsupportedEncodingException e) {
							LogUtil.printStackTrace(e);
						} catch (JSONException e) {
							LogUtil.printStackTrace(e);
						}
					}
					
				}
			};
			client.post(url,params,hander);
			break;
		// changeColor runs before postMetaId is set, so the fetch uses the tab number passed in.
		// For example, tapping he_three sets isIn to 3 and fetches category 3; only then does
		// postMetaId become "3".
		case R.id.he_one:
			changeColor(1);
			postMetaId = "1";
			break;
		case R.id.he_two:
			changeColor(2);
			postMetaId = "2";
			break;
		case R.id.he_three:
			changeColor(3);
			postMetaId = "3";
			break;
		case R.id.he_fourth:
			changeColor(4);
			postMetaId = "4";
			break;
		// The title bar's back area does the same as the back key.
		case R.id.left_layout:
			setResult(Const.HOME_HEALTH);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
		
	}
	/**
	 * Shows the list and hides the "nothing" text, colours the chosen tab #00c3d5 and the other
	 * three #9a9a9a, then resets and refetches that category. A value outside 1 to 4 only resets
	 * the visibility.
	 */
	private void changeColor(int i) {
		listView.setVisibility(View.VISIBLE);
		nothing.setVisibility(View.GONE);
		switch (i) {
		case 1:
			text1.setTextColor(Color.parseColor("#00c3d5"));
			text2.setTextColor(Color.parseColor("#9a9a9a"));
			text3.setTextColor(Color.parseColor("#9a9a9a"));
			text4.setTextColor(Color.parseColor("#9a9a9a"));
			isIn = 1;
			// list is emptied before the search box is cleared, so the watcher binds list as it
			// is now, and the answer's items reach the list through notifyDataSetChanged.
			list.clear();
			editText.setText("");
			refreahList(isIn);
			break;
		case 2:
			text1.setTextColor(Color.parseColor("#9a9a9a"));
			text2.setTextColor(Color.parseColor("#00c3d5"));
			text3.setTextColor(Color.parseColor("#9a9a9a"));
			text4.setTextColor(Color.parseColor("#9a9a9a"));
			isIn = 2;
			list.clear();
			editText.setText("");
			refreahList(isIn);
			break;
		case 3:
			text1.setTextColor(Color.parseColor("#9a9a9a"));
			text2.setTextColor(Color.parseColor("#9a9a9a"));
			text3.setTextColor(Color.parseColor("#00c3d5"));
			text4.setTextColor(Color.parseColor("#9a9a9a"));
			isIn = 3;
			list.clear();
			editText.setText("");
			refreahList(isIn);
			break;
		case 4:
			text1.setTextColor(Color.parseColor("#9a9a9a"));
			text2.setTextColor(Color.parseColor("#9a9a9a"));
			text3.setTextColor(Color.parseColor("#9a9a9a"));
			text4.setTextColor(Color.parseColor("#00c3d5"));
			isIn = 4;
			list.clear();
			editText.setText("");
			refreahList(isIn);
			break;
		}
	}
	/**
	 * The parameter shadows the static field. Only values 1 to 4 start getData; any other value
	 * only logs.
	 */
	private void refreahList(int isIn) {
		LogUtil.Health("isIn = "+isIn);
		if(isIn==1){
			getData(isIn);
		}
		if(isIn==2){
			getData(isIn);
		}
		if(isIn==3){
			getData(isIn);
		}
		if(isIn==4){		
			getData(isIn);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before finishing so that the caller receives HOME_HEALTH. The slide
		// animation is applied as the activity closes.
		setResult(Const.HOME_HEALTH);
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
}
