/*
 * Shows a one-time tap-target prompt on the note's work-chat view and records that it was shown.
 * Four conditions must all hold: the fragment wants an auto title, the header reports at most one
 * share, the WeChat share guide has been shown, and the RTE share guide has not. The target view
 * must also exist and be visible. When the prompt shows, a tracking event is logged and
 * rte_share_guide_showed is committed, so later runs skip the prompt.
 */
package com.evernote.ui;

import android.view.View;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.evertask.R;

import logging.Logger2;
import uk.co.samstewart.materialtaptargetprompt.MaterialTapTargetPrompt;

class RtePromptRunnable implements Runnable {
    final NewNoteFragment fragment;

    RtePromptRunnable(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Logger2 logger = NewNoteFragment.LOG;

        boolean show = false;
        if(this.fragment.shouldAutoTitle()) {
            logger.debug("##### shouldShowRteGuide isSuperNote", null);
            NoteHeaderView headerView = this.fragment.noteHeaderView;
            // A null header view counts the same as a share count of one or less.
            if(headerView == null || headerView.getSharedCount() <= 1) {
                logger.debug("##### shouldShowRteGuide getNoteShareCount <= 1", null);
                // This prompt comes only after the WeChat share guide has been seen.
                if(AppPreferences2.getAppPreferences(Evernote.getAppContext()).getBoolean("wechat_share_guide_showed", false)) {
                    logger.debug("##### shouldShowRteGuide wechat share", null);
                    if(!AppPreferences2.getAppPreferences(Evernote.getAppContext()).getBoolean("rte_share_guide_showed", false)) {
                        logger.debug("##### shouldShowRteGuide RTE_SHARE_GUIDE_SHOWED true", null);
                        show = true;
                    }
                }
            }
        }

        if(show) {
            View target = null;
            NewNoteFragment fragment = this.fragment;
            if(fragment.getView() != null) {
                // A lookup error is logged and leaves target null, which skips the prompt.
                try {
                    target = fragment.getView().findViewById(R.id.note_view_work_chat);
                }
                catch(Exception e) {
                    NewNoteFragment.LOG.error("##### showRtePrompt e = " + e, null);
                }
            }

            // Visibility 0 is View.VISIBLE. A hidden target shows nothing and leaves the flag
            // unset, so a later run can try again.
            if(target != null && target.getVisibility() == 0) {
                MaterialTapTargetPrompt.Builder builder = new MaterialTapTargetPrompt.Builder(fragment.getHostActivity());
                builder.setBackgroundColourFromRes(R.color.new_evernote_green);
                builder.setPrimaryTextColourFromRes(R.color.white);
                builder.setPrimaryTextSize(R.dimen.skittle_tutorial_wechat_share_size);
                builder.setPrimaryText(R.string.skittle_tutorial_wechat_rte);
                builder.setAnimationInterpolator(new FastOutSlowInInterpolator());
                builder.setMaxTextWidth(R.dimen.skittle_tutorial_wechat_share_width);
                builder.setTarget(target);
                builder.show();
                Tracker.trackEvent("RTE", "show_newbubble", "", "note_id=" + fragment.getNoteGuid() + ",user_id=" + fragment.getAccount().getUserId() + ",user_level=" + Tracker.getUserLevel(fragment.getAccount().info()) + ",device_id=" + DisplayUtils.getDeviceId() + ",version=2.8.5");
                NewNoteFragment.LOG.error("##### showRtePrompt pref", null);
                // commit writes synchronously, so the flag is stored before this method returns.
                AppPreferences2.getAppPreferences(Evernote.getAppContext()).edit().putBoolean("rte_share_guide_showed", true).commit();
            }
        }
    }
}
