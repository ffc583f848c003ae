package com.dalvatix.other.others;

import java.io.FileInputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Bimp {

	/**
	 * The image file at path, or null when it cannot be read.
	 */
	public static Bitmap getLocalBitmap(String path) {
		// A missing file is a FileNotFoundException and also yields null; decodeStream returns
		// null for data it cannot decode.
		try {
			FileInputStream fis = new FileInputStream(path);
			try {
				return BitmapFactory.decodeStream(fis);
			} finally {
				// Runs even when decoding throws; a failure here also returns null.
				fis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
