package d.d.b;

import android.util.Log;

/**
 * 日志工具：a 调试，b 警告，c 信息，d 详细，e 错误
 */
public class a_2 {
    private static final String TAG = "bigdata";

    public static void a(String msg) {
        Log.d(TAG, msg);
    }

    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void a(Throwable t) {
        Log.e(TAG, Log.getStackTraceString(t));
    }

    public static void b(String msg) {
        Log.w(TAG, msg);
    }

    public static void b(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void c(String msg) {
        Log.i(TAG, msg);
    }

    public static void c(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
