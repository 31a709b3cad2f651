/*
 * Registers a user of type "2" with the server from a form holding a user name, a mobile number,
 * an SMS code and a password typed twice. Tapping the code button checks the number with
 * PhoneUtil, posts a captcha request and locks the button for a 120-second countdown. Tapping
 * submit runs the field checks in initRegister, and only when they all pass does it post the form
 * with the password encrypted. On success the activity returns Const.REGISTER with the phone
 * number as the "phone" extra, while both back paths return the same code with no data. Every
 * server reply is JSON: a "status" string of "200" means success, and the "info" text is shown as
 * a toast.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.util.AES256Encryption;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.util.PhoneUtil;
import com.easemob.easeui.widget.EaseTitleBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import com.galvotia.maternityonline_doctor.util.ApiUriUtils;
import com.galvotia.maternityonline_doctor.util.Const;

public class RegisterActivity extends Activity implements View.OnClickListener {

    private EaseTitleBar titleBar;
    private EditText username;
    private EditText phoneNum;
    private EditText password;
    private EditText Repassword;
    private EditText codeNum;
    private TextView getCode;
    private TextView register;
    /**
     * Holds the timer started by time(). The code button is disabled while it runs, so a new timer
     * is only created after the previous one has called onFinish.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Views must be looked up first, because initData and initOnclick call methods on titleBar
        // and the buttons and would hit null otherwise.
        initView();
        initData();
        initOnclick();
    }

    private void initOnclick() {
        titleBar.setLeftLayoutClickListener(this);
        getCode.setOnClickListener(this);
        register.setOnClickListener(this);
    }

    private void initData() {
        titleBar.setVisibility(View.VISIBLE, View.GONE, View.INVISIBLE);
        titleBar.setTitle("用户注册");
        titleBar.setLeftImageResource(R.mipmap.back);
    }

    private void initView() {
        titleBar = (EaseTitleBar) findViewById(R.id.register_title);
        username = (EditText) findViewById(R.id.register_username);
        phoneNum = (EditText) findViewById(R.id.register_phone);
        password = (EditText) findViewById(R.id.register_password);
        Repassword = (EditText) findViewById(R.id.register_re_password);
        codeNum = (EditText) findViewById(R.id.register_code);
        getCode = (TextView) findViewById(R.id.register_get_code);
        register = (TextView) findViewById(R.id.register_submit);
    }

    @Override
    public void onClick(View v) {
        // One listener serves the title bar's back area and both buttons, and they are told apart
        // by view id.
        switch (v.getId()) {
            case R.id.left_layout:
                setResult(Const.REGISTER);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.register_get_code:
                // The number is trimmed before the format check, and getCode() trims it again when
                // building the request, so stray spaces neither fail the check nor reach the
                // server.
                if (PhoneUtil.isMobileNO(phoneNum.getText().toString().trim())){
                    getCode();
                    // The button is disabled straight after the request is queued so that no
                    // second request can go out until onFinish re-enables it. A rejected number
                    // leaves the button usable.
                    getCode.setEnabled(false);
                    getCode.setBackgroundColor(Color.parseColor("#a1a1a1"));
                    time(120);
                }else{
                    Toast.makeText(this,"手机号码格式不正确，请重新填写.",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.register_submit:
                initRegister();
                break;
            default:
                break;
        }
    }

    /**
     * Counts down in one-second ticks and writes the remaining whole seconds into the button
     * label. The division truncates, so for example 119500 ms left shows as 119.
     */
    private void time(int second) {
        // The duration is computed in int arithmetic: 120 gives 120000 ms, far inside int range.
        countDownTimer = new CountDownTimer((second * 1000),1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCode.setText((millisUntilFinished / 1000) + "秒后获取");
            }

            @Override
            public void onFinish() {
                getCode.setEnabled(true);
                getCode.setText("获取验证码");
                getCode.setBackgroundColor(Color.parseColor("#00c3d5"));
            }
        }.start();
    }

    /**
     * Posts the trimmed mobile number with user_type "2" to the captcha endpoint. The reply only
     * produces toasts and log lines, because the countdown has already been started by onClick.
     */
    private void getCode() {
        String getCode_Url = ApiUriUtils.REGISTER_GET_CAPTCHA;

        RequestParams params = new RequestParams();
        params.put("mobile",phoneNum.getText().toString().trim());
        params.put("user_type","2");

        AsyncHttpClient client = new AsyncHttpClient();
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        String result = new String(bytes,"utf-8");
                        LogUtil.Register("result = " + result);
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.optString("status");
                        // A missing status reads as an empty string from optString and so takes
                        // the failure branch, which shows the server's "info" text in the same
                        // way.
                        if ("200".equals(status)){
                            Toast.makeText(RegisterActivity.this,jsonObject.optString("info"),Toast.LENGTH_SHORT).show();
                            // The data object is read only to log the mobile number it echoes
                            // back.
                            JSONObject object = jsonObject.optJSONObject("data");
                            String mobile = object.optString("mobile");
                            LogUtil.Register("mobile = " + mobile);
                        }else{
                            Toast.makeText(RegisterActivity.this,jsonObject.optString("info"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (UnsupportedEncodingException e) {
                        LogUtil.printStackTrace(e);
                    } catch (JSONException e) {
                        LogUtil.printStackTrace(e);
                    }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failure with no response body shows nothing. Otherwise the body is parsed for
                // its "info" message.
                if (null != bytes){
                    try {
                        String result = new String(bytes,"utf-8");
                        LogUtil.Register("result = " + result);
                        JSONObject jsonObject_get = new JSONObject(result);

                        Toast.makeText(RegisterActivity.this,jsonObject_get.optString("info"),Toast.LENGTH_SHORT).show();
                    } catch (UnsupportedEncodingException e) {
                        LogUtil.printStackTrace(e);
                    } catch (JSONException e) {
                        LogUtil.printStackTrace(e);
                    }
                }
            }
        };
        client.post(getCode_Url,params,responseHandler);
    }

    /**
     * Checks the fields in the order name, phone, code, password, repeat, and stops at the first
     * empty one with its own toast. Text is compared to "" without trimming, so a field holding
     * only spaces passes. Once all are filled, matching passwords send the request, and a mismatch
     * clears only the repeat field.
     */
    private void initRegister() {
        if ("".equals(username.getText().toString())){
            Toast.makeText(this,"请填写用户名",Toast.LENGTH_SHORT).show();
        }else if ("".equals(phoneNum.getText().toString())){
            Toast.makeText(this,"请填写手机号码",Toast.LENGTH_SHORT).show();
        }else if ("".equals(codeNum.getText().toString())){
            Toast.makeText(this,"请填写验证码",Toast.LENGTH_SHORT).show();
        }else if ("".equals(password.getText().toString())) {
            Toast.makeText(this, "请输入你的新密码", Toast.LENGTH_SHORT).show();
        }else if ("".equals(Repassword.getText().toString())) {
            Toast.makeText(this, "请再次输入你的新密码", Toast.LENGTH_SHORT).show();
        }else if (password.getText().toString().equals(Repassword.getText().toString())){
            try {

                String register_url = ApiUriUtils.REGISTER;

                RequestParams params = new RequestParams();
                AES256Encryption aes256Encryption = new AES256Encryption();

                params.put("mobile",phoneNum.getText().toString());
                params.put("code",codeNum.getText().toString());
                // Only the password goes through AES256Encryption. The name, mobile and code are
                // sent as typed, untrimmed.
                params.put("password",aes256Encryption.encrypt(password.getText().toString()));
                params.put("name",username.getText().toString());
                params.put("user_type","2");

                AsyncHttpClient client = new AsyncHttpClient();
                AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        try {
                            String result = new String(bytes,"utf-8");
                            LogUtil.Register("result = " + result);
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.optString("status");
                            if ("200".equals(status)){
                                Toast.makeText(RegisterActivity.this,jsonObject.optString("info"),Toast.LENGTH_SHORT).show();
                                // The phone number is handed back under "phone" with result code
                                // Const.REGISTER, so the calling screen receives it once this
                                // activity finishes.
                                Intent intent = new Intent();
                                intent.putExtra("phone",phoneNum.getText().toString());
                                setResult(Const.REGISTER,intent);
                                finish();
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

                            }else{
                                Toast.makeText(RegisterActivity.this,jsonObject.optString("info"),Toast.LENGTH_SHORT).show();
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
                                String result = new String(bytes,"utf-8");
                                LogUtil.EditPaaword("result = " + result);
                                JSONObject jsonObject_get = new JSONObject(result);

                                Toast.makeText(RegisterActivity.this,jsonObject_get.optString("info"),Toast.LENGTH_SHORT).show();
                            } catch (UnsupportedEncodingException e) {
                                LogUtil.printStackTrace(e);
                            } catch (JSONException e) {
                                LogUtil.printStackTrace(e);
                            }
                        }
                    }
                };

                client.post(register_url,params,responseHandler);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            Toast.makeText(this,"两次输入的密码不一致，请重新输入。",Toast.LENGTH_SHORT).show();
            Repassword.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        // setResult has to come before super.onBackPressed(), because that call finishes the
        // activity and a result set afterwards would not be delivered.
        setResult(Const.REGISTER);
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }
}
