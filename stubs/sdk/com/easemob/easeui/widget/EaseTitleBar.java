/*
 * Stand-in for EaseUI's title bar (Easemob UI kit), which no registry serves.
 * A RelativeLayout with a left image area, a title with an optional logo image and a right image area;
 * its layout is the app's res/layout/ease_widget_title_bar.xml, whose ids left_layout and right_layout are in the app's R.
 */
package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvotia.maternityonline_doctor.R;

public class EaseTitleBar extends RelativeLayout {

    private RelativeLayout leftLayout;
    private ImageView leftImage;
    private RelativeLayout rightLayout;
    private ImageView rightImage;
    private TextView titleView;
    private ImageView titleImage;

    public EaseTitleBar(Context context) {
        this(context, null);
    }

    public EaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ease_widget_title_bar, this);
        leftLayout = (RelativeLayout) findViewById(R.id.left_layout);
        leftImage = (ImageView) findViewById(R.id.left_image);
        rightLayout = (RelativeLayout) findViewById(R.id.right_layout);
        rightImage = (ImageView) findViewById(R.id.right_image);
        titleView = (TextView) findViewById(R.id.title);
        titleImage = (ImageView) findViewById(R.id.title_image);
    }

    public void setLeftImageResource(int resId) {
        leftImage.setImageResource(resId);
    }

    public void setRightImageResource(int resId) {
        rightImage.setImageResource(resId);
    }

    public void setLeftLayoutClickListener(OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setRightLayoutClickListener(OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleImg(int resId) {
        titleImage.setImageResource(resId);
    }

    /** Visibility of the left area, the title's logo image and the right area. */
    public void setVisibility(int left, int titleImg, int right) {
        leftLayout.setVisibility(left);
        titleImage.setVisibility(titleImg);
        rightLayout.setVisibility(right);
    }
}
