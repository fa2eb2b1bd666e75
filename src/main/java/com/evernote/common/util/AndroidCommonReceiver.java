/*
 * Handles install and upgrade broadcasts, acting only when the ordinal in EXTRA_CALLING_APP_ID
 * maps to the app this build runs as. An install action hands the EXTRA_APP_ID app to an
 * InstallAppThread, so the url lookup and view intent run off the receiver's thread. An upgrade
 * action calls AppInstaller.updateCurrentApp.
 */
package com.evernote.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import logging.Logger2;

/**
 * Consumes common install/upgrade broadcasts.
 */
public class AndroidCommonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Logger2.info("onReceive() action="+ action);

        Bundle bundle = intent.getExtras();
        // Bundle.getInt returns 0 for a missing key, and 0 is EVERNOTE's ordinal, so the presence
        // check keeps a missing extra from being read as that app.
        if(bundle != null && bundle.containsKey("EXTRA_CALLING_APP_ID")) {
            try {
                final int callingAppId = bundle.getInt("EXTRA_CALLING_APP_ID");
                // intToApp throws for an ordinal outside the enum, and the catch below logs it.
                // When getCurrentApp returns null, no ordinal can match, so the broadcast is
                // ignored.
                if(AppInstaller.EvernoteApp.intToApp(callingAppId) == AppInstaller.getCurrentApp(context)) {
                    if(action != null) {
                        if(action.equals("com.evernote.common.ACTION_INSTALL_BROADCAST")) {
                            if(bundle.containsKey("EXTRA_APP_ID")) {
                                final AppInstaller.EvernoteApp appToInstall = AppInstaller.EvernoteApp.intToApp(bundle.getInt("EXTRA_APP_ID"));
                                if(appToInstall != null && action.equals("com.evernote.common.ACTION_INSTALL_BROADCAST")) {
                                    InstallAppThread installThread = new InstallAppThread(appToInstall, context, null);
                                    installThread.start();
                                }
                            }
                        } else if(action.equals("com.evernote.common.ACTION_UPGRADE_BROADCAST")) {
                            AppInstaller.updateCurrentApp(context);
                        }

                    }
                } else {
                    Logger2.info("received common broadcast but was from/for another app");
                }
            } catch(IllegalArgumentException e) {
                Logger2.info("error parsing app id", e);
            }
        } else {
            Logger2.info("no extras!");
        }
    }

}
