/*
 * Backs UsnState with the account's usn_state table. Each getter runs a fresh single-column query,
 * and each setter writes through DimensionUtil.
 */
package com.evernote.database.dao

import android.database.sqlite.SQLiteDatabase
import com.evernote.client.BaseAccount
import com.evernote.provider.ProviderQueries
import query.StringConverter

class UsnStateStore(private val account: BaseAccount) : UsnState {

    /**
     * Falls back to 0 when the query yields no value.
     */
    override val initialUpdateCount: Int
        get() = ProviderQueries.query("usn_state")
            .select("initial_update_count")
            .execute(account)
            .fetchValue(StringConverter.INT)
            .orElse(0)

    /**
     * Falls back to false when no value is stored.
     */
    override val isBackfilling: Boolean
        get() = ProviderQueries.query("usn_state")
            .select("is_backfilling_business")
            .execute(account)
            .fetchValue(StringConverter.BOOLEAN)
            .orElse(false)

    /**
     * True only while backfilling with a count of 0, which is the state resetBusinessUsn leaves.
     * For example, backfilling with a count of 5 gives false.
     */
    override val isBusinessUsnReset: Boolean
        get() = isBackfilling && initialUpdateCount == 0

    override fun setBackfilling(backFilling: Boolean) {
        DimensionUtil.updateAccountUsnState(account) { it.put("is_backfilling_business", backFilling) }
    }

    /**
     * Writes to the given database in three separate updates rather than one, zeroing business_usn
     * and initial_update_count and turning backfilling on.
     */
    override fun resetBusinessUsn(db: SQLiteDatabase) {
        DimensionUtil.updateUsnState(db) { it.put("business_usn", 0) }
        DimensionUtil.updateUsnState(db) { it.put("initial_update_count", 0) }
        DimensionUtil.updateUsnState(db) { it.put("is_backfilling_business", true) }
    }

    override fun setInitialUpdateCount(updateCount: Int) {
        DimensionUtil.updateAccountUsnState(account) { it.put("initial_update_count", updateCount) }
    }
}
