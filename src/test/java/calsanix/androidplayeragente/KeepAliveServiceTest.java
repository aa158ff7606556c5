/*
 * Robolectric tests of KeepAliveService, driven by broadcasts and a main looper whose clock moves
 * only when a test advances it. That makes the service's delayed tasks fire at exact simulated
 * times. The tests cover the foreground notification and registered receivers, a 15-second command
 * tick, a 60-second watchdog that launches the player, the alias notification, signature-checked
 * player updates, the kill command and the status files. PLAYER, ROOT, installPlayer and
 * assertPlayerStarted come from MainActivityTest.
 */
package calsanix.androidplayeragente;

import static calsanix.androidplayeragente.MainActivityTest.PLAYER;
import static calsanix.androidplayeragente.MainActivityTest.ROOT;
import static calsanix.androidplayeragente.MainActivityTest.assertPlayerStarted;
import static calsanix.androidplayeragente.MainActivityTest.installPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.Process;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest {
    final Application app = RuntimeEnvironment.getApplication();
    KeepAliveService service;

    @Before
    public void setUp() {
        // The directory is created first so that the files the tests expect under ROOT have
        // somewhere to be written.
        ROOT.mkdirs();
        // Only onCreate runs, with no start command. The foreground notification and receivers
        // asserted below must therefore come from creation alone.
        service = Robolectric.buildService(KeepAliveService.class).create().get();
    }

    /**
     * Robolectric queues broadcast delivery on the main looper. idle() runs it so the receivers
     * have acted when this returns, without moving the clock, so delayed ticks stay pending.
     */
    void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * idleFor moves the simulated clock forward and runs every task falling due in that span,
     * including tasks that reschedule themselves.
     */
    void waitSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The count is cumulative: it covers every ka_command broadcast the app has sent since the
     * test began.
     */
    int commandsSent() {
        return (int) shadowOf(app).getBroadcastIntents().stream().filter(i -> "ka_command".equals(i.getAction())).count();
    }

    /**
     * Timeline: no command at 14 s, the first at 15 s and the second at 30 s. After onDestroy,
     * another 60 s adds none, and the kill receiver is gone.
     */
    @Test
    public void runsInForegroundWithItsReceiversAndTicksEvery15Seconds() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("TV Player Agente", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("Keep Alive Service", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals("my_channel_id_00", notification.getChannelId());
        assertEquals(R.mipmap.ic_tvplayer_logo, notification.getSmallIcon().getResId());
        // Each action must have exactly one receiver. The action string doubles as the assertion
        // message, so a failure names it.
        for (String action : new String[] {"command_set_alias", "ka_commandReturn", "kill_self_agente",
                "command_updatePlayer", Intent.ACTION_USER_PRESENT, Intent.ACTION_SHUTDOWN})
            assertEquals(action, 1, shadowOf(app).getReceiversForIntent(new Intent(action)).size());

        waitSeconds(14);
        assertEquals(0, commandsSent());
        waitSeconds(1);
        assertEquals(1, commandsSent());
        waitSeconds(15);
        assertEquals(2, commandsSent());

        // onDestroy is called directly, and it is expected to cancel the pending tick and
        // unregister the receivers.
        service.onDestroy();
        waitSeconds(60);
        assertEquals(2, commandsSent());
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent("kill_self_agente")).size());
    }

    /**
     * With no ka_commandReturn answer, nothing starts by 45 s and the player starts at 60 s. The
     * FLAG_ACTIVITY_NEW_TASK flag is required because an activity started from a service context
     * has no task to join.
     */
    @Test
    public void watchdogStartsPlayerAfter60SecondsWithoutAnswer() {
        installPlayer(new Signature("01"));
        waitSeconds(45);
        assertNull(shadowOf(app).getNextStartedActivity());

        waitSeconds(15);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertPlayerStarted(started);
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * The answer at 45 s restarts the 60-second wait. At 90 s nothing has started; at 105 s, 60 s
     * after the answer, the player starts.
     */
    @Test
    public void answerResetsWatchdog() {
        installPlayer(new Signature("01"));
        waitSeconds(45);
        send(new Intent("ka_commandReturn"));

        waitSeconds(45);
        assertNull(shadowOf(app).getNextStartedActivity());
        waitSeconds(15);
        assertPlayerStarted(shadowOf(app).getNextStartedActivity());
    }

    /**
     * The alias goes into notification id 5243 on channel my_channel_id_01, separate from the
     * foreground notification on my_channel_id_00. Its title carries the prefix "Terminal: ".
     */
    @Test
    public void aliasShowsTerminalNotification() {
        send(new Intent("command_set_alias").putExtra("alias", "Sala 3"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(5243);
        assertEquals("Terminal: Sala 3", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("TV Player Agente", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals("my_channel_id_01", notification.getChannelId());
    }

    /**
     * Registers the archive's package name and signature for the path, so the package manager
     * reports them without a real APK file. It then broadcasts the update command carrying that
     * path.
     */
    void sendUpdate(String path, String packageName, Signature signature) {
        PackageInfo archive = new PackageInfo();
        archive.packageName = packageName;
        archive.signatures = new Signature[] {signature};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(path, archive);
        send(new Intent("command_updatePlayer").putExtra("update_file_path", path));
    }

    /**
     * Same package and same signature "01" as the installed player: the player is started
     * afterwards and no refusal is logged.
     */
    @Test
    public void updateOfPlayerSignedLikeInstalledOneIsInstalledThenPlayerStarts() {
        installPlayer(new Signature("01"));

        sendUpdate("/sdcard/player.apk", PLAYER, new Signature("01"));

        assertPlayerStarted(shadowOf(app).getNextStartedActivity());
        assertFalse(ShadowLog.getLogsForTag("KeepAliveService InstallAPK").stream()
                .anyMatch(log -> log.msg.startsWith("Package not accepted")));
    }

    /**
     * One update has the wrong package and one has the wrong signature. Each is expected to log
     * "Package not accepted: " followed by its path, and neither starts the player.
     */
    @Test
    public void updateOfOtherPackageOrOtherSignatureIsRefused() {
        installPlayer(new Signature("01"));

        sendUpdate("/sdcard/other.apk", "com.example.other", new Signature("01"));
        sendUpdate("/sdcard/forged.apk", PLAYER, new Signature("02"));

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(2, ShadowLog.getLogsForTag("KeepAliveService InstallAPK").stream()
                .filter(log -> log.msg.startsWith("Package not accepted: /sdcard/")).count());
    }

    /**
     * An alias notification is posted first so that the kill has something to cancel. After the
     * kill, no notifications remain, the service has stopped itself, the process is killed and 60
     * s bring no ticks.
     */
    @Test
    public void killStopsEverything() {
        send(new Intent("command_set_alias").putExtra("alias", "Sala 3"));

        send(new Intent("kill_self_agente"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        waitSeconds(60);
        assertEquals(0, commandsSent());
    }

    /**
     * Leftover files are deleted first so an earlier run cannot satisfy the test. Each file must
     * hold exactly the action's name and nothing else.
     */
    @Test
    public void userPresentAndShutdownWriteStatusFiles() throws Exception {
        File wakeUp = new File(ROOT, "wake_up_test.txt");
        File shutdown = new File(ROOT, "shut_test.txt");
        wakeUp.delete();
        shutdown.delete();

        send(new Intent(Intent.ACTION_USER_PRESENT));
        send(new Intent(Intent.ACTION_SHUTDOWN));

        assertEquals("Intent.ACTION_USER_PRESENT", Files.readString(wakeUp.toPath()));
        assertEquals("Intent.ACTION_SHUTDOWN", Files.readString(shutdown.toPath()));
    }
}
