package realtime

import android.content.ServiceConnection

/**
 * The connection a screen binds the real-time transcription service with.
 */
interface RealTimeServiceConnection : ServiceConnection
