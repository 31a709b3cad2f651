/*
 * Shows a doctor's weekly visiting days and an on/off switch for visiting. onCreate binds the
 * title bar, seven day labels and the submit button, then sets up the bar and makes this activity
 * the click listener for the left title layout, the right title layout and the submit button. The
 * right title button opens SetVisitTimeActivity for a result, and onActivityResult marks each
 * returned day with a round background. The submit button flips the "isopen" preference along with
 * its own text and background, and onActivityResult later checks that text.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;
import com.galvotia.maternityonline_doctor.util.Const;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.List;

public class VisitActivity extends Activity implements View.OnClickListener {

    private EaseTitleBar titleBar;

    private TextView sunday;
    private TextView monday;
    private TextView tuesday;
    private TextView wednesday;
    private TextView thursday;
    private TextView friday;
    private TextView saturday;

    private TextView submit;

    /**
     * Stays true until the first tap on the submit button, and that first tap switches visiting on
     * without looking at the stored value.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit);

        // initView must run first, because initData and initOnClick both use the view fields it
        // fills.
        initView();
        initData();
        initOnClick();

    }

    private void initOnClick() {
        titleBar.setLeftLayoutClickListener(this);
        titleBar.setRightLayoutClickListener(this);

        submit.setOnClickListener(this);
    }

    private void initData() {
        titleBar.setVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
        titleBar.setTitle("出诊时间");
        titleBar.setLeftImageResource(R.mipmap.back);
        titleBar.setRightImageResource(R.mipmap.edit);
    }

    private void initView() {
        titleBar = (EaseTitleBar) findViewById(R.id.visit_title);
        sunday = (TextView) findViewById(R.id.visit_sunday);
        monday = (TextView) findViewById(R.id.visit_monday);
        tuesday = (TextView) findViewById(R.id.visit_tuesday);
        wednesday = (TextView) findViewById(R.id.visit_wednesday);
        thursday = (TextView) findViewById(R.id.visit_thursday);
        friday = (TextView) findViewById(R.id.visit_friday);
        saturday = (TextView) findViewById(R.id.visit_saturday);

        submit = (TextView) findViewById(R.id.visit_submit);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.left_layout:
                // The result is set before finish so the caller receives Const.PERSONAL_VISIT.
                setResult(Const.PERSONAL_VISIT);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.right_layout:
                Intent intent = new Intent(VisitActivity.this, SetVisitTimeActivity.class);
                // onActivityResult matches this request code to read the chosen days.
                startActivityForResult(intent,Const.PERSONAL_SET_VISIT_TIME);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.visit_submit:
                // Read before the branch so that every tap after the first toggles from the stored
                // state.
                boolean isOpen = PreferencesUtil.getSharePreBoolean(VisitActivity.this,"isopen");
                // Example: on a fresh screen the first tap writes true and shows 关闭出诊 even if
                // isopen was already true; the second tap reads true, writes false and shows 开启出诊.
                if (isFirst){
                    submit.setBackgroundResource(R.drawable.bg_visit_3);
                    submit.setText("关闭出诊");
                    PreferencesUtil.putSharePreBoolean(VisitActivity.this,"isopen",true);
                    isFirst = false;
                }else {
                    if (isOpen){
                        submit.setBackgroundResource(R.drawable.bg_visit_2);
                        submit.setText("开启出诊");
                        PreferencesUtil.putSharePreBoolean(VisitActivity.this,"isopen",false);
                    }else {
                        submit.setBackgroundResource(R.drawable.bg_visit_3);
                        submit.setText("关闭出诊");
                        PreferencesUtil.putSharePreBoolean(VisitActivity.this,"isopen",true);
                    }
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from SetVisitTimeActivity that come back with data (a "list" of lower-case
        // English day names) are handled.
        if (requestCode == Const.PERSONAL_SET_VISIT_TIME && data != null) {
            List<String> list = (List<String>) data.getSerializableExtra("list");
            LogUtil.Visit("list = " + list.toString());
            // An empty list leaves every day label as it is.
            if (list.size() == 0){
                return;
            }
            //判断出诊开关是否打开
            if ("开启出诊".equals(submit.getText())){
                return;
            }
            // Each name marks only its own label, and names outside the seven match nothing.
            // Labels already marked are not cleared here.
            for (int i = 0;i < list.size();i ++){
                if ("sunday".equals(list.get(i).toString())){
                    sunday.setBackgroundResource(R.mipmap.round);
                }else if ("monday".equals(list.get(i).toString())){
                    monday.setBackgroundResource(R.mipmap.round);
                }else if ("tuesday".equals(list.get(i).toString())){
                    tuesday.setBackgroundResource(R.mipmap.round);
                }else if ("wednesday".equals(list.get(i).toString())){
                    wednesday.setBackgroundResource(R.mipmap.round);
                }else if ("thursday".equals(list.get(i).toString())){
                    thursday.setBackgroundResource(R.mipmap.round);
                }else if ("friday".equals(list.get(i).toString())){
                    friday.setBackgroundResource(R.mipmap.round);
                }else if ("saturday".equals(list.get(i).toString())){
                    saturday.setBackgroundResource(R.mipmap.round);
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, so the result has to be set before that call.
        setResult(Const.PERSONAL_VISIT);
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
