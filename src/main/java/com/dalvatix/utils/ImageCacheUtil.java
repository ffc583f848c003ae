/*
 * Configures the shared Universal Image Loader singleton and supplies display options, a
 * subsampling BitmapFactory setting and Chinese messages for load failures. init must run before
 * ImageLoader.getInstance() is used to display images. getError maps a FailReason type to one of
 * the LOAD_ERROR strings.
 */
package com.dalvatix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageCacheUtil {
    /**
     * RGB_565 stores two bytes per pixel instead of four, halving memory for images that need no
     * alpha; images are cached both in memory and on disc.
     */
    public static DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(
            Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisc(true).build();

    public static void init(Context context) {
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
        ImageLoader.getInstance().init(config);
    }

    public static BitmapFactory.Options getOption() {
        BitmapFactory.Options option = new BitmapFactory.Options();
        // The decoder rounds a sample size down to a power of two, so 12 acts as 8: a 1600x1200
        // source decodes to 200x150.
        option.inSampleSize = 12;
        return option;
    }

    public interface OPTIONS {
        /**
         * Corners are drawn rounded with a radius of 10 pixels.
         */
        DisplayImageOptions topicListOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .displayer(new RoundedBitmapDisplayer(10))
                .build();
    }

    public interface LOAD_ERROR {
        String IO_ERROR        = "读取图片出错";

        String DECODING_ERROR  = "图片解码出错";

        String NETWORK_DENIED  = "下载图片被拒绝";

        String OUT_OF_MEMORY   = "内存溢出";

        String UNKNOWN         = "未知错误";
    }

    /**
     * Returns null for a FailReason type not listed in the switch.
     */
    public static String getError(FailReason failReason) {
        String errMsg = null;
        switch (failReason.getType()) {
            case IO_ERROR:
                errMsg = LOAD_ERROR.IO_ERROR;
                break;
            case DECODING_ERROR:
                errMsg = LOAD_ERROR.DECODING_ERROR;
                break;
            case NETWORK_DENIED:
                errMsg = LOAD_ERROR.NETWORK_DENIED;
                break;
            case OUT_OF_MEMORY:
                errMsg = LOAD_ERROR.OUT_OF_MEMORY;
                break;
            case UNKNOWN:
                errMsg = LOAD_ERROR.UNKNOWN;
                break;
        }
        return errMsg;
    }
}
