/*
 * Carries an account through intents and bundles as its effective user id under one key. Readers
 * turn that id back into an account through an AccountStore.
 */
package accountstore

import android.content.Intent
import android.os.Bundle
import com.evernote.client.AccountUtils
import com.evernote.client.BaseAccount

/**
 * Puts an account into, and reads it back from, intent and bundle extras ("EXTRA_ACCOUNT_ID").
 */
object AccountExtras {

    const val EXTRA_ACCOUNT_ID = "EXTRA_ACCOUNT_ID"

    @JvmStatic
    fun putAccount(dest: Bundle, account: BaseAccount?) {
        if (account != null) {
            dest.putInt(EXTRA_ACCOUNT_ID, AccountUtils.getEffectiveUserId(account))
        } else {
            // A null account clears the key, so readers get null, not an earlier account.
            dest.remove(EXTRA_ACCOUNT_ID)
        }
    }

    /**
     * The key is checked first, so a missing extra never looks up the default id 0. An id the
     * store no longer holds also gives null.
     */
    @JvmStatic
    fun accountFromIntent(intent: Intent, store: AccountStore): BaseAccount? =
        if (intent.hasExtra(EXTRA_ACCOUNT_ID)) store.get(intent.getIntExtra(EXTRA_ACCOUNT_ID, 0)) else null

    @JvmStatic
    fun accountFromBundle(bundle: Bundle, store: AccountStore): BaseAccount? =
        if (bundle.containsKey(EXTRA_ACCOUNT_ID)) store.get(bundle.getInt(EXTRA_ACCOUNT_ID, 0)) else null
}
