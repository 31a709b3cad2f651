/*
 * Screen for entering or editing a shipping address: four text fields, a region field and a save
 * button that posts the form to the add or update endpoint chosen by the intent's "type" extra. On
 * create, the region tree stored under "provincesList" is parsed into three flat lists of
 * provinces, cities and areas. An address passed in the intent is copied into the fields, and its
 * "province,city,area" text is resolved back to ids. Tapping the region field opens a popup of
 * three wheels that share those same lists and refill them as the upper wheels settle. On confirm,
 * the popup writes both the region text and the shared ids string that the save request sends.
 * Every way out of the screen sets the same result code and plays a slide-out animation.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.adapter.AbstractWheelTextAdapter;
import com.galvotia.maternityonline_doctor.bean.AddressBean;
import com.galvotia.maternityonline_doctor.bean.AreaListTree;
import com.galvotia.maternityonline_doctor.listener.OnWheelScrollListener;
import com.galvotia.maternityonline_doctor.util.FileUtil;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;
import com.galvotia.maternityonline_doctor.widget.WheelView;
import com.easemob.easeui.widget.EaseTitleBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.galvotia.maternityonline_doctor.util.ApiUriUtils;
import com.galvotia.maternityonline_doctor.util.Const;

public class AddAddressActivity extends Activity implements View.OnClickListener {

    /**
     * Inflated root layout, also the anchor the region popup is shown against.
     */
    private View mView;
    private MyPopWindow popWindow;
    /**
     * city holds the region text in "province,city,area" form and is filled only by the popup or a
     * passed address; street holds the rest of the address.
     */
    private EditText consignee, phone, code, city, street;
    private TextView save;
    /**
     * type picks add or update on save. ids is the comma-joined province, city and area ids sent
     * with either request; initData or the popup's confirm button sets it, and it stays null until
     * one of them does.
     */
    private String type,ids;
    /**
     * Address being edited, from the intent's "bean" extra; null when adding. update() reads its
     * id.
     */
    private AddressBean bean;
    /**
     * getData fills these with every province, city and area. The popup's wheels adapt these same
     * list objects, and its refresh methods clear and refill cityList and areaList in place, so
     * once the popup opens they hold only the current province's cities and the selected city's
     * areas.
     */
    private ArrayList<AreaListTree> provinceList = new ArrayList<AreaListTree>();
    private ArrayList<AreaListTree> cityList = new ArrayList<AreaListTree>();
    private ArrayList<AreaListTree> areaList = new ArrayList<AreaListTree>();
    private EaseTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = LayoutInflater.from(this).inflate(R.layout.activity_add_address, null);
        setContentView(mView);
        // initView must run first because initData writes into the views it looks up; initData
        // fills the lists before any passed address is resolved against them.
        initView();
        initData();
        initOnClick();
    }

    private void initOnClick() {
        titleBar.setLeftLayoutClickListener(this);
        save.setOnClickListener(this);
        city.setOnClickListener(this);
    }

    private void initData() {
        titleBar.setVisibility(View.VISIBLE, View.GONE, View.INVISIBLE);
        titleBar.setTitle("添加/修改地址");
        titleBar.setLeftImageResource(R.mipmap.back);
        // Loads the region lists before the name-to-id lookup below searches them.
        getData();
        // Without focus the field raises no keyboard, and a tap reaches onClick, which opens the
        // wheel popup.
        city.setFocusable(false);
        // Expected to be "add" or "update"; save uses it to choose the request.
        type = getIntent().getStringExtra("type");
        bean = (AddressBean) getIntent().getSerializableExtra("bean");
        if (bean != null) {
            consignee.setText(bean.getConsignee());
            phone.setText(bean.getConsignee_mobile());
            code.setText(bean.getConsignee_postal_code());
            city.setText(bean.getConsignee_address_detail());
            street.setText(bean.getConsignee_address());
            String regEx = ",";
            Pattern pat = Pattern.compile(regEx);
            // The region text is the comma-joined form the popup's confirm button writes. The
            // logging below reads all three parts, so the text needs at least two commas here.
            String[] rs = pat.split(city.getText().toString());
            LogUtil.Address("rs = " + rs[0]);
            LogUtil.Address("rs = " + rs[1]);
            LogUtil.Address("rs = " + rs[2]);

            // Resolve the stored "province,city,area" names back to their ids, each within its parent;
            // names not found send no ids (loopj drops a null), so the address keeps its own
            String one = null, two = null, three = null;
            // If a province name occurs more than once, the last match wins; no match leaves one
            // null.
            for (int i = 0; i < provinceList.size(); i++) {
                if (rs[0].toString().equals(provinceList.get(i).getProvince_areaname())) {
                    one = provinceList.get(i).getProvince_id();
                }
            }
            for (int i = 0; i < cityList.size(); i++) {
                // Only cities whose parent id equals the province id found above count, so a city
                // name shared by two provinces resolves to the right one; with one null nothing
                // matches.
                if (rs[1].toString().equals(cityList.get(i).getCity_areaname()) && cityList.get(i).getCity_parentid().equals(one)) {
                    two = cityList.get(i).getCity_id();
                }
            }
            for (int i = 0; i < areaList.size(); i++) {
                // Areas are likewise tied to the city id found above, so an unresolved city leaves
                // three null.
                if (rs[2].toString().equals(areaList.get(i).getArea_areaname()) && areaList.get(i).getArea_parentid().equals(two)) {
                    three = areaList.get(i).getArea_id();
                }
            }
            // Example: names resolved to ids 1, 12 and 120 give ids "1,12,120", the same form the
            // popup's confirm button builds.
            ids = three == null ? null : one + "," + two + "," + three;
        }

    }

    private void initView() {
        titleBar = (EaseTitleBar) findViewById(R.id.add_address_title);
        consignee = (EditText) findViewById(R.id.add_address_consignee);
        phone = (EditText) findViewById(R.id.add_address_phone);
        code = (EditText) findViewById(R.id.add_address_postal_code);
        city = (EditText) findViewById(R.id.add_address_detail);
        street = (EditText) findViewById(R.id.add_address_detail2);
        save = (TextView) findViewById(R.id.add_address_save);

    }

    @Override
    public void onClick(View v) {
        // Putting default first changes nothing, since Java selects a case by value, not by
        // position.
        switch (v.getId()) {
            default:
                break;
            case R.id.left_layout:
                // The result must be set before finish(), which hands it to the caller;
                // overridePendingTransition takes effect when called right after finish().
                setResult(Const.STORE_ADD_ADDRESS);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.add_address_detail:
                // A new popup is built on each tap; its init refills cityList and areaList for the
                // province wheel's current item.
                popWindow = new MyPopWindow(this);
                popWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.add_address_save:
                // Each check ends with break, which leaves the whole switch: only the first empty
                // field is reported and no request is sent. Text is compared as typed, so a value
                // of only spaces passes.
                if ("".equals(consignee.getText().toString())) {
                    Toast.makeText(this, "请输入收货人信息", Toast.LENGTH_SHORT).show();
                    break;
                }
                if ("".equals(phone.getText().toString())) {
                    Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    break;
                }
                if ("".equals(code.getText().toString())) {
                    Toast.makeText(this, "请输入邮政编码", Toast.LENGTH_SHORT).show();
                    break;
                }
                if ("".equals(city.getText().toString())) {
                    Toast.makeText(this, "请输入所在地区", Toast.LENGTH_SHORT).show();
                    break;
                }
                if ("".equals(street.getText().toString())) {
                    Toast.makeText(this, "请输入街道地址", Toast.LENGTH_SHORT).show();
                    break;
                }

                // Any other type, including a missing extra, makes save do nothing once every
                // field is filled.
                if ("add".equals(type)) {
                    add();
                } else if ("update".equals(type)) {
                    update();
                }

                break;
        }
    }

    /**
     * Parses the stored tree. areaListTree is an array of provinces, each with a "_child" array of
     * cities, and each city has a "_child" array of areas. Every node goes into the flat list for
     * its level with its own id and parentid, and initData uses those parent links. optString
     * gives "" for a missing key, while getJSONArray throws on a missing or non-array "_child".
     * That ends parsing at that node, and the lists keep what was added up to it.
     */
    private void getData() {
        String str = null;
        try {
            str = FileUtil.load(this, "provincesList");
            JSONObject jsonObject = new JSONObject(str);
            LogUtil.Address("jsonObject = " + jsonObject);
            JSONArray jsonArray = jsonObject.getJSONArray("areaListTree");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject joProvince = (JSONObject) jsonArray.get(i);
                AreaListTree provinceBean = new AreaListTree();
                provinceBean.setProvince_id(joProvince.optString("id"));
                provinceBean.setProvince_shortname(joProvince.optString("shortname"));
                provinceBean.setProvince_parentid(joProvince.optString("parentid"));
                provinceBean.setProvince_areaname(joProvince.optString("areaname"));
                provinceList.add(provinceBean);

                JSONArray jsonCity = joProvince.getJSONArray("_child");
                for (int j = 0; j < jsonCity.length(); j++) {
                    JSONObject joCity = (JSONObject) jsonCity.get(j);
                    AreaListTree cityBean = new AreaListTree();
                    cityBean.setCity_id(joCity.optString("id"));
                    cityBean.setCity_shortname(joCity.optString("shortname"));
                    cityBean.setCity_parentid(joCity.optString("parentid"));
                    cityBean.setCity_areaname(joCity.optString("areaname"));
                    cityList.add(cityBean);

                    JSONArray jsonArea = joCity.getJSONArray("_child");
                    for (int k = 0; k < jsonArea.length(); k++) {
                        JSONObject joArea = (JSONObject) jsonArea.get(k);
                        AreaListTree areaBean = new AreaListTree();
                        areaBean.setArea_id(joArea.optString("id"));
                        areaBean.setArea_shortname(joArea.optString("shortname"));
                        areaBean.setArea_parentid(joArea.optString("parentid"));
                        areaBean.setArea_areaname(joArea.optString("areaname"));
                        areaList.add(areaBean);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void add() {
        // Posts the form to the add endpoint with the user id and auth key saved in preferences.
        // The reply is JSON: its "status" decides whether the screen closes, and its "info" text
        // is toasted either way.
        String url = ApiUriUtils.ADDRESS_ADD_DEFAULT;
        String uid = PreferencesUtil.getSharePreStr(this, "uid");
        String auth_key = PreferencesUtil.getSharePreStr(this, "auth_key");
        RequestParams params = new RequestParams();
        params.put("user_id", uid);//用户id
        params.put("auth_key", auth_key);//用户身份标识
        params.put("consignee", consignee.getText().toString());//收货人
        params.put("consignee_address", street.getText().toString());//收货人地址
        params.put("consignee_mobile", phone.getText().toString());//收货人手机号
        params.put("consignee_address_ids", ids);//选择的地址id以(,)逗号隔开
        params.put("consignee_address_detail", city.getText().toString());//收货人地址
        params.put("consignee_postal_code", code.getText().toString());//收货人邮政编码
        AsyncHttpClient client = new AsyncHttpClient();
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            // loopj calls this on the thread that created the handler, here the UI thread, so the
            // toast and finish() can run directly.
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody, "utf-8");
                    // If the body is not JSON the parse throws, only a log line is written and the
                    // screen stays open with no message.
                    JSONObject jsonObject = new JSONObject(str);
                    // optString turns a numeric 200 into "200", so the status passes whether the
                    // server sends it as a string or a number.
                    if ("200".equals(jsonObject.optString("status"))) {
                        Toast.makeText(AddAddressActivity.this, jsonObject.optString("info"), Toast.LENGTH_SHORT).show();
                        setResult(Const.STORE_ADD_ADDRESS);
                        finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    } else {
                        Toast.makeText(AddAddressActivity.this, jsonObject.optString("info"), Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // No body when the request never reached the server
                if (responseBody == null) {
                    return;
                }
                try {
                    // A failure that still carries a body, such as an error status from the
                    // server, shows that body's "info" text.
                    String str = new String(responseBody, "utf-8");
                    JSONObject jsonObject = new JSONObject(str);
                    Toast.makeText(AddAddressActivity.this, jsonObject.optString("info"), Toast.LENGTH_SHORT).show();
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }
        };
        client.post(url, params, handler);
    }

    private void update() {
        // Same request as add() plus the address's receiptInformationId, posted to the update
        // endpoint. Because it reads bean, it relies on the intent having passed the address being
        // edited.
        String url = ApiUriUtils.ADDRESS_UPDATE_DEFAULT;
        String uid = PreferencesUtil.getSharePreStr(this, "uid");
        String auth_key = PreferencesUtil.getSharePreStr(this, "auth_key");
        RequestParams params = new RequestParams();
        params.put("user_id", uid);//用户id
        params.put("auth_key", auth_key);//用户身份标识
        params.put("consignee", consignee.getText().toString());//收货人
        params.put("consignee_address", street.getText().toString());//收货人地址
        params.put("consignee_mobile", phone.getText().toString());//收货人手机号
        params.put("consignee_address_ids", ids);//选择的地址id以(,)逗号隔开
        params.put("receiptInformationId", bean.getId());
        params.put("consignee_address_detail", city.getText().toString());//收货人地址
        params.put("consignee_postal_code", code.getText().toString());//收货人邮政编码
        AsyncHttpClient client = new AsyncHttpClient();
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody, "utf-8");
                    JSONObject jsonObject = new JSONObject(str);
                    // Outcome handled as in add(): only status "200" sets the result and closes
                    // the screen.
                    if ("200".equals(jsonObject.optString("status"))) {
                        Toast.makeText(AddAddressActivity.this, jsonObject.optString("info"), Toast.LENGTH_SHORT).show();
                        setResult(Const.STORE_ADD_ADDRESS);
                        finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    } else {
                        Toast.makeText(AddAddressActivity.this, jsonObject.optString("info"), Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }

            }

            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // No body when the request never reached the server
                if (responseBody == null) {
                    return;
                }
                try {
                    String str = new String(responseBody, "utf-8");
                    JSONObject jsonObject = new JSONObject(str);
                    Toast.makeText(AddAddressActivity.this, jsonObject.optString("info"), Toast.LENGTH_SHORT).show();
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }
        };
        client.post(url, params, handler);
    }

    /**
     * Bottom popup with province, city and area wheels whose adapters wrap the outer provinceList,
     * cityList and areaList objects. Settling the province wheel refills the city and area lists
     * for it, and settling the city wheel refills only the area list. Each refill posts a message
     * whose handler gives the lower wheels fresh adapters at item 0.
     */
    private class MyPopWindow extends PopupWindow {

        private View mView;
        private TextView cancel, submit, title;
        private WheelView mProvince, mCity, mArea;
        private IntAdapter province_intAdapter, city_intAdapter, area_intAdapter;
        private WindowManager wm;
        private int screen_width;
        private Context mContext;
        private int maxsize = 16, minsize = 16;

        public MyPopWindow(Context context) {
            super(context);
            this.mContext = context;
            init();
        }

        private void init() {
            mView = LayoutInflater.from(mContext).inflate(R.layout.layout_wheel_view_add_adress, null);
            mProvince = (WheelView) mView.findViewById(R.id.wheel_province);
            mCity = (WheelView) mView.findViewById(R.id.wheel_city);
            mArea = (WheelView) mView.findViewById(R.id.wheel_area);
            cancel = (TextView) mView.findViewById(R.id.wheel_cancel);
            submit = (TextView) mView.findViewById(R.id.wheel_submit);
            title = (TextView) mView.findViewById(R.id.wheel_title);

            // The last argument is the level code IntAdapter uses to pick which name to show.
            province_intAdapter = new IntAdapter(mContext, provinceList, maxsize, minsize, 1);
            mProvince.setViewAdapter(province_intAdapter);
            // Each wheel shows five rows at a time.
            mProvince.setVisibleItems(5);
            city_intAdapter = new IntAdapter(mContext, cityList, maxsize, minsize, 2);
            mCity.setViewAdapter(city_intAdapter);
            mCity.setVisibleItems(5);
            area_intAdapter = new IntAdapter(mContext, areaList, maxsize, minsize, 3);
            mArea.setViewAdapter(area_intAdapter);
            mArea.setVisibleItems(5);

            // Cities are reloaded only when a scroll comes to rest, not at each item passed while
            // scrolling.
            mProvince.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {
                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    refreshCity();
                }
            });

            // Settling the city wheel reloads only the areas; the province wheel and city list are
            // left as they are.
            mCity.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {
                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    refreshArea();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // no region to take while the area wheel is empty (a city without areas, or no region list)
                    if (areaList.isEmpty()) {
                        return;
                    }
                    // Each wheel's current item indexes the list its adapter wraps, so the names
                    // match what is shown. Example: wheels at 2, 0 and 4 take provinceList item 2,
                    // cityList item 0 and areaList item 4. The comma-joined text is the form
                    // initData splits when an address comes back for editing.
                    String cityStr = provinceList.get(mProvince.getCurrentItem()).getProvince_areaname() + "," + cityList.get(mCity.getCurrentItem()).getCity_areaname() + "," + areaList.get(mArea.getCurrentItem()).getArea_areaname();
                    // Written to the outer ids field, which the next add or update request sends.
                    ids = provinceList.get(mProvince.getCurrentItem()).getProvince_id() + "," + cityList.get(mCity.getCurrentItem()).getCity_id() + "," + areaList.get(mArea.getCurrentItem()).getArea_id();
                    LogUtil.Address("ids = " + ids);
                    city.setText(cityStr);
                    dismiss();
                }
            });

            wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            // The popup is given the full screen width.
            screen_width = wm.getDefaultDisplay().getWidth();

            this.setOutsideTouchable(false);
            this.setContentView(mView);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setWidth(screen_width);
            // Being focusable lets the popup take key input, so the back key dismisses the popup
            // rather than the screen.
            this.setFocusable(true);

            // ColorDrawable takes an ARGB int; this one is a see-through dark background for the
            // popup.
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            this.setBackgroundDrawable(dw);

            this.setAnimationStyle(R.style.select_date_anim);
            // the city and area wheels open on the cities of the first province and the areas of its first city
            refreshCity();
        }

        /**
         * Wheel adapter that shows one level's names from a shared list; id 1 shows province
         * names, 2 city names and 3 area names. Rows use the item_birth_year layout, with the text
         * placed in its tempValue view.
         */
        private class IntAdapter extends AbstractWheelTextAdapter {

            private ArrayList<AreaListTree> list;
            private int id;

            protected IntAdapter(Context context, ArrayList<AreaListTree> list, int maxsize, int minsize, int id) {
                super(context, R.layout.item_birth_year, 0, maxsize, minsize);
                this.list = list;
                this.id = id;
                setItemTextResource(R.id.tempValue);
            }

            @Override
            public View getItem(int index, View cachedView, ViewGroup parent) {
                View view = super.getItem(index, cachedView, parent);
                return view;
            }

            @Override
            public int getItemsCount() {
                // An empty list gives a wheel with no rows.
                return list.size() == 0 || list == null ? 0 : list.size();
            }

            @Override
            protected CharSequence getItemText(int index) {
                // Returns null for an empty list or a level code other than 1 to 3.
                if (list.size() != 0 && list != null) {
                    switch (id) {
                        case 1:
                            return list.get(index).getProvince_areaname();
                        case 2:
                            return list.get(index).getCity_areaname();
                        case 3:
                            return list.get(index).getArea_areaname();
                    }
                }
                return null;
            }
        }

        /**
         * Reloads the stored tree and finds the province whose name equals the province wheel's
         * current entry, matching by name rather than id. Both lists are cleared first and
         * refilled in place, since the adapters hold these very lists. Example: with the wheel at
         * item 3, provinceList item 3's name is compared with every province in the file, and two
         * provinces of that name would both add their cities. A parse error leaves the lists
         * partly filled and sends no message.
         */
        private void refreshCity() {
            cityList.clear();
            areaList.clear();
            try {
                String str = FileUtil.load(mContext, "provincesList");
                JSONObject jsonObject = new JSONObject(str);
                LogUtil.Address("refreshCity ");
                JSONArray jsonArray = jsonObject.getJSONArray("areaListTree");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject joProvince = (JSONObject) jsonArray.get(i);
                    if (provinceList.get(mProvince.getCurrentItem()).getProvince_areaname().equals(joProvince.optString("areaname"))) {
                        JSONArray jsonCity = joProvince.getJSONArray("_child");
                        for (int j = 0; j < jsonCity.length(); j++) {
                            JSONObject joCity = (JSONObject) jsonCity.get(j);
                            AreaListTree cityBean = new AreaListTree();
                            cityBean.setCity_id(joCity.optString("id"));
                            cityBean.setCity_shortname(joCity.optString("shortname"));
                            cityBean.setCity_parentid(joCity.optString("parentid"));
                            cityBean.setCity_areaname(joCity.optString("areaname"));
                            cityList.add(cityBean);

                            // This runs for every city even though only the first one's areas are
                            // kept, so any city lacking "_child" throws and stops the refill
                            // there.
                            JSONArray jsonArea = joCity.getJSONArray("_child");
                            // the areas of the first city, which the city wheel then shows
                            for (int k = 0; j == 0 && k < jsonArea.length(); k++) {
                                JSONObject joArea = (JSONObject) jsonArea.get(k);
                                AreaListTree areaBean = new AreaListTree();
                                areaBean.setArea_id(joArea.optString("id"));
                                areaBean.setArea_shortname(joArea.optString("shortname"));
                                areaBean.setArea_parentid(joArea.optString("parentid"));
                                areaBean.setArea_areaname(joArea.optString("areaname"));
                                areaList.add(areaBean);
                            }
                        }
                    }
                }
                // The wheels get new adapters through the handler, on a later turn of the UI
                // thread's message loop, after this call, from init or a scroll callback, has
                // returned.
                mHandler.sendEmptyMessage(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Refills areaList with the areas of the city named by the city wheel's current entry,
         * inside the province named by the province wheel's entry, both matched by name. It relies
         * on cityList still holding that province's cities as refreshCity left them; message 1
         * then resets only the area wheel.
         */
        private void refreshArea() {
            areaList.clear();
            try {
                String str = FileUtil.load(mContext, "provincesList");
                JSONObject jsonObject = new JSONObject(str);
                LogUtil.Address("refreshArea ");
                JSONArray jsonArray = jsonObject.getJSONArray("areaListTree");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject joProvince = (JSONObject) jsonArray.get(i);
                    if (provinceList.get(mProvince.getCurrentItem()).getProvince_areaname().equals(joProvince.optString("areaname"))) {
                        JSONArray jsonCity = joProvince.getJSONArray("_child");
                        for (int j = 0; j < jsonCity.length(); j++) {
                            JSONObject joCity = (JSONObject) jsonCity.get(j);
                            if (cityList.get(mCity.getCurrentItem()).getCity_areaname().equals(joCity.optString("areaname"))) {
                                JSONArray jsonArea = joCity.getJSONArray("_child");
                                for (int k = 0; k < jsonArea.length(); k++) {
                                    JSONObject joArea = (JSONObject) jsonArea.get(k);
                                    AreaListTree areaBean = new AreaListTree();
                                    areaBean.setArea_id(joArea.optString("id"));
                                    areaBean.setArea_shortname(joArea.optString("shortname"));
                                    areaBean.setArea_parentid(joArea.optString("parentid"));
                                    areaBean.setArea_areaname(joArea.optString("areaname"));
                                    areaList.add(areaBean);
                                }
                            }
                        }
                    }
                }
                mHandler.sendEmptyMessage(1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Java runs this field initializer right after super(context) and before the rest of the
         * constructor, so the handler exists when init() calls refreshCity. It is built on the UI
         * thread and binds to that thread's Looper, so messages run there. what 0 rebuilds the
         * city and area wheels and what 1 only the area wheel; each wheel restarts at item 0,
         * which stays a valid index into a non-empty refilled list.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        city_intAdapter = new IntAdapter(mContext, cityList, maxsize, minsize, 2);
                        mCity.setViewAdapter(city_intAdapter);
                        mCity.setCurrentItem(0);
                        area_intAdapter = new IntAdapter(mContext, areaList, maxsize, minsize, 3);
                        mArea.setViewAdapter(area_intAdapter);
                        mArea.setCurrentItem(0);
                        break;
                    case 1:
                        area_intAdapter = new IntAdapter(mContext, areaList, maxsize, minsize, 3);
                        mArea.setViewAdapter(area_intAdapter);
                        mArea.setCurrentItem(0);
                        break;
                }
            }
        };

        /**
         * Walks the text views the adapter reports and sets every one whose text equals
         * curriteItemText to size 24 and all others to 14, so a name shown twice enlarges both.
         */
        public void setTextviewSize(String curriteItemText, IntAdapter adapter) {
            ArrayList<View> arrayList = adapter.getTestViews();
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                TextView textvew = (TextView) arrayList.get(i);
                String currentText = textvew.getText().toString();
                if (curriteItemText.equals(currentText)) {
                    textvew.setTextSize(24);
                } else {
                    textvew.setTextSize(14);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed(), which finishes the activity and delivers
        // it; the caller gets this same code whether or not an address was saved.
        // overridePendingTransition follows finish() so the slide-out replaces the default
        // animation.
        setResult(Const.STORE_ADD_ADDRESS);
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

}
