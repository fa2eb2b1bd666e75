package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.client.BaseAccount;

/**
 * Base of the app's activities: keeps the account the screen works on (see
 * {@link AppAccountProviderPlugin}) and shows its numbered dialogs as retained dialog fragments,
 * built by {@link #buildDialog(int)}.
 */
public class BetterActivity extends AppCompatActivity
        implements BetterActivityInterface, AppAccountProviderPlugin.ActiveAccountHost {

    /**
     * Tag prefix of the dialog fragments shown by betterShowDialog.
     */
    static final String DIALOG_TAG_PREFIX = "BETTER_DIALOG_";

    /**
     * Set once the activity is being destroyed.
     */
    protected boolean mbIsExited = false;

    /**
     * True when another app started this screen.
     */
    protected boolean mInvokedFromThirdParty = false;

    /**
     * A dialog to show, and whether it is still waiting to be shown (it is deferred while the
     * activity cannot show it), and the message text the dialog builder reads.
     */
    public Integer mCurrentDialog;
    public boolean mShouldShowDialog = false;
    public String msDialogMessage;

    private final AppAccountProviderPlugin<BetterActivity> mAccountProviderPlugin = new AppAccountProviderPlugin<>(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mAccountProviderPlugin.onCreate(getIntent());
        Intent intent = getIntent();
        if (intent != null && intent.getComponent() != null && getCallingPackage() != null
                && !getCallingPackage().equals(getPackageName())) {
            mInvokedFromThirdParty = true;
        }
        super.onCreate(savedInstanceState);
        mbIsExited = false;
        // A screen with no label of its own would show the app's name in its action bar in place
        // of the page's title: it shows its own title or none.
        if (TextUtils.equals(getTitle(), getApplicationInfo().loadLabel(getPackageManager()))) {
            setTitle("");
        }
    }

    @Override
    protected void onDestroy() {
        mbIsExited = true;
        mAccountProviderPlugin.onDestroy();
        super.onDestroy();
    }

    @Override
    @CallSuper
    protected void onNewIntent(Intent intent) {
        mAccountProviderPlugin.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    // ---------------------------------------------------------------- account

    @NonNull
    @Override
    public BaseAccount getAccount() {
        return mAccountProviderPlugin.getAccount();
    }

    public void setAccount(@NonNull BaseAccount account, boolean isActive) {
        mAccountProviderPlugin.setAccount(account, isActive);
    }

    @Override
    public boolean isListeningToAccountChanges() {
        return true;
    }

    @Override
    public void onActiveAccountChanged(@NonNull BaseAccount account) {
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        mAccountProviderPlugin.attachAccountToIntent(intent);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivities(Intent[] intents, @Nullable Bundle options) {
        for (Intent intent : intents) {
            mAccountProviderPlugin.attachAccountToIntent(intent);
        }
        super.startActivities(intents, options);
    }

    // ---------------------------------------------------------------- host

    @Override
    public boolean isExited() {
        return mbIsExited;
    }

    @Override
    public Activity self() {
        return this;
    }

    /**
     * Whether the pin lock guards this screen.
     */
    public boolean isPinLockable() {
        return false;
    }

    /**
     * Whether this screen needs a signed-in account.
     */
    protected boolean isLoginRequired() {
        return false;
    }

    /**
     * The name this screen is tracked under.
     */
    public String getGAName() {
        return getClass().getSimpleName();
    }

    public void onActionBarHomeIconClicked() {
        onBackPressed();
    }

    /** The action bar's back arrow arrives as the item android.R.id.home. */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onActionBarHomeIconClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ---------------------------------------------------------------- dialogs

    /**
     * Shows dialog {@code id}, built by {@link #buildDialog(int, int, FragmentManager)}; nothing is
     * shown once the activity has gone.
     */
    public void betterShowDialog(int id) {
        betterShowDialog(id, 0);
    }

    public void betterShowDialog(int id, int arg) {
        if (mbIsExited || getSupportFragmentManager().isDestroyed()) {
            return;
        }
        BetterDialogFragment.show(getSupportFragmentManager(), id, arg);
    }

    public void betterRemoveDialog(int id) {
        BetterDialogFragment.remove(getSupportFragmentManager(), id);
    }

    public void betterRemoveAllDialogs() {
        BetterDialogFragment.removeAll(getSupportFragmentManager());
    }

    /**
     * Shows a dialog fragment under its class name.
     */
    public void showDialogFragment(DialogFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(fragment, fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    protected Dialog buildDialog(int dialogId, int messageId, FragmentManager fm) {
        return buildDialog(dialogId, messageId);
    }

    protected Dialog buildDialog(int id, int arg) {
        return buildDialog(id);
    }

    /**
     * Builds dialog {@code id}; the default asks the activity's own onCreateDialog.
     */
    @SuppressWarnings("deprecation")
    protected Dialog buildDialog(int id) {
        return onCreateDialog(id);
    }

    /**
     * Hosts one numbered dialog of a {@link BetterActivity} or a {@link BetterFragment}; the
     * dialog itself is built again by its owner after recreation.
     */
    public static class BetterDialogFragment extends DialogFragment {
        private static final String ARG_ID = "BETTER_DIALOG_ID";
        private static final String ARG_EXTRA = "BETTER_DIALOG_EXTRA";

        static void show(FragmentManager fm, int id, int arg) {
            String tag = DIALOG_TAG_PREFIX + id;
            Fragment old = fm.findFragmentByTag(tag);
            if (old instanceof DialogFragment) {
                ((DialogFragment) old).dismissAllowingStateLoss();
            }
            BetterDialogFragment fragment = new BetterDialogFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_ID, id);
            args.putInt(ARG_EXTRA, arg);
            fragment.setArguments(args);
            // Allowing state loss lets a dialog asked for after onSaveInstanceState still appear.
            fm.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        }

        static void remove(FragmentManager fm, int id) {
            Fragment fragment = fm.findFragmentByTag(DIALOG_TAG_PREFIX + id);
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }

        static void removeAll(FragmentManager fm) {
            for (Fragment fragment : fm.getFragments()) {
                if (fragment instanceof BetterDialogFragment) {
                    ((BetterDialogFragment) fragment).dismissAllowingStateLoss();
                }
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            Bundle args = requireArguments();
            int id = args.getInt(ARG_ID);
            int extra = args.getInt(ARG_EXTRA);
            Dialog dialog = null;
            Fragment parent = getParentFragment();
            if (parent instanceof BetterFragment) {
                dialog = ((BetterFragment<?>) parent).buildDialog(id, extra);
            } else if (parent instanceof EvernoteDialogFragment) {
                // A dialog fragment's own dialogs; ids it does not build go to the activity.
                dialog = ((EvernoteDialogFragment) parent).buildDialog(id);
                if (dialog == null && getActivity() instanceof BetterActivity) {
                    dialog = ((BetterActivity) getActivity()).buildDialog(id, extra, getParentFragmentManager());
                }
            } else if (getActivity() instanceof BetterActivity) {
                dialog = ((BetterActivity) getActivity()).buildDialog(id, extra, getParentFragmentManager());
            }
            if (dialog == null) {
                // Nothing to show for this id: the empty dialog closes at once.
                setShowsDialog(false);
                dismissAllowingStateLoss();
                return super.onCreateDialog(savedInstanceState);
            }
            return dialog;
        }
    }
}
