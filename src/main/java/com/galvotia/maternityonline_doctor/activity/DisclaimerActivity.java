/*
 * Shows a static disclaimer layout with a titled back bar. The back arrow and the back key both
 * return the same result code and close the screen with a slide-right animation.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.util.Const;
import com.easemob.easeui.widget.EaseTitleBar;

public class DisclaimerActivity extends Activity {
    private EaseTitleBar titleBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_disclaimer);
        initView();
        initData();
        initOnClick();
    }

    private void initOnClick() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same result code as the back key below, so the caller sees one value however the
                // screen is left.
                setResult(Const.PERSONAL_DISCLAIMER);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    private void initData() {
        titleBar.setVisibility(View.VISIBLE, View.GONE, View.INVISIBLE);
        titleBar.setTitle("免责声明");
        titleBar.setLeftImageResource(R.mipmap.back);
    }

    private void initView() {
        titleBar = (EaseTitleBar) findViewById(R.id.disclaimer_title);
    }
    @Override
    public void onBackPressed() {
        setResult(Const.PERSONAL_DISCLAIMER);
        super.onBackPressed();
        finish();
        // Applies the slide animation after finishing, in place of the default exit transition.
        overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }
}
