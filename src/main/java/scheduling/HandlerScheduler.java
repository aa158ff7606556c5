/*
 * Runs tasks on the main thread after a delay by posting them to a Handler bound to the main
 * looper.
 */
package scheduling;

import android.os.Handler;
import android.os.Looper;

public final class HandlerScheduler {
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final void schedule(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
