package com.lanbetec.util;

import java.io.IOException;

/**
 * Root mode hides the system bar by stopping SystemUI; leaving it starts SystemUI again through a
 * root shell.
 */
public class FullScreenForRoot {

	public static void exitRootMode() throws IOException, InterruptedException {
		Process su = Runtime.getRuntime().exec(new String[] { "su", "-c",
				"am startservice -n com.android.systemui/.SystemUIService" });
		su.waitFor();
	}
}
