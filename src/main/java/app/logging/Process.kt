package app.logging

/**
 * The companion object serves only as a lock shared by every caller in this process.
 */
abstract class Process {

    // the companion object also guards the creation of the log directory
    companion object
}
