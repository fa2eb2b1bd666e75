/*
 * Hosts a CooperationSpaceDetailFragment for one space and acts as the container for its rename
 * and settings dialogs. launch refuses an empty space id and passes id, name and a hide-skittle
 * flag as extras. createFragment copies them into the fragment's arguments and keeps id and name
 * in fields, which the dialog methods reuse, so those methods rely on createFragment having run.
 * The last dialog fragment shown is remembered so buildDialog can hand dialog ids to the settings
 * screen. Activity results either close the screen or go to OcrManager.
 */
package com.evernote.ui.cooperation;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.a_2;
import androidx.fragment.app.Fragment;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.cooperation.member.CooperationSpaceRenameFragment;
import com.evernote.ui.cooperation.member.CooperationSpaceSettingFragment;
import com.evernote.ui.skittles.SkittleBar;
import com.evernote.ui.skittles.SkittleButton;

import ocr.OcrManager;

public class CooperationSpaceDetailActivity extends EvernoteFragmentActivity implements SkittleButton {
    private CooperationSpaceDetailFragment detailFragment;
    private String spaceId;
    public String spaceName;
    private Fragment currentFragment;

    /**
     * A null or empty spaceId returns without starting anything.
     */
    public static void launch(Context context, String spaceId, String spaceName,
                              boolean hideSkittle) {
        if (TextUtils.isEmpty(spaceId)) {
            return;
        }

        Intent intent = a_2.intentWithExtra(context, CooperationSpaceDetailActivity.class, "co_space_id", spaceId);
        intent.putExtra("co_space_name", spaceName);
        intent.putExtra("co_space_hide_skittle", hideSkittle);
        context.startActivity(intent);
    }

    @Override
    public EvernoteFragment createFragment() {
        detailFragment = new CooperationSpaceDetailFragment();
        Bundle args = new Bundle();
        spaceId = getIntent().getStringExtra("co_space_id");
        spaceName = getIntent().getStringExtra("co_space_name");
        args.putString("co_space_id", spaceId);
        args.putString("co_space_name", spaceName);
        args.putBoolean("co_space_hide_skittle", getIntent().getBooleanExtra("co_space_hide_skittle", false));
        detailFragment.setArguments(args);
        return detailFragment;
    }

    public String getSpaceId() {
        return spaceId;
    }

    /**
     * Writes straight into the fragment's field; before createFragment has run there is no
     * fragment and the call does nothing.
     */
    public void setDetailState(int detailState) {
        if (detailFragment != null) {
            detailFragment.detailState = detailState;
        }
    }

    /**
     * Only a settings dialog builds dialogs here; with the rename dialog last shown, or none,
     * every id yields null.
     */
    @Override
    public Dialog buildDialog(int id) {
        if (currentFragment == null) {
            return null;
        }

        if (currentFragment instanceof CooperationSpaceSettingFragment) {
            return ((CooperationSpaceSettingFragment) currentFragment).buildDialog(id);
        }

        return null;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    /**
     * Forwards the newer intent to the detail fragment; this method leaves spaceId and spaceName
     * as they were.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        EvernoteFragment currentFragment = mMainFragment;
        if (currentFragment instanceof CooperationSpaceDetailFragment) {
            ((CooperationSpaceDetailFragment) mMainFragment).handleNewIntent(intent);
        }
    }

    /**
     * No skittle bar is supplied for any fragment.
     */
    @Override
    public SkittleBar getSkittleBar(EvernoteFragment f) {
        return null;
    }

    public void showRenameDialog() {
        CooperationSpaceRenameFragment renameFragment = new CooperationSpaceRenameFragment();
        // Starts from the launching intent's extras and adds id and name under the dialog's own
        // keys; launch always sets extras, so getExtras is non-null for intents it builds.
        Bundle args = getIntent().getExtras();
        args.putString("EXTRA_SPACE_ID", spaceId);
        args.putString("EXTRA_SPACE_NAME", spaceName);
        renameFragment.setArguments(args);
        showDialogFragment(renameFragment);
        // Recorded so buildDialog knows which dialog is showing; a rename dialog makes buildDialog
        // return null.
        currentFragment = renameFragment;
    }

    void showSettingDialog() {
        CooperationSpaceSettingFragment settingFragment = new CooperationSpaceSettingFragment();
        Bundle args = getIntent().getExtras();
        args.putString("EXTRA_SPACE_ID", spaceId);
        args.putString("EXTRA_SPACE_NAME", spaceName);
        // Unlike the rename dialog, the settings dialog also gets the show-all flag.
        args.putBoolean("EXTRA_SPACE_SETTING_SHOW_ALL", true);
        settingFragment.setArguments(args);
        showDialogFragment(settingFragment);
        currentFragment = settingFragment;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 931 closes the screen whatever the request. Otherwise requests 401, 404 and
        // 1001 are passed to OcrManager with a null second argument.
        if (resultCode == 931) {
            finish();
        } else if (requestCode == 401
                || requestCode == 404
                || requestCode == 1001
        ) {
            OcrManager.getInstance().handleActivityResult(this, null, requestCode, data);
        }
    }

    @Override
    public String getGAName() {
        return "CooperationSpaceDetailActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
