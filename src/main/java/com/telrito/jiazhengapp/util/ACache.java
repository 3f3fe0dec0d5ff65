/*
 * Stores strings as files under an ACache folder in the app cache directory, each file named by
 * the decimal hashCode of its key and written and read as UTF-8. get creates that folder, put
 * replaces a whole file, and getAsString returns null when the file is missing or reading fails.
 */
package com.telrito.jiazhengapp.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 字符串缓存：每个key存成缓存目录下ACache文件夹里的一个文件，下次启动仍可读取
 */
public class ACache {

	private File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		// The result of mkdirs is ignored; if the folder cannot be made, the IOException in put is
		// caught and only logged.
		dir.mkdirs();
		return new ACache(dir);
	}

	/**
	 * 保存字符串
	 */
	public void put(String key, String value) {
		try {
			// The file name is the decimal hash code: key a hashes to 97 and is stored in a file
			// named 97. Keys with equal hash codes map to the same file.
			FileOutputStream out = new FileOutputStream(new File(cacheDir, String.valueOf(key.hashCode())));
			out.write(value.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取字符串，没有时返回null
	 */
	public String getAsString(String key) {
		File file = new File(cacheDir, String.valueOf(key.hashCode()));
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int n = 0;
			// read may return fewer bytes than asked for, so it loops until the buffer is full or
			// the stream ends, and only the n bytes actually read are decoded.
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			in.close();
			return new String(data, 0, n, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
