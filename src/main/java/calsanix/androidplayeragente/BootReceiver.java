/*
 * Reacts to any broadcast it is registered for by waiting thirty seconds and then opening
 * MainActivity in a new task, logging any failure instead of letting it escape.
 */
package calsanix.androidplayeragente;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import logging.AppLogger;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context ctx, Intent intent) {
        try
        {
            // The sleep blocks the thread delivering the broadcast for the full 30000 ms before
            // the launch.
            Thread.sleep(30000);

            Intent startMainIntent = new Intent(ctx, MainActivity.class);
            // A receiver's context is not an Activity, so starting one from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            startMainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(startMainIntent);
        }
        catch(Exception ex)
        {
            AppLogger.getInstance().error("StartAppBroadcastReceiver onReceive", ex);
        }
    }

}
