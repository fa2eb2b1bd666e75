/*
 * Hides and shows the soft keyboard through InputMethodBridge, which SystemServices builds around
 * the platform InputMethodManager. Each hide or show is recorded in the shared keyboardState flag,
 * so isKeyboardShown and isKeyboardHidden can report it until the flag times out back to NONE. The
 * hide helpers differ only in where they take a window token from: the activity's content view,
 * the focused view, a given view or a placeholder View. A static initializer also sets up a
 * DelayedFlag whose timeout reads the default input method from secure settings and maps its name
 * prefix to a ContingencyFlag describing that keyboard's quirks.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import com.evernote.Evernote;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;
import text.TextBuilders;

public class KeyboardUtils {
    protected static final Logger2 log = new Logger2(KeyboardUtils.class.getSimpleName(), null);

    public final static int DEFAULT_FLAGS = 0;
    /**
     * Shared by every InputMethodBridge, which sets it on each hide or show; the overridden
     * onTimeout puts it back to NONE, so the state reads as shown or hidden only until DelayedFlag
     * fires its timeout.
     */
    protected static final com.evernote.help.DelayedFlag<KeyboardState> keyboardState = new
            com.evernote.help.DelayedFlag<KeyboardState>(500, null) {
                /**
                 * Reset delay flag to NONE
                 */
                @Override
                protected synchronized void onTimeout() {
                    setValue(KeyboardState.NONE);
                }
            };

    static {
        /*
         * A listener for reacting to changes in the {@link ContingencyFlag}
         */
        com.evernote.help.DelayedFlag.ChangeListener delayedFlagChangeListener = new com.evernote.help.DelayedFlag.ChangeListener() {
            @Override
            public void onChange(Object oldValue, Object newValue) {
                // The listener receives untyped values; the casts hold because it is registered
                // only on the ContingencyFlag tracker created below.
                ContingencyFlag oldFlag = (ContingencyFlag) oldValue;
                ContingencyFlag newFlag = (ContingencyFlag) newValue;
                log.log("Contingency changed!: " + oldFlag + " -> " + newFlag +  "///ime:" + KeyboardUtils.getCurrentInputMethod(), null);
            }
        };

        /*
         * Tracks the {@link ContingencyFlag} of the current input method
         */
        new com.evernote.help.DelayedFlag<ContingencyFlag>(30000, delayedFlagChangeListener) {
            // Prefixes are tested with startsWith against the settings value, which names the
            // keyboard as package and component; a value starting
            // com.google.android.inputmethod.latin does not start with
            // com.android.inputmethod.latin, so it skips that entry and matches the next, giving
            // GOOGLE_KEYBOARD_CONTINGENCY. The com.sec entry includes a component, so only that
            // component of its package matches.
            private List<Pair<String, ContingencyFlag>> contingencies = new ArrayList<Pair<String, ContingencyFlag>>() {{
                add(new Pair<String, ContingencyFlag>("com.touchtype.swiftkey", ContingencyFlag.IN_EXTRACTED_TEXT));
                add(new Pair<String, ContingencyFlag>("com.nuance.swype", ContingencyFlag.IN_EXTRACTED_TEXT));
                add(new Pair<String, ContingencyFlag>("com.android.inputmethod.latin", ContingencyFlag.GOOGLE_KEYBOARD_CONTINGENCY));
                add(new Pair<String, ContingencyFlag>("com.google.android.inputmethod.latin", ContingencyFlag.GOOGLE_KEYBOARD_CONTINGENCY));
                add(new Pair<String, ContingencyFlag>("com.cootek.smartinput", ContingencyFlag.CONSOLIDATE_DELETES));
                add(new Pair<String, ContingencyFlag>("com.sec.android.inputmethod/.SamsungKeypad", ContingencyFlag.SYNCHRONOUS_COMMIT));
            }};

            /**
             * If there are multiple matches, the first one wins
             *
             * Match order is determined by the order the contingencies are added to the list
             */
            @Override
            public synchronized void onTimeout() {
                String ime = getCurrentInputMethod();
                log.log("ime " + ime, null);
                for (Pair<String, ContingencyFlag> contingency : contingencies) {
                    if (ime.startsWith(contingency.first)) {
                        setValue(contingency.second);
                        return;
                    }
                }
                // A keyboard with no matching prefix falls back to NONE, whose mask 0 holds none
                // of the bits the execute queries ask about.
                setValue(ContingencyFlag.NONE);
            }
        };
    }

    public enum KeyboardState {
        NONE,
        SHOWN_KEYBOARD,
        HIDDEN_KEYBOARD
    }

    /**
     * flags that represent the different quirks of each keyboard
     */
    public enum ContingencyFlag {
        NONE(0),
        IN_EXTRACTED_TEXT(1),
        /**
         * Combined mask 50 (2|16|32): bit 2 answers executeObjReplacementInBeforeText, and bit 16
         * answers both executeResetComposingText and executeFinishComposingTextOnEditorAction.
         */
        GOOGLE_KEYBOARD_CONTINGENCY(2 | 16 | 32),
        AFTER_TEXT(4),
        CONSOLIDATE_DELETES(8),
        SYNCHRONOUS_COMMIT(64);

        private final int mMask;

        ContingencyFlag(int _mask) {
           mMask = _mask;
        }

        /**
         * Each query hands mMask and one bit to BitUtils.hasAllFlags; IN_EXTRACTED_TEXT, mask 1,
         * is the only constant holding bit 1.
         */
        public boolean executeObjReplacementInExtractedText() {
            return com.obnevio.mindmap.BitUtils.hasAllFlags(mMask, 1);
        }

        public boolean executeObjReplacementInBeforeText() {
            return com.obnevio.mindmap.BitUtils.hasAllFlags(mMask, 2);
        }

        public boolean executeObjReplacementInAfterText() {
            // Compares against AFTER_TEXT's own mask (4) rather than a literal; no other
            // constant's mask holds that bit.
            return com.obnevio.mindmap.BitUtils.hasAllFlags(mMask, AFTER_TEXT.mMask);
        }

        public boolean executeResetComposingText() {
            return com.obnevio.mindmap.BitUtils.hasAllFlags(mMask, 16);
        }

        public boolean executeFinishComposingTextOnEditorAction() {
            return com.obnevio.mindmap.BitUtils.hasAllFlags(mMask, 16);
        }

        public boolean executeSynchronousCommit() {
            // Only SYNCHRONOUS_COMMIT (64) holds this bit, and the tracker assigns it to the
            // com.sec keypad component.
            return com.obnevio.mindmap.BitUtils.hasAllFlags(mMask, SYNCHRONOUS_COMMIT.mMask);
        }
    }

    /**
     * Reads the system's default input method setting through the app context; the value names the
     * keyboard's package and component, which the contingency tracker compares by prefix.
     */
    public static String getCurrentInputMethod() {
        final Context c = Evernote.getAppContext();
        return Settings.Secure.getString(
                c.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
    }

    public static boolean hideKeyboardInActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        // Uses the activity's content root, so no focused view is needed to get a window token;
        // returns false before touching the input method service when there is no activity or
        // content view.
        View v = activity.findViewById(android.R.id.content);
        if (v == null) {
            return false;
        }

        IBinder token = v.getWindowToken();
        hideKeyboardWithToken2(activity, token, InputMethodManager.RESULT_UNCHANGED_SHOWN);
        // True means the hide was attempted, not that it succeeded: hideKeyboardWithToken2 logs
        // and swallows failures and drops the platform result.
        return true;
    }

    /** Hides the keyboard shown for view (the activity is not needed); returns true. */
    public static boolean hideKeyboard(@NonNull final Activity activity, @NonNull View view) {
        hideKeyboardForView(activity, view);
        return true;
    }

    public static boolean hideKeyboard(@NonNull final Activity activity) {
        return hideKeyboardOnFocus(activity, true);
    }

    public static boolean hideKeyboardOnFocus(@NonNull Activity activity, boolean tolerateNoFocus) {
        View currentKeyboardFocus = activity.getCurrentFocus();

        // getCurrentFocus() may return null when there is no active keyboard. So let's check
        // for this case if we need that here. Otherwise, we'll do nothing since we cannot
        // retrieve the current focus
        if ((currentKeyboardFocus == null) && tolerateNoFocus) {
            // The placeholder view lets the hide still be attempted and the method return true;
            // with tolerateNoFocus false, a missing focus returns false without calling the
            // service.
            currentKeyboardFocus = new View(activity);
        }

        if (currentKeyboardFocus != null) {
            IBinder token = currentKeyboardFocus.getWindowToken();
            hideKeyboardWithToken2(activity, token, InputMethodManager.RESULT_UNCHANGED_SHOWN);
            return true;
        }
        return false;
    }

    public static void hideKeyboardWithToken2(@NonNull Context ctx, @NonNull IBinder token, int flags) {
        try {
            log.log("hideKeyboardWithToken()", null);
            // Each call builds a fresh bridge from ctx; the bridge marks keyboardState HIDDEN
            // before asking the platform, so the flag changes even if the hide then fails.
            SystemServices.getInputMethodBridge(ctx).hideSoftInput(token, flags);
        } catch (Exception e) {
            // Any exception from the bridge ends in this catch and is not rethrown, so callers
            // never see hide failures.
            android.support.v4.media.session.e_2.logError("hideKeyboardWithToken(): Failed.", e, log, null);
        }
    }

    public static void hideKeyboardForView(@NonNull Context context, @NonNull View view){
        IBinder token = view.getWindowToken();
        KeyboardUtils.hideKeyboardWithToken2(context, token, InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    public static boolean isKeyboardHidden() {
        // True only after a bridge hide that hasn't yet timed out to NONE, and false once a later
        // show has replaced it.
        return keyboardState.getValue().equals(KeyboardState.HIDDEN_KEYBOARD);
    }

    public static boolean isKeyboardShown() {
        return keyboardState.getValue().equals(KeyboardState.SHOWN_KEYBOARD);
    }

    public static void showKeyboard2(@NonNull Context ctx, View focus) {
        try {
            // Focus is requested first so the view can take input when the keyboard opens; a view
            // that already has focus is left alone.
            if (focus != null && !focus.hasFocus()) {
                focus.requestFocus();
            }
            // Flags 0 asks for an ordinary show; the bridge records SHOWN_KEYBOARD before the
            // platform call.
            SystemServices.getInputMethodBridge(ctx).showSoftInput(focus, 0);
        } catch (Exception e) {
            android.support.v4.media.session.e_2.logError("showKeyboard(): Failed.", e, log, null);
        }
    }

    /**
     * Convenience for Views in fragments that have a short delay animation happening by showing the keyboard after a delay
     *
     * @param delayMillis This time will likely correspond to how long the fragment animation will take to play.
     */
    /** Same as {@link #showKeyboard2(Context, View)}. */
    public static void showKeyboard(@NonNull Context ctx, View focus) {
        showKeyboard2(ctx, focus);
    }

    /** Same as {@link #showKeyboard2(Context, View)}. */
    public static void showSoftKeyboard(@NonNull Context ctx, View focus) {
        showKeyboard2(ctx, focus);
    }

    /** Same as {@link #showKeyboardDelayed(View, long)}. */
    public static void showSoftKeyboardDelayed(final View view, long delayMillis) {
        showKeyboardDelayed(view, delayMillis);
    }

    public static void showKeyboardDelayed(final View view, long delayMillis) {
        // Always posts to the main looper whatever the calling thread, and takes the context from
        // the view only when the delay ends; the view stays referenced until then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard2(view.getContext(), view);
            }
        }, delayMillis);
    }

    public static class InputMethodBridge {
        protected static final Logger2 LOG = Logger2.forClass(InputMethodBridge.class);
        /**
         * Read once when the class loads, so changing the debug setting later does not affect
         * bridge logging.
         */
        private static final boolean DEBUG_LOGGING = AppComponents.features().isDebugLoggingEnabled();
        /**
         * Set only by the constructor; SystemServices passes in the INPUT_METHOD_SERVICE lookup
         * result.
         */
        InputMethodManager inputMethodManager;

        public InputMethodBridge(InputMethodManager inputMethodManager) {
            this.inputMethodManager = inputMethodManager;
        }

        public void restartInput(View startTarget) {
            inputMethodManager.restartInput(startTarget);
        }

        /**
         *
         * @param containingRootView from {@link View#getWindowToken()}, the view containing the
         *                           text we want to hide the keyboard from.
         * @return true on success, false otherwise.
         */
        public boolean hideSoftInput(IBinder containingRootView, int resultUnchangedShown) {

            if(DEBUG_LOGGING) android.support.v4.media.c_2.log(5, TextBuilders.builder("##### BRIDGE: hideSoftInputFromWindow(): "), LOG, null);
            // State is recorded before the platform call and regardless of its boolean result,
            // which is returned unchanged.
            keyboardState.setValue(KeyboardState.HIDDEN_KEYBOARD);
            return inputMethodManager.hideSoftInputFromWindow(containingRootView, resultUnchangedShown);
        }

        // Call this if you expect the keyboard to be up, but for whatever reason IT'S NOT. [-_-]
        public boolean showSoftInput(View  containingRootView, int resultUnchangedShown) {
            if(DEBUG_LOGGING) android.support.v4.media.c_2.log(5, TextBuilders.builder("##### BRIDGE: showInput(): "), LOG, null);

            // Same ordering as hideSoftInput: SHOWN_KEYBOARD is recorded even if showSoftInput
            // returns false or throws.
            keyboardState.setValue(KeyboardState.SHOWN_KEYBOARD);
            return inputMethodManager.showSoftInput(containingRootView, resultUnchangedShown);
        }
    }
}
