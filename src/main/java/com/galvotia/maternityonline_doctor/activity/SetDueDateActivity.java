/*
 * Hosts a two-page pager for the due date, titled "输入预产期" and "计算预产期"; SetDueDateAdapter supplies
 * a page for each title. Leaving by the back key or the title bar's left button returns result
 * code Const.MAIN_SET_DUE_DATE.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.adapter.SetDueDateAdapter;
import com.galvotia.maternityonline_doctor.util.Const;
import com.easemob.easeui.widget.EaseTitleBar;

import java.util.Arrays;

/**
 * 设置预产期：输入预产期，或按末次月经和周期计算
 */
public class SetDueDateActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_due_date);

        EaseTitleBar titleBar = (EaseTitleBar) findViewById(R.id.set_due_date_title);
        titleBar.setVisibility(View.VISIBLE, View.GONE, View.INVISIBLE);
        titleBar.setTitle("预产期");
        titleBar.setLeftImageResource(R.mipmap.back);
        // The activity handles the left button itself; onClick reacts only to R.id.left_layout.
        titleBar.setLeftLayoutClickListener(this);

        ViewPager pager = (ViewPager) findViewById(R.id.set_due_date_pager);
        pager.setAdapter(new SetDueDateAdapter(getSupportFragmentManager(), this,
                Arrays.asList("输入预产期", "计算预产期")));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                // Set before finish so that the caller receives Const.MAIN_SET_DUE_DATE in its
                // result.
                setResult(Const.MAIN_SET_DUE_DATE);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key returns the same result code as the title bar's button.
        setResult(Const.MAIN_SET_DUE_DATE);
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
