/*
 * Shows a dialog offering VIP membership. The positive button opens SetActivity from the given
 * activity. The negative button has no listener, so it only dismisses the dialog.
 */
package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralrorel.peotry.R;
import com.ralrorel.peotry.activity.SetActivity;

/** The prompt shown for an item that is open to VIP members only. */
public class ActivityHelper {
    public static void showVipPrompt(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.vip_title)
                .setMessage(R.string.vip_message)
                .setPositiveButton(R.string.vip_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity parameter is final so this anonymous listener can use it to
                        // start the settings screen after the dialog is tapped.
                        activity.startActivity(new Intent(activity, SetActivity.class));
                    }
                })
                .setNegativeButton(R.string.vip_cancel, null)
                .show();
    }
}
