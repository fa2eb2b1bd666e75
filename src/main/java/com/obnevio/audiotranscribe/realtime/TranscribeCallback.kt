package com.obnevio.audiotranscribe.realtime

/**
 * The recording panel that shows live transcription; the controllers hand it the text
 * (recording.RecordingViewController implements it).
 */
interface TranscribeCallback
