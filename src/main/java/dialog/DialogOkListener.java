/*
 * Dialog button handler that dismisses the dialog and then finishes the activity it was built
 * with, whichever button was pressed.
 */
package dialog;

import android.app.Activity;
import android.content.DialogInterface;

public final class DialogOkListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    public DialogOkListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
