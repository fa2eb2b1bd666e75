package com.evernote.client

/**
 * Provides ability to create [AccountComponent]
 */
interface AccountComponentProvider {
    /**
     * Each built component is scoped to the account given to it.
     */
    val accountComponentFactory: AccountComponent.Factory
}
