package com.evernote.provider

/**
 * Starts a query on a table of the account database.
 */
object ENQueryBuilder {
    @JvmStatic
    fun db(table: String): ProviderQueries.SqlQuery = ProviderQueries.query(table)
}
