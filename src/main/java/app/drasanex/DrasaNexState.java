package app.drasanex;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.util.AppComponents;

import java.util.Arrays;

import logging.Logger2;

/**
 * We only store the DrasaNex state in local storage.
 */
public class DrasaNexState {
    //region Static Fields
    protected static final Logger2 logger = Logger2.forClass(DrasaNexState.class);
    /**
     * Round-trip checks after saving run only when billing is disabled.
     */
    private final static boolean debugEnabled = !Evernote.isBillingEnabled();
    //endregion
    //region Public Methods

    /**
     * Retrieve previously saved state from Prefs local file. If none has been previously stored,
     * this will return an empty byte array.
     * @return Returns an empty byte array if there is no previously saved state, a byte [] array of saved
     * state otherwise.
     */
    @Nullable
    public static byte[] getState() {
        String restoredStateString = AppPreferences2.getStringValueFromFile("DrasaNexStateFile",
                "DrasaNexSavedState",  null);

        // An empty array, not null, is returned for no state despite the Nullable mark, so callers
        // always get an array from this path.
        if (TextUtils.isEmpty(restoredStateString)) {
            logger.warn("getState - no saved state; returning empty byte array", null);
            return new byte[]{};
        } else {
            return Base64.decode(restoredStateString, Base64.DEFAULT);
        }
    }

    /**
     * Save the given state as base-64 in local prefs.
     */
    public static void saveState(byte[] state) {
        if (state == null) {
            if (debugEnabled) logger.debug("saveState - called with null byte[] array; aborting", null);
            return;
        }

        // State is not persisted while logged out, so a logged-out session cannot overwrite the
        // saved value.
        if (!AppComponents.accountManager().isLoggedIn()) {
            logger.warn("saveState - not logged in; aborting", null);
            return;
        }

        logger.debug("saveState - called", null);

        // DEFAULT encoding may add line breaks; decode with DEFAULT in getState accepts them.
        String stateBase64 = Base64.encodeToString(state, Base64.DEFAULT);
        AppPreferences2.writeStringToFile("DrasaNexStateFile",
                "DrasaNexSavedState", stateBase64);

        //if in debug mode, double-check that the byte array was successfully saved correctly
        if (debugEnabled) {
            // This reads the file back, so it costs an extra read in debug builds only.
            byte[] restoredState = DrasaNexState.getState();
            logger.debug("saveState - state and restored state are equal = " + Arrays.equals(state, restoredState), null);
        }
    }

    /**
     * Delete all stored Comm Engine state, etc from local prefs.
     */
    public static void wipeState() {
        logger.debug("wipeDrasaNexStatePreferences - called", null);
        // Writing null clears both the state and events keys in the same file.
        AppPreferences2.writeStringToFile("DrasaNexStateFile",
                "DrasaNexSavedState", null);
        AppPreferences2.writeStringToFile("DrasaNexStateFile",
                "DrasaNexSavedEvents", null);
    }
    //endregion
}
