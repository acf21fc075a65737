/*
 * Reads and checks files in the app's private internal storage directory.
 */
package com.belrerel.wendys.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ResourceUtil {

	public static Bitmap getBitmapFromInternalStorage(Context context, String filename) {
		Bitmap image = null;

		try {
			FileInputStream fis;
			fis = context.openFileInput(filename);
			// Yields null for data that is not a decodable image; a missing file throws
			// FileNotFoundException, caught below, so null is returned too.
			image = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (IOException e) {
			// Error fetching file
		}

		return image;
	}

	public static boolean fileExists(Context context, String filename) {
		String path = context.getFilesDir().getAbsolutePath() + "/" + filename;
		File file = new File(path);
		return file.exists();
	}
}
