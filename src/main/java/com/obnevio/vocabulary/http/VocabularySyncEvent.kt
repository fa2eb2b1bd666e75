package com.obnevio.vocabulary.http

/** Posted on the app bus when a vocabulary sync ends: syncType 0 done or failed, 1 unauthorized. */
class VocabularySyncEvent {
    var syncType: Int = 0
}
