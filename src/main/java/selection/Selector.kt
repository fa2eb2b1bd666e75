package selection

/**
 * Picks how the editor selects content; ComposerUtils.createSelector chooses the implementation
 * by platform level and mode.
 */
interface Selector
