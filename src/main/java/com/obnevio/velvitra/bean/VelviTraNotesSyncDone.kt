package com.obnevio.velvitra.bean

/**
 * Bus event: the notes of the group spaces have been synced, so space lists reload their notes.
 */
class VelviTraNotesSyncDone
