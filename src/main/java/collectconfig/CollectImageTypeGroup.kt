package collectconfig

import androidx.annotation.StringRes
import com.obnevio.evertask.R

/**
 * Groups of the experiment on the wording of collect's two image types (the processed document
 * and the original photo), with the labels of the bottom bar's two tabs. The app carries one
 * wording, so every group shows the same two labels; the groups differ in their names.
 */
enum class CollectImageTypeGroup(val groupName: String) {
    A_DOC_PHOTO("A_DocPhoto"),
    B_SCANNED_PHOTO("B_ScannedPhoto"),
    C_CLEANED_PHOTO("C_CleanedPhoto"),
    D_SCANNED_ORIGINAL("D_ScannedOriginal"),
    E_CLEANED_ORIGINAL("E_CleanedOriginal");

    /** Label of the first tab (the processed document). */
    @StringRes
    fun getFirstTabStringRes(): Int = R.string.amsc_mode_document

    /** Label of the second tab (the original photo). */
    @StringRes
    fun getSecondTabStringRes(): Int = R.string.amsc_mode_photo
}
