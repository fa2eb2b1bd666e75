package env

/**
 * The environment part of an account's dependency graph (the account component extends it).
 */
interface EnvComponent
