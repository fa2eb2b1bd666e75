package helpers;

import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;

/** Shared checks of the co-space (VelviTra) screens. */
public final class CommonHelpers {

    private CommonHelpers() {
    }

    /**
     * Whether the co-space feature serves the active account: it is offered to accounts of the
     * China service only (deep links to it show a toast for other accounts).
     */
    public static boolean isFeatureEnabled() {
        if (!AppComponents.accountManager().hasActiveAccount()) {
            return false;
        }
        BaseAccount account = AppComponents.accountManager().getAccount();
        return account != null && account.info().isChinaRegion();
    }
}
