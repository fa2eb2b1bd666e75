package com.evernote.sync

/**
 * Role of an account's component graph that holds the account's authentication token source for
 * sync; declares no members of its own.
 */
interface TokenProviderHolder
