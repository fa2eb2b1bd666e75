/*
 * Background thread from the test preferences screen that stores a scenario choice and may then
 * prompt on the UI thread. After a 200 ms pause it passes logoutScenario to
 * StorageMigrationJob.updateTestScenario2 and, if the activity is not finishing, posts a check.
 * With a valid account and logoutScenario 1 it asks for a logout; with an invalid account and
 * forceStopScenario 1 it asks for a force stop, but only once migration has started. The only
 * dialog action is the force-stop OK, which moves the task to the back.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evernote.client.StorageMigrationJob;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;

import java.io.FileNotFoundException;

class ScenarioDialogThread extends Thread {
    final TestPreferenceActivity activity;
    /**
     * Takes the constructor's position argument; 1 triggers the logout prompt when the account is
     * valid.
     */
    final int logoutScenario;
    /**
     * Takes the constructor's testNumber argument; 1 triggers the force-stop prompt when the
     * account is invalid.
     */
    final int forceStopScenario;

    ScenarioDialogThread(TestPreferenceActivity context, int position, int testNumber) {
        activity = context;
        logoutScenario = position;
        forceStopScenario = testNumber;
    }

    @Override
    public void run() {
        try {
            // An interrupt only shortens the pause; the scenario is still stored.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            // ignored
        }

        StorageMigrationJob.updateTestScenario2(logoutScenario);

        // The finishing check is made once on this thread; when the activity is finishing no
        // prompt is posted, though the scenario was already stored.
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Example: a valid account with logoutScenario 0 shows nothing even when
                    // forceStopScenario is 1, because the force-stop branch needs an invalid
                    // account.
                    if (activity.getAccount().isValid()) {
                        if (logoutScenario == 1) {
                            new AlertDialog.Builder(activity).setTitle("Logout request").setMessage(
                                    "Setting this scenario requires user to logout.\n" + " Please goto Settings/Account Info/Log out.").setPositiveButton(
                                    R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            }).create().show();
                        }
                    } else {
                        if (forceStopScenario == 1) {
                            try {
                                // A failure (e.g. FileNotFoundException) while checking migration means no prompt
                                // is shown.
                                boolean migrationstarted = AppComponents.file().isMigrationStarted();
                                if (migrationstarted) {
                                    new AlertDialog.Builder(activity).setTitle("Force to stop app request").setMessage(
                                            "Setting this scenario requires app to be restarted.\n" + " Please goto Google Settings/App Management and click to \"Force to Stop\" button.").setPositiveButton(
                                            R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    activity.moveTaskToBack(true);
                                                }
                                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                        }
                                    }).create().show();
                                }
                            } catch (Exception exception) {
                                // ignore it
                            }
                        }
                    }
                }
            });
        }
    }
}
