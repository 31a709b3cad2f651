/*
 * Resets a password in two server steps: first request a verification code for a phone number,
 * then submit the phone, the code and the new password. Both requests send user_type "1". The code
 * request goes out only if PhoneUtil accepts the trimmed number. The reset request is sent only
 * when all four fields are non-empty and the two password entries match exactly. The password is
 * encrypted with AES256Encryption before it is sent. On a 200 reset, the isLogin preference is set
 * to false and the screen closes with a result code. Errors with a body show the server's info
 * text.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.util.AES256Encryption;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.util.PhoneUtil;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;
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

public class EditPasswordActivity extends Activity implements View.OnClickListener {
    private EaseTitleBar titleBar;
    /**
     * Input fields for the phone number, the verification code, the new password and its repeat.
     */
    private EditText phone ,code ,passwrod,repassword;
    /**
     * Clickable text views that start the two requests.
     */
    private TextView get_code ,submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edist_password);
        initView();
        initData();
        initOnClick();
    }

    private void initOnClick() {
        titleBar.setLeftLayoutClickListener(this);
        submit.setOnClickListener(this);
        get_code.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    private void initData() {
        titleBar.setVisibility(View.VISIBLE,View.GONE,View.INVISIBLE);
        titleBar.setTitle("修改密码");
        titleBar.setLeftImageResource(R.mipmap.back);
    }

    private void initView() {
        titleBar = (EaseTitleBar) findViewById(R.id.edit_password_title);
        phone = (EditText) findViewById(R.id.edit_password_phone);
        code = (EditText) findViewById(R.id.edit_password_code);
        passwrod = (EditText) findViewById(R.id.edit_password_password);
        repassword = (EditText) findViewById(R.id.edit_password_re_password);
        get_code = (TextView) findViewById(R.id.edit_password_get_code);
        submit = (TextView) findViewById(R.id.edit_password_submit);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.edit_password_get_code:
                // The phone number is trimmed before it is checked and sent, so surrounding spaces
                // do not make a valid number fail.
                if (PhoneUtil.isMobileNO(phone.getText().toString().trim())){
                    String url = ApiUriUtils.GET_RESET_PASSWORD_CAPTCHA;
                    RequestParams params  = new RequestParams();
                    params.put("mobile",phone.getText().toString().trim());
                    params.put("user_type","1");
                    AsyncHttpClient client = new AsyncHttpClient();
                    AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes,"utf-8");
                                LogUtil.EditPaaword("result = "+result);
                                JSONObject object = new JSONObject(result);
                                // Only a 200 status shows a message; any other status returned
                                // through the success path shows nothing.
                                if ("200".equals(object.optString("status"))){
                                    Toast.makeText(EditPasswordActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
                                    JSONObject object1 = object.optJSONObject("data");
                                    LogUtil.EditPaaword("mobile = "+object1.optString("mobile"));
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
                                String result = new String(bytes,"utf-8");
                                LogUtil.EditPaaword("result = "+result);
                                JSONObject object = new JSONObject(result);
                                    Toast.makeText(EditPasswordActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
                            } catch (UnsupportedEncodingException e) {
                                LogUtil.printStackTrace(e);
                            } catch (JSONException e) {
                                LogUtil.printStackTrace(e);
                            }
                        }
                    };
                    client.post(url,params,handler);
                }else{
                    Toast.makeText(this, "手机号码格式不正确，请重新填写.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.edit_password_submit:
                // Fields are checked in order and each break ends the click after the first empty
                // one. The checks use the raw text, so a field holding only spaces passes here.
                if ("".equals(phone.getText().toString())){
                    Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
                    break;
                }

                if ("".equals(code.getText().toString())){
                    Toast.makeText(this, "请填写验证码", Toast.LENGTH_SHORT).show();
                    break;
                }

                if ("".equals(passwrod.getText().toString())){
                    Toast.makeText(this, "请输入你的新密码", Toast.LENGTH_SHORT).show();
                    break;
                }

                if ("".equals(repassword.getText().toString())){
                    Toast.makeText(this, "请再次输入你的新密码", Toast.LENGTH_SHORT).show();
                    break;
                }

                // The comparison is exact and case-sensitive, so "abc" and "abc " count as
                // different.
                if (passwrod.getText().toString().equals(repassword.getText().toString())){
                    // Wraps the encryption as well as the request setup; if encrypt throws, no
                    // request is sent and only a stack trace is printed.
                    try {
                        String url = ApiUriUtils.MOBILE_RESET_PASSWORD;
                        RequestParams params = new RequestParams();
                        AES256Encryption encryption = new AES256Encryption();
                        // The phone number is sent as typed here, untrimmed, unlike in the code
                        // request.
                        params.put("mobile",phone.getText().toString());
                        params.put("code",code.getText().toString());
                        // Only the password is encrypted; the phone number and the code are sent
                        // as plain form fields.
                        params.put("password",encryption.encrypt(passwrod.getText().toString()));
                        params.put("user_type","1");
                        AsyncHttpClient client = new AsyncHttpClient();
                        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                try {
                                    String result = new String(bytes,"utf-8");
                                    LogUtil.EditPaaword("result = "+result);
                                    JSONObject object = new JSONObject(result);
                                    if ("200".equals(object.optString("status"))){
                                        Toast.makeText(EditPasswordActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
                                        // Clears the stored login flag after a successful reset,
                                        // then closes with the same result code as the back paths.
                                        PreferencesUtil.putSharePreBoolean(EditPasswordActivity.this, "isLogin", false);
                                        setResult(Const.PERSONAL_EDIT_PASSWORD);
                                        finish();
                                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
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
                                    String result = new String(bytes,"utf-8");
                                    LogUtil.EditPaaword("result = "+result);
                                    JSONObject object = new JSONObject(result);
                                    Toast.makeText(EditPasswordActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
                                } catch (UnsupportedEncodingException e) {
                                    LogUtil.printStackTrace(e);
                                } catch (JSONException e) {
                                    LogUtil.printStackTrace(e);
                                }

                            }
                        };
                        client.post(url,params,handler);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else {
                    Toast.makeText(this, "两次密码输入不一致，请重新输入", Toast.LENGTH_SHORT).show();
                }
                break;
            // This is the last case in the switch, so the missing break causes no fall-through.
            case R.id.left_layout:
                setResult(Const.PERSONAL_EDIT_PASSWORD);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    public void onBackPressed() {
        // The same result code as the success and back-arrow paths, so the caller cannot tell from
        // the code alone whether the password was changed.
        setResult(Const.PERSONAL_EDIT_PASSWORD);
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
