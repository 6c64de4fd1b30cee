/*
 * Reports debug status from a static flag, and treats the app as debug when that flag is set or
 * Build.TYPE is not "user".
 */
package com.evdavex.stable.security;

import android.content.Context;
import android.os.Build;

public class BuildGuard {

		private static boolean initialized;
		private static boolean debuggable;

	   public static boolean isInitialized(Context host) {
		   if(!initialized)
			   return debuggable;
		   return debuggable;
	   }

	     public static boolean isDebugMode(Context host) {
	        return isInitialized(host) || !"user".equals(Build.TYPE);
	    }

}
