/*
 * Configures the Universal Image Loader library and supplies display options for it. getImageLoder
 * builds a configuration with a weak-reference memory cache and a disk cache in the app's own
 * cache directory. It passes that configuration to the shared ImageLoader and returns it, so it
 * must run before that loader displays images. The two option builders differ only in that the
 * second draws bitmaps with rounded corners.
 */
package com.galvotia.maternityonline_doctor.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.galvotia.maternityonline_doctor.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImgUtil {

    public static ImageLoader getImageLoder(Context context){
        // Resolves imageloader/Cache under the app's own cache directory, where the
        // UnlimitedDiscCache below writes.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "imageloader/Cache");

        // The memory cache is 2*1024*1024 = 2,097,152 bytes. The disk total is 50*1024*1024 =
        // 52,428,800 bytes, with at most 100 files. The downloader gets a 5,000 ms connect timeout
        // and a 30,000 ms read timeout. LIFO serves the newest queued request first.
        ImageLoaderConfiguration build = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(360, 640) // 缓存在内存中的最大尺寸
                .threadPoolSize(3) //加载的线程池大小
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(2 * 1024 * 1024)    //缓存BITMAP的大小
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator()) // 图片名称的命名规则
                .tasksProcessingOrder(QueueProcessingType.LIFO)  // 图片下载顺序
                .diskCacheFileCount(100)               //本地文件数量
                //本地缓存文件总容量，50m
                .diskCacheSize(50 * 1024 * 1024)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
                .writeDebugLogs()//输出日志信息
                .build();

        // getInstance returns the library's one shared loader, so every call passes its
        // configuration to that same object.
        ImageLoader instance = ImageLoader.getInstance();
        instance.init(build);
        return instance;
    }

    public static DisplayImageOptions getIconOptions(){
        // RGB_565 stores 2 bytes per pixel with no alpha, against 4 for ARGB_8888, so a 360x640
        // bitmap takes 360*640*2 = 460,800 bytes. One empty icon covers loading, empty URI and
        // failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                //显示图片的设置
                .showImageOnLoading(R.mipmap.icon_empty)//图片在下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.icon_empty)//图片地址为空的时候显示
                .showImageOnFail(R.mipmap.icon_empty)//图片加载失败的时候显示的图片
                //加载设置
                .cacheInMemory(true)//设置内存缓存
                .cacheOnDisc(true)//设置磁盘缓存
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//图片缩放方式
                .bitmapConfig(Bitmap.Config.RGB_565) //定义图片解码的类型
                //是否加载前重置imageView，可以避免重用时显示上一个图片
                .resetViewBeforeLoading(true)
                .build();
        return options;
    }

    public static DisplayImageOptions getIconOptions2(){
        // Uses the same chain as getIconOptions plus RoundedBitmapDisplayer(30), a 30-pixel corner
        // radius. Because both builders repeat the chain, a change to one must be copied to the
        // other to keep them matching.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                //显示图片的设置
                .showImageOnLoading(R.mipmap.icon_empty)//图片在下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.icon_empty)//图片地址为空的时候显示
                .showImageOnFail(R.mipmap.icon_empty)//图片加载失败的时候显示的图片
                //加载设置
                .cacheInMemory(true)//设置内存缓存
                .cacheOnDisc(true)//设置磁盘缓存
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//图片缩放方式
                .bitmapConfig(Bitmap.Config.RGB_565) //定义图片解码的类型
                //是否加载前重置imageView，可以避免重用时显示上一个图片
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(30))//圆角显示
                .build();
        return options;
    }


}
