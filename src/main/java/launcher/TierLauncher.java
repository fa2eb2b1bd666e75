package launcher;

import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.util.AppComponents;

/**
 * Builds the intent that opens the tier carousel for the current account from any place in the
 * app (it starts in a new task when the caller has no activity).
 */
public final class TierLauncher {

    private TierLauncher() {
    }

    /**
     * @param offerCode the commerce offer code (the place the upsell was shown) the purchase is
     *                  tracked under
     */
    public static Intent buildIntent(String offerCode) {
        Intent intent = new Intent(Evernote.getAppContext(), NewTierCarouselActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_commerce_offer_code", offerCode);
        AppComponents.accountManager().addAccountExtraToIntent(intent, AppComponents.defaultAccount());
        return intent;
    }
}
