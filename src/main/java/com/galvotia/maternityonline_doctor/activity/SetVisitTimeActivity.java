/*
 * Lets a doctor choose weekdays for visits by toggling seven day labels, then posts the choice to
 * the server. onCreate binds the views, pre-selects days from the comma-separated day codes stored
 * in preferences under "appointment_data", and then wires the click listener. Seven boolean flags
 * hold the selection and are shared by the toggle, reset and submit branches of onClick. Submit
 * turns the flags into day codes in list, and UpDateMsg joins them and posts them. Only a reply
 * with status "200" writes the new string back to preferences and closes the screen; back and the
 * title bar's left area also close it with the same result code.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;
import com.easemob.easeui.widget.EaseTitleBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import com.galvotia.maternityonline_doctor.util.ApiUriUtils;
import com.galvotia.maternityonline_doctor.util.Const;

public class SetVisitTimeActivity extends Activity implements View.OnClickListener {

    private TextView monday;
    private TextView tuesday;
    private TextView wednesday;
    private TextView thursday;
    private TextView friday;
    private TextView saturday;
    private TextView sunday;
    private TextView reSet;
    private TextView submit;
    private EaseTitleBar titleBar;
    /**
     * Day codes collected from the flags at submit time; UpDateMsg reads it, and reset empties it.
     */
    private List<String> list;
    /**
     * Stored day codes after splitting the preference string; only initData reads it.
     */
    private String[] rs;
    /**
     * Selection state per day, kept in step with each label's look: true means round background
     * and white text.
     */
    private boolean iSsunday=false;
    private boolean iSmonday=false;
    private boolean iStuesday=false;
    private boolean iSwednesday=false;
    private boolean iSthursday=false;
    private boolean iSfriday=false;
    private boolean iSsaturday=false;



    /**
     * initView must run first because initData and initOnClick use the view fields. initData runs
     * before initOnClick, so the flags reflect the stored days before any click can toggle them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_visit_time);
        initView();
        initData();
        initOnClick();


    }

    private void initOnClick() {
        titleBar.setLeftLayoutClickListener(this);
        reSet.setOnClickListener(this);
        submit.setOnClickListener(this);
        sunday.setOnClickListener(this);
        monday.setOnClickListener(this);
        tuesday.setOnClickListener(this);
        wednesday.setOnClickListener(this);
        thursday.setOnClickListener(this);
        friday.setOnClickListener(this);
        saturday.setOnClickListener(this);
    }

    private void initData() {
        titleBar.setVisibility(View.VISIBLE, View.GONE, View.INVISIBLE);
        titleBar.setTitle("设置出诊时间");
        titleBar.setLeftImageResource(R.mipmap.back);
        // Reads the same key the success handler writes, so the screen reopens with the last
        // selection the server accepted.
        String s= PreferencesUtil.getSharePreStr(SetVisitTimeActivity.this,"appointment_data");
        if (s!=null||!"".equals(s)){
            String pattern=",";
            Pattern pat = Pattern.compile(pattern);
            // Splitting on commas turns "MON,WED" into ["MON","WED"]. An empty string gives a
            // single empty element, which matches no code, so no day is selected.
            rs = pat.split(s);
        }
        list = new ArrayList<String >();
        // Each element is checked against all seven codes. Matching is exact and case-sensitive,
        // so " TUE" with a space selects nothing. A repeated code only sets the same flag and
        // highlight again.
        for (int i=0;i<rs.length;i++){
            if ("MON".equals(rs[i])){
                monday.setBackgroundResource(R.mipmap.round);
                monday.setTextColor(Color.WHITE);
                iSmonday=true;}
            if ("TUE".equals(rs[i])) {
                tuesday.setBackgroundResource(R.mipmap.round);
                tuesday.setTextColor(Color.WHITE);
                iStuesday = true;
            }
            if ("WED".equals(rs[i])){
                wednesday.setBackgroundResource(R.mipmap.round);
                wednesday.setTextColor(Color.WHITE);
                iSwednesday=true;}
            if ("THU".equals(rs[i])) {
                thursday.setBackgroundResource(R.mipmap.round);
                thursday.setTextColor(Color.WHITE);
                iSthursday = true;
            }
            if ("FRI".equals(rs[i])) {
                friday.setBackgroundResource(R.mipmap.round);
                friday.setTextColor(Color.WHITE);
                iSfriday = true;
            }
            if ("SAT".equals(rs[i])) {
                saturday.setBackgroundResource(R.mipmap.round);
                saturday.setTextColor(Color.WHITE);
                iSsaturday = true;
            }
            if ("SUN".equals(rs[i])){
                sunday.setBackgroundResource(R.mipmap.round);
                sunday.setTextColor(Color.WHITE);
                iSsunday=true;
            }
        }
    }

    private void initView() {
        titleBar = (EaseTitleBar) findViewById(R.id.set_visit_time_title);
        sunday = (TextView) findViewById(R.id.set_visit_time_sunday);
        monday = (TextView) findViewById(R.id.set_visit_time_monday);
        tuesday = (TextView) findViewById(R.id.set_visit_time_tuesday);
        wednesday = (TextView) findViewById(R.id.set_visit_time_wednesday);
        thursday = (TextView) findViewById(R.id.set_visit_time_thursday);
        friday = (TextView) findViewById(R.id.set_visit_time_friday);
        saturday = (TextView) findViewById(R.id.set_visit_time_saturday);
        reSet = (TextView) findViewById(R.id.set_visit_time_reset);
        submit = (TextView) findViewById(R.id.set_visit_time_submit);
    }

    /**
     * One handler serves the seven day labels, reset, submit and the title bar's left area, and it
     * dispatches on the view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
            case R.id.set_visit_time_sunday:
                // Toggle: the flag decides the current state. A selected day loses its background
                // and gets the dark "#231a22" text, and an unselected day gets the round
                // background and white text. The flag flips after the view changes. The other six
                // day cases repeat this pattern.
                if (iSsunday){
                    sunday.setBackground(null);
                    sunday.setTextColor(Color.parseColor("#231a22"));
                   iSsunday=false;
                }else{
                    sunday.setBackgroundResource(R.mipmap.round);
                    sunday.setTextColor(Color.WHITE);
                    iSsunday=true;
                }
                break;
            case R.id.set_visit_time_monday:
                if (iSmonday){
                    monday.setBackground(null);
                    monday.setTextColor(Color.parseColor("#231a22"));
                    iSmonday=false;
                }else{
                    monday.setBackgroundResource(R.mipmap.round);
                    monday.setTextColor(Color.WHITE);
                    iSmonday=true;
                }

                break;
            case R.id.set_visit_time_tuesday:
                if (iStuesday){
                    tuesday.setBackground(null);
                    tuesday.setTextColor(Color.parseColor("#231a22"));
                    iStuesday=false;
                }else{
                    tuesday.setBackgroundResource(R.mipmap.round);
                    tuesday.setTextColor(Color.WHITE);
                    iStuesday=true;
                }

                break;
            case R.id.set_visit_time_wednesday:
                if (iSwednesday){
                    wednesday.setBackground(null);
                    wednesday.setTextColor(Color.parseColor("#231a22"));
                    iSwednesday=false;
                }else{
                    wednesday.setBackgroundResource(R.mipmap.round);
                    wednesday.setTextColor(Color.WHITE);
                    iSwednesday=true;
                }

                break;
            case R.id.set_visit_time_thursday:
                if (iSthursday){
                    thursday.setBackground(null);
                    thursday.setTextColor(Color.parseColor("#231a22"));
                    iSthursday=false;
                }else{
                    thursday.setBackgroundResource(R.mipmap.round);
                    thursday.setTextColor(Color.WHITE);
                    iSthursday=true;
                }

                break;
            case R.id.set_visit_time_friday:
                if (iSfriday){
                    friday.setBackground(null);
                    friday.setTextColor(Color.parseColor("#231a22"));
                    iSfriday=false;
                }else{
                    friday.setBackgroundResource(R.mipmap.round);
                    friday.setTextColor(Color.WHITE);
                    iSfriday=true;
                }

                break;
            case R.id.set_visit_time_saturday:
                if (iSsaturday){
                    saturday.setBackground(null);
                    saturday.setTextColor(Color.parseColor("#231a22"));
                    iSsaturday=false;
                }else{
                    saturday.setBackgroundResource(R.mipmap.round);
                    saturday.setTextColor(Color.WHITE);
                    iSsaturday=true;
                }

                break;
            // Reset changes only the flags, the views and list. Nothing is sent or saved here, so
            // leaving without submitting keeps the stored value.
            case R.id.set_visit_time_reset:
                sunday.setBackground(null);
                monday.setBackground(null);
                tuesday.setBackground(null);
                wednesday.setBackground(null);
                thursday.setBackground(null);
                friday.setBackground(null);
                saturday.setBackground(null);
                sunday.setTextColor(Color.parseColor("#231a22"));
                monday.setTextColor(Color.parseColor("#231a22"));
                tuesday.setTextColor(Color.parseColor("#231a22"));
                wednesday.setTextColor(Color.parseColor("#231a22"));
                thursday.setTextColor(Color.parseColor("#231a22"));
                friday.setTextColor(Color.parseColor("#231a22"));
                saturday.setTextColor(Color.parseColor("#231a22"));
                iSsunday=false;
                iSmonday=false;
                iStuesday=false;
                iSwednesday=false;
                iSthursday=false;
                iSfriday=false;
                iSsaturday=false;
                list.clear();
                break;
            case R.id.set_visit_time_submit:
                // List is rebuilt from the flags on each submit, so the order is fixed from SUN
                // through SAT whatever the click order. For example, clicking Friday and then
                // Sunday yields ["SUN","FRI"].
                list.clear();
                if (iSsunday){
                    list.add("SUN");}
                if (iSmonday){
                    list.add("MON");}
                if (iStuesday){
                    list.add("TUE");}
                if (iSwednesday){
                    list.add("WED");}
                if (iSthursday){
                    list.add("THU");}
                if (iSfriday){
                    list.add("FRI");}
                if (iSsaturday){
                    list.add("SAT");}
                // Logs each collected code; the result is not affected.
                for (int i = 0; i <list.size() ; i++) {
                    LogUtil.Visit("lsit = "+list.get(i));
                }
                UpDateMsg();
                break;
            // Leaving through the title bar sends the same result code as a successful submit, so
            // the caller cannot tell from the code alone whether anything changed.
            case R.id.left_layout:
                setResult(Const.PERSONAL_SET_VISIT_TIME);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }

    /**
     * Builds the request from the uid and auth_key stored in preferences plus the joined day
     * codes, then posts it asynchronously. What happens after that, including saving and closing,
     * is decided in the handler callbacks.
     */
    private void UpDateMsg() {
        String url = ApiUriUtils.UPDATE_DETAIL;
        String uid = PreferencesUtil.getSharePreStr(SetVisitTimeActivity.this,"uid");
        String auth_key = PreferencesUtil.getSharePreStr(SetVisitTimeActivity.this, "auth_key");
        RequestParams params = new RequestParams();
        params.put("user_id",uid);
        params.put("auth_key",auth_key);
        // Selected days are sent as a comma-separated list of day codes
        String appointment_data = null;
        // An empty selection is sent as an empty string rather than null, so clearing every day is
        // posted as an update like any other.
        if (list.size()==0){
            appointment_data="";
        }else{
            for (String s : list) {
                // The first code is assigned directly, and each later one is appended after a
                // comma. For example, ["SUN","FRI"] becomes "SUN" and then "SUN,FRI".
                if (appointment_data!=null&&!"".equals(appointment_data)){
                    appointment_data=appointment_data+","+s;
                }else{
                    appointment_data=s;
                }
            }
        }

        params.put("appointment_data",appointment_data);
        LogUtil.EditData("appointment_data = "+appointment_data);
         // The anonymous handler needs a final copy. It is the exact string that is saved on
         // success, so the preference matches what the server was sent.
         final String finalAppointment_data = appointment_data;
        AsyncHttpClient client=new AsyncHttpClient();
        AsyncHttpResponseHandler handler=new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "utf-8");
                    LogUtil.EditData("result = " + result);
                    JSONObject object = new JSONObject(result);
                    // The status is compared as a string through optString. Any other value, or a
                    // missing status, only shows the server's info text and keeps the screen open
                    // so the user can try again.
                    if ("200".equals(object.optString("status"))) {
                        Toast.makeText(SetVisitTimeActivity.this, object.optString("info"), Toast.LENGTH_LONG).show();
                        // The preference is updated only after the server accepts, so a failed
                        // post leaves the previously stored days in place.
                        PreferencesUtil.putSharePreStr(SetVisitTimeActivity.this,"appointment_data", finalAppointment_data);
                        setResult(Const.PERSONAL_SET_VISIT_TIME);
                        finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    } else {
                        Toast.makeText(SetVisitTimeActivity.this, object.optString("info"), Toast.LENGTH_LONG).show();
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
                    String result = new String(responseBody, "utf-8");
                    JSONObject object = new JSONObject(result);
                    Toast.makeText(SetVisitTimeActivity.this, object.optString("info"), Toast.LENGTH_LONG).show();
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }
        };
       // The post returns at once; the Toast, preference write and finish all happen later in the
       // callbacks above.
       client.post(url, params, handler);
    }

    /**
     * Back also returns PERSONAL_SET_VISIT_TIME and uses the same slide-out animation as the other
     * exits, whether or not anything was submitted.
     */
    @Override
    public void onBackPressed() {
        setResult(Const.PERSONAL_SET_VISIT_TIME);
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

}
