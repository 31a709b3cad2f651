package com.galvotia.maternityonline_doctor.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.adapter.CalendarAdapter;
import com.galvotia.maternityonline_doctor.bean.SubscribeBean;
import com.galvotia.maternityonline_doctor.bean.ToDoItem;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.util.PhoneUtil;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;
import com.easemob.easeui.widget.EaseTitleBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.galvotia.maternityonline_doctor.util.ApiUriUtils;
import com.galvotia.maternityonline_doctor.util.Const;

/**
 * 立即预约类
 */


public class SubscribeActivity extends FragmentActivity implements View.OnClickListener {
    private EaseTitleBar titleBar;// title
    /**
     * Tappable rows that open the hospital, department and doctor pickers and the calendar. Each
     * matching *_text view holds either the chosen name or a placeholder string, and that
     * placeholder is what every check in this class treats as "nothing chosen yet".
     */
    private LinearLayout hospital, department, doctor, date;
    private TextView submit;
    private TextView hospital_text, department_text, doctor_text, date_text;
    private EditText name, phone, symptoms;

    /**
     * sfDate produces the date-with-weekday text that message 3 shows in date_text. Its first ten
     * characters (yyyy-MM-dd) later become appointment_time on submit.
     */
    private SimpleDateFormat sfDate, sfTime;// 格式化时间
    /**
     * Half-day flags written by CalendarFragment's AM and PM images, which always set one true and
     * the other false. Both stay false until one is tapped. Submit maps them to time_bucket "1" or
     * "2".
     */
    private boolean isPM = false;// 判断上下午
    private boolean isAM = false;

    /**
     * These three lists are filled from server replies and read both by the selection dialogs and
     * by appointment_record_add, which maps the chosen names back to ids. Each list is cleared
     * right before its own request is sent.
     */
    private List<SubscribeBean> hospitalList = new ArrayList<>();// 医院列表
    private List<SubscribeBean> departmentList = new ArrayList<>();// 科室列表
    private List<SubscribeBean> doctorList = new ArrayList<>();// 医生列表

    /**
     * dialog holds the selection dialog that is currently open, so SubscribeDialogAdapter row
     * clicks and the cancel text can dismiss it.
     */
    private Dialog mDialog, dialog;
    /**
     * Holds the appointment date. It is created with the current time, handed to CalendarFragment
     * as its starting date, and updated by CalendarFragment.onDateSet. Message 3 then formats it.
     */
    private ToDoItem toDoItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);

        // initView must come first, because initData and initonclick dereference the view fields
        // it looks up.
        initView();
        initData();
        initonclick();
    }

    /**
     * The activity itself listens to every clickable view and the title bar sides, and onClick
     * dispatches on the view id.
     */
    private void initonclick() {
        titleBar.setLeftLayoutClickListener(this);
        titleBar.setRightLayoutClickListener(this);
        hospital.setOnClickListener(this);
        department.setOnClickListener(this);
        doctor.setOnClickListener(this);
        date.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    private void initData() {
        titleBar.setVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
        titleBar.setTitle("预约加号");
        titleBar.setLeftImageResource(R.mipmap.back);
        titleBar.setRightImageResource(R.mipmap.search);

        Date date = new Date();// 转换时间格式
        sfDate = new SimpleDateFormat("yyyy-MM-dd E", Locale.CHINA);// 年月日 加星期
        sfTime = new SimpleDateFormat("HH:mm", Locale.CHINA);// 24小时时间

        toDoItem = new ToDoItem("");
        toDoItem.set_id(-1);
        toDoItem.setCreateDate(date);
        sfDate.format(date);
        sfTime.format(date);
        toDoItem.setTime(date);


        getData();
    }

    private void getData() {

    }

    private void initView() {
        titleBar = (EaseTitleBar) findViewById(R.id.subscribe_title);
        hospital = (LinearLayout) findViewById(R.id.subscribe_ll_hospital);
        hospital_text = (TextView) findViewById(R.id.subscribe_ll_hospital_text);
        department = (LinearLayout) findViewById(R.id.subscribe_ll_department);
        department_text = (TextView) findViewById(R.id.subscribe_ll_department_text);
        doctor = (LinearLayout) findViewById(R.id.subscribe_ll_doctor);
        doctor_text = (TextView) findViewById(R.id.subscribe_ll_doctor_text);
        date = (LinearLayout) findViewById(R.id.subscribe_ll_date);
        date_text = (TextView) findViewById(R.id.subscribe_ll_date_text);
        name = (EditText) findViewById(R.id.subscribe_ll_name_text);
        phone = (EditText) findViewById(R.id.subscribe_ll_phone_text);
        symptoms = (EditText) findViewById(R.id.subscribe_ll_symptoms_text);
        submit = (TextView) findViewById(R.id.subscribe_submit);
    }


    /**
     * Routes every registered click by view id. The three picker branches post to one endpoint
     * with no parameters and each reads only the nesting level it needs. The submit branch
     * validates before sending anything.
     */
    @Override
    public void onClick(View v) {
        // All three pickers use this same URL. Departments and doctors are read from inside each
        // hospital entry of the reply: hospitalList, then departmentList, then doctorList.
        String url = ApiUriUtils.GET_HOSPITAL_LIST;
        switch (v.getId()) {
            // 跳转到搜索页
            case R.id.right_layout:
                Intent intent = new Intent(this, SearchActivity.class);
                // Opens the search screen expecting a result under request code Const.SEARCH, with
                // the same slide animation used when leaving this screen.
                startActivityForResult(intent, Const.SEARCH);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            // 返回键
            case R.id.left_layout:
                // Const.HOME_SUBSCRIBE is set as the result on every exit path: here, in
                // onBackPressed and after a successful booking.
                setResult(Const.HOME_SUBSCRIBE);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            // 选择医院
            case R.id.subscribe_ll_hospital:
                // The reply is appended entry by entry, so clearing first stops repeated taps from
                // stacking duplicate hospitals into the dialog.
                hospitalList.clear();
                RequestParams param1 = new RequestParams();
                final AsyncHttpClient client1 = new AsyncHttpClient();
                AsyncHttpResponseHandler handler1 = new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String result = null;
                        try {
                            result = new String(bytes, "utf-8");
                            LogUtil.Subscribe("result = " + result);
                            // The status is compared as a string. optString turns a numeric 200
                            // into "200" too, so either form of the field passes.
                            JSONObject obj = new JSONObject(result);
                            if ("200".equals(obj.optString("status"))) {
                                JSONObject json_data = obj.optJSONObject("data");
                                // data.hospitalList is expected to be an array of objects, each
                                // with an id and a name. A missing array throws JSONException,
                                // which is only logged.
                                JSONArray json_hospitalList = json_data.getJSONArray("hospitalList");
                                for (int i1 = 0; i1 < json_hospitalList.length(); i1++) {
                                    JSONObject obj1 = (JSONObject) json_hospitalList.get(i1);
                                    SubscribeBean hospital = new SubscribeBean();
                                    hospital.setHospitalList_id(obj1.optString("id"));
                                    hospital.setHospitalList_name(obj1.optString("name"));
                                    hospitalList.add(hospital);
                                }
                                // Message 0 is sent only after the whole array is parsed, so the
                                // handler opens the hospital dialog on a complete list.
                                mHandler.sendEmptyMessage(0);
                            } else {
                                Toast.makeText(SubscribeActivity.this, obj.optString("info"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (UnsupportedEncodingException e) {
                            // Encoding and JSON errors are only logged. No dialog opens and the
                            // user sees nothing.
                            LogUtil.printStackTrace(e);
                        } catch (JSONException e) {
                            LogUtil.printStackTrace(e);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        // 网络异常时没有响应体
                        if (bytes == null) {
                            // With no response body there is no server "info" to show, so the
                            // failure ends silently here.
                            return;
                        }
                        // When the server did answer with an error code, its JSON "info" message
                        // is shown as a toast.
                        try {
                            String result = new String(bytes, "utf-8");
                            JSONObject obj = new JSONObject(result);
                            Toast.makeText(SubscribeActivity.this, obj.optString("info"), Toast.LENGTH_SHORT).show();
                        } catch (UnsupportedEncodingException e) {
                            LogUtil.printStackTrace(e);
                        } catch (JSONException e) {
                            LogUtil.printStackTrace(e);
                        }
                    }
                };
                client1.post(url, null, handler1);
                break;
            // 选择科室
            case R.id.subscribe_ll_department:
                // Comparing the view text to the placeholder decides whether a hospital was
                // chosen. The department list only makes sense inside a selected hospital.
                if ("请选择医院".equals(hospital_text.getText().toString())) {
                    Toast.makeText(this, "请先选择医院.", Toast.LENGTH_SHORT).show();
                } else {
                    departmentList.clear();
                    RequestParams param2 = new RequestParams();
                    AsyncHttpClient client2 = new AsyncHttpClient();
                    AsyncHttpResponseHandler handler2 = new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "utf-8");
                                LogUtil.Subscribe("result = " + result);
                                JSONObject obj = new JSONObject(result);
                                if ("200".equals(obj.optString("status"))) {
                                    JSONObject json_data = obj.optJSONObject("data");
                                    JSONArray json_hospitalList = json_data.getJSONArray("hospitalList");
                                    for (int i1 = 0; i1 < json_hospitalList.length(); i1++) {
                                        JSONObject obj1 = (JSONObject) json_hospitalList.get(i1);
                                        // Hospitals are matched by display name against
                                        // hospital_text, not by id. If two entries share a name,
                                        // the departments of both are appended to departmentList.
                                        if (hospital_text.getText().toString().equals(obj1.optString("name"))) {
                                            JSONArray json_departmentList = obj1.getJSONArray("departmentList");
                                            for (int i2 = 0; i2 < json_departmentList.length(); i2++) {
                                                JSONObject obj2 = (JSONObject) json_departmentList.get(i2);
                                                SubscribeBean department = new SubscribeBean();
                                                department.setDepartmentList_id(obj2.optString("id"));
                                                department.setDepartmentList_name(obj2.optString("name"));
                                                departmentList.add(department);
                                            }
                                        }
                                    }
                                    // Message 1 is sent even if no hospital name matched. In that
                                    // case the dialog opens with an empty list.
                                    mHandler.sendEmptyMessage(1);
                                } else {
                                    Toast.makeText(SubscribeActivity.this, obj.optString("info"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (UnsupportedEncodingException e) {
                                LogUtil.printStackTrace(e);
                            } catch (JSONException e) {
                                LogUtil.printStackTrace(e);
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            // 网络异常时没有响应体
                            if (bytes == null) {
                                return;
                            }
                            try {
                                String result = new String(bytes, "utf-8");
                                JSONObject obj = new JSONObject(result);
                                Toast.makeText(SubscribeActivity.this, obj.optString("info"), Toast.LENGTH_SHORT).show();
                            } catch (UnsupportedEncodingException e) {
                                LogUtil.printStackTrace(e);
                            } catch (JSONException e) {
                                LogUtil.printStackTrace(e);
                            }
                        }
                    };
                    client2.post(url, null, handler2);
                }
                break;
            // 选择医生
            case R.id.subscribe_ll_doctor:
                // The doctor picker needs both earlier levels, checked in order: first the
                // hospital placeholder, then the department placeholder.
                if ("请选择医院".equals(hospital_text.getText().toString())) {
                    Toast.makeText(this, "请先选择医院.", Toast.LENGTH_SHORT).show();
                } else if ("请选择科室".equals(department_text.getText().toString())) {
                    Toast.makeText(this, "请先选择科室.", Toast.LENGTH_SHORT).show();
                } else {
                    doctorList.clear();
                    RequestParams params = new RequestParams();
                    AsyncHttpClient client = new AsyncHttpClient();
                    AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "utf-8");
                                LogUtil.Subscribe("result = " + result);
                                JSONObject obj = new JSONObject(result);
                                if ("200".equals(obj.optString("status"))) {
                                    JSONObject json_data = obj.optJSONObject("data");
                                    JSONArray json_hospitalList = json_data.getJSONArray("hospitalList");
                                    for (int i1 = 0; i1 < json_hospitalList.length(); i1++) {
                                        JSONObject obj1 = (JSONObject) json_hospitalList.get(i1);
                                        if (hospital_text.getText().toString().equals(obj1.optString("name"))) {
                                            JSONArray json_departmentList = obj1.getJSONArray("departmentList");
                                            for (int i2 = 0; i2 < json_departmentList.length(); i2++) {
                                                JSONObject obj2 = (JSONObject) json_departmentList.get(i2);
                                                // Doctors are found by walking the hospital name,
                                                // then the department name, both compared as
                                                // displayed text.
                                                if (department_text.getText().toString().equals(obj2.optString("name"))) {
                                                    JSONArray json_doctorList = obj2.getJSONArray("doctorList");
                                                    LogUtil.Subscribe("-----------array2 = " + json_doctorList);
                                                    for (int i3 = 0; i3 < json_doctorList.length(); i3++) {
                                                        JSONObject obj3 = (JSONObject) json_doctorList.get(i3);
                                                        SubscribeBean doctorlist = new SubscribeBean();
                                                        // Doctor ids are read from the "uid" key, while
                                                        // hospitals and departments use "id".
                                                        doctorlist.setDoctorList_id(obj3.optString("uid"));
                                                        doctorlist.setDoctorList_name(obj3.optString("name"));
                                                        doctorList.add(doctorlist);
                                                        LogUtil.Subscribe("doctorList.name = " + doctorList.get(0).getDoctorList_name());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    mHandler.sendEmptyMessage(2);
                                } else {
                                    Toast.makeText(SubscribeActivity.this, obj.optString("info"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (UnsupportedEncodingException e) {
                                LogUtil.printStackTrace(e);
                            } catch (JSONException e) {
                                LogUtil.printStackTrace(e);
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            // 网络异常时没有响应体
                            if (bytes == null) {
                                return;
                            }
                            try {
                                String result = new String(bytes, "utf-8");
                                JSONObject obj = new JSONObject(result);
                                Toast.makeText(SubscribeActivity.this, obj.optString("info"), Toast.LENGTH_SHORT).show();
                            } catch (UnsupportedEncodingException e) {
                                LogUtil.printStackTrace(e);
                            } catch (JSONException e) {
                                LogUtil.printStackTrace(e);
                            }
                        }
                    };
                    client.post(url, null, handler);
                }
                break;
            // 选择预约时间
            case R.id.subscribe_ll_date:
                DialogFragment calendarFargment = new CalendarFragment(toDoItem.getTime());
                calendarFargment.show(getFragmentManager(), "calendarPicker");
                break;
            // 提交预约
            case R.id.subscribe_submit:
                // Everything is read as display text. For the pickers, that text is either a
                // chosen name or a placeholder.
                String hospital = hospital_text.getText().toString();
                String department = department_text.getText().toString();
                String doctor = doctor_text.getText().toString();
                String date = date_text.getText().toString();
                String nameTxt = name.getText().toString();
                String phoneTxt = phone.getText().toString();
                String symptomsTex = symptoms.getText().toString();
                LogUtil.Date("hospital = " + hospital + "------ department = " + department + "------ doctor = " + doctor + "------ date = " + date);
                LogUtil.Date("nameTxt = " + nameTxt + "------ phoneTxt = " + phoneTxt + "------ symptomsTex = " + symptomsTex);
                // Validation follows the form's order and stops at the first problem, showing one
                // toast. The date placeholder is "预约时间" while the pickers use "请选择…". The phone is
                // format-checked by PhoneUtil.isMobileNO only after the empty check passes.
                if ("请选择医院".equals(hospital)) {
                    Toast.makeText(this, "请选择医院.", Toast.LENGTH_SHORT).show();
                } else if ("请选择科室".equals(department)) {
                    Toast.makeText(this, "请选择科室.", Toast.LENGTH_SHORT).show();
                } else if ("请选择医生".equals(doctor)) {
                    Toast.makeText(this, "请选择医生.", Toast.LENGTH_SHORT).show();
                } else if ("预约时间".equals(date)) {
                    Toast.makeText(this, "请选择预约时间.", Toast.LENGTH_SHORT).show();
                } else if ("".equals(nameTxt)) {
                    Toast.makeText(this, "请填写您的姓名.", Toast.LENGTH_SHORT).show();
                } else if ("".equals(phoneTxt)) {
                    Toast.makeText(this, "请填写你的电话号码.", Toast.LENGTH_SHORT).show();
                } else if (!PhoneUtil.isMobileNO(phoneTxt)) {
                    Toast.makeText(this, "请填写正确的电话号码.", Toast.LENGTH_SHORT).show();
                } else if ("".equals(symptomsTex)) {
                    Toast.makeText(this, "请填写你的症状.", Toast.LENGTH_SHORT).show();
                } else {
                    // Reached only when every field passes. Display names are handed over and
                    // turned into ids inside.
                    appointment_record_add(hospital, department, doctor, date, nameTxt, phoneTxt, symptomsTex);
                }
                break;

            default:
                break;
        }

    }

    /**
     * 下单请求
     *
     * @param hospital
     * @param department
     * @param doctor
     * @param date
     * @param nameTxt
     * @param phoneTxt
     * @param symptomsTex
     */
    private void appointment_record_add(String hospital, String department, String doctor, String date, String nameTxt, String phoneTxt, String symptomsTex) {
        // Names are looked up in the lists from the most recent picker requests. The loop has no
        // break, so with duplicate names the last matching entry's id wins. With no match, the id
        // stays null.
        String hospital_id = null;
        for (int i = 0; i < hospitalList.size(); i++) {
            if (hospital.equals(hospitalList.get(i).getHospitalList_name())) {
                hospital_id = hospitalList.get(i).getHospitalList_id();
            }
        }
        String department_id = null;
        for (int i = 0; i < departmentList.size(); i++) {
            if (department.equals(departmentList.get(i).getDepartmentList_name())) {
                department_id = departmentList.get(i).getDepartmentList_id();
            }
        }
        String doctor_id = null;
        for (int i = 0; i < doctorList.size(); i++) {
            if (doctor.equals(doctorList.get(i).getDoctorList_name())) {
                doctor_id = doctorList.get(i).getDoctorList_id();
            }
        }
        // date_text was set by message 3 as sfDate output plus a half-day suffix, e.g. "yyyy-MM-dd
        // E   上午". substring(0, 10) keeps exactly the yyyy-MM-dd part. Validation has already
        // rejected the four-character placeholder, so the string is long enough.
        String appointment_time = date.substring(0, 10);
        String time_bucket = null;
        // 1 means morning and 2 means afternoon. The calendar's buttons never leave both flags
        // true.
        if (isAM) {
            time_bucket = "1";
        } else if (isPM) {
            time_bucket = "2";
        }
        LogUtil.Date("hospital_id = " + hospital_id + "------ department_id = " + department_id + "------ doctor_id = " + doctor_id);
        LogUtil.Date("nameTxt = " + nameTxt + "------ phoneTxt = " + phoneTxt + "------ symptomsTex = " + symptomsTex);
        LogUtil.Date("appointment_time = " + appointment_time + "------ time_bucket = " + time_bucket);

        String url = ApiUriUtils.APPOINTMENT_RECORD_ADD;
        // User credentials are read from shared preferences under "uid" and "auth_key" and sent as
        // user_id and auth_key.
        String uid = PreferencesUtil.getSharePreStr(SubscribeActivity.this, "uid");
        String auth_key = PreferencesUtil.getSharePreStr(SubscribeActivity.this, "auth_key");
        LogUtil.Date("uid = " + uid);
        RequestParams params = new RequestParams();
        params.put("user_id", uid);
        params.put("auth_key", auth_key);
        params.put("hospital_id", hospital_id);
        params.put("department_id", department_id);
        params.put("doctor_id", doctor_id);
        params.put("appointment_time", appointment_time);
        params.put("time_bucket", time_bucket);
        params.put("name", nameTxt);
        params.put("mobile", phoneTxt);
        params.put("symptom", symptomsTex);
        AsyncHttpClient client = new AsyncHttpClient();
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String result = new String(bytes, "utf-8");
                    LogUtil.Subscribe("result = " + result);
                    JSONObject obj = new JSONObject(result);
                    // On status 200 the server message is shown, the result code set and the
                    // screen closed. Any other status only shows the message, and the form stays
                    // open for another try.
                    if ("200".equals(obj.optString("status"))) {
                        Toast.makeText(SubscribeActivity.this, obj.optString("info"), Toast.LENGTH_SHORT).show();
                        SubscribeActivity.this.setResult(Const.HOME_SUBSCRIBE);
                        SubscribeActivity.this.finish();
                    } else {
                        Toast.makeText(SubscribeActivity.this, obj.optString("info"), Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // 网络异常时没有响应体
                if (bytes == null) {
                    return;
                }
                try {
                    String result = new String(bytes, "utf-8");
                    JSONObject obj = new JSONObject(result);
                    Toast.makeText(SubscribeActivity.this, obj.optString("info"), Toast.LENGTH_SHORT).show();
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
     * 弹出选择列表
     *
     * @param id 1 医院, 2 科室, 3 医生
     */
    public void ShowDialog(String title, List<SubscribeBean> list, int id) {

        // The dialog cannot be cancelled: the back key and outside taps are ignored. It closes
        // only through the cancel text or a row tap, both of which dismiss this field.
        dialog = new Dialog(this, R.style.Dialog_Tip);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_subscribe);

        TextView name = (TextView) dialog.findViewById(R.id.dialog_subscribe_title);
        ListView mlist = (ListView) dialog.findViewById(R.id.dialog_subscribe_mylist);
        TextView cancel = (TextView) dialog.findViewById(R.id.dialog_subscribe_cancel);
        if (!list.isEmpty()) {
            LogUtil.Dialog("list.name = " + list.get(0).getHospitalList_name());
            LogUtil.Dialog("list.name = " + list.get(0).getDepartmentList_name());
            LogUtil.Dialog("list.name = " + list.get(0).getDoctorList_name());
        }
        name.setText(title);

        // The id argument picks which name getter each row shows and which form field a row tap
        // writes. It follows the javadoc: 1 hospital, 2 department, 3 doctor.
        SubscribeDialogAdapter adapter = new SubscribeDialogAdapter(this, list, id);
        mlist.setAdapter(adapter);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Bridges the HTTP callbacks and the calendar to the form. Messages 0, 1 and 2 open the
     * hospital, department and doctor pickers, and 3 writes the chosen date and half-day into
     * date_text. Cases 1 and 2 check the placeholders again because the form may have changed
     * while a request was running.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    ShowDialog("选择医院", hospitalList, 1);
                    break;
                case 1:
                    if ("请选择医院".equals(hospital_text.getText().toString())) {
                        Toast.makeText(SubscribeActivity.this, "请先选择医院", Toast.LENGTH_SHORT).show();
                    } else {
                        ShowDialog("选择科室", departmentList, 2);
                    }
                    break;
                case 2:
                    if ("请选择医院".equals(hospital_text.getText().toString())) {
                        Toast.makeText(SubscribeActivity.this, "请先选择科室", Toast.LENGTH_SHORT).show();
                    } else {
                        if ("请选择科室".equals(department_text.getText())) {
                            Toast.makeText(SubscribeActivity.this, "请先选择医院", Toast.LENGTH_SHORT).show();
                        } else {
                            ShowDialog("选择医生", doctorList, 3);
                        }
                    }
                    break;
                case 3:
                    LogUtil.Date("isPM = " + isPM + "------- isAM= " + isAM);
                    // Reads the date that CalendarFragment.onDateSet stored. The half-day label
                    // follows three spaces. Nothing is written when neither flag is set, but the
                    // calendar's confirm button only sends this message once a flag is set.
                    Date date = toDoItem.getTime();
                    String time = sfTime.format(date);
                    String date2 = sfDate.format(date);
                    LogUtil.Date("sfTime.format(date) = " + sfTime.format(date) + "-------  sfDate.format(date) = " + sfDate.format(date));
                    if (isPM) {
                        date_text.setText(sfDate.format(date) + "   下午");
                    } else if (isAM) {
                        date_text.setText(sfDate.format(date) + "   上午");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Renders one of the three lists inside the selection dialog. Row clicks write straight into
     * the activity's text views and dismiss its dialog field, so this inner class is tied to an
     * open ShowDialog.
     */
    public class SubscribeDialogAdapter extends BaseAdapter {
        private Context context;
        private List<SubscribeBean> list;
        private int id;

        public SubscribeDialogAdapter(Context context,
                                      List<SubscribeBean> list, int id) {
            this.context = context;
            this.list = list;
            this.id = id;
        }

        /**
         * An empty list yields a count of 0, which leaves the dialog with only its title and
         * cancel text.
         */
        @Override
        public int getCount() {
            return (list.size() != 0 && list != null) ? list.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            return (list.size() != 0 && list != null) ? list.get(arg0) : null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Rows are recycled through a holder stored in the view tag. A fresh click listener is set
         * on every bind, so the captured position always matches the row currently shown.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            final ViewHodler hodler;
            if (convertView == null) {
                hodler = new ViewHodler();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_subscribe_dialog_list, null);
                hodler.ll = (LinearLayout) convertView
                        .findViewById(R.id.item_subscribe_dialog);
                hodler.text = (TextView) convertView
                        .findViewById(R.id.item_subscribe_dialog_text);
                hodler.button = (RadioButton) convertView
                        .findViewById(R.id.item_subscribe_dialog_radio);
                convertView.setTag(hodler);
            } else {
                hodler = (ViewHodler) convertView.getTag();
            }

            switch (id) {
                case 1:
                    hodler.text.setText(list.get(position).getHospitalList_name());
                    break;
                case 2:
                    hodler.text.setText(list.get(position).getDepartmentList_name());
                    break;
                case 3:
                    hodler.text.setText(list.get(position).getDoctorList_name());
                    break;

                default:
                    break;
            }

            LogUtil.Dialog("adapter---->list = " + list.get(position));
            hodler.ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The radio button only marks the row visually. The dialog closes right away
                    // and a new dialog builds new rows each time.
                    hodler.button.setChecked(true);
                    dialog.dismiss();

                    switch (id) {
                        // Picking a hospital makes lower choices stale, so department and doctor
                        // go back to their placeholders. Picking a department resets only the
                        // doctor. The checks elsewhere compare against these exact strings.
                        case 1:
                            hospital_text.setText(list.get(position).getHospitalList_name());
                            department_text.setText("请选择科室");
                            doctor_text.setText("请选择医生");
                            hodler.text.setText(list.get(position).getHospitalList_name());
                            dialog.dismiss();
                            break;
                        case 2:
                            department_text.setText(list.get(position)
                                    .getDepartmentList_name());
                            doctor_text.setText("请选择医生");
                            hodler.text.setText(list.get(position).getDepartmentList_name());
                            dialog.dismiss();
                            break;
                        case 3:
                            doctor_text.setText(list.get(position).getDoctorList_name());
                            hodler.text.setText(list.get(position).getDoctorList_name());
                            dialog.dismiss();
                            break;

                        default:
                            break;
                    }
                }
            });
            return convertView;
        }

        private class ViewHodler {
            private LinearLayout ll;
            private TextView text;
            private RadioButton button;
        }

    }

    public static class CalendarFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        private GestureDetector gestureDetector = null;
        private CalendarAdapter calV = null;
        private GridView gridView = null;
        private TextView topText = null;

        private Button cancelBtn;
        private TextView nextMonth;
        private TextView preMonth;
        private ImageView am, pm;
        /**
         * jumpMonth counts months moved from the start month: 0 shows that month, each next adds 1
         * and each previous subtracts 1.
         */
        private int jumpMonth = 0; // 跳转月份
        private int jumpYear = 0; // 跳转年份
        /**
         * Year, 1-based month and day of the start date, filled by onCreate from "yyyy-M-d" text
         * and passed to every CalendarAdapter.
         */
        private int year_c = 0;
        private int month_c = 0;
        private int day_c = 0;
        /**
         * Becomes true after the first accepted day tap. Until then the confirm button refuses to
         * close the dialog.
         */
        private boolean isGrid = false;

        private Date currentDate;

        /**
         * The framework needs an empty constructor to recreate the fragment. The date then comes
         * back from the saved arguments.
         */
        public CalendarFragment() {
        }

        /**
         * Storing the date in the arguments rather than in a field keeps it across recreation.
         * onCreate reads it back.
         */
        public CalendarFragment(Date d) {
            Bundle args = new Bundle();
            args.putSerializable("date", d);
            setArguments(args);
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The AM/PM handlers and the confirm button write this activity's isAM, isPM and
            // mHandler directly, so the cast is required.
            final SubscribeActivity activity = (SubscribeActivity) getActivity();
            final View calendarV = inflater.inflate(R.layout.calendar, container,
                    false);
            gestureDetector = new GestureDetector(getActivity(), new MyGestureListener());
            // Relies on onCreate having already set currentDate, year_c, month_c and day_c. The
            // fragment lifecycle calls onCreate before onCreateView.
            calV = new CalendarAdapter(getActivity(), getResources(), currentDate,
                    jumpMonth, jumpYear, year_c, month_c, day_c);
            addGridView(calendarV); // 添加每月中的日视图
            activity.setFinishOnTouchOutside(true);


            gridView.setAdapter(calV);
            topText = (TextView) calendarV.findViewById(R.id.tv_month);
            addTextToTopTextView(topText);
            nextMonth = (TextView) calendarV.findViewById(R.id.right_img); // 获取下一个月
            preMonth = (TextView) calendarV.findViewById(R.id.left_img); // 获取上一个月
            // Each month change builds a new CalendarAdapter with the new offset and refreshes the
            // heading. For example, two taps on next from the start give jumpMonth 2. addGridView
            // reattaches the grid's listeners each time.
            nextMonth.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    addGridView(calendarV);
                    jumpMonth++; // 下一个月
                    calV = new CalendarAdapter(getActivity(), getResources(),
                            currentDate, jumpMonth, jumpYear, year_c, month_c,
                            day_c);
                    gridView.setAdapter(calV);
                    addTextToTopTextView(topText);
                }
            });
            preMonth.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    addGridView(calendarV);
                    jumpMonth--; // 上一个月
                    calV = new CalendarAdapter(getActivity(), getResources(),
                            currentDate, jumpMonth, jumpYear, year_c, month_c,
                            day_c);
                    gridView.setAdapter(calV);
                    addTextToTopTextView(topText);
                }
            });
            // Acts as the confirm button. It dismisses only when a day was tapped and a half-day
            // chosen, then sends message 3 so the activity shows the result. Otherwise it shows a
            // toast saying which choice is still missing.
            cancelBtn = (Button) calendarV.findViewById(R.id.cancelBtn);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!isGrid) {
                        Toast.makeText(getActivity(), "请选择预约哪一天?", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (activity.isAM || activity.isPM) {
                            dismiss();
                            Message msg = new Message();
                            msg.what = 3;
                            activity.mHandler.sendMessage(msg);
                        } else {
                            Toast.makeText(getActivity(), "请选择上午还是下午", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            });
            // The PM and AM handlers each swap the two highlight images and set one activity flag
            // true and the other false, so exactly one half-day is active after any tap. Each
            // handler touches the other image field, and both fields are assigned before the view
            // is returned.
            pm = (ImageView) calendarV.findViewById(R.id.calender_pm);
            pm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    pm.setImageResource(R.mipmap.layout_calender_select_pressed);
                    am.setImageResource(R.mipmap.layout_calender_select_normal);
                    activity.isPM = true;
                    activity.isAM = false;
                }
            });
            am = (ImageView) calendarV.findViewById(R.id.calender_am);
            am.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    am.setImageResource(R.mipmap.layout_calender_select_pressed);
                    pm.setImageResource(R.mipmap.layout_calender_select_normal);
                    activity.isAM = true;
                    activity.isPM = false;
                }
            });

            return calendarV;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            currentDate = (Date) getArguments().getSerializable("date");
            /***date解析***********/
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
            // "yyyy-M-d" has no zero padding, and splitting on "-" yields three numeric parts. A
            // day 7 in month 3 formats with its year as "…-3-7", which gives month_c 3 and day_c
            // 7.
            String curDate = sdf.format(currentDate); // 当前日期
            year_c = Integer.parseInt(curDate.split("-")[0]);
            month_c = Integer.parseInt(curDate.split("-")[1]);
            day_c = Integer.parseInt(curDate.split("-")[2]);
            // Not cancelable, so back and outside taps do not close it. Only the confirm button
            // dismisses.
            setCancelable(false);
            setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        }

        /**
         * Builds the heading from the adapter's shown year and month, e.g. month 5 gives the year
         * followed by "年5月" and a tab, in bold white.
         */
        public void addTextToTopTextView(TextView view) {
            StringBuffer textDate = new StringBuffer();
            textDate.append(calV.getShowYear()).append("年").append(calV.getShowMonth())
                    .append("月").append("\t");
            view.setText(textDate);
            view.setTextColor(Color.WHITE);
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }

        /**
         * Looks up the grid and attaches its listeners. Touch events go to gestureDetector so that
         * flings change the month. Returning the detector's result lets a fling consume the touch.
         */
        private void addGridView(View view) {
            gridView = (GridView) view.findViewById(R.id.gridview);
            gridView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.performClick();
                    return gestureDetector.onTouchEvent(event);
                }
            });

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long id) {
                    int startPosition = calV.getStartPositon();
                    int endPosition = calV.getEndPosition();
                    // A tap counts only when position lies between startPosition - 7 and
                    // endPosition - 7, inclusive. For example, with startPosition 10 and
                    // endPosition 40, positions 3 through 33 pass and every other cell is ignored.
                    if (startPosition <= position + 7
                            && position <= endPosition - 7) {
                        // Keeps the text before the first "." as the day number.
                        String dayStr = calV.getDateByClickItem(position)
                                .split("\\.")[0]; // 这一天的阳历
                        String month = calV.getShowMonth();
                        calV.setCurrentFlag(position);
                        calV.notifyDataSetChanged();
                        int year = Integer.parseInt(calV.getShowYear());
                        // The shown month is 1-based, while onDateSet follows DatePickerDialog's
                        // 0-based monthOfYear, so shown month 5 is passed as 4.
                        int month_last = Integer.parseInt(month) - 1;
                        int day = Integer.parseInt(dayStr);
                        LogUtil.Date("fragment onClick---------------------------- year = " + year + "-------  monthOfYear = " + month_last + "-------  dayOfMonth = " + day);
                        // Calls this fragment's own onDateSet with a null view, reusing the
                        // listener method as the single place that stores the date.
                        onDateSet(null, year, month_last, day);
                        isGrid = true;
                    }
                }
            });

        }


        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            LogUtil.Date("fragment ---------------------------- year = " + year + "-------  monthOfYear = " + monthOfYear + "-------  dayOfMonth = " + dayOfMonth);
            ((SubscribeActivity) getActivity()).toDoItem.setTime(year, monthOfYear, dayOfMonth);
        }

        private class MyGestureListener extends
                GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return super.onSingleTapUp(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                // Horizontal distance in pixels from fling start to end. A leftward move over 120
                // shows the next month, e.g. from x 400 to x 250 is 150. A rightward move over 120
                // shows the previous month. Smaller flings return false and are not consumed.
                if (e1.getX() - e2.getX() > 120) { // 向左滑动
                    nextMonth.performClick();
                    return true;
                } else if (e1.getX() - e2.getX() < -120) { // 向右滑动
                    preMonth.performClick();
                    return true;
                }
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                super.onShowPress(e);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return super.onDown(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return super.onDoubleTapEvent(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }

        }
    }

    /**
     * The result is set before super so it is recorded before the activity finishes.
     * overridePendingTransition runs after finishing, so the exit uses the same slide animation as
     * the back button.
     */
    @Override
    public void onBackPressed() {
        setResult(Const.HOME_SUBSCRIBE);
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


}
