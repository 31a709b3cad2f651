/*
 * Runs checkout for shopping-cart items: it loads the user's delivery addresses, creates an order
 * on the server, then passes payment to the Alipay SDK or to a WXProvider. Network replies and the
 * Alipay worker thread report back through mHandler by message code: 0 shows the address, 1 is an
 * Alipay order id, 2 is a WeChat order id, 3 is signed Alipay info, 4 is the Alipay result and 6
 * is WeChat request JSON. The Alipay path goes createOrder, OrderSign, pay, then SDK_PAY_FLAG; the
 * WeChat path goes createOrder, then WXProvider. uid, auth_key, the WeChat order id and the
 * activity are static, so the static send() can query that order later and store the outcome in
 * the wechat_send preference.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.adapter.PayAdapter;
import com.galvotia.maternityonline_doctor.alipy.PayResult;
import com.galvotia.maternityonline_doctor.bean.AddressBean;
import com.galvotia.maternityonline_doctor.bean.PayObject;
import com.galvotia.maternityonline_doctor.bean.ShoppingCartBean;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;
import com.galvotia.maternityonline_doctor.wxapi.Util;
import com.galvotia.maternityonline_doctor.wxapi.WXProvider;
import com.easemob.easeui.widget.EaseTitleBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.galvotia.maternityonline_doctor.util.ApiUriUtils;
import com.galvotia.maternityonline_doctor.util.Const;

public class PayActivity extends Activity implements View.OnClickListener {
    /**
     * Set in onCreate so the static send() has a Context for writing preferences; holds the most
     * recently created instance.
     */
    private static PayActivity activity;

    /**
     * Read from preferences in initData and sent with every request, including from the static
     * send(), which is why it is static.
     */
    private static String uid;

    private static String auth_key;

    private EaseTitleBar titleBar;

    private LinearLayout add_address;

    private LinearLayout select_address;

    private TextView name;

    private TextView phone;

    private TextView address;

    private LinearLayout zhifubao;

    private LinearLayout weixin;

    private LinearLayout pay_ll;

    private ListView myList;

    /**
     * Delivery addresses parsed by getData; an entry whose is_default is "1" picks both the shown
     * address and the receipt_information_id in createOrder.
     */
    private List<AddressBean> list;

    /**
     * Order id from createOrder for the Alipay path, stored by message 1 just before OrderSign is
     * called with it.
     */
    private String alipy_prepay_id;
    /**
     * Static so send() can query the WeChat order after this activity has finished; set by message
     * 2 and also used as prepayId in WeChat().
     */
    private static String wechat_prepay_id;
    /**
     * Must match the literal 4 that pay() posts from its worker thread, since the handler switches
     * on that value.
     */
    private static final int SDK_PAY_FLAG = 4;
    /**
     * Cart items passed in the "bean" intent extra; its size decides the payment title and price
     * in message 2 and how cart_ids is built in createOrder.
     */
    private List<ShoppingCartBean> shoppingCartBeen;

    private PayAdapter adapter;

    private IWXAPI api;

    /**
     * Built in a field initializer, so the no-argument Handler binds to the thread that constructs
     * the activity, normally the main thread; pay() relies on this to get its result back from a
     * worker thread onto the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Fills the address views from the default entry; if several are marked "1" the
                // last one wins, and if none is, the views keep their layout text.
                case 0:
                    for (int i = 0; i < list.size(); i++) {
                        if ("1".equals(list.get(i).getIs_default())) {
                            name.setText(list.get(i).getConsignee());
                            phone.setText(list.get(i).getConsignee_mobile());
                            // Detail text comes first, then consignee_address, joined with no
                            // separator.
                            address.setText(list.get(i).getConsignee_address_detail() + list.get(i).getConsignee_address());
                        }
                    }
                    break;
                // Alipay order created; the order id is sent to the server to be signed, and the
                // reply arrives later as message 3.
                case 1:
                    alipy_prepay_id = (String) msg.obj;
                    LogUtil.Pay("支付宝------prepay_id = " + alipy_prepay_id);
                    OrderSign(alipy_prepay_id, 1);
                    break;
                // WeChat order created; builds the PayObject that WXProvider receives, using the
                // order id as its order number.
                case 2:
                    wechat_prepay_id = (String) msg.obj;
                    LogUtil.Pay("微信------prepay_id = " + wechat_prepay_id);
                    PayObject payObject = new PayObject();
                    // One item uses its own name and total_price string as given; several items
                    // get a generic title and a summed price.
                    if (shoppingCartBeen.size() == 1) {
                        payObject.setBody(shoppingCartBeen.get(0).getCommodity_name());
                        payObject.setName(shoppingCartBeen.get(0).getCommodity_name());
                        payObject.setPrice(shoppingCartBeen.get(0).getTotal_price());
                    } else {
                        payObject.setBody("妇产新在线商品");
                        payObject.setName("妇产新在线商品");
                        Double price = 0.0;
                        for (int i = 0; i < shoppingCartBeen.size(); i++) {
                            // Each total_price string is parsed with Double.valueOf, so a value
                            // that is not a number throws NumberFormatException here; for "12.5"
                            // and "7.5" the sum is 20.0 and the price string is "20.0".
                            price = price + Double.valueOf(shoppingCartBeen.get(i).getTotal_price());
                        }
                        payObject.setPrice(price+"");
                    }

                    payObject.setOrderNo(wechat_prepay_id);
                    WXProvider wxProvider = new WXProvider(PayActivity.this, payObject);
                    wxProvider.pay();
                    MainActivity.getShoppingCartSize();
                    break;
                // Signed order string from OrderSign; pay() hands it to the Alipay SDK off the
                // main thread.
                case 3:
                    String payInfo = (String) msg.obj;
                    LogUtil.Pay("------payInfo = " + payInfo);
                    pay(payInfo);
                    break;
                case SDK_PAY_FLAG: {
                    MainActivity.getShoppingCartSize();
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();

                    LogUtil.Pay("---------------resultInfo = " + resultInfo);

                    String resultStatus = payResult.getResultStatus();

                    LogUtil.Pay("---------------resultStatus = " + resultStatus);
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        PayActivity.this.finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        PayActivity.this.finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        PayActivity.this.finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                    break;
                }
                // Takes a JSON object of WeChat pay fields and sends a PayReq through api.
                case 6:
                    JSONObject content = (JSONObject) msg.obj;
                    WeChat(content);
                    break;
            }
        }
    };

    //支付宝支付-----------------------------------

    /**
     * 支付
     */
    private void pay(final String payInfo) {
        // PayTask.pay blocks until the Alipay flow returns, so it runs on a new thread and its
        // result string is posted back to mHandler instead of touching views here.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PayActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);
                String vresion = alipay.getVersion();

                LogUtil.Pay("result = " + result);
                LogUtil.Pay("vresion = " + vresion);
                Message msg = new Message();
                // Same value as SDK_PAY_FLAG, which selects the result branch in handleMessage.
                msg.what = 4;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread thread = new Thread(payRunnable);
        thread.start();
    }

    //支付宝支付-----------------------------------

    //微信支付------------------------------------

    private void WeChat(final JSONObject json) {
        try {
            if (null != json) {
                // Every request field except prepayId comes from the json keys partnerid, package,
                // noncestr, timestamp and sign; prepayId comes from the static wechat_prepay_id,
                // so message 2 must have set it first.
                PayReq request = new PayReq();
                request.appId = "YOUR_WECHAT_APP_ID";
                request.partnerId = json.optString("partnerid");
                request.prepayId = wechat_prepay_id;
                request.packageValue = json.optString("package");
                request.nonceStr = json.optString("noncestr");
                request.timeStamp = json.optString("timestamp");
                Toast.makeText(PayActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
                request.sign = json.optString("sign");
                request.extData = "app data"; // optional
                // Registration happens before sendReq, as the comment below requires, and uses the
                // same app id passed to createWXAPI in onCreate.
                api.registerApp("YOUR_WECHAT_APP_ID");
                // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信

                api.sendReq(request);
                // The activity closes right after handing the request to WeChat, without waiting
                // for its reply.
                PayActivity.this.finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            } else {
                LogUtil.Pay("返回错误" + json.getString("retmsg"));
                Toast.makeText(PayActivity.this, "返回错误" + json.getString("retmsg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Toast.makeText(PayActivity.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            LogUtil.printStackTrace(e);
        }
    }

    /**
     * Joins the pairs in list order as name=value separated by '&', then returns what Util.sha1
     * makes of that text; for [(a,1),(b,2)] the input is "a=1&b=2".
     */
    private String genSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();

        int i;
        // The loop stops one short so the last pair is appended without a trailing '&'; this needs
        // at least one pair, since an empty list makes params.get(0) throw
        // IndexOutOfBoundsException.
        for (i = 0; i < params.size() - 1; i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append(params.get(i).getName());
        sb.append('=');
        sb.append(params.get(i).getValue());

        String sha1 = Util.sha1(sb.toString());

        return sha1;
    }

    /**
     * Asks the server to sign an order; id 1 sets signType alipay, id 2 sets weixin, and any other
     * id sends no signType.
     */
    private void OrderSign(String prepay_id, int id) {
        String url = ApiUriUtils.GET_ORDER_SIGN;
        RequestParams params = new RequestParams();
        params.put("user_id", uid);
        params.put("auth_key", auth_key);
        params.put("orderId", prepay_id);
        if (id == 1) {
            params.put("signType", "alipay");
        } else if (id == 2) {
            params.put("signType", "weixin");
        }
        params.put("userType", "doctor");
        AsyncHttpClient client = new AsyncHttpClient();
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String result = new String(bytes, "utf-8");
                    JSONObject object = new JSONObject(result);
                    LogUtil.Pay("result = " + result);
                    // A status other than "200" shows the server's info text; on success only id 1
                    // continues, sending data.sign as message 3, and id 2 gets no follow-up here.
                    if (!"200".equals(object.optString("status"))) {
                        Toast.makeText(PayActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
                    } else if (id == 1) {
                        mHandler.sendMessage(mHandler.obtainMessage(3, object.getJSONObject("data").optString("sign")));
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failure body, if present, is parsed as JSON for its info text; a missing or
                // non-JSON body shows nothing, and parse errors are only logged.
                if (bytes != null) {
                    try {
                        String result = new String(bytes, "utf-8");
                        JSONObject object = new JSONObject(result);
                        Toast.makeText(PayActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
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

    /**
     * Static so it can be called with no instance; it reads uid, auth_key, wechat_prepay_id and
     * activity from the last PayActivity, so it needs onCreate and message 2 to have run first.
     */
    public static void send() {
        String url = ApiUriUtils.WEIXIN_QUERY_ORDER;
        RequestParams params = new RequestParams();
        params.put("user_id", uid);
        params.put("auth_key", auth_key);
        params.put("orderId", wechat_prepay_id);
        params.put("type", "doctor");
        LogUtil.Pay("params = user_id=" + uid + "&orderId=" + wechat_prepay_id + "&type=doctor");
        AsyncHttpClient client = new AsyncHttpClient();
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String result = new String(bytes, "utf-8");
                    JSONObject object = new JSONObject(result);
                    LogUtil.Pay("result = " + result);
                    // wechat_send is true only for status "200"; any other status, an HTTP failure
                    // or a parse error before this line leaves false or the previous value.
                    if ("200".equals(object.optString("status"))) {

                        PreferencesUtil.putSharePreBoolean(activity, "wechat_send", true);
                    } else {
                        PreferencesUtil.putSharePreBoolean(activity, "wechat_send", false);
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Any failure stores false before the body is looked at, so a body that cannot be
                // read does not change that result.
                PreferencesUtil.putSharePreBoolean(activity, "wechat_send", false);
                if (bytes != null) {
                    try {
                        String result = new String(bytes, "utf-8");
                        new JSONObject(result);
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


    //微信支付------------------------------------

    @Override
    protected void onCreate(Bundle bundle) {
        // Assigned before anything else so the static send() sees this instance as soon as it
        // exists.
        activity = this;
        super.onCreate(bundle);
        setContentView(R.layout.activity_pay);
        // The api instance must exist before WeChat() runs, since that method registers and sends
        // through it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Views must be found first, because initData and initOnClick use the fields that initView
        // fills.
        initView();
        initData();
        initOnClick();
    }

    private void initOnClick() {
        titleBar.setLeftLayoutClickListener(this);
        add_address.setOnClickListener(this);
        select_address.setOnClickListener(this);
        zhifubao.setOnClickListener(this);
        weixin.setOnClickListener(this);
    }

    private void initData() {
        titleBar.setVisibility(View.VISIBLE, View.GONE, View.INVISIBLE);
        titleBar.setTitle("支付");
        titleBar.setLeftImageResource(R.mipmap.back);
        // Credentials are read here, before getData builds the first request with them.
        uid = PreferencesUtil.getSharePreStr(this, "uid");
        auth_key = PreferencesUtil.getSharePreStr(this, "auth_key");
        list = new ArrayList<>();
        // Unchecked cast of the Serializable extra; with no "bean" extra this is null and the
        // later size() calls throw.
        shoppingCartBeen = (List<ShoppingCartBean>) getIntent().getSerializableExtra("bean");
        // The adapter is built only once per instance, bound to the cart list from the intent.
        if (adapter == null) {
            adapter = new PayAdapter(this, shoppingCartBeen);
            myList.setAdapter(adapter);
        }
        getData();
    }

    /**
     * Fetches the user's addresses and shows either the add-address prompt or the payment section;
     * it appends to list and never clears it, so callers that reload must clear it first.
     */
    private void getData() {
        String url = ApiUriUtils.ADDRESS_GET_DETAIL;
        RequestParams params = new RequestParams();
        params.put("user_id", uid);
        params.put("auth_key", auth_key);
        // Fixed request values sent to the address endpoint along with the credentials.
        params.put("collect_type", "3");
        params.put("action", "add");
        LogUtil.Pay("params = user_id=" + uid + "&collect_type=3&action=add");
        AsyncHttpClient client = new AsyncHttpClient();
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String result = new String(bytes, "utf-8");
                    JSONObject object = new JSONObject(result);
                    LogUtil.Pay("result = " + result);
                    if ("200".equals(object.optString("status"))) {
                        JSONArray array = object.getJSONObject("data").getJSONArray("receiptInformationList");
                        // No saved address hides pay_ll, so a payment method can be picked only
                        // after an address exists.
                        if (array.length() == 0) {
                            add_address.setVisibility(View.VISIBLE);
                            pay_ll.setVisibility(View.GONE);
                        } else {
                            add_address.setVisibility(View.GONE);
                            pay_ll.setVisibility(View.VISIBLE);
                            for (int j = 0; j < array.length(); j++) {
                                // Each field is read with optString, so a missing key becomes an
                                // empty string rather than an error.
                                JSONObject jsonObject = (JSONObject) array.get(j);
                                AddressBean bean = new AddressBean();
                                String id = jsonObject.optString("id");
                                String user_id = jsonObject.optString("user_id");
                                String consignee = jsonObject.optString("consignee");
                                String consignee_address = jsonObject.optString("consignee_address");
                                String consignee_mobile = jsonObject.optString("consignee_mobile");
                                String consignee_address_ids = jsonObject.optString("consignee_address_ids");
                                String consignee_address_detail = jsonObject.optString("consignee_address_detail");
                                String consignee_postal_code = jsonObject.optString("consignee_postal_code");
                                String is_default = jsonObject.optString("is_default");
                                bean.setId(id);
                                bean.setUser_id(user_id);
                                bean.setConsignee(consignee);
                                bean.setConsignee_address(consignee_address);
                                bean.setConsignee_mobile(consignee_mobile);
                                bean.setConsignee_address_ids(consignee_address_ids);
                                bean.setConsignee_address_detail(consignee_address_detail);
                                bean.setConsignee_postal_code(consignee_postal_code);
                                bean.setIs_default(is_default);
                                list.add(bean);
                            }
                            // The address views are filled through message 0 after the whole list
                            // is parsed, not for each entry.
                            mHandler.sendEmptyMessage(0);
                        }
                    } else {
                        // A status other than "200" only shows the server's info text, leaving
                        // both sections as the layout set them.
                        Toast.makeText(PayActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (bytes != null) {
                    try {
                        String result = new String(bytes, "utf-8");
                        JSONObject object = new JSONObject(result);
                        Toast.makeText(PayActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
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
        titleBar = (EaseTitleBar) findViewById(R.id.pay_title);
        name = (TextView) findViewById(R.id.pay_name);
        phone = (TextView) findViewById(R.id.pay_phone);
        address = (TextView) findViewById(R.id.pay_address);
        add_address = (LinearLayout) findViewById(R.id.pay_add_address);
        select_address = (LinearLayout) findViewById(R.id.pay_select_address);
        zhifubao = (LinearLayout) findViewById(R.id.pay_zhifubao);
        weixin = (LinearLayout) findViewById(R.id.pay_weixin);
        pay_ll = (LinearLayout) findViewById(R.id.pay_ll);
        myList = (ListView) findViewById(R.id.pay_mylist);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The select screen may have changed the default, so the list is cleared and fully
            // reloaded.
            case Const.STORE_SELECT_ADDRESS:
                list.clear();
                getData();
                break;
            // The list is not cleared here, so getData appends the fetched addresses after any
            // already held.
            case Const.STORE_ADD_ADDRESS:
                getData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.pay_select_address:
                // Logs the list itself, not its size.
                LogUtil.Pay("list.size = " + list);
                Intent intent = new Intent(this, SelectAddressActivity.class);
                Bundle bundle = new Bundle();
                // The address list is passed as a Serializable bundle extra; the cast relies on
                // list being the ArrayList made in initData.
                bundle.putSerializable("list", (Serializable) list);
                intent.putExtras(bundle);
                startActivityForResult(intent, Const.STORE_SELECT_ADDRESS);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.pay_add_address:
                Intent intent1 = new Intent(this, AddAddressActivity.class);
                intent1.putExtra("type", "add");
                startActivityForResult(intent1, Const.STORE_ADD_ADDRESS);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.pay_zhifubao://支付宝
                createOrder(1);
                //创建订单
                break;
            case R.id.pay_weixin://微信
                createOrder(2);
                break;
            // Title-bar back sets the same result code as onBackPressed, so the caller can tell
            // this screen closed.
            case R.id.left_layout:
                setResult(Const.STORE_GOODS_SHOPPING_CART);
                this.finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            default:
                break;
        }
    }

    /**
     * Creates one order for every cart item and the default address; mId 1 continues with Alipay
     * and mId 2 with WeChat through the matching handler message.
     */
    private void createOrder(final int mId) {
        String url = ApiUriUtils.GET_CREATE_LIST;
        String receipt_information_id = null;
        //收货地址id

        for (int j = 0; j < list.size(); j++) {
            // If several addresses are marked default the last one's id is used; if none is,
            // receipt_information_id stays null.
            if ("1".equals(list.get(j).getIs_default())) {

                receipt_information_id = list.get(j).getId();
            }
        }

        String cart_ids = null;
        //商品的id
        if (shoppingCartBeen.size() == 1) {
            cart_ids = shoppingCartBeen.get(0).getId();
        } else {
            for (int i = 0; i < shoppingCartBeen.size(); i++) {
                if (cart_ids == null || "".equals(cart_ids)) {
                    cart_ids = shoppingCartBeen.get(i).getId();
                } else {
                    cart_ids = cart_ids + "," + shoppingCartBeen.get(i).getId();
                }
            }
        }
        LogUtil.Pay("cart_ids = " + cart_ids.toString());

        RequestParams params = new RequestParams();
        params.put("user_id", uid);
        params.put("auth_key", auth_key);
        params.put("cart_ids", cart_ids);
        params.put("receipt_information_id", receipt_information_id);
        AsyncHttpClient client = new AsyncHttpClient();
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String result = new String(bytes, "utf-8");
                    LogUtil.Pay("result = " + result);
                    JSONObject object = new JSONObject(result);
                    // On success the server's order_id is used as the order id for both payment
                    // paths.
                    if ("200".equals(object.optString("status"))) {
                        Toast.makeText(PayActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
                        String prepay_id = object.getJSONObject("data").optString("order_id");
                        switch (mId) {
                            case 1:
                                Message message = new Message();
                                message.what = 1;
                                message.obj = prepay_id;
                                // The message is queued before finish() is called, so the handler
                                // still runs after this callback returns and then starts signing
                                // or WeChat payment.
                                mHandler.sendMessage(message);
                                // The result is set before finish() so the caller receives
                                // STORE_GOODS_SHOPPING_CART.
                                PayActivity.this.setResult(Const.STORE_GOODS_SHOPPING_CART);
                                PayActivity.this.finish();
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                break;
                            case 2:
                                Message message1 = new Message();
                                message1.what = 2;
                                message1.obj = prepay_id;
                                mHandler.sendMessage(message1);
                                PayActivity.this.setResult(Const.STORE_GOODS_SHOPPING_CART);
                                PayActivity.this.finish();
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                break;
                            default:
                                break;
                        }
                    } else {
                        // On a status other than "200" the activity stays open and only the
                        // server's info text is shown.
                        Toast.makeText(PayActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (bytes != null) {
                    try {
                        String result = new String(bytes, "utf-8");
                        JSONObject object = new JSONObject(result);
                        Toast.makeText(PayActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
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

    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed() finishes the activity, or the
        // caller would not receive it.
        setResult(Const.STORE_GOODS_SHOPPING_CART);
        super.onBackPressed();
        PayActivity.this.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
