package app.env

/**
 * A service client that ClientProvider builds for the current environment.
 */
interface Client
