/*
 * Shows a health education article. The page itself is loaded into a WebView from the "url" extra,
 * while a POST for the article details fills in title, content, creation time, collection state
 * and share link. The collect field tracks bookmark state as "2" for collected and anything else
 * for not collected. The title bar's right button toggles it through the COLLECT API and swaps the
 * icon on success. Article HTML is also parsed into a Spanned on a worker thread, with images
 * fetched by ImageGetter, and mHandler then updates the collect icon on the main thread. The share
 * icon opens a SharePopupWindow filled from the fetched details. ShareSDK is started in initData
 * and stopped in onDestroy. Leaving depends on the "from" extra: "collect" and "main" return
 * result codes, and "health" reopens the education list.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.bean.ShareModel;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;
import com.galvotia.maternityonline_doctor.widget.SharePopupWindow;
import com.easemob.easeui.widget.EaseTitleBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;
import com.galvotia.maternityonline_doctor.util.ApiUriUtils;
import com.galvotia.maternityonline_doctor.util.Const;

public class ArticleActivity extends Activity implements View.OnClickListener {
    private EaseTitleBar titleBar;
    private TextView title_text, time, text;
    private ImageView share;
    private SharePopupWindow sharePopupWindow;
    /**
     * These strings are shared across callbacks. title, content and post_url stay null until
     * getData succeeds, so sharing before then passes nulls.
     */
    private String uid, auth_key, collect, id, from, is_collect, mId, url, content, created_at
            , type, title, post_url;
    private WebView webView;
    private Spanned spanned;
    /**
     * Runs on the main thread. Message 0 comes from the HTML parsing thread once the details have
     * arrived.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Maps the server flag to local state. is_collect "1" gives collect "2" and a
                    // filled icon; anything else gives "" and an outline icon, so the next tap
                    // sends "del" or "add" to match.
                    collect = "1".equals(is_collect) ? "2" : "";
                    if ("1".equals(is_collect)) {
                        titleBar.setRightImageResource(R.mipmap.collectionfill);
                    } else {
                        titleBar.setRightImageResource(R.mipmap.collection);
                    }
                    break;
            }
        }
    };
    /**
     * Html.fromHtml calls this for each img tag. It reads the image over the network
     * synchronously, so it must run off the main thread.
     */
    private Html.ImageGetter ImageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            LogUtil.Article("ImageGetter ------- source = " + source);
            Drawable drawable = null;
            URL url;
            try {
                url = new URL(source);
                // The empty name is only a label for the drawable. A bad URL or read error is
                // logged, and drawable stays null.
                drawable = Drawable.createFromStream(url.openStream(), "");
            } catch (MalformedURLException e) {
                LogUtil.printStackTrace(e);
            } catch (IOException e) {
                LogUtil.printStackTrace(e);
            }
            // Returning null lets Html fall back to its placeholder image
            if (drawable != null) {
                // Bounds are set to the image's natural size; without them the image span would
                // draw with empty bounds.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            return drawable;
        }
    };
    /**
     * Empty handler, so any tag Html does not support is passed here and ignored.
     */
    private Html.TagHandler tagHandler = new Html.TagHandler() {
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        initView();
        initData();
        initOnclick();
    }

    private void initOnclick() {
        titleBar.setLeftLayoutClickListener(this);
        titleBar.setRightLayoutClickListener(this);
        share.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with ShareSDK.initSDK in initData.
        ShareSDK.stopSDK();
    }

    private void initData() {
        ShareSDK.initSDK(this);

        titleBar.setVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
        titleBar.setTitle("健康教育");
        titleBar.setLeftImageResource(R.mipmap.back);

        uid = PreferencesUtil.getSharePreStr(this, "uid");
        auth_key = PreferencesUtil.getSharePreStr(this, "auth_key");
        // The "from" and "collect" extras must be non-null, since equals is called on both strings
        // directly.
        from = getIntent().getStringExtra("from");
        collect = getIntent().getStringExtra("collect");

        // collect "2" means the article is already collected, so the filled icon is shown.
        if (collect.equals("2")) {
            titleBar.setRightImageResource(R.mipmap.collectionfill);
        } else {
            titleBar.setRightImageResource(R.mipmap.collection);
        }

        mId = getIntent().getStringExtra("id");
        url = getIntent().getStringExtra("url");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // A cached copy is used whenever one exists, even if expired. The network is used only
        // when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // The shown page comes from the extra url, independent of the detail request below.
        webView.loadUrl(url);
        getData();
    }

    /**
     * Requests the article details using the user id and auth key from preferences and the post id
     * from the intent. On status 200 the fields are stored and HTML parsing starts on a new
     * thread. Other statuses toast the server's info text.
     */
    private void getData() {
        String url = ApiUriUtils.GET_POST_DETAIL;
        RequestParams params = new RequestParams();
        params.put("user_id", uid);
        params.put("auth_key", auth_key);
        params.put("postId", mId);

        AsyncHttpClient client = new AsyncHttpClient();
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "utf-8");
                    LogUtil.Article("result = " + result);
                    JSONObject object = new JSONObject(result);
                    if ("200".equals(object.optString("status"))) {
                        id = object.getJSONObject("data").optString("id");
                        title = object.getJSONObject("data").optString("title");
                        content = object.getJSONObject("data").optString("content");
                        created_at = object.getJSONObject("data").optString("created_at");
                        type = object.getJSONObject("data").optString("type");
                        is_collect = object.getJSONObject("data").optString("is_collect");
                        post_url = object.getJSONObject("data").optString("post_url");
                        // Html.fromHtml triggers ImageGetter's blocking downloads, hence the
                        // separate thread. The handler then moves the icon update back to the main
                        // thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                spanned = Html.fromHtml(content, ImageGetter, tagHandler);
                                mHandler.sendEmptyMessage(0);
                            }
                        }).start();
                    } else {
                        Toast.makeText(ArticleActivity.this, object.optString("info"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // No body means no server reply, and this case is silent.
                if (responseBody == null) {
                    return;
                }
                try {
                    String result = new String(responseBody, "utf-8");
                    JSONObject object = new JSONObject(result);
                    // Status 401 sends the user to the login screen and closes this one. Any other
                    // status shows the server's info text.
                    if ("401".equals(object.optString("status"))) {
                        Intent intent = new Intent(ArticleActivity.this, LoginActivity.class);
                        startActivity(intent);
                        ArticleActivity.this.finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    } else {
                        Toast.makeText(ArticleActivity.this, object.optString("info"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }
        };
        client.post(url, params, handler);
    }

    private void initView() {
        titleBar = (EaseTitleBar) findViewById(R.id.article_title);
        share = (ImageView) findViewById(R.id.article_share);
        webView = (WebView) findViewById(R.id.article_web);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Matches onBackPressed. A from value other than the three listed does nothing on this
            // button.
            case R.id.left_layout:
                if (from.equals("collect")) {
                    setResult(Const.PERSONAL_COLLECT2);
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else if (from.equals("health")) {
                    Intent intent = new Intent(this, HealthEducationActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else if (from.equals("main")) {
                    setResult(Const.HOME_ADVERTISING_LIST);
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
                break;
            case R.id.right_layout:
                // Toggles the bookmark, with collect_type fixed to "2" and action "del" when
                // currently collected, else "add". Example: collect "2" sends del, and on status
                // 200 the outline icon is shown and collect becomes "".
                String url = ApiUriUtils.COLLECT;
                RequestParams params = new RequestParams();
                params.put("user_id", uid);
                params.put("auth_key", auth_key);
                params.put("collect_id", mId);
                params.put("collect_type", "2");
                if (collect.equals("2")) {
                    params.put("action", "del");
                } else {
                    params.put("action", "add");
                }
                LogUtil.Article("params = " + params);
                AsyncHttpClient client = new AsyncHttpClient();
                AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String result = new String(responseBody, "UTF-8");
                            JSONObject object = new JSONObject(result);
                            LogUtil.Article("result = " + result);
                            // Local state only flips after the server confirms with status 200.
                            // Otherwise just the info message is shown.
                            if ("200".equals(object.optString("status"))) {
                                Toast.makeText(ArticleActivity.this, object.optString("info"),
                                        Toast.LENGTH_SHORT).show();
                                if (collect.equals("2")) {
                                    titleBar.setRightImageResource(R.mipmap.collection);
                                    collect = "";
                                } else {
                                    titleBar.setRightImageResource(R.mipmap.collectionfill);
                                    collect = "2";
                                }
                            } else {
                                Toast.makeText(ArticleActivity.this, object.optString("info"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (UnsupportedEncodingException e) {
                            LogUtil.printStackTrace(e);
                        } catch (JSONException e) {
                            LogUtil.printStackTrace(e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        if (responseBody == null) {
                            return;
                        }
                        try {
                            String result = new String(responseBody, "UTF-8");
                            JSONObject object = new JSONObject(result);
                            if ("401".equals(object.optString("status"))) {
                                Intent intent = new Intent(ArticleActivity.this, LoginActivity.class);
                                startActivity(intent);
                                ArticleActivity.this.finish();
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            } else {
                                Toast.makeText(ArticleActivity.this, object.optString("info"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (UnsupportedEncodingException e) {
                            LogUtil.printStackTrace(e);
                        } catch (JSONException e) {
                            LogUtil.printStackTrace(e);
                        }
                    }
                };
                client.post(url, params, handler);
                break;
            case R.id.article_share:
                shareData();
                break;
        }
    }

    /**
     * Builds a new popup on each tap from the stored details. The three listener callbacks are
     * empty, so share results give no feedback here.
     */
    private void shareData() {
        sharePopupWindow = new SharePopupWindow(ArticleActivity.this);
        sharePopupWindow.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        ShareModel model = new ShareModel();
        model.setComment("");
        model.setSite(getString(R.string.app_name));
        model.setImagePath("");
        model.setImageUrl("http://192.168.0.188:18890/fenxiang.png");
        model.setText(content);
        model.setTitle(title);
        model.setUrl(post_url);
        model.setTitleUrl(post_url);
        sharePopupWindow.initShareParams(model);
        sharePopupWindow.showShareWindow();
        // Anchored to the article root view, centred at the bottom with no offset.
        sharePopupWindow.showAtLocation((View) findViewById(R.id.article), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onBackPressed() {
        // For "collect", "health" and "main" the screen is finished here first.
        // super.onBackPressed then runs as well, and for any other from value it is the only step
        // taken.
        if (from.equals("collect")) {
            setResult(Const.PERSONAL_COLLECT2);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else if (from.equals("health")) {
            Intent intent = new Intent(this, HealthEducationActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else if (from.equals("main")) {
            setResult(Const.HOME_ADVERTISING_LIST);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        super.onBackPressed();
    }
}
