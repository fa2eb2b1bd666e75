package extras

/**
 * Entry-point type of the app component for optional extras; declares no members.
 */
interface ExtrasComponent
