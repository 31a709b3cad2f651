/*
 * Shows the About screen. onCreate finds the views, fills in the title bar and then wires clicks,
 * and that order matters because the fields are null until initView runs. Only the title bar's
 * left area and the disclaimer row get listeners. The disclaimer row opens DisclaimerActivity for
 * a result. Leaving by the back area or by the back key returns the result code
 * Const.PERSONAL_ABOUT to the caller.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.util.Const;
import com.easemob.easeui.widget.EaseTitleBar;

public class AboutActvity extends Activity implements View.OnClickListener{
   private LinearLayout using_the_strategy;
    private LinearLayout feedback;
    private LinearLayout version_check;
    private LinearLayout disclaimer;
    private TextView version;
    private EaseTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
        initData();
        initOnClick();

    }


    private void initOnClick() {
        titleBar.setLeftLayoutClickListener(this);
        disclaimer.setOnClickListener(this);
    }

    private void initData() {
        titleBar.setVisibility(View.VISIBLE,View.GONE,View.INVISIBLE);
        titleBar.setTitle("关于");
        titleBar.setLeftImageResource(R.mipmap.back);
    }

    private void initView() {
        titleBar=(EaseTitleBar)findViewById(R.id.about_title);
        using_the_strategy = (LinearLayout) findViewById(R.id.about_using_the_strategy);
        feedback = (LinearLayout) findViewById(R.id.about_feedback);
        version_check = (LinearLayout) findViewById(R.id.about_version_checking);
        disclaimer = (LinearLayout) findViewById(R.id.about_disclaimer);
        version = (TextView) findViewById(R.id.about_version);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Matches the title bar's left-area id, since setLeftLayoutClickListener hands that
            // view to onClick.
            case R.id.left_layout:
                // The constant is passed as the result code instead of RESULT_OK, so the caller
                // can tell which screen closed.
                setResult(Const.PERSONAL_ABOUT);
                finish();
                // Called right after finish so the screen slides out to the right instead of using
                // the default exit animation.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.about_disclaimer:

                Intent intent = new Intent(this, DisclaimerActivity.class);
                // Const.PERSONAL_DISCLAIMER is the request code that the disclaimer screen's
                // result comes back with.
                startActivityForResult(intent, Const.PERSONAL_DISCLAIMER);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            default:
        }
    }


    @Override
    public void onBackPressed() {
        // Set before super, which finishes the activity; a result set after finishing would not
        // reach the caller.
        setResult(Const.PERSONAL_ABOUT);
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

}
