/*
 * Signs a user in with a mobile number and password, in a chain of three asynchronous steps.
 * getData posts the mobile, the AES256Encryption-encrypted password and a user_type to the login
 * endpoint; on status "200" it logs into the EMChatManager chat service with the typed
 * credentials. When that succeeds, the UI-thread callback loads groups and conversations,
 * registers listeners, stores uid and access_token (as auth_key) in preferences and sends message
 * 0 to mHandler, which calls getDetail. getDetail posts those stored credentials with a field
 * list, copies the returned profile into preferences, marks the user logged in and opens
 * MainActivity. The progress dialog pd opened in getData stays up through the chain and is
 * dismissed on the failure paths or after the detail step succeeds.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvotia.maternityonline_doctor.Application.DemoApplication;
import com.galvotia.maternityonline_doctor.Application.DemoHelper;
import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.util.AES256Encryption;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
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

/*************************************************************************
 * 名 称       : LoginActivity
 * 功 能       : 登陆界面
 *************************************************************************/
public class LoginActivity extends Activity implements View.OnClickListener{
	private EaseTitleBar titleBar;
	private EditText username;
	private EditText password;
	private Button login;
	private TextView register;
	private TextView forget_Password;
	
	/**
	 * Created and shown in getData and dismissed by getDetail's callbacks, so getDetail must only
	 * run after getData has built it.
	 */
	private ProgressDialog pd;
	/**
	 * Set true when the dialog is shown and false when the user cancels it with the back key.
	 */
	private boolean progressShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initData();
		initOnclick();
	}

	private void initOnclick() {
		titleBar.setLeftLayoutClickListener(this);
		
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		forget_Password.setOnClickListener(this);
	}

	private void initData() {
		titleBar.setVisibility(View.VISIBLE, View.GONE, View.INVISIBLE);
		titleBar.setTitle("用户登录");
		titleBar.setLeftImageResource(R.mipmap.back);
		
		// Prefills the last mobile number that getDetail stored, so a returning user only types
		// the password.
		String phone = PreferencesUtil.getSharePreStr(LoginActivity.this, "mobile");
		if(!"".equals(phone)){
			username.setText(phone);
		}
	}

	private void initView() {
		titleBar = (EaseTitleBar) findViewById(R.id.login_title);
		username = (EditText) findViewById(R.id.login_username);
		password = (EditText) findViewById(R.id.login_password);
		
		login = (Button) findViewById(R.id.login_login);
		register = (TextView) findViewById(R.id.login_register);
		forget_Password = (TextView) findViewById(R.id.login_foget_password);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_login:
			getData();
			break;
		case R.id.login_register:
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivityForResult(intent, Const.REGISTER);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.login_foget_password:
			Intent intent2 = new Intent(LoginActivity.this, EditPasswordActivity.class);
			startActivityForResult(intent2, Const.PERSONAL_EDIT_PASSWORD);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.left_layout:
			// With disconnected true the screen simply closes and returns to what lies beneath;
			// otherwise MainActivity is started first so the user lands somewhere after closing.
			boolean b = PreferencesUtil.getSharePreBoolean(LoginActivity.this, "disconnected");
			if(b){
				LoginActivity.this.finish();
			}else{
				Intent intent3 = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent3);
				LoginActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			break;
		}
	}
	
	
	//请求登陆
	private void getData() {
		String url = ApiUriUtils.LOGIN;
		RequestParams params = new RequestParams();
		try {
			// Built inside the try so a failure while encrypting is caught by the outer catch and
			// only logged; pd is created later, so no dialog is left open in that case.
			AES256Encryption aes256Encryption = new AES256Encryption();
			params.put("mobile", username.getText().toString());
			params.put("password", aes256Encryption.encrypt(password.getText().toString()));
			params.put("user_type", "2");
			LogUtil.Login("url = "+url);
			
			progressShow = true;
			pd = new ProgressDialog(this);
        	// Touches outside cannot close the dialog, but the back key still cancels it, which
        	// clears progressShow.
        	pd.setCanceledOnTouchOutside(false);
        	pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
        		
        		@Override
        		public void onCancel(DialogInterface dialog) {
        			progressShow = false;
        		}
        	});
	        pd.setMessage(getString(R.string.Is_landing));
	        pd.show();
			
			AsyncHttpClient client = new AsyncHttpClient();
			AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
					try {
						String result = new String(bytes,"utf-8");
						JSONObject jsonObject = new JSONObject(result);
						// Only status "200" goes on to the chat login; any other status closes the
						// dialog and shows the server's info text.
						if(jsonObject.optString("status").equals("200")){
							// The chat login reads the fields again and uses the plain typed
							// password, not the encrypted value sent to the server.
							EMChatManager.getInstance().login(username.getText().toString(), 
					                password.getText().toString(), 
					                new EMCallBack() {//回调
					                @Override
					                public void onSuccess() {
					                    // The remaining steps touch preferences, the handler and
					                    // views, so they are run on the UI thread.
					                    runOnUiThread(new Runnable() {
					                        public void run() {
					                        	EMGroupManager.getInstance().getAllGroups();
					                    		EMChatManager.getInstance().loadAllConversations();
					                    		LogUtil.Login("登陆成功");
					                    		JSONObject object1 = jsonObject.optJSONObject("data");
					                    		LogUtil.Login("uid = "+object1.optString("uid"));
					                    		//注册群组和联系人监听
					                    		DemoHelper.getInstance().registerGroupAndContactListener();
					                    		//更新用户昵称
					                    		EMChatManager.getInstance().updateCurrentUserNick(DemoApplication.currentUserNick.trim());
					                    		// The server's access_token is stored under the key
					                    		// auth_key; getDetail and IntegralActivity read it
					                    		// back under that name together with uid.
					                    		PreferencesUtil.putSharePreStr(LoginActivity.this, "uid", object1.optString("uid"));
					                    		PreferencesUtil.putSharePreStr(LoginActivity.this, "auth_key", object1.optString("access_token"));
					                    		//加载详细信息
					                    		mHandler.sendEmptyMessage(0);
					                        }
					                    });
					                }
					                @Override
					                public void onProgress(int i, String s) {
					                	LogUtil.Login("Progress------登陆失败----s = "+s+"----i = "+i);
					                }
					                @Override
					                public void onError(final int i, final String s) {
					                	LogUtil.Login("Error------登陆失败----s = "+s+"----i = "+i);
					                	runOnUiThread(new Runnable() {
					                		public void run() {
					                			pd.dismiss();
					                			Toast.makeText(LoginActivity.this, "登录失败：" + s, Toast.LENGTH_SHORT).show();
					                		}
					                	});
					                }
					            });
						}else{
							pd.dismiss();
							Toast.makeText(LoginActivity.this, jsonObject.optString("info"), Toast.LENGTH_SHORT).show();
						}
					} catch (UnsupportedEncodingException e) {
						LogUtil.printStackTrace(e);
					} catch (JSONException e) {
						LogUtil.printStackTrace(e);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] bytes,
						Throwable throwable) {
					LogUtil.Login("bytes = "+bytes);
					// A failure with a body shows the server's info text; a null body, as when no
					// response arrives, shows a generic network message instead.
					if(bytes != null){
						try {
							String result = new String(bytes,"utf-8");
							JSONObject object = new JSONObject(result);
							pd.dismiss();
							Toast.makeText(LoginActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
						} catch (UnsupportedEncodingException e) {
							LogUtil.printStackTrace(e);
						} catch (JSONException e) {
							LogUtil.printStackTrace(e);
						}
					}else{
						pd.dismiss();
						Toast.makeText(LoginActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
					}
				}
			};
			client.post(url, params, handler);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
	}
	
	//请求详细信息
	private void getDetail() {
		String url = ApiUriUtils.GET_DETAIL;
		// Read back from the values stored in the chat-login success callback, which is why this
		// step runs only after message 0.
		final String uid = PreferencesUtil.getSharePreStr(LoginActivity.this, "uid");
		final String auth_key = PreferencesUtil.getSharePreStr(LoginActivity.this, "auth_key");
		// The profile fields asked of the server; they are copied into a List so RequestParams
		// sends them as one list-valued fields parameter.
		String [] field = new String[]{"name","mobile","sex","points","portrait","job","age","group_no",
				"individual_signature","city_id","area_id","hospital_id","department_id","appointment_data","QRcode"};
		final List<String> fields = new ArrayList<String>();
		for(int i = 0; i < field.length; i++){
			fields.add(field[i]);
		}
		LogUtil.Login("uid = "+uid);
		RequestParams params = new RequestParams();
		params.put("user_id", uid);
		params.put("auth_key", auth_key);
		params.put("fields", fields);
		AsyncHttpClient client = new AsyncHttpClient();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				try {
					String result = new String(bytes,"utf-8");
					LogUtil.Login("result = "+result);
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.optString("status").equals("200")){
						JSONObject object1 = jsonObject.optJSONObject("data");
						String name = object1.optString("name");
						String mobile = object1.optString("mobile");
						String sex = object1.optString("sex");
						// The point total is saved right away as personal_integral, the key
						// IntegralActivity shows in its header.
						PreferencesUtil.putSharePreStr(LoginActivity.this, "personal_integral", object1.optString("points"));
						String img = object1.optString("portrait");
						String job = object1.optString("job");
						String age = object1.optString("age");
						
						// Group values start as null, so an empty group_no array leads to nulls
						// being stored under every personal_group_no key.
						String personal_group_no_membersonly = null;
						String personal_group_no_allowinvites = null;
						String personal_group_no_public = null;
						String personal_group_no_name = null;
						String personal_group_no_description = null;
						String personal_group_no_member = null;
						String personal_group_no_owner = null;
						String personal_group_no_id = null;
						String personal_group_no_maxusers = null;
						String personal_group_no_affiliations_count = null;
						JSONArray group_no = object1.getJSONArray("group_no");
						// Each pass overwrites the same variables, so only the last group is kept;
						// with groups A then B, B's name and id are saved.
						for (int i = 0; i < group_no.length(); i++) {
							JSONObject object = (JSONObject) group_no.get(i);
						    personal_group_no_membersonly = object.optString("membersonly");
							personal_group_no_allowinvites = object.optString("allowinvites");
							personal_group_no_public = object.optString("public");
							personal_group_no_name = object.optString("name");
							personal_group_no_description = object.optString("description");
							
							JSONArray affiliations = object.getJSONArray("affiliations");
							// Likewise only the last affiliation's member and owner survive the
							// inner loop.
							for (int j = 0; j < affiliations.length(); j++) {
								JSONObject object2 = (JSONObject) affiliations.get(j);
								personal_group_no_member = object2.optString("member");
								personal_group_no_owner = object2.optString("owner");
							}
							personal_group_no_id = object.optString("id");
							personal_group_no_maxusers = object.optString("maxusers");
							personal_group_no_affiliations_count = object.optString("affiliations_count");
						} 
						String note = object1.optString("individual_signature");

						String city_id = object1.optString("city_id");
						String area_id = object1.optString("area_id");
						String hospital = object1.optString("hospital_id");
						String department = object1.optString("department_id");
						String appointment_date = object1.optString("appointment_data");
						String QRcode = object1.optString("QRcode");
						
						//存入详细信息进SP存储
						PreferencesUtil.putSharePreStr(LoginActivity.this, "personal_name", name);
						PreferencesUtil.putSharePreStr(LoginActivity.this, "personal_sex", sex);
						PreferencesUtil.putSharePreStr(LoginActivity.this, "personal_img", img);
						PreferencesUtil.putSharePreStr(LoginActivity.this, "personal_job", job);
						PreferencesUtil.putSharePreStr(LoginActivity.this, "personal_age", age);
						
						PreferencesUtil.putSharePreStr(LoginActivity.this, "personal_group_no_membersonly", personal_group_no_membersonly);
						PreferencesUtil.putSharePreStr(LoginActivity.this, "personal_group_no_allowinvites", personal_group_no_allowinvites);
						PreferencesUtil.putSharePreStr(LoginActivity.this, "personal_group_no_public", personal_group_no_public);
						PreferencesUtil.putSharePreStr(LoginActivity.this, "personal_group_no_name", personal_group_no_name);
						PreferencesUtil.putSharePreStr(LoginActivity.this, "personal_group_no_description", personal_group_no_description);
						PreferencesUtil.putSharePreStr(LoginActivity.this, "personal_group_no_member", personal_group_no_member);
						PreferencesUtil.putSharePreStr(LoginActivity.this, "personal_group_no_owner", personal_group_no_owner);
						PreferencesUtil.putSharePreStr(LoginActivity.this, "personal_group_no_id", personal_group_no_id);
						PreferencesUtil.putSharePreStr(LoginActivity.this, "personal_group_no_maxusers", personal_group_no_maxusers);
						PreferencesUtil.putSharePreStr(LoginActivity.this, "personal_group_no_affiliations_count", personal_group_no_affiliations_count);
						
						PreferencesUtil.putSharePreStr(LoginActivity.this, "personal_note", note);
						PreferencesUtil.putSharePreStr(LoginActivity.this, "mobile", mobile);
						
						PreferencesUtil.putSharePreStr(LoginActivity.this, "city_id", city_id);
						PreferencesUtil.putSharePreStr(LoginActivity.this, "area_id", area_id);
						PreferencesUtil.putSharePreStr(LoginActivity.this, "hospital_id", hospital);
						// The hospital and department ids are stored twice, under their id keys
						// and under hospital and department.
						PreferencesUtil.putSharePreStr(LoginActivity.this, "hospital", hospital);
						PreferencesUtil.putSharePreStr(LoginActivity.this, "department_id", department);
						PreferencesUtil.putSharePreStr(LoginActivity.this, "department", department);
						PreferencesUtil.putSharePreStr(LoginActivity.this, "appointment_data", appointment_date);
						
						PreferencesUtil.putSharePreStr(LoginActivity.this, "personal_qrcode", QRcode);
						
						LogUtil.Login("img = "+PreferencesUtil.getSharePreStr(LoginActivity.this, "personal_img"));
						
						//设置环信的名字为详细信息中的名字（和个人信息中的name相同）
						DemoHelper.getInstance().setCurrentUserName(name);
						
						LogUtil.Login("img = "+PreferencesUtil.getSharePreStr(LoginActivity.this, "personal_img"));
						
						// The dialog is dismissed only while the activity is still alive and the
						// dialog is showing.
						if(!LoginActivity.this.isFinishing() && pd.isShowing()) {
        					pd.dismiss();
        				}
						
						// isLogin is set and disconnected cleared before MainActivity opens, so a
						// later back press on this screen goes to MainActivity.
						PreferencesUtil.putSharePreBoolean(LoginActivity.this, "isLogin", true);
						PreferencesUtil.putSharePreBoolean(LoginActivity.this, "disconnected", false);
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						startActivity(intent);
						LoginActivity.this.finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}else{
						pd.dismiss();
						Toast.makeText(LoginActivity.this, jsonObject.optString("info"), Toast.LENGTH_SHORT).show();
					}
				} catch (UnsupportedEncodingException e) {
					LogUtil.printStackTrace(e);
				} catch (JSONException e) {
					LogUtil.printStackTrace(e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes,
					Throwable throwable) {
				if(bytes != null){
					try {
						String result = new String(bytes,"utf-8");
						LogUtil.Login("result = "+result);
						JSONObject jsonObject = new JSONObject(result);
						pd.dismiss();
						Toast.makeText(LoginActivity.this, jsonObject.optString("info"), Toast.LENGTH_SHORT).show();
					} catch (UnsupportedEncodingException e) {
						LogUtil.printStackTrace(e);
					} catch (JSONException e) {
						LogUtil.printStackTrace(e);
					}
				}else{
					pd.dismiss();
					Toast.makeText(LoginActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
				}
			}
		};
		client.post(url, params, handler);
	}

	//如果请求码是10006的话，把注册成功后的手机号码自动填充到用户名中
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the registration screen are handled; results from the password screen
		// are ignored.
		if(requestCode == Const.REGISTER){
			// data is null when the registration screen closes without setting a result, so the
			// username field keeps its text.
			if(data != null){
				LogUtil.Login("data = "+data.getData());
				String phone = data.getStringExtra("phone");
				LogUtil.Login("phone = "+phone);
				username.setText(phone);
			}
		}
	}
	
	/**
	 * Turns the chat-login success into the detail request; only what 0 is acted on.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				getDetail();
			}
		};
	};
	
	@Override
	public void onBackPressed() {
		// The default back handling already finishes the activity; the branch below then decides
		// whether MainActivity is also opened, as for the title bar's left area.
		super.onBackPressed();
		boolean b = PreferencesUtil.getSharePreBoolean(LoginActivity.this, "disconnected");
		if(b){
			LoginActivity.this.finish();
		}else{
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			LoginActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
}
