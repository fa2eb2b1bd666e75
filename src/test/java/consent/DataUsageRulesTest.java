/*
 * Pins the device's country property and model before the splash is built, so that the first
 * dialog is the data-use prompt. It then checks that allowing data use hands over to the privacy
 * consent dialog while consent is still not given.
 */
package consent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import com.evernote.ui.HomeActivity;
import com.evernote.util.ChinaNetworkUtil;
import com.obnevio.evertask.R;
import com.obnevio.privacy.PrivacyPolicyManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import start.AppStart;

/** On a device whose data use is blocked, the launcher asks for data use before the privacy consent. */
@RunWith(RobolectricTestRunner.class)
public class DataUsageRulesTest {

    @Test
    public void dataUseAllowedLeadsOnToPrivacyConsent() {
        // Both values are set before the splash is built, so they are in place when the activity
        // starts and chooses its first dialog.
        ShadowSystemProperties.override("ro.csc.countryiso_code", "CN");
        ShadowBuild.setModel("lg-g4");
        HomeActivity splash = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog dataUse = AppStart.waitFor(ShadowDialog::getLatestDialog);
        // The first dialog must be an AlertDialog rather than the privacy dialog, and consent must
        // still be unset at this point.
        assertTrue("data-use dialog", dataUse instanceof AlertDialog);
        assertFalse(PrivacyPolicyManager.isAgreed());

        ((AlertDialog) dataUse).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The lambda returns null while the data-use dialog is still the latest one, so the wait
        // ends only when a new dialog has appeared.
        Dialog consent = AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != dataUse ? ShadowDialog.getLatestDialog() : null);
        assertNotNull("privacy consent after data use allowed", consent);
        assertNotNull(consent.findViewById(R.id.privacy_dialog_agree));
        // The allowed data use must persist, so the blocking check now returns false for this
        // device and the splash stays open.
        assertFalse("data use stays allowed", ChinaNetworkUtil.shouldBlockDataUsage(splash));
        assertFalse(splash.isFinishing());
    }
}
