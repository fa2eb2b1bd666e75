package com.obnevio.clipper

/**
 * State of a clipped note between saveIntermediates and finalizeClip, stored by name under the
 * note guid. ClipDraftManager works with the state number (ordinal + 1; 0 = none stored).
 */
enum class ClipState {
    /** Clip saved; its note gets an abstract when finalized. */
    NEED_ABSTRACT,

    /** Clip saved; abstract generation disabled for its content class. */
    ABSTRACT_DISABLED,

    /** Clipping failed; the note holds the failure illustration. */
    FAILED
}
