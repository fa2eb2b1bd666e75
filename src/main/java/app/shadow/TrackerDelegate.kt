package app.shadow

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.evernote.eninkcontrol.model.InkStroke
import com.evernote.eninkcontrol.model.PUSizeF
import com.huawei.secure.android.common.ssl.util.c_2
import tiles.Tile
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Base class for trackers that render page tiles. Subclasses get callbacks
 * for the tiles being processed.
 */
abstract class TrackerDelegate {
    /**
     * Renders the bitmap for the specified page.
     *
     * @param pno the page number
     * @param stroke the stroke data to render
     * @param outOfBounds whether the requested page is out of bounds
     * @return the rendered bitmap
     */
    abstract fun renderPage(pno: Long, stroke: InkStroke, outOfBounds: Boolean): Bitmap

    abstract fun cancel()

    /**
     * Returns the tiles waiting to be processed. The default implementation
     * returns null.
     *
     * @param prototype the tile used for the request
     * @return An [Iterable] instance listing pending tiles, or null
     */
    open fun getPendingTiles(prototype: Tile): Iterable<*>? {
        // Callers must handle null as well as an empty Iterable.
        return null
    }

    /**
     * Called when the viewport size has changed.
     *
     * @param vpSize the new viewport size
     * @param backgroundPage background page
     * @param foregroundPage foreground page
     */
    abstract fun onSizeChanged(vpSize: PUSizeF, backgroundPage: Int, foregroundPage: Int)

    /**
     * Draws the page using the given shadow style.
     *
     * @param style Shadow style to use
     * @param canvas Current canvas
     * @param paint Painter instance
     * @param progress Progress of the animation
     * @param cameraMatrix Path used to figure out the surface position
     */
    abstract fun drawPage(style: ShadowStyle, canvas: Canvas, paint: Paint, progress: Float, cameraMatrix: Path)

    /**
     * @param isAnimating true if animation starts, false if it ends
     */
    abstract fun setAnimating(isAnimating: Boolean)

    abstract fun release()

    /**
     * Returns whether the tile should be rendered. Defaults to true.
     */
    open fun shouldRender(tile: Tile): Boolean {
        // With this default no tile is ever skipped; an override returning false opts a tile out.
        return true
    }

    /**
     * Called when work on a tile starts
     */
    open fun onTileStart(tile: Tile) {}

    /**
     * Called when work on a tile is done
     */
    open fun onTileEnd(tile: Tile) {}

    /**
     * Called when rendering a tile failed
     */
    open fun onTileError(tile: Tile, ex: java.lang.Exception) {}

    /**
     * JvmStatic lets Java callers use TrackerDelegate.closeInputStream directly, without going
     * through Companion.
     */
    companion object {
        // Closes the stream and logs any IOException
        @JvmStatic
        fun closeInputStream(stream: InputStream?) {
            // A null stream is ignored, so this can be called from a finally block on a stream
            // that was never opened.
            if (stream != null) try {
                stream.close()
            } catch (e: IOException) {
                c_2.c("IOUtil", "closeSecure IOException")
            }
        }

        /**
         * This has the same contract for output streams. An IOException from flushing buffered
         * data on close is swallowed too, so callers that must know a write succeeded should flush
         * first.
         */
        @JvmStatic
        fun closeOutputStream(stream: OutputStream?) {
            if (stream != null) try {
                stream.close()
            } catch (e: IOException) {
                c_2.c("IOUtil", "closeSecure IOException")
            }
        }
    }
}
