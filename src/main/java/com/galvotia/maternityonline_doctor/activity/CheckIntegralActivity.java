/*
 * Shows one points record, passed in as the Serializable "bean" extra, with its date, user, detail
 * text and points change. Points type "1" is shown as a gain in teal and "2" as a loss in red.
 * Leaving returns the PERSONAL_CHECK_INTEGRAL result code.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.bean.IntegralBean;
import com.galvotia.maternityonline_doctor.util.Const;
import com.easemob.easeui.widget.EaseTitleBar;

public class CheckIntegralActivity extends Activity implements View.OnClickListener {
    private EaseTitleBar titleBar;
    private TextView date, user, details, integral;
    private IntegralBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_integral);

        initView();
        initData();
        initOnClick();
    }

    private void initOnClick() {
        titleBar.setLeftLayoutClickListener(this);
    }

    private void initData() {
        titleBar.setVisibility(View.VISIBLE, View.GONE, View.INVISIBLE);
        titleBar.setTitle("积分详情");
        titleBar.setLeftImageResource(R.mipmap.back);

        // The extra must be present, since every field below is read from it.
        bean = (IntegralBean) getIntent().getSerializableExtra("bean");

        date.setText(bean.getCreate_time());
        details.setText(bean.getPoints_detail());
        user.setText(bean.getUser_name());
        // Example: type "2" with get_points "5" shows "-5" in red. Any other type leaves the
        // view's layout text and colour unchanged.
        if ("1".equals(bean.getPoints_type())) {
            integral.setText("获得积分： +" + bean.getGet_points());
            integral.setTextColor(Color.parseColor("#00c3d5"));
        } else if ("2".equals(bean.getPoints_type())) {
            integral.setText("失去积分： -" + bean.getGet_points());
            integral.setTextColor(Color.parseColor("#f24949"));
        }
    }

    private void initView() {
        titleBar = (EaseTitleBar) findViewById(R.id.integral_title);
        date = (TextView) findViewById(R.id.integral_date);
        user = (TextView) findViewById(R.id.integral_user);
        details = (TextView) findViewById(R.id.integral_details);
        integral = (TextView) findViewById(R.id.integral_integral);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                setResult(Const.PERSONAL_CHECK_INTEGRAL);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed so the caller receives the code when the activity
        // finishes.
        setResult(Const.PERSONAL_CHECK_INTEGRAL);
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
