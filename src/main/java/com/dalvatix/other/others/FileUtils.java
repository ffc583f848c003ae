package com.dalvatix.other.others;

import java.io.File;
import java.io.IOException;

import android.os.Environment;

/**
 * The folder where cropped photos are written (SDPATH ends with "/").
 */
public class FileUtils {

	/**
	 * Read once when the class loads; public and not final, so an assignment changes every later
	 * path.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/formats/";

	/**
	 * dirName is relative to SDPATH; missing parent folders are created too.
	 */
	public static File createSDDir(String dirName) throws IOException {
		File dir = new File(SDPATH + dirName);
		if (!dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		return dir;
	}

	/**
	 * fileName is relative to SDPATH; true for folders as well as files.
	 */
	public static boolean isFileExist(String fileName) {
		return new File(SDPATH + fileName).exists();
	}
}
