/*
 * Shows the signed-in user id from preferences and offers two actions: changing the password and
 * logging out. Logout posts the stored uid and auth_key to ApiUriUtils.LOGOUT. Only when the
 * server answers with status 200 does it end the EMChat session, then clear the stored credentials
 * and the isLogin flag and close with Const.PERSONAL_ACCOUNT. When the password screen returns and
 * isLogin is false, the user is sent to LoginActivity instead.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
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

public class AccountManagementActivity extends Activity implements View.OnClickListener {
    private LinearLayout id_ll;

    private LinearLayout edit_password;
    private LinearLayout cancel;
    private EaseTitleBar titleBar;
    /**
     * Displays the stored uid; inside onClick this field is hidden by the local int of the same
     * name.
     */
    private TextView id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);
        initView();
        initData();
        initOnClick();
    }

    private void initOnClick() {
        titleBar.setLeftLayoutClickListener(this);
        edit_password.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    private void initData() {
        titleBar.setVisibility(View.VISIBLE, View.GONE, View.INVISIBLE);
        titleBar.setTitle("账号管理");
        titleBar.setLeftImageResource(R.mipmap.back);
        // Reads the same "uid" key that getData sends and that a successful logout clears.
        id.setText(PreferencesUtil.getSharePreStr(this,"uid"));
    }

    private void initView() {
        titleBar = (EaseTitleBar) findViewById(R.id.account_mangager_title);
        id_ll = (LinearLayout) findViewById(R.id.account_mangager_id_ll);
        edit_password = (LinearLayout) findViewById(R.id.account_mangager_edit_password);
        cancel = (LinearLayout) findViewById(R.id.account_mangager_cancel);
        id = (TextView) findViewById(R.id.account_mangager_id);
    }

    @Override
    public void onClick(View v) {
        // This local int hides the TextView field named id, so every use of id below means the
        // clicked view's id.
        int id = v.getId();
        switch (id) {
            case R.id.left_layout:
                setResult(Const.PERSONAL_ACCOUNT);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.account_mangager_edit_password:
                Intent intent = new Intent(this, EditPasswordActivity.class);
                startActivityForResult(intent, Const.PERSONAL_EDIT_PASSWORD);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            // The row bound to cancel performs the account logout request; it does not just close
            // the screen.
            case R.id.account_mangager_cancel:
                getData();
                break;
        }
    }

    /**
     * The handler's callbacks run on the thread that created it, here the main thread, so the
     * Toast calls in it can touch the UI directly. The EMChat logout callback carries no such
     * guarantee, which is why its UI work is posted with runOnUiThread.
     */
    private void getData() {
        String url = ApiUriUtils.LOGOUT;
        String uid = PreferencesUtil.getSharePreStr(this, "uid");
        String auth_key = PreferencesUtil.getSharePreStr(this, "auth_key");
        RequestParams params = new RequestParams();
        // The server expects the fields user_id and auth_key, filled from the matching preference
        // keys.
        params.put("user_id", uid);
        params.put("auth_key", auth_key);
        AsyncHttpClient client = new AsyncHttpClient();
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is decoded as UTF-8 before JSON parsing; the encoding exception is
                    // a checked one and is only logged.
                    final String result = new String(responseBody, "utf-8");
                    LogUtil.AccountManage("result = " + result);
                    JSONObject object = new JSONObject(result);
                    LogUtil.AccountManage("status = " + object.optString("status"));
                    LogUtil.AccountManage("info = " + object.optString("info"));
                    // optString turns a numeric status into text, so {"status":200} and
                    // {"status":"200"} both match. A missing status gives an empty string and
                    // falls to the else branch.
                    if ("200".equals(object.optString("status"))) {
                        // The local chat session is ended only after the server has accepted the
                        // logout, so a rejected request leaves both sessions intact.
                        EMChatManager.getInstance().logout(new EMCallBack() {//回调

                            @Override
                            public void onSuccess() {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(AccountManagementActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
                                        // Clears exactly the keys that getData sends and
                                        // onActivityResult checks, so the next request or check
                                        // sees a logged-out user.
                                        PreferencesUtil.putSharePreStr(AccountManagementActivity.this, "uid", "");
                                        PreferencesUtil.putSharePreStr(AccountManagementActivity.this, "auth_key", "");
                                        PreferencesUtil.putSharePreBoolean(AccountManagementActivity.this, "isLogin", false);
                                        // Set before finish so the caller receives the result
                                        // code.
                                        setResult(Const.PERSONAL_ACCOUNT);
                                        finish();
                                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                    }
                                });
                            }

                            @Override
                            public void onProgress(int progress, String status) {
                            }

                            // On chat logout failure the error is only logged: credentials stay
                            // stored and the screen stays open, so the user can tap logout again.
                            @Override
                            public void onError(int code, String message) {
                                LogUtil.AccountManage("Error------退出失败" + "----s = " + message + "----i = " + code);
                            }
                        });
                    } else {
                        // The server refused the logout, so its info message is shown and nothing
                        // is cleared.
                        Toast.makeText(AccountManagementActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
                    }

                } catch (UnsupportedEncodingException e) {
                    // A body that cannot be decoded or parsed is only logged; the user sees no
                    // message.
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // no response body when the request failed before reaching the server
                if (responseBody == null) {
                    return;
                }
                // An error response with a JSON body still has its info message shown to the user.
                try {
                    String result = new String(responseBody, "utf-8");
                    LogUtil.Main("result = " + result);
                    JSONObject object = new JSONObject(result);
                    Toast.makeText(AccountManagementActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }
        };
        // The post returns at once; every effect of logging out happens later in the handler
        // callbacks.
        client.post(url, params, handler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the password screen's request code is handled, and the result code is not checked;
        // the decision rests on the stored isLogin flag alone.
        if (requestCode == Const.PERSONAL_EDIT_PASSWORD) {
            LogUtil.AccountManage("islogin = " + PreferencesUtil.getSharePreBoolean(this, "isLogin"));
            if (!PreferencesUtil.getSharePreBoolean(this, "isLogin")) {
                // With isLogin false, the login screen is opened and this screen closes, so back
                // navigation cannot return to account data.
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Set before super, because super finishes the activity and the result must exist by then
        // to reach the caller.
        setResult(Const.PERSONAL_ACCOUNT);
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
