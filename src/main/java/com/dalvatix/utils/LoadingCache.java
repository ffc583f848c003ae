package com.dalvatix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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

    public static Bitmap getBitmap(Context context, String url, String md5) {
        File file = new File(context.getCacheDir(), getFileName(url, md5));
        Bitmap bitmap = null;
        try {
            InputStream fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static void saveFile(Context context, Bitmap bitmap, String url, String md5) {
        File file = new File(context.getCacheDir(), getFileName(url, md5));
        if (!file.exists()) {
            try {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private static String getFileName(String url, String md5) {
        String fileName = md5 + url.substring(url.lastIndexOf("."));
        return fileName;
    }

    public static Bitmap getImageBitmap(Context context, String imgUrl, String md5)
            throws IOException {
        String fileName = md5 + imgUrl.substring(imgUrl.lastIndexOf("."));
        File file = new File(context.getCacheDir(), fileName);
        Bitmap bitmap = null;
        if (file.exists()) {
            Log.e("AsyncImageTask", "本地已缓存");
            bitmap = BitmapFactory.decodeStream(new FileInputStream(file));
        } else {
            Log.e("AsyncImageTask", "从网络上获取并缓存");
            URL url = new URL(imgUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                is.close();
                fos.close();
                bitmap = BitmapFactory.decodeStream(new FileInputStream(file));
            }
        }
        return bitmap;
    }

}
