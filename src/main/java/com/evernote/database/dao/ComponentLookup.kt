package com.evernote.database.dao

import android.content.Context
import services.ServiceLocator

/** Finds the component graph (or other state) registered for an account. */
object ComponentLookup {
    /** Same as [DimensionUtil.getAccountValue]: the state stored for account, or null. */
    @JvmStatic
    fun <T> forAccount(serviceLocator: ServiceLocator, context: Context, account: Any): T? =
        DimensionUtil.getAccountValue(serviceLocator, context, account)
}
