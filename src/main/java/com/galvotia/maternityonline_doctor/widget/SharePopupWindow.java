/*
 * A share sheet: the caller fills the parameters with initShareParams, may set a listener, builds
 * the content with showShareWindow and then shows the window itself. Each tap dismisses the sheet.
 * A tap on cancel ends there; any other button looks up the ShareSDK platform named by its tag and
 * shares the stored parameters, so initShareParams has to run before a platform can be tapped.
 */
package com.galvotia.maternityonline_doctor.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.bean.ShareModel;
import com.galvotia.maternityonline_doctor.util.LogUtil;

/**
 * 分享: a bottom sheet of share platforms. The chosen platform (named by its view's tag) shares the
 * ShareModel through ShareSDK, which reports to the PlatformActionListener.
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    private PlatformActionListener platformActionListener;
    private Platform.ShareParams shareParams;

    public SharePopupWindow(Context context) {
        super(context);
        this.context = context;
    }

    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

    /**
     * Copies every field of the model into a new ShareParams; calling it again replaces the
     * earlier parameters.
     */
    public void initShareParams(ShareModel model) {
        shareParams = new Platform.ShareParams();
        shareParams.setComment(model.getComment());
        shareParams.setSite(model.getSite());
        shareParams.setImagePath(model.getImagePath());
        shareParams.setImageUrl(model.getImageUrl());
        shareParams.setText(model.getText());
        shareParams.setTitle(model.getTitle());
        shareParams.setUrl(model.getUrl());
        shareParams.setTitleUrl(model.getTitleUrl());
    }

    /**
     * Only builds and configures the content; nothing here shows the window.
     */
    public void showShareWindow() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_share_popwindow, null);
        ViewGroup platforms = (ViewGroup) view.findViewById(R.id.share_platforms);
        // Every child of the platforms container becomes a share button, so a new platform needs
        // only a child view whose tag is its platform name.
        for (int i = 0; i < platforms.getChildCount(); i++) {
            platforms.getChildAt(i).setOnClickListener(this);
        }
        view.findViewById(R.id.share_cancel).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // a background lets a touch outside the sheet close it
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.select_date_anim);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the sheet for cancel and for a platform alike.
        dismiss();
        if (v.getId() == R.id.share_cancel) {
            return;
        }
        LogUtil.share("platform = " + v.getTag());
        Platform platform = ShareSDK.getPlatform((String) v.getTag());
        // The listener is attached at each tap, so whichever listener was set last before the tap
        // receives the result.
        platform.setPlatformActionListener(platformActionListener);
        platform.share(shareParams);
    }
}
