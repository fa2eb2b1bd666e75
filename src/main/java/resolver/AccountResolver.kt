package resolver

/**
 * The dependency graph of one account; the account store keeps it next to its account.
 */
interface AccountResolver
