/*
 * Logs info and debug messages under one shared tag, prefixed with the passed object's class name
 * after its last dot, e.g. "OAuthParameters".
 */
package QualaTix.com;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "OATUTHTEST";
	public static void i(Object o,String msg) {
		String cName= getClassName(o);
		Log.i(TAG, cName + " "+ msg);
	}
	public static void d(Object c,String msg) {
		String cName= getClassName(c);
		Log.d(TAG, cName+ " " + msg);
	}
	private static String getClassName(Object o) {
		Class c=o.getClass();
		String[] tmp = c.getName().split("\\.");
		int l = tmp.length-1;
		return tmp[l];
	}
}
