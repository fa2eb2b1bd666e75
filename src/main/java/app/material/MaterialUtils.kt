/*
 * Colors are parsed from rgb(...) and argb(...) text, file paths are built for materials under a
 * subdirectory of the app temp directory, and two fixed arrays of style attribute ids are kept, in
 * a singleton that also serves as a BiFunction. getMaterialFilePath relies on getMaterialDir,
 * which creates the directory if absent and returns "" on any failure. apply only combines its two
 * inputs into a MessageAttachmentGroupOrder, which suits it to use as an RxJava combiner.
 */
package app.material

import android.graphics.Color
import com.evernote.messaging.notesoverview.MessageAttachmentGroup
import com.evernote.messaging.notesoverview.MessageAttachmentGroupOrder
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import com.obnevio.library.bean.Material
import io.reactivex.functions.BiFunction
import java.io.File
import java.net.URLEncoder

object MaterialUtils : BiFunction<MessageAttachmentGroup.SortField, Boolean, MessageAttachmentGroupOrder> {
    // Drops the prefix up to the opening bracket and the last character, then reads 4 (argb) or 3 (rgb) comma-separated components; -1 otherwise.
    fun parseColor(s : String) : Int {
        // Takes a form like "rgb(r,g,b)" or "argb(a,r,g,b)": the prefix with its opening bracket and
        // the closing bracket are cut off. A string shorter than five characters makes subSequence
        // throw, which falls back to "" and ends in -1.
        var newColorString = s.runCatching { subSequence(4,length - 1) }.getOrDefault("").removePrefix("(")

        // For "rgb(1, 2, 3)" the cut gives "1, 2, 3", and removing every whitespace character
        // leaves "1,2,3".
        if(newColorString.contains(" ")){
            newColorString = newColorString.replace("\\s".toRegex(), "")
        }

        // An empty string splits into one empty piece, so it matches neither branch and ends in
        // -1.
        val list = newColorString.split(",")
        var resColor = -1
        if(list.size == 4){
            // The first of four components is alpha, so "argb(128,255,0,0)" gives Color.argb(128,
            // 255, 0, 0); a non-numeric piece throws NumberFormatException out of this method.
            resColor = Color.argb(list[0].toInt(), list[1].toInt(), list[2].toInt(), list[3].toInt())
        }
        else if(list.size == 3){
            resColor = Color.rgb(list[0].toInt(), list[1].toInt(), list[2].toInt())
        }

        return resColor
    }

    fun getMaterialFilePath(material: Material?): String {
        if (material == null) return ""

        return try {
            // URLEncoder turns spaces into "+" and "/" into "%2F", so a name "a b" with extension
            // "png" becomes the directory plus "a+b.png" and stays a single path segment.
            var name = getMaterialDir() + URLEncoder.encode(material.name, "UTF8")
            name += ("." + material.extension).orEmpty()
            name
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun getMaterialDir(): String {
        try {
            // The trailing slash lets file names be appended directly. The directory is created
            // only if it is missing, and any exception makes the method return "".
            val directory = AppComponents.file().tempDir + "/Material/"
            val file = File(directory)
            if (!file.isDirectory) {
                file.mkdirs()
            }
            return directory
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * The order of the entries fixes the index each attribute gets when the array is passed to
     * obtainStyledAttributes.
     */
    val mmAttrs = intArrayOf(R.attr.mm_color, R.attr.mm_rtlEnabled, R.attr.mm_scale, R.attr.mm_strokeWidth, R.attr.mm_transformDuration, R.attr.mm_visible)

    val cropAttrs = intArrayOf(
            R.attr.cropAspectRatioX,
            R.attr.cropAspectRatioY,
            R.attr.cropAutoZoomEnabled,
            R.attr.cropBackgroundColor,
            R.attr.cropBorderCornerColor,
            R.attr.cropBorderCornerLength,
            R.attr.cropBorderCornerOffset,
            R.attr.cropBorderCornerThickness,
            R.attr.cropBorderLineColor,
            R.attr.cropBorderLineThickness,
            R.attr.cropFixAspectRatio,
            R.attr.cropFlipHorizontally,
            R.attr.cropFlipVertically,
            R.attr.cropGuidelines,
            R.attr.cropGuidelinesColor,
            R.attr.cropGuidelinesThickness,
            R.attr.cropInitialCropWindowPaddingRatio,
            R.attr.cropMaxCropResultHeightPX,
            R.attr.cropMaxCropResultWidthPX,
            R.attr.cropMaxZoom,
            R.attr.cropMinCropResultHeightPX,
            R.attr.cropMinCropResultWidthPX,
            R.attr.cropMinCropWindowHeight,
            R.attr.cropMinCropWindowWidth,
            R.attr.cropMultiTouchEnabled,
            R.attr.cropSaveBitmapToInstanceState,
            R.attr.cropScaleType,
            R.attr.cropShape,
            R.attr.cropShowCropOverlay,
            R.attr.cropShowProgressBar,
            R.attr.cropSnapRadius,
            R.attr.cropTouchRadius)

    /**
     * A new order is built on each call from the sort field and the boolean, with no other state
     * involved.
     */
    override fun apply(t1: MessageAttachmentGroup.SortField, t2: Boolean): MessageAttachmentGroupOrder =
            MessageAttachmentGroupOrder(t1, t2)
}
