/*
 * Background downloader that runs when started. It reads "load_url" and "load_md5" from
 * preferences and, only if both are non-empty, loads the bitmap through LoadingCache on a worker
 * thread. It then saves the result with LoadingCache, records the url and md5 in LoadingDao, and
 * stops itself. Binding is not supported, since onBind returns null.
 */
package com.dalvatix.control.activity;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.dalvatix.control.db.LoadingDao;
import com.dalvatix.utils.LoadingCache;
import com.dalvatix.utils.PreferencesUtils;

import java.io.IOException;

public class LoadService extends Service{

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		String url = PreferencesUtils.getString(getApplicationContext(),"load_url","");
		String md5 = PreferencesUtils.getString(getApplicationContext(), "load_md5", "");

		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(md5)) {
			new AsyncImage(url, md5).execute();
		}
	}

	/**
	 * Takes url and md5 from its constructor; execute() is called with no parameters.
	 */
	class AsyncImage extends AsyncTask<String, Void, Bitmap>{

		String url;
		String md5;

		public AsyncImage(String url, String md5){
			this.url = url;
			this.md5 = md5;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			LoadingCache.saveFile(getApplicationContext(), result, url, md5);
			LoadingDao.getInstance(getApplicationContext()).insert(url, md5);
			stopSelf();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				bitmap = LoadingCache.getImageBitmap(getApplicationContext(), url, md5);
			} catch (IOException e) {
			}
			return bitmap;
		}
	};
}
