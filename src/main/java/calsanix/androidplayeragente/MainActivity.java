/*
 * Launches the player app, starts KeepAliveService and then finishes, once the overlay permission
 * question is settled. On API 29 and later onCreate may open the overlay settings screen. onResume
 * then skips its first pass while the permission is missing, and onActivityResult warns if it is
 * still denied. If the player cannot be launched, a dialog asks for it to be installed. The static
 * instance gives KeepAliveService a context for its error toasts.
 */
package calsanix.androidplayeragente;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import dialog.DialogOkListener;

import logging.AppLogger;

public class MainActivity extends Activity
{

    /**
     * Lets onResume skip a single pass while the permission is missing, namely the pass that comes
     * as the settings screen opened in onCreate takes over.
     */
    public boolean overlayCheckPending = true;
    /**
     * Cleared in onRestart so that coming back to a stopped activity does not launch again;
     * onActivityResult sets it again.
     */
    public boolean launchOnResume = true;

    /**
     * Assigned at the end of onCreate and not cleared here.
     */
    public static MainActivity instance;
    public Intent serviceIntent;

    /**
     * The permission is only requested from API 29; request code 2323 is the one onActivityResult
     * checks.
     */
    public final void RequestOverlayPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 2323);
            }
        }
    }

     @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            RequestOverlayPermission();
            setContentView(R.layout.activity_main);

            try {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } catch (Exception e) {
                AppLogger.getInstance().error("MainActivity hideSystemUI", e);
            }

            // Assigned last, so if an earlier step throws, instance stays unset.
            instance = this;
        }
        catch(Exception ex)
        {
            AppLogger.getInstance().error("MainActivity onCreate", ex);
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        try {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                if (!Settings.canDrawOverlays(getApplicationContext())) {
                    // The first resume without the permission returns early. Later resumes carry
                    // on even if the permission is still missing.
                    if (overlayCheckPending) {
                        overlayCheckPending = false;
                        return;
                    }
                }
            }

            writeResumeLog();

            if (launchOnResume) {
                serviceIntent = new Intent(getBaseContext(), KeepAliveService.class);

                try {
                    // If the player is missing, launchIntent is null and putExtra throws. The
                    // service is then not started, the activity stays open and the dialog is
                    // shown.
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.calsanix.tvplayerandroid");
                    launchIntent.putExtra("from_agente", true);
                    startActivity(launchIntent);
                    this.startService(serviceIntent);
                    // Finishing only after both starts leaves the player and the service running
                    // without this screen.
                    finish();
                } catch (Exception ex) {
                    AppLogger.getInstance().error("MainActivity onResume", ex);
                    showPlayerNotFoundDialog();
                }
            }
        }
        catch(Exception ex)
        {
            AppLogger.getInstance().error("MainActivity onResume", ex);
        }
    }

    /**
     * Appends a marker line to the same debug file that KeepAliveService.writeDebugLog writes to.
     */
    public static void writeResumeLog()
    {
        File file = null;
        String root = "/storage/emulated/0/TvPlayer";
        PrintWriter writer = null;
        try
        {
            file = new File(root, "agente_debug.txt");

            if(!file.exists())
                file.createNewFile();

            writer = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
            writer.print("onResume_mainActivity" + "\n");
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

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2323) {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                boolean overlay = Settings.canDrawOverlays(getApplicationContext());
                // Set whatever the result, so the onResume that follows launches the player even
                // when the permission was denied, after the toast warns about it.
                launchOnResume = true;
                if (overlay == false) {
                    Toast.makeText(MainActivity.this, "O TV Player Agente precisa da permissão Sobrepor/Aparecer sobre outros  para iniciar com o Android", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public final void onStop()
    {
        super.onStop();
    }

    @Override
    public final void onPause()
    {
        super.onPause();
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // Requests a garbage collection as the activity is destroyed.
        System.gc();
    }

    @Override
    public final void onLowMemory()
    {
        super.onLowMemory();
    }

    @Override
    public final void onRestart() {
        super.onRestart();

        // Runs before onResume when a stopped activity comes back, so that resume shows this
        // screen without relaunching.
        launchOnResume = false;
    }

    public final void showPlayerNotFoundDialog()
    {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            // The listener is given this activity.
            builder.setPositiveButton("OK", new DialogOkListener(MainActivity.this));
            builder.setMessage("Aplicativo TV Player não encontrado, instale o aplicativo e inicie o agente novamente").setTitle("Aviso");
            AlertDialog dialog = builder.create();

            dialog.show();

        } catch(Exception ex) {
            AppLogger.getInstance().error("MainActivity ShowDialogMessage", ex);
        }
    }
}
