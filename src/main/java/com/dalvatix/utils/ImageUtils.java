package com.dalvatix.utils;

import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

    /**
     * Loads url into imageView in the background with Universal Image Loader, set up here on
     * first use.
     */
    public static void displayImage(ImageView imageView, String url) {
        ImageLoader loader = ImageLoader.getInstance();
        // init must run only once per process; the application context keeps the loader from
        // holding on to an activity.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
        }
        loader.displayImage(url, imageView, ImageCacheUtil.options);
    }

    /**
     * The bitmap as a JPEG, in Base64 without line breaks (sent as "filebase64").
     */
    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 80 of 100; JPEG has no alpha channel, so transparency is not kept.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
