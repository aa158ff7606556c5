/*
 * Runs as a foreground service that periodically broadcasts "ka_command" and starts the player app
 * once a minute passes without a "ka_commandReturn" resetting its counter. onCreate posts the
 * notification, registers one CommandReceiver for six actions and schedules mRunnable. mRunnable
 * adds intervalSeconds to elapsedSeconds on each run and reschedules itself in a finally block.
 * CommandReceiver resets the counter, ends the process, installs an update, shows an alias
 * notification or writes status files, depending on the action. installApk checks the archive's
 * package name and signatures against the installed player before installing through su.
 */
package calsanix.androidplayeragente;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import scheduling.HandlerScheduler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Arrays;

import notification.NotificationBuilder;
import notification.NotificationComposer;

import logging.AppLogger;

public class KeepAliveService extends Service {
    /**
     * Seconds since the last reset. Example with the 15 s interval: the fourth run without a reply
     * reaches 60 and starts the player, and each later run starts it again until ka_commandReturn
     * or command_updatePlayer sets this back to 0.
     */
    public int elapsedSeconds = 0;
    /**
     * Period between runs of mRunnable, multiplied by 1000 to get the scheduler delay in
     * milliseconds.
     */
    public int intervalSeconds = 15;
    /**
     * Created in onCreate before the first run is scheduled, then reused for every broadcast.
     */
    public Intent i_ka_command;
    /**
     * When false, the counter still climbs but mRunnable never starts the player.
     */
    public boolean autoStartPlayer = true;
    /**
     * Its handler is cleared in onDestroy and on kill_self_agente to drop the pending run.
     */
    public HandlerScheduler scheduler;
    /**
     * One instance is registered for all six filters, so the single unregisterReceiver in
     * onDestroy removes every registration.
     */
    public CommandReceiver receiver;

    @Override
    public final void onCreate() {
        try
        {
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // From API 26 a notification is only shown through an existing channel, so the channel
            // is created before the notification is built.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel("my_channel_id_00", "My Notifications", importance);
                notificationChannel.setDescription("Channel TV Player Agente");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationBuilder builder = new NotificationBuilder(this,"my_channel_id_00");
            builder.notification.icon = R.mipmap.ic_tvplayer_logo;
            builder.contentTitle = "TV Player Agente";
            builder.contentText = "Keep Alive Service";
            builder.channelId = "my_channel_id_00";
            Notification notification = new NotificationComposer(builder).build();
            // startForeground needs the finished notification, which is why the channel and
            // builder steps come first.
            startForeground(1, notification);

            // The action of this intent is broadcast on every run of mRunnable.
            i_ka_command = new Intent("ka_command");

            IntentFilter filter = new IntentFilter("command_set_alias");
            // Now connect the two
            receiver = new CommandReceiver();
            registerReceiver(receiver, filter);

            IntentFilter filter1 = new IntentFilter("ka_commandReturn");
            // Now connect the two
            registerReceiver(receiver, filter1);

            IntentFilter filter2 = new IntentFilter("kill_self_agente");
            // Now connect the two
            registerReceiver(receiver, filter2);

            IntentFilter filter3 = new IntentFilter("command_updatePlayer");
            // Now connect the two
            registerReceiver(receiver, filter3);
            // Two system broadcasts join the four custom actions on the same receiver; each only
            // leads to a status file being written.
            registerReceiver(receiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
            registerReceiver(receiver, new IntentFilter(Intent.ACTION_SHUTDOWN));

            scheduler = new HandlerScheduler();
            // The first run comes one interval after creation (15000 ms by default); every later
            // run is scheduled by mRunnable itself.
            scheduler.schedule(mRunnable, intervalSeconds * 1000);
        }
        catch(Exception ex)
        {
            // A failure stops the remaining setup, so for example a failed registration leaves the
            // scheduler unstarted.
            AppLogger.getInstance().error("KeepAliveService onCreate", ex);
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the start
        // intent is not read.
        return START_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null offers no binding, so the service is only used through startService.
        return null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering drops all six filters at once, and clearing the handler removes the
            // pending mRunnable so the loop ends.
            unregisterReceiver(receiver);
            scheduler.handler.removeCallbacksAndMessages(null);
        } catch (Exception ex) {
            AppLogger.getInstance().error("KeepAliveService onDestroy", ex);
        }

        AppLogger.getInstance().info("KeepAliveService onDestroy", "KeepAliveService onDestroy");
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        AppLogger.getInstance().info("KeepAliveService onTaskRemoved", "KeepAliveService onTaskRemoved");
    }

    /**
     * Compares the action against each known string in turn, so only the branch for the received
     * action runs, after the action has been appended to the debug log.
     */
    public final class CommandReceiver extends BroadcastReceiver{
        @Override
        public final void onReceive(Context ctxt, Intent i) {

            try
            {
                writeDebugLog(i.getAction() + "\n");

                if(i.getAction().equals("ka_commandReturn")) {
                    // A reply to ka_command sets the counter back, so the player is not started
                    // again while it keeps answering.
                    elapsedSeconds = 0;
                }

                if(i.getAction().equals("kill_self_agente")) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Notifications and pending runs are cleared before the process is ended,
                    // because killProcess stops everything after it and the later checks are never
                    // reached.
                    notificationManager.cancelAll();
                    scheduler.handler.removeCallbacksAndMessages(null);
                    stopSelf();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }

                if(i.getAction().equals("command_updatePlayer")) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                    Bundle extras = i.getExtras();
                    String updateFilePath = extras.getString("update_file_path");
                    // The count restarts at zero for the update; installApk starts the player
                    // itself once the install finishes.
                    elapsedSeconds = 0;
                    installApk(KeepAliveService.this, updateFilePath);
                }

                if(i.getAction().equals("command_set_alias")) {
                    Bundle extras = i.getExtras();
                    String alias = extras.getString("alias");
                    // The alias comes from the intent extras and is shown as its own notification.
                    showAliasNotification(KeepAliveService.this, alias);
                }

                if(i.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                    // Records the unlock event by overwriting wake_up_test.txt.
                    writeStatusFile(KeepAliveService.this, "Intent.ACTION_USER_PRESENT", "wake_up_test.txt");
                }

                if(i.getAction().equals(Intent.ACTION_SHUTDOWN)) {
                    // Records the shutdown event by overwriting shut_test.txt.
                    writeStatusFile(KeepAliveService.this, "Intent.ACTION_SHUTDOWN", "shut_test.txt");
                }

            }
            catch(Exception ex)
            {
                AppLogger.getInstance().error("KeepAliveReceiver onReceive", ex);
            }
        }
    }

    /**
     * The finally block reschedules even when a step throws, so the loop only stops when the
     * handler's pending callbacks are removed.
     */
    public final Runnable mRunnable = new Runnable() {

        public void run() {
            try
            {
                elapsedSeconds += intervalSeconds;

                if (elapsedSeconds >= 60) {
                    if(autoStartPlayer)
                        startPlayerApp();
                }
                // Sent on every run, including runs that have just started the player.
                sendBroadcast(i_ka_command);

            }
            catch (Exception ex)
            {
                AppLogger.getInstance().error("KeepAliveService mRunnable run", ex);
            }
            finally {
                scheduler.schedule(mRunnable, intervalSeconds * 1000);
            }
        }
    };

    /**
     * Posts under the fixed id 5243, so each new alias replaces the previous notification instead
     * of adding another.
     */
    public static void showAliasNotification(KeepAliveService ka, String alias)
    {
        NotificationManager notificationManager = (NotificationManager)ka.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Creating a channel with an id that already exists is accepted, so calling this again
            // leaves a single channel.
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_id_01", "My Notifications", importance);
            notificationChannel.setDescription("Channel TV Player Agente");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationBuilder builder = new NotificationBuilder(ka,"my_channel_id_01");
        builder.notification.icon = R.mipmap.ic_tvplayer_logo;
        // Concatenation with a literal never yields null; a null alias gives the title "Terminal:
        // null".
        String title = "Terminal: " + alias;
        // Titles longer than 5120 characters are cut to that length
        builder.contentTitle = title != null && title.length() > 5120 ? title.subSequence(0, 5120) : title;
        builder.contentText = "TV Player Agente";
        Notification notification = new NotificationComposer(builder).build();
        notificationManager.notify(5243, notification);
    }

    /**
     * Appends str to agente_debug.txt under a fixed storage path and creates the file if it is
     * missing; errors are only printed, so callers see no exception.
     */
    public static void writeDebugLog(Object str)
    {
        File file = null;
        String root = "/storage/emulated/0/TvPlayer";
        PrintWriter writer = null;
        try
        {
            file = new File(root, "agente_debug.txt");

            if(!file.exists())
                file.createNewFile();

            // FileWriter in append mode keeps earlier lines, and closing the writer in finally
            // flushes the buffered text.
            writer = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
            writer.print(str);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally {
            if(writer != null)
                try {
                    writer.close();
                    writer = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }
    }

    /**
     * Overwrites the named file with str each time. On failure it shows a Toast through
     * MainActivity.instance, which needs that activity to have been created in this process.
     */
    public static void writeStatusFile(KeepAliveService ka, Object str, String file_name)
    {
        File file = null;
        String root = "/storage/emulated/0/TvPlayer";
        try
        {
            file = new File(root, file_name);

            PrintWriter out = new PrintWriter(file);
            out.print(str);
            out.close();
        }
        catch(Exception ex)
        {
            Toast.makeText(MainActivity.instance.getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    /**
     * Only archives that pass isPlayerPackage are installed. pm install -r replaces the installed
     * app, and waitFor blocks the calling thread until the su process ends, after which the player
     * is started.
     */
    public static void installApk(KeepAliveService ka, String file_path) {
        try {
            if (!isPlayerPackage(ka, file_path)) {
                AppLogger.getInstance().info("KeepAliveService InstallAPK", "Package not accepted: " + file_path);
                return;
            }
            // The path is quoted so the shell takes it as a single argument
            String command = "pm install -r '" + String.valueOf(file_path).replace("'", "'\\''") + "'";
            Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", command});
            process.waitFor();
            ka.startPlayerApp();
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().error("KeepAliveService InstallAPK", e);
        }
    }

    /**
     * Accepts the file only if it parses as a package with the player's name and carries at least
     * one signature. Those signatures must also match the installed player's signatures. If the
     * player is not installed, NameNotFoundException leads to false.
     */
    private static boolean isPlayerPackage(Context ctx, String file_path) {
        if (file_path == null)
            return false;
        String playerPackage = "com.calsanix.tvplayerandroid";
        PackageManager pm = ctx.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file_path, PackageManager.GET_SIGNATURES);
        if (archive == null || !playerPackage.equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0)
            return false;
        try {
            PackageInfo installed = pm.getPackageInfo(playerPackage, PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same length and equal signatures in the same order.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * getLaunchIntentForPackage returns null when the player is not installed, and the
     * NullPointerException that follows is caught and logged. A service context needs
     * FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    public final void startPlayerApp() {
        try {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.calsanix.tvplayerandroid");
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.putExtra("from_agente", true);
            startActivity(launchIntent);

        } catch (Exception ex) {
            AppLogger.getInstance().error("KeepAliveService StartPlayer", ex);
        }
    }
}
