/*
 * Declares an empty interface that defines no callbacks of its own.
 */
package com.obnevio.audiotranscribe.realtime

interface AudioRealtimeListener {
}
