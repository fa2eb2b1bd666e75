package service

/**
 * Where an account's note service lives.
 */
interface ServiceInfo {
    /** Host name of the account's service, e.g. the one from the bootstrap profile. */
    val serviceHost: String
}
