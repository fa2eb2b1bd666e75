/*
 * Turns editing actions into editor commands. Each public method builds a CommandBuilder for one
 * CeCommand, optionally attaches a string, Boolean or JSON payload made with JsonBuilder, and
 * hands it to the ComposerCeCallback stored through setEditor. Until an editor is set,
 * fire-and-forget commands are silently dropped, insertOnlineVideo reports false and
 * collectResources returns an empty list. Many methods funnel through dispatchWithData, which
 * chooses between a bare command and one carrying data. List and indent actions first record
 * feature use through HelpUtils. The companion object offers static copy, cut and
 * attachment-update entry points that take the instance explicitly.
 */
package app.talrolin

import android.content.Context
import android.text.TextUtils
import android.util.Log
import app.contract.ResultCallback
import com.evernote.help.HelpUtils
import com.evernote.note.composer.richtext.script.AttachmentCe
import com.evernote.note.composer.richtext.script.ComposerCeCallback
import com.evernote.note.composer.richtext.script.CeJavascriptCommand.CeCommand
import com.evernote.note.composer.richtext.script.CeJavascriptCommand.CommandBuilder
import com.evernote.util.JsonBuilder
import converter.ConverterTypes
import logging.Logger2
import org.json.JSONArray

class RichTextActions(private val mContext: Context) {

    /**
     * Target of every command; it stays null until setEditor is called, and each dispatch reaches
     * it through a safe call, so commands sent while it is null have no effect.
     */
    private var editor: ComposerCeCallback? = null

    fun outdent() {
        // Shares the fd_sublists feature key with indent, so either action marks the same feature
        // as used.
        dispatchListCommand(CeCommand.OUTDENT, "indent_left", "fd_sublists")
    }

    fun insertOrderedList() {
        // Ordered, unordered and checkbox lists all report fd_markup_list, so any one of them
        // marks that single shared feature.
        dispatchListCommand(CeCommand.INSERT_ORDERED_LIST, "numbered_list", "fd_markup_list")
    }

    fun insertUnorderedList() {
        dispatchListCommand(CeCommand.INSERT_UNORDERED_LIST, "bulleted_list", "fd_markup_list")
    }

    fun insertTodoList() {
        // Unlike insertTodo, this sends INSERT_TODOLIST through dispatchWithData and records no
        // feature use.
        dispatchWithData(CeCommand.INSERT_TODOLIST)
    }

    fun indent() {
        dispatchListCommand(CeCommand.INDENT, "indent_right", "fd_sublists")
    }

    fun insertDate() {
        dispatchWithData(CeCommand.DATE)
    }

    fun insertDateTaskInfo(noteGuid: String?, noteTitle: String?) {
        // The payload is an object with guid and title keys, sent as data with DATE_TASK_INFO.
        val json = JsonBuilder.create()
        json.put("guid", noteGuid)
        json.put("title", noteTitle)
        dispatchWithData(CeCommand.DATE_TASK_INFO, json)
    }

    fun removeFormat() {
        dispatchWithData(CeCommand.REMOVE_FORMAT)
    }


    fun insertHeading() {
        // The empty string is non-null, so dispatchWithData takes its setData branch; setHeading
        // sends the same command with a HeadingLevel value instead.
        dispatchWithData(CeCommand.HEADING, "")
    }

    fun activateApp(appName: String?) {
        // Goes through dispatchCommand, so the name is attached with setRawString rather than
        // setData.
        dispatchCommand(CeCommand.ACTIVATE_APP, appName)
    }

    /**
     * The argument is expected to be JSON text already and is passed on raw, without being parsed
     * here.
     */
    fun resolveFormDialog(json: String) {
        dispatchCommand(CeCommand.RESOLVE_FORM_DIALOG, json)
    }





    fun insertBookmark(url: String, icon: String, title: String,
            description: String, thumbnail: String, hash: String) {
        // Shares sendBookmark with updateBookmark; only the ChangeType value in the payload
        // differs.
        sendBookmark(ChangeType.INSERT, url, icon, title, description,
                thumbnail, hash)
    }

    fun updateResourceMeta(hash: String?) {
        // Sends a one-element array whose entry holds the hash, action "update" and metaexist
        // false, using the same RESOURCES command and saveState false as sendAttachmentUpdates.
        val updates = JSONArray()
        val update = JsonBuilder.create()
        update.put("hash", hash)
        val json = update.getJson()
        json.put("action", "update")
        json.put("metaexist", false)
        updates.put(json)

        dispatchWithData(CeCommand.RESOURCES, updates, false)
    }

    fun insertOnlineVideo(url: String?, callback: ResultCallback<Boolean>?) {
        // With no editor, or a null or empty url, the callback, if any, receives false and nothing
        // is sent.
        if (editor == null || TextUtils.isEmpty(url)) {
            callback?.accept(false)
            return
        }

        var builder = CommandBuilder(CeCommand.ONLINE_VIDEO)
        builder.setData(url)
        // Uses executeCommandWithStatus and hands over the caller's callback, unlike the other
        // senders, which pass null.
        editor?.executeCommandWithStatus(builder, true, callback)
    }


    fun updateBookmark(url: String, icon: String, title: String,
            description: String, thumbnail: String, hash: String) {
        sendBookmark(ChangeType.UPDATE, url, icon, title, description,
                thumbnail, hash)
    }

    fun collectResources(noteGuid: String?, hash: String, resHash: String?, async: Boolean, callback: (List<AttachmentCe>) -> Unit) {
        // Without an editor the callback runs at once with an empty list, so callers still get an
        // answer.
        if (editor == null) {
            callback.invoke(ArrayList<AttachmentCe>())
            return
        }

        // RESOURCES is sent without data here and the reply is read in the result callback; async
        // is forwarded unchanged to executeCommandForResult.
        var builder = CommandBuilder(CeCommand.RESOURCES)
        editor?.executeCommandForResult(builder, async, object : ResultCallback<Any> {
            override fun accept(result: Any?) {
                // Only a String (or null) is expected here; any other type throws a cast exception
                // outside the try block below. A null or "undefined" result invokes the
                // callback with an empty list.
                val value = result as String?
                if (value != null && !"undefined".equals(value, ignoreCase = true)) {
                    val attachments = ArrayList<AttachmentCe>()
                    try {
                        // The reply is parsed as a JSON array of resource objects. A parse error,
                        // or an entry missing its hash or reference key, throws into the catch
                        // below.
                        val resources = JSONArray(value)
                        var i = 0
                        val len = resources.length()
                        while (i < len) {
                            val json = resources.getJSONObject(i)
                            // Entries whose url is the literal text "undefined" are skipped before
                            // their hash is read.
                            if (json.optString("url") == "undefined") {
                                i++
                                continue
                            }
                            val resourceHash = json.getString("hash")

                            // Keeps only entries whose hash equals the requested one; asking for
                            // "a1" skips an entry with hash "b2".
                            if (hash != resourceHash) {
                                i++
                                continue
                            } // Skip resources that doesn't belong

                            val reference = json.getString("reference")
                            // A null resHash accepts any reference, while a non-null one keeps
                            // only entries whose reference matches it exactly.
                            if (resHash != null
                                    && resHash != reference) {
                                i++
                                continue
                            }

                            val resource = AttachmentCe.fromJson(mContext, noteGuid, json, hash, null)

                            // Attachments whose uri is null, or whose uri prints as the text
                            // "null", are left out of the result.
                            if (resource.uri != null && "null" != resource.uri.toString()) {
                                attachments.add(resource)
                            }

                            i++
                        }
                    } catch (e: Throwable) {
                        // A failure stops the loop, but the attachments collected before it are
                        // still delivered to the callback below.
                        Logger2.instance.log(Log.ERROR, null, e, null) // Let it go
                    }

                    callback.invoke(attachments)
                } else {
                    callback.invoke(ArrayList<AttachmentCe>())
                }
            }
        })
    }

    fun setHeading(heading: HeadingLevel) {
        // The heading level travels as the enum's value.
        dispatchWithData(CeCommand.HEADING, heading.value)
    }

    fun insertCodeBlock() {
        dispatchWithData(CeCommand.CODE_BLOCK)
    }

    fun paste(text: String) {
        // Builds the command itself instead of using dispatchWithData; the text is set as data and
        // state is saved.
        var builder = CommandBuilder(CeCommand.PASTE)
        builder.setData(text)
        editor?.executeCommand(builder, true, null)
    }

    fun underline() {
        dispatchFormat(CeCommand.UNDERLINE, "underline")
    }

    fun insertTable(rows: Int, columns: Int) {
        // Payload is an object with rows and columns, e.g. insertTable(3, 2) sends rows 3 and
        // columns 2.
        val params = JsonBuilder.create()
        params.put("rows", rows)
        params.put("columns", columns)
        dispatchWithData(CeCommand.INSERT_TABLE, params)
    }

    fun superNoteBlockDelete(index: Int) {
        val params = JsonBuilder.create()
        params.put("pos", index)
        dispatchWithData(CeCommand.SUPER_NOTE_BlOCK_DELETE, params)
    }

    fun setFontSize(fontSize: String) {
        dispatchWithData(CeCommand.FONT_SIZE, fontSize)
    }

    fun setActive(active: Boolean) {
        // The Boolean is never null, so both true and false go through setData.
        dispatchWithData(CeCommand.ACTIVE, active)
    }

    fun insertSmartTable(rows: Int, columns: Int) {
        val params = JsonBuilder.create()

        // Same rows and columns payload as insertTable, sent under INSERT_SMART_TABLE instead.
        params.put("rows", rows)
        params.put("columns", columns)
        dispatchWithData(CeCommand.INSERT_SMART_TABLE, params)
    }

    fun smartTableMoreAction(index: Int) {
        val params = JsonBuilder.create()
        params.put("pos", index)
        dispatchWithData(CeCommand.SMART_TABLE_MORE_ACTION, params)
    }

    fun smartTableHeaderAlign(pos: Int, column: Int, align: String?) {
        // The column-header methods share a payload of pos and column, plus at most one extra
        // value such as align, color, name or fontSize.
        val params = JsonBuilder.create()
        params.put("pos", pos)
        params.put("column", column)
        params.put("align", align)
        dispatchWithData(CeCommand.SMART_TABLE_COLUMN_HEADER_TEXT_ALIGN, params)
    }

    fun smartTableHeaderForeColor(pos: Int, column: Int, foreColor: String) {
        val params = JsonBuilder.create()
        params.put("pos", pos)
        params.put("column", column)
        params.put("color", foreColor)
        dispatchWithData(CeCommand.SMART_TABLE_COLUMN_HEADER_FORE_COLOR, params)
    }

    fun smartTableHeaderHighlight(pos: Int, column: Int, color: String) {
        // Highlight and background both use the color key, so only the command tells them apart.
        val params = JsonBuilder.create()
        params.put("pos", pos)
        params.put("column", column)
        params.put("color", color)
        dispatchWithData(CeCommand.SMART_TABLE_COLUMN_HEADER_HIGHLIGHT, params)
    }

    fun smartTableHeaderBackground(pos: Int, column: Int, color: String) {
        val params = JsonBuilder.create()
        params.put("pos", pos)
        params.put("column", column)
        params.put("color", color)
        dispatchWithData(CeCommand.SMART_TABLE_COLUMN_HEADER_BACKGROUND_COLOR, params)
    }

    fun smartTableToggleStatistics(pos: Int) {
        val params = JsonBuilder.create()
        params.put("pos", pos)
        dispatchWithData(CeCommand.SMART_TABLE_TOGGLE_STATISTICS, params)
    }

    fun smartTableHeaderName(pos: Int, column: Int, name: String?) {
        val params = JsonBuilder.create()
        params.put("pos", pos)
        params.put("column", column)
        params.put("name", name)
        dispatchWithData(CeCommand.SMART_TABLE_COLUMN_HEADER_NAME, params)
    }

    fun smartTableHeaderBold(pos: Int, column: Int) {
        // Bold, underline, italics and strike-through carry only pos and column; the command alone
        // selects the style.
        val params = JsonBuilder.create()
        params.put("pos", pos)
        params.put("column", column)
        dispatchWithData(CeCommand.SMART_TABLE_COLUMN_HEADER_BOLD, params)
    }

    fun smartTableHeaderUnderline(pos: Int, column: Int) {
        val params = JsonBuilder.create()
        params.put("pos", pos)
        params.put("column", column)
        dispatchWithData(CeCommand.SMART_TABLE_COLUMN_HEADER_UNDERLINE, params)
    }

    fun smartTableHeaderItalics(pos: Int, column: Int) {
        val params = JsonBuilder.create()
        params.put("pos", pos)
        params.put("column", column)
        dispatchWithData(CeCommand.SMART_TABLE_COLUMN_HEADER_ITALICS, params)
    }

    fun smartTableHeaderStrikeThrough(pos: Int, column: Int) {
        val params = JsonBuilder.create()
        params.put("pos", pos)
        params.put("column", column)
        dispatchWithData(CeCommand.SMART_TABLE_COLUMN_HEADER_STRIKE_THROUGH, params)
    }

    fun smartTableHeaderFontSize(pos: Int, column: Int, fontSize: Int) {
        val params = JsonBuilder.create()
        // fontSize is put as a number, unlike setFontSize, which sends a string.
        params.put("pos", pos)
        params.put("column", column)
        params.put("fontSize", fontSize)
        dispatchWithData(CeCommand.SMART_TABLE_COLUMN_HEADER_FONT_SIZE, params)
    }

    fun smartTableDeactivate(pos: Int) {
        val params = JsonBuilder.create()
        params.put("pos", pos)
        dispatchWithData(CeCommand.SMART_TABLE_DEACTIVE, params)
    }

    fun insertHorizontalRule() {
        // Places the insert block before sending the rule, the same two-step order
        // insertBlockQuote and insertCallOut use; each step is a separate command that saves
        // state.
        placeInsertBlock()
        dispatchFormat(CeCommand.INSERT_HORIZONTAL_RULE, "horizontal_rule")
    }

    fun insertVideoSource(source: String) {
        val params = JsonBuilder.create()
        params.put("source", source)
        // Sends ONLINE_VIDEO with an object holding source and no callback, whereas
        // insertOnlineVideo sends the bare url and reports a status.
        dispatchWithData(CeCommand.ONLINE_VIDEO, params)
    }

    fun insertCallOut() {
        // Dispatches PLACE_INSERT_BLOCK directly, which matches what placeInsertBlock sends.
        dispatchWithData(CeCommand.PLACE_INSERT_BLOCK)
        dispatchWithData(CeCommand.CALL_OUT)
    }

    fun sendAttachmentUpdates(attachments: List<AttachmentCe>, attachState: Boolean,
            removeThumb: Boolean, uploaded: Boolean, oldHash: String?) {
        // Builds one update object per attachment and sends them all in a single RESOURCES command
        // with saveState false; an empty list sends an empty array.
        val updates = JSONArray()
        for (resourceCe in attachments) {
            // toParams receives the resource hash converted to its string form along with the
            // three flags, and getJson yields the object that is extended below.
            val data = resourceCe.toParams(
                    ConverterTypes.hashToString(resourceCe.mResourceHash),
                    attachState,
                    removeThumb,
                    uploaded).getJson()

            data.put("action", "update")
            // Uploaded entries also get metaexist true and uploadstate "uploaded".
            if (uploaded) {
                data.put("metaexist", true)
                data.put("uploadstate", "uploaded")
            }

            if (oldHash != null) {
                data.put("displayname", oldHash)
            }

            Log.d("==========, ", resourceCe.uri.toString())
            updates.put(data)
        }

        dispatchWithData(CeCommand.RESOURCES, updates, false)
    }

    fun setForeColor(color: String) {
        dispatchWithData(CeCommand.FORE_COLOR, color)
    }

    fun codeBlockLanguage(index: Int, language: String) {
        val params = JsonBuilder.create()
        params.put("pos", index)
        params.put("language", language)
        dispatchWithData(CeCommand.CODE_BLOCK_LANGUAGE_SELECT, params)
    }

    /**
     * Unlike dispatchWithData, this attaches the string with setRawString and always saves state;
     * it is used where the payload is already text, such as serialized JSON.
     */
    private fun dispatchCommand(command: CeCommand, data: String?) {
        var builder = CommandBuilder(command)
        builder.setRawString(data)
        editor?.executeCommand(builder, true, null)
    }

    fun insertCode() {
        dispatchWithData(CeCommand.CODE)
    }

    fun justifyCenter() {
        dispatchWithData(CeCommand.JUSTIFY_CENTER)
    }

    fun justifyRight() {
        dispatchWithData(CeCommand.JUSTIFY_RIGHT)
    }

    fun setEditor(editor: ComposerCeCallback?) {
        // The new editor, or null, applies from the next command on; null turns later sends into
        // no-ops.
        this.editor = editor
    }

    fun strikethrough() {
        dispatchFormat(CeCommand.STRIKETHROUGH, "strikethrough")
    }

    fun insertAudioInk() {
        dispatchWithData(CeCommand.CONFIRM_AUDIO_MARK)
    }


    fun unLink() {
        dispatchWithData(CeCommand.UN_LINK)
    }

    fun highlight(color: String) {
        var builder = CommandBuilder(CeCommand.HIGHLIGHT)
        //HACK for support hightlight with transparent background
        builder.setData(if (color.length == 0) "transparent" else color)
        // For example, highlight("") sends transparent, while highlight("#ff0") sends #ff0
        // unchanged.
        editor?.executeCommand(builder, true, null)
    }

    fun justifyLeft() {
        dispatchWithData(CeCommand.JUSTIFY_LEFT)
    }

    fun insertTodo() {
        // Records fd_markup_list before inserting a checkbox.
        dispatchListCommand(CeCommand.INSERT_TODO, "checkbox", "fd_markup_list")
    }

    fun placeInsertBlock() {
        dispatchWithData(CeCommand.PLACE_INSERT_BLOCK)
    }

    fun insertBlockQuote() {
        // The insert block is placed first, then BLOCK_QUOTE is sent as a second command.
        placeInsertBlock()
        dispatchWithData(CeCommand.BLOCK_QUOTE)
    }

    fun bold() {
        dispatchFormat(CeCommand.BOLD, "bold")
    }

    fun convertBlock(index: Int, blockType: String) {
        val params = JsonBuilder.create()
        params.put("pos", index)
        params.put("blockType", blockType)
        // The object is serialized and sent raw through dispatchCommand, whereas the other
        // pos-based methods pass the builder to setData.
        var data = params.getJson()
        dispatchCommand(CeCommand.CONVERT_BLOCK, data.toString())
    }


    fun createLink(url: String?, noteTitle: String) {
        // The url and title are serialized to JSON text and sent raw, like convertBlock.
        var json = JsonBuilder.create()
        json.put("url", url)
        json.put("title", noteTitle)
        dispatchCommand(CeCommand.CREATE_LINK, json.getJson().toString())
    }


    fun focus() {
        // Sends the literal string "focus" as the command's data.
        dispatchWithData(CeCommand.FOCUS, "focus")
    }



    fun italic() {
        dispatchFormat(CeCommand.ITALIC, "italic")
    }

    private fun dispatchFormat(command: CeCommand, menu: String) {
        // Sends the command with no data and saves state.
        val builder = CommandBuilder(command)
        editor?.executeCommand(builder, true, null)
    }

    private fun dispatchListCommand(command: CeCommand, menu: String, feature: String) {
        // Feature use is recorded only for a non-empty key, and always before the command is
        // dispatched.
        if (feature.isNotEmpty()) {
            HelpUtils.markFeatureUsed(mContext, feature)
        }
        dispatchFormat(command, menu)
    }

    private fun sendBookmark(type: ChangeType, url: String, icon: String, title: String,
            description: String, thumbnail: String, hash: String) {
        // The payload holds type.value, which distinguishes insert from update, and the six
        // bookmark fields under their own names.
        val bookmark = JsonBuilder.create()
        bookmark.put("type", type.value)
        bookmark.put("url", url)
        bookmark.put("icon", icon)
        bookmark.put("title", title)
        bookmark.put("description", description)
        bookmark.put("thumbnail", thumbnail)
        bookmark.put("hash", hash)
        dispatchWithData(CeCommand.BOOKMARK, bookmark)
    }

    // The callback is accepted but never forwarded to the editor.
    internal fun dispatchWithData(command: CeCommand, data: Any? = null, saveState: Boolean = true, callback: ResultCallback<Any>? = null) {
        // Null data sends a bare command; anything else, whether a string, Boolean, JsonBuilder or
        // JSONArray, goes through setData. saveState defaults to true, and only the RESOURCES
        // updates pass false.
        if(data==null) {
            var builder = CommandBuilder(command)
            editor?.executeCommand(builder, saveState, null)
        }
        else {
            var builder = CommandBuilder(command)
            builder.setData(data)
            editor?.executeCommand(builder, saveState, null)
        }
    }

    companion object {
        @JvmStatic
        fun copySelection(action: RichTextActions, saveState: Boolean, toHtml: Boolean, trimmedForAndroid: Boolean, sanitizeAttachments: Boolean, flags: Int) {
            var builder = CommandBuilder(CeCommand.COPY)
            // Reaches the instance's editor directly, so nothing happens if setEditor was never
            // called; the result is handed to a ClipCopyConsumer labelled "Copy".
            action.editor?.executeCommandForResult(builder, true, ClipCopyConsumer("Copy"));
        }

        @JvmStatic
        fun cutSelection(action: RichTextActions, saveState: Boolean, toHtml: Boolean, trimmedForAndroid: Boolean, sanitizeAttachments: Boolean, flags: Int) {
            var builder = CommandBuilder(CeCommand.CUT)
            // Same path as copySelection, using CUT and a consumer labelled "Cut".
            action.editor?.executeCommandForResult(builder, true, ClipCopyConsumer("Cut"));
        }

        // The display name is always dropped here.
        @JvmStatic
        fun updateAttachments(action: RichTextActions, newAttachments: List<AttachmentCe>, updateState: Boolean, updateThumb: Boolean, removeData: Boolean, oldHash: String?, flags: Int) {
            // The arguments map by position: updateState becomes attachState, updateThumb becomes
            // removeThumb and removeData becomes uploaded.
            action.sendAttachmentUpdates(newAttachments, updateState, updateThumb, removeData, null)
        }
    }
}
