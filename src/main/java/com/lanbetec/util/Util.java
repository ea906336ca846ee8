package com.lanbetec.util;

import android.os.Environment;

import java.io.File;

public class Util {

	/**
	 * Root of the external storage; callers append "/Android/data/com.lanbetec.ssb/...".
	 */
	public static String getWorkingDir() {
		return Environment.getExternalStorageDirectory().toString();
	}

	public static void createDirectory(String path) {
		File dir = new File(path);
		if (!dir.exists()) dir.mkdirs();
	}
}
