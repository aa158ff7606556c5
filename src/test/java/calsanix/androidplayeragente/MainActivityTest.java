/*
 * Robolectric tests of MainActivity's launch flow: launching the TV player and KeepAliveService,
 * asking for overlay permission, showing a dialog when the player is missing, not relaunching on
 * return, and starting from boot. Its constants and helpers also set up and check the player for
 * KeepAliveServiceTest.
 */
package calsanix.androidplayeragente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Package of the player the agent launches; both the launch and update checks compare against
     * it.
     */
    static final String PLAYER = "com.calsanix.tvplayerandroid";
    /**
     * Directory in which the app writes the debug and status files the tests read.
     */
    static final File ROOT = new File("/storage/emulated/0/TvPlayer");

    final Application app = RuntimeEnvironment.getApplication();

    /** Installs the TV player, signed with the given signature, with a launcher activity. */
    static void installPlayer(Signature signature) {
        // The package gets its signature, which update tests compare against. A launcher resolve
        // entry limited to PLAYER lets a launch-intent lookup find PlayerActivity.
        PackageInfo info = new PackageInfo();
        info.packageName = PLAYER;
        info.signatures = new Signature[] {signature};
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = PLAYER;
        launcher.activityInfo.name = PLAYER + ".PlayerActivity";
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PLAYER), launcher);
    }

    /**
     * Every launch by the agent is expected to target PLAYER's package and carry from_agente=true.
     */
    static void assertPlayerStarted(Intent started) {
        assertNotNull(started);
        assertEquals(PLAYER, started.getComponent().getPackageName());
        assertTrue(started.getBooleanExtra("from_agente", false));
    }

    @Before
    public void setUp() {
        // Overlay permission is granted by default; the one test that needs it denied turns it off
        // after this.
        ROOT.mkdirs();
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * setup() runs create, start and resume. The player must be started before the service, and
     * the activity finishes itself. Its content view holds one child, fullscreen is on, and the
     * debug file holds the single line written on resume.
     */
    @Test
    public void launchStartsPlayerAndServiceFullScreenThenFinishes() throws Exception {
        installPlayer(new Signature("01"));
        // The file is removed so its content can be compared exactly.
        new File(ROOT, "agente_debug.txt").delete();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertPlayerStarted(shadowOf(app).getNextStartedActivity());
        assertEquals(KeepAliveService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertEquals("onResume_mainActivity\n", Files.readString(new File(ROOT, "agente_debug.txt").toPath()));
    }

    /**
     * With the permission missing, the settings request with code 2323 is the only start, so the
     * player waits.
     */
    @Test
    public void launchWithoutOverlayPermissionAsksForItAndGoesOnWhenItReturns() {
        installPlayer(new Signature("01"));
        ShadowSettings.setCanDrawOverlays(false);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals(2323, request.requestCode);
        assertEquals(request.intent, shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());

        // This mimics returning from settings. The result arrives before onResume, as Android
        // orders it, and even a cancelled result lets the player start, with a toast that begins
        // with the expected message.
        controller.pause().stop().restart().start();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        controller.resume();

        assertPlayerStarted(shadowOf(app).getNextStartedActivity());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("O TV Player Agente precisa da permissão"));
    }

    /**
     * No player is installed, so the dialog appears and the service is not started.
     */
    @Test
    public void missingPlayerShowsDialogWhoseOkFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Aplicativo TV Player não encontrado"));
        assertNull(shadowOf(app).getNextStartedService());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's effects are queued on the main looper; idling runs them before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    /**
     * The second resume must not launch the player again.
     */
    @Test
    public void comingBackDoesNotRelaunchPlayer() {
        installPlayer(new Signature("01"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertPlayerStarted(shadowOf(app).getNextStartedActivity());

        controller.pause().stop().restart().start().resume();

        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * The boot broadcast must start MainActivity with FLAG_ACTIVITY_NEW_TASK, since a receiver has
     * no activity task.
     */
    @Test
    public void bootStartsMainActivityInNewTask() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
