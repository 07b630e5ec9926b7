// Stand-in for the Baidu map SDK (not the real SDK): nothing needs initializing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
