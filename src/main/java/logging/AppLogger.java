/*
 * Process-wide singleton that forwards to android.util.Log: messages at INFO level, and exceptions
 * at ERROR with their string form and stack trace.
 */
package logging;

import android.util.Log;

public final class AppLogger {
    private static final AppLogger instance = new AppLogger();

    public static AppLogger getInstance() {
        return instance;
    }

    public final void info(String where, String message) {
        Log.i(where, message);
    }

    public final void error(String where, Exception ex) {
        Log.e(where, String.valueOf(ex), ex);
    }
}
