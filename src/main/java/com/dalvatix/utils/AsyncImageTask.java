/*
 * Loads one image off the UI thread and puts it into an ImageView. doInBackground takes the first
 * URL argument, and getImageBitmap either serves it from a file in the given cache directory or
 * downloads it there first. onPostExecute then hands the decoded Bitmap to the view on the UI
 * thread. The cache file name is the MD5 of the URL plus the extension of its last path segment,
 * so the same URL always maps to the same file.
 */
package com.dalvatix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncImageTask extends AsyncTask<String, Integer, Bitmap> {
    ImageView iv;

    File cache;

    public AsyncImageTask(ImageView iv, File cache) {
        this.iv = iv;
        this.cache = cache;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Log.e("AsyncImageTask", params[0]);
        // Stays null when reading or downloading throws, or when the server does not answer 200,
        // so the view is then given no image.
        Bitmap map = null;
        try {
            map = getImageBitmap(params[0], cache);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        iv.setImageBitmap(result);
    }

    private Bitmap getImageBitmap(String imgUrl, File cache) throws IOException {

        // For a URL ending in /pics/cat.png, name is cat.png and fileName is the MD5 hex of the
        // whole URL followed by .png. A last segment without a dot gives the bare MD5.
        String name = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
        String fileName = MD5.md5(imgUrl) + (name.contains(".") ? name.substring(name.lastIndexOf(".")) : "");
        File file = new File(cache, fileName);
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
                    // Removes the partly written file so a later call does not treat a truncated
                    // download as already cached.
                    file.delete();
                    throw e;
                } finally {
                    is.close();
                    fos.close();
                    conn.disconnect();
                }
                // Decodes from the saved file rather than the network stream, because the stream
                // has already been consumed into the cache.
                InputStream fis = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
            }
        }
        return bitmap;
    }
}
