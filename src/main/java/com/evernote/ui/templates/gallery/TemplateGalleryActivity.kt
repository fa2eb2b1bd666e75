/*
 * Hosts the template gallery full screen: the static launchers pack a NoteData, an editor type and
 * promo, series, sub-series and template ids into an intent through buildIntent, and onCreate
 * unpacks them into a TemplateGalleryFragment placed in the full-screen container. Launchers that
 * start it for a result use request code 1002, except startSupernote, which uses 1003.
 * buildSupernoteIntent only returns the intent for its caller to start. Back presses are offered
 * to the hosted fragment first, and the keyboard is hidden whenever the activity pauses.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.evertask.R
import app.editor2.EditorType
import app.util2.Utils

class TemplateGalleryActivity : EvernoteFragmentActivity() {

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun onBackPressed() {
        // Back is forwarded only when the container holds a BackPressHandler, and the activity
        // handles it through super only if that handler's onBackPressed returns false.
        supportFragmentManager.findFragmentById(R.id.full_screen_fragment_container)?.let { it ->
            if (it is BackPressHandler) {
                if (!it.onBackPressed()) {
                    super.onBackPressed()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_template_gallery)
        // Runs only on a first start: after recreation the fragment manager restores the fragment
        // already in the container, so adding here again would stack a second gallery.
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            val noteData = intent.getParcelableExtra<NoteData>(ARG_NOTE_DATA)
            // These casts to non-null EditorType and Boolean throw if an extra is absent, so the
            // intent has to come from buildIntent, which puts all seven extras.
            val templateType = intent.getSerializableExtra(TEMPLATE_TYPE) as EditorType
            intent.getSerializableExtra(LAUNCH_FROM_NOTE) as Boolean
            val promo = intent.getSerializableExtra(PROMO) as Boolean
            // The three ids may be null; every launcher except buildSupernoteIntent passes empty
            // strings for them.
            val seriesId = intent.getSerializableExtra(SERIESID) as String?
            val subSeriesId = intent.getSerializableExtra(SUBSERIESID) as String?
            val templateId = intent.getSerializableExtra(TEMPLATEID) as String?
            transaction
                .add(
                    R.id.full_screen_fragment_container,
                    TemplateGalleryFragment.newInstance(
                        noteData,
                        templateType,
                        promo,
                        seriesId,
                        subSeriesId,
                        templateId
                    )
                )
                .commit()
        }
    }

    override fun onPause() {
        // The soft keyboard is hidden before the pause is passed on to the superclass.
        Utils.hideKeyboard(this, 0, 1)
        super.onPause()
    }

    /**
     * Each extra key is the full class name plus a suffix, which keeps it apart from extras that
     * other components put in the same intent.
     */
    companion object {

        private const val ARG_NOTE_DATA =
            "com.evernote.ui.templates.gallery.TemplateGalleryActivity.ARG_NOTE_DATA"
        private const val TEMPLATE_TYPE =
            "com.evernote.ui.templates.gallery.TemplateGalleryActivity.TEMPLATE_TYPE"
        private const val LAUNCH_FROM_NOTE =
            "com.evernote.ui.templates.gallery.TemplateGalleryActivity.LAUNCH_FROM_NOTE"
        private const val PROMO = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.PROMO"
        private const val SERIESID = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.SERIESID"
        private const val SUBSERIESID = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.SUBSERIESID"
        private const val TEMPLATEID = "com.evernote.ui.templates.gallery.TemplateGalleryActivity.TEMPLATEID"

        /**
         * Starts the gallery for an existing note and notebook with request 1002. The onboarding
         * flag is stored as NoteData.isEdit, launchFromNote and promo are false, and the ids are
         * empty.
         */
        @JvmStatic
        fun startGallery(fragment: EvernoteFragment, noteGuid: String, notebookGuid: String, saveToRecents: Boolean, templateType: EditorType, isHTMLOnboardPromo: Boolean) {
            fragment.startActivityForResult(
                buildIntent(
                    fragment.mActivity,
                    NoteData(
                        noteGuid,
                        notebookGuid,
                        saveToRecents,
                        isEdit = isHTMLOnboardPromo
                    ),
                    templateType = templateType,
                    launchFromNote = false,
                    promo = false,
                    seriesId = "",
                    subSeriesId = "",
                    templateId = ""
                ),
                1002
            )
        }

        /**
         * Opens the gallery for the note being edited with the given editor type (request 1002).
         * A note that is not saved yet is known by its draft guid.
         */
        @JvmStatic
        fun launchWithEditor(
            fragment: EvernoteFragment,
            noteGuid: String?,
            draftGuid: String?,
            isLocalNote: Boolean,
            templateType: EditorType,
            isTaskNote: Boolean
        ) {
            // The note id falls back from noteGuid to draftGuid to an empty string, and no
            // notebook guid is passed. Save-to-recents is true only for a note that is neither
            // local nor a task note; for example, isLocalNote false with isTaskNote true gives
            // false.
            fragment.startActivityForResult(
                buildIntent(
                    fragment.mActivity,
                    NoteData(noteGuid ?: draftGuid ?: "", null, !isLocalNote && !isTaskNote, isEdit = true),
                    templateType = templateType,
                    launchFromNote = true,
                    promo = false,
                    seriesId = "",
                    subSeriesId = "",
                    templateId = ""
                ),
                1002
            )
        }

        /**
         * Opens the plain gallery (no editor type) for the note being edited, in its notebook
         * (request 1002). A note that is not saved yet is known by its draft guid.
         */
        @JvmStatic
        fun launch(
            fragment: EvernoteFragment,
            noteGuid: String?,
            draftGuid: String?,
            notebookGuid: String?,
            toolbar: android.view.View?,
            isNewNote: Boolean,
            saveToRecents: Boolean,
            isTaskNote: Boolean
        ) {
            // New notes are identified by draftGuid and saved ones by noteGuid, with an absent id
            // becoming an empty string. isEdit is the inverse of isNewNote, saveToRecents is
            // cleared for task notes, and the toolbar view is not passed on.
            fragment.startActivityForResult(
                buildIntent(
                    fragment.mActivity,
                    NoteData(
                        (if (isNewNote) draftGuid else noteGuid) ?: "",
                        notebookGuid,
                        saveToRecents && !isTaskNote,
                        isEdit = !isNewNote
                    ),
                    templateType = EditorType.NONE,
                    launchFromNote = true,
                    promo = false,
                    seriesId = "",
                    subSeriesId = "",
                    templateId = ""
                ),
                1002
            )
        }

        /**
         * Opens the gallery as a Supernote picker with request 1003, carrying the location guid
         * and type in NoteData. A null isEdit counts as false, and the onboarding flag goes into
         * launchFromNote rather than promo.
         */
        fun startSupernote(
            fragment: EvernoteFragment,
            noteGuid: String,
            notebookGuid: String,
            locationGuid: String?,
            locationType: String?,
            saveToRecents: Boolean,
            isHTMLOnboardPromo: Boolean,
            isEdit: Boolean?
        ) {
            fragment.startActivityForResult(
                buildIntent(
                    fragment.mActivity,
                    NoteData(
                        noteGuid,
                        notebookGuid,
                        saveToRecents,
                        locationGuid = locationGuid,
                        locationType = locationType,
                        isEdit = isEdit ?: false),
                    templateType = EditorType.SUPERNOTE,
                    launchFromNote = isHTMLOnboardPromo,
                    promo = false,
                    seriesId = "",
                    subSeriesId = "",
                    templateId = ""
                ),
                1003
            )
        }

        /**
         * Returns an intent for the Supernote gallery without starting it. The note context is
         * empty with saveToRecents true, the onboarding flag becomes promo, and the series,
         * sub-series and template ids pass through unchanged.
         */
        fun buildSupernoteIntent(context: Context, isHTMLOnboardPromo: Boolean, seriesId: String?, subSeriesId: String?, templateId: String?): Intent {

            return buildIntent(
                context, NoteData("", "", true, "", ""),
                EditorType.SUPERNOTE,
                false,
                isHTMLOnboardPromo,
                seriesId,
                subSeriesId,
                templateId
            )
        }

        /**
         * Extras are written in this one place. Each key matches a read in onCreate, which gets
         * NoteData back as a Parcelable and the other values as Serializable, so adding a
         * parameter means changing both methods.
         */
        private fun buildIntent(
            context: Context, noteData: NoteData,
            templateType: EditorType,
            launchFromNote: Boolean,
            promo: Boolean,
            seriesId: String?,
            subSeriesId: String?,
            templateId: String?
        ) =
            Intent(context, TemplateGalleryActivity::class.java)
                .apply {
                    putExtra(ARG_NOTE_DATA, noteData)
                    putExtra(TEMPLATE_TYPE, templateType)
                    putExtra(LAUNCH_FROM_NOTE, launchFromNote)
                    putExtra(PROMO, promo)
                    putExtra(SERIESID, seriesId)
                    putExtra(SUBSERIESID, subSeriesId)
                    putExtra(TEMPLATEID, templateId)
                }
    }
}
