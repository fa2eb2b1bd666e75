package com.obnevio.velvitra.bean

/**
 * Bus event: the note screen of a group space was left because the note is no longer available,
 * so the screens showing that space close too.
 */
class VelviTraFinishRxBean
