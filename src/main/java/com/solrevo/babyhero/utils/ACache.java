package com.solrevo.babyhero.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A small string cache kept as one file per key under "ACache" in the app's files directory, so
 * what one screen puts is read back by another (and after a restart).
 */
public class ACache {

	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
	}

	public static ACache get(Context context) {
		File dir = new File(context.getFilesDir(), "ACache");
		// mkdirs returns false when the directory already exists; the result is not needed.
		dir.mkdirs();
		return new ACache(dir);
	}

	public void put(String key, String value) {
		try {
			// The key is the file name, so it must be a valid name without path separators. A
			// later put replaces the earlier value.
			FileOutputStream out = new FileOutputStream(new File(dir, key));
			out.write(value.getBytes("utf-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when nothing was put under the key.
	 */
	public String getAsString(String key) {
		File file = new File(dir, key);
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			// The whole file is read into one array sized by its length.
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				read += in.read(data, read, data.length - read);
			}
			in.close();
			// This is decoded as UTF-8 to match put.
			return new String(data, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
