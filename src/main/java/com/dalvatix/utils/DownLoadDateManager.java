package com.dalvatix.utils;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadDateManager {

    /**
     * Downloads url to update.apk on the external storage, showing the bytes done in pd. Blocks,
     * so call it off the UI thread. Returns the file, or null when the download fails.
     */
    public static File downfile(String url, ProgressDialog pd) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            InputStream is = conn.getInputStream();
            // getContentLength is -1 when the response has no length or the size does not fit in
            // an int.
            pd.setMax(conn.getContentLength());
            // Every download writes the same name, replacing the previous file.
            File file = new File(Environment.getExternalStorageDirectory(), "update.apk");
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            int total = 0;
            // read returns -1 only at end of stream; len may be below 4096, so only len bytes are
            // written.
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                pd.setProgress(total);
            }
            fos.close();
            is.close();
            return file;
        } catch (IOException e) {
            Log.e("DownLoadDateManager", e.getMessage(), e);
            return null;
        }
    }
}
