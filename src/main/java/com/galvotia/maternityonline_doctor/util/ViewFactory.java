/*
 * Builds a center-cropped ImageView and starts loading its picture from a URL with Universal Image
 * Loader.
 */
package com.galvotia.maternityonline_doctor.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 轮播图的图片控件
 */
public class ViewFactory {

    public static ImageView getImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Loading is asynchronous, so the view is returned before the picture appears; ImageLoader
        // must be initialised first.
        ImageLoader.getInstance().displayImage(url, imageView);
        return imageView;
    }
}
