/*
 * Launches whatever activity the manifest declares as the launcher, found by resolving the launch
 * intent and loading its class by name. It runs that activity through setup and prints diagnostics
 * rather than asserting. It reports the resumed and finishing state, the root layout's class, the
 * fullscreen flag, every activity started, and any dialog's message.
 */
package calsanix.androidplayeragente;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app under Robolectric, the host here, from its launcher activity, and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();

        // This requires the activity to have set a content view; with none, root is null and
        // getClass below throws.
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("Launcher activity: " + type.getName() + ", resumed: " + activity.isResumed()
                + ", finishing: " + activity.isFinishing());
        System.out.println("Layout: " + root.getClass().getSimpleName() + ", full screen: "
                + ((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0));
        // Each call removes one intent from the queue, so the loop ends once all started
        // activities are printed.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; )
            System.out.println("Started: " + started);
        // getLatestDialog returns null when no dialog was shown, hence the check.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (dialog != null)
            System.out.println("Dialog: " + shadowOf(dialog).getMessage());
    }
}
