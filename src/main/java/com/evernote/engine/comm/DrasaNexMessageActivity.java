/*
 * Full-screen host for a communication message. It reads the placement and HTML from its launching
 * intent and shows them in a single DrasaNexMessageFragment. The activity finishes when a
 * DISMISS_FULLSCREEN_COMM_ENGINE_MSG local broadcast arrives. It also finishes when the
 * DrasaNexManager handler, registered only while the activity is started, asks to dismiss the
 * FULLSCREEN placement. Back presses go to the manager first.
 */
package com.evernote.engine.comm;

import commdata.CommPlacement;
import commdata.MessageDisplayOptions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.drasanex.DrasaNexManager;
import app.drasanex.EngineMessageHandler;

import logging.Logger2;
import com.evernote.Evernote;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.evertask.R;

/**
 * A special purpose fragment activity for Communication Engine's "full screen circumstance"
 */
public class DrasaNexMessageActivity extends EvernoteFragmentActivity {
    public static final int NO_FLAGS = 0x0;

    protected static final Logger2 log = Logger2.forClass(DrasaNexMessageActivity.class);

    /**
     * Registered in onCreate and unregistered in onDestroy, so it can finish the activity even
     * while the activity is stopped.
     */
    private BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            log.debug("onReceive - called", null);

            DrasaNexMessageActivity.this.finish();
        }
    };

    /**
     * handles the back button by allowing the API to intercept and process the keypress first
     */
    @Override
    public void onBackPressed() {
        // When the manager reports that it handled the dismissal, the default back behaviour is
        // skipped; otherwise back works as usual.
        if (DrasaNexManager.getInstance().dismissFullscreenPlacement()) {
            log.debug("onBackPressed - DrasaNex consumed onBackPressed; returning", null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.comm_engine_message_activity);

        // A missing placement extra falls back to FULLSCREEN.
        int placementVal = getIntent().getIntExtra("EXTRA_PLACEMENT",
                CommPlacement.FULLSCREEN.getValue());
        CommPlacement placement = CommPlacement.findByValue(placementVal);
        String htmlContent = getIntent().getStringExtra("EXTRA_HTML_CONTENT");

        FragmentManager fragManager = getSupportFragmentManager();

        // check to see if we've already added the message fragment; this is to avoid adding duplicate fragments to
        //  the stack
        Fragment fragment = fragManager.findFragmentByTag("COMM_ENGINE_MESSAGE_FRAGMENT");

        // After recreation the fragment manager restores the tagged fragment, so a new one is
        // added only on first creation. The restored fragment keeps its original arguments.
        if (fragment == null) {
            log.debug("onCreate - adding a new DrasaNexMessageFragment", null);

            fragment = new DrasaNexMessageFragment();

            Bundle arguments = new Bundle();
            arguments.putString("EXTRA_HTML_CONTENT", htmlContent);
            arguments.putInt("EXTRA_PLACEMENT", placement.getValue());
            fragment.setArguments(arguments);

            FragmentTransaction fragTransaction = fragManager.beginTransaction();
             fragTransaction.add(R.id.comm_engine_message_activity_root_view, fragment,
                    "COMM_ENGINE_MESSAGE_FRAGMENT");
            // Allowing state loss lets the commit go through even if the activity state has
            // already been saved.
            fragTransaction.commitAllowingStateLoss();
        } else {
            log.debug("onCreate - not adding DrasaNexMessageFragment since it already exists", null);
        }

        // register to listen to be notified when we need to finish
        IntentFilter filter = new IntentFilter();
        filter.addAction("DISMISS_FULLSCREEN_COMM_ENGINE_MSG");

        LocalBroadcastManager.getInstance(Evernote.getAppContext()).registerReceiver(dismissReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(Evernote.getAppContext()).unregisterReceiver(dismissReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered under the activity's name and only between onStart and onStop, where
        // removeHandler takes it out again.
        DrasaNexManager.getInstance().setHandler("DrasaNexMessageActivity", new EngineMessageHandler() {

            @Override
            public boolean show(CommPlacement placement, String html,
            MessageDisplayOptions displayOptions) {
                // Declines every show request, whatever the placement.
                return false;
            }

            @Override
            public boolean dismissMessage(CommPlacement placement) {
                // Only FULLSCREEN dismissals finish this activity. Other placements return false,
                // so the caller knows nothing was dismissed.
                if (placement.equals(CommPlacement.FULLSCREEN)) {
                    DrasaNexMessageActivity.this.finish();
                    return true;
                }

                log.warn("onStart/dismissMessage - received dismissMessage called with unsupported placement = " +
                        placement, null);
                return false;
            }

        });
    }

    @Override
    public void onStop() {
        super.onStop();

        DrasaNexManager.getInstance().removeHandler("DrasaNexMessageActivity");
    }

    @Override
    public String getGAName() {
        return "DrasaNexMessageActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

}
