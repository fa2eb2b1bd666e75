package modules

/**
 * Entry-point type of the app component for feature modules; declares no members.
 */
interface ModulesComponent
