/*
 * Keeps images in the app cache directory under a name made from a caller-supplied hash plus the
 * URL's file extension. isCache tests for the file, getBitmap decodes it, saveFile writes a Bitmap
 * there as PNG, and getImageBitmap decodes the cached file or downloads the URL into it first. All
 * four go through getFileName, so a URL hits the same file only if the caller passes the same md5
 * string each time.
 */
package com.dalvatix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 加载缓存
 */
public class LoadingCache {

    public static boolean isCache(Context context, String url, String md5) {
        File file = new File(context.getCacheDir(), getFileName(url, md5));
        return file.exists();
    }

    /**
     * A missing file raises FileNotFoundException, an IOException, so this returns null instead of
     * throwing. A decode failure also gives null, so isCache is the way to tell a miss apart.
     */
    public static Bitmap getBitmap(Context context, String url, String md5) {
        File file = new File(context.getCacheDir(), getFileName(url, md5));
        Bitmap bitmap = null;
        try {
            InputStream fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static void saveFile(Context context, Bitmap bitmap, String url, String md5) {
        File file = new File(context.getCacheDir(), getFileName(url, md5));
        // An existing file is never overwritten, so the first bitmap saved for a URL stays until
        // the file is removed; a null bitmap writes nothing.
        if (!file.exists() && bitmap != null) {
            try {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect, and the data is PNG
                // even when the file name ends in another extension.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * url x/a.jpg with md5 abc gives abc.jpg; the rest of the URL plays no part in the name.
     */
    private static String getFileName(String url, String md5) {
        String name = url.substring(url.lastIndexOf("/") + 1);
        return md5 + (name.contains(".") ? name.substring(name.lastIndexOf(".")) : "");
    }

    public static Bitmap getImageBitmap(Context context, String imgUrl, String md5)
            throws IOException {
        String fileName = getFileName(imgUrl, md5);
        File file = new File(context.getCacheDir(), fileName);
        Bitmap bitmap = null;
        if (file.exists()) {
            Log.e("AsyncImageTask", "本地已缓存");
            InputStream fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } else {
            Log.e("AsyncImageTask", "从网络上获取并缓存");
            URL url = new URL(imgUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len = -1;
                try {
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                } catch (IOException e) {
                    // Deleting the partial file keeps isCache and getBitmap from treating an
                    // interrupted download as a cached image.
                    file.delete();
                    throw e;
                } finally {
                    is.close();
                    fos.close();
                    conn.disconnect();
                }
                InputStream fis = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
            }
        }
        return bitmap;
    }

}
