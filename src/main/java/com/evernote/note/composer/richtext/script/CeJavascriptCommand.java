/*
 * Builds JavaScript strings that drive the note editor page and wraps each one in a command object
 * with a numeric id. CommandBuilder turns a CeCommand and an optional value into argument text.
 * One of four build methods then takes a fresh id from the static sequence counter and wraps an
 * EN.* call from the enum in a noteEditor callback that carries that id, so the page's reply can
 * be matched to its command. CeCommand maps each constant to the command name the page expects and
 * decides which commands are sensitive, and toString uses that to keep their data out of logs.
 */
package com.evernote.note.composer.richtext.script;

import androidx.annotation.NonNull;

import com.evernote.android.ce.event.ActionNotificationResponse;
import com.evernote.android.ce.event.CeEventKt;
import com.evernote.android.ce.event.ConfirmAlertResponse;
import com.evernote.android.ce.event.CreateSummaryCeEvent;
import com.evernote.android.ce.event.CreateTemplateCeEvent;
import com.evernote.android.ce.event.FormDialogResponse;
import com.evernote.android.ce.event.OptionsPopupResponse;
import com.evernote.util.AppComponents;
import com.evernote.util.JsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ApiHelpers;

/**
 * Instances of ScriptCommand represent commands to be executed by the Javascript editor. They have
 * an integer command ID field so that the callback can get data back from the javascript code
 * back to the command object that invoked the original javascript code
 *
 * <p/>
 * The command object can then take some action with the data being returned from the javascript
 */
public class CeJavascriptCommand extends JsCommandBase {

    /**
     * The value as passed to the builder, before it is turned into script text; toString prints it
     * only for commands that are not sensitive.
     */
    private final Object data;
    /**
     * The command that produced the script; toString asks it whether the data may be printed.
     */
    private final CeCommand ceCommand;

    /**
     * Instances come from CommandBuilder, which passes the finished script as command and the same
     * id that the script reports back to the app.
     */
    protected CeJavascriptCommand(Object data, CeCommand ceCommand, String command, int id) {
        super(command, id);
        this.ceCommand = ceCommand;
        this.data = data;
    }

    /**
     * Holds a command and an optional argument. The builder can be reused, and each build call
     * takes a new id, so two builds with the same settings give two distinct commands.
     */
    public static class CommandBuilder {

        private CeCommand command;
        private Object value = null;
        private boolean raw = false;

        /**
         * A null command is rejected here so that the build methods can call the enum without a
         * check.
         */
        public CommandBuilder(CeCommand ceCommand) {
            if (ceCommand == null) {
                throw new IllegalArgumentException("ceCommand can't be null");
            }
            this.command = ceCommand;
        }

        /**
         * Turns the value into JavaScript argument text. Null stays null, which later drops the
         * argument. A JsonBuilder becomes its JSON text. A String is quoted as a JSON string
         * literal, unless it was set with setRawString, in which case it goes in as code. Anything
         * else uses toString, so Integer 3 gives 3 and Boolean true gives true.
         */
        private String dataAsString() {
            String result = null;
            if (value != null) {
                if (value instanceof JsonBuilder) {
                    result = ((JsonBuilder) value).getJson().toString();
                } else if (value instanceof String) {
                    if (raw) {
                        result = (String) value;
                    } else {
                        // Quoting adds the surrounding double quotes and escapes quotes and
                        // backslashes inside, so text that contains quote marks stays a single
                        // string argument.
                        result = JSONObject.quote((String) value);
                    }
                } else {
                    result = value.toString();
                }
            }
            return result;
        }

        /**
         * The script runs the command and then calls noteEditor.commandExecuted with the id.
         * Example: BOLD with no data and id 7 gives
         * EN.execCommand('bold');noteEditor.commandExecuted(7);
         */
        public CeJavascriptCommand buildExec() {
            // The same id goes into the script and into the command object, and the page's
            // callback uses it to find this command.
            int id = sequence.getAndIncrement();
            return new CeJavascriptCommand(
                value, command,
                String.format(Locale.US, "%s;noteEditor.commandExecuted(%d);",
                    command.jsExec(dataAsString()),
                    id),
                id);
        }

        /**
         * Here the id comes first and the query result second. Example: BOLD with id 8 gives
         * noteEditor.commandEnabled(8, EN.queryCommandEnabled('bold'));
         */
        public CeJavascriptCommand buildQueryEnabled() {
            // getAndIncrement as the other builders: incrementAndGet gave the id that the next
            // build got too, so the page's answer to this query went to that command's caller
            // (a content query answered "false", and the note was saved as "false").
            int id = sequence.getAndIncrement();
            return new CeJavascriptCommand(
                value, command,
                String.format(Locale.US, "noteEditor.commandEnabled(%d, %s);",
                    id,
                    command.jsQueryCommandEnabled(dataAsString())),
                id);
        }

        /**
         * Same shape, using queryCommandState and sendState. FONT_SIZE with no data and id 9 gives
         * noteEditor.sendState(9, EN.queryCommandState('fontsize'));
         */
        public CeJavascriptCommand buildQueryState() {
            int id = sequence.getAndIncrement();
            return new CeJavascriptCommand(
                value, command,
                String.format(Locale.US, "noteEditor.sendState(%d, %s);",
                    id,
                    command.jsQueryState(dataAsString())),
                id);
        }

        /**
         * Sends the command's current value back through noteEditor.sendData under the id. With
         * setData(2) on HEADING, the argument stays an unquoted 2, giving
         * EN.queryCommandValue('heading', 2).
         */
        public CeJavascriptCommand buildQueryValue() {
            int id = sequence.getAndIncrement();
            return new CeJavascriptCommand(
                value, command,
                String.format(Locale.US, "noteEditor.sendData(%d, %s);",
                    id,
                    command.jsQueryValue(dataAsString())),
                id);
        }

        /**
         * Clears the raw flag so that a String value will be JSON-quoted; calling this after
         * setRawString leaves raw mode.
         */
        public CommandBuilder setData(Object data) {
            this.raw = false;
            this.value = data;
            return this;
        }

        /**
         * The string is inserted into the script unchanged, so it must already be valid
         * JavaScript, such as an object literal or an expression.
         */
        public CommandBuilder setRawString(String data) {
            this.raw = true;
            this.value = data;
            return this;
        }
    }

    /**
     * Each constant holds the command name that the page's EN functions expect. Names are not
     * unique: UN_LINK and MIND_MAP_UNLINK both send unlink, and CREATE_LINK and
     * MIND_MAP_CREATE_LINK both send createlink. Each pair produces the same script but can differ
     * in isSensitive.
     */
    public enum CeCommand {
        ACTIVATE_APP("activateapp"),
        ENML("enml"),
        RTE_CONTENT("rte.content"),
        NOTE("note"),
        ENV("env"),
        RTE_CHANGES("rte.changes"),
        FIND("find"),
        COUNT("count"),
        ACCENTUATE("accentuate"),
        STATS("stats"),
        ACTIVE("content.active"),
        DELETE("rte.delete"),
        MARGIN("margin"),
        SETMARGIN("setmargin"),
        ANNOTATE("annotate"),
        MERGE_CELLS("mergecells"),
        BOLD("bold"),
        FONT_NAME("fontname"),
        FONT_SIZE("fontsize"),
        HIGHLIGHT("highlight"),
        SUPERSCRIPT("superscript"),
        SUBSCRIPT("subscript"),
        STRIKETHROUGH("strikethrough"),
        INDENT("indent"),
        INSERT_HTML("inserthtml"),
        INSERT_HORIZONTAL_RULE("inserthorizontalrule"),
        INSERT_LINE_BREAK("insertlinebreak"),
        INSERT_ORDERED_LIST("insertorderedlist"),
        INSERT_PARAGRAPH("insertparagraph"),
        INSERT_TODO("inserttodo"),
        INSERT_UNORDERED_LIST("insertunorderedlist"),
        ITALIC("italic"),
        OUTDENT("outdent"),
        RESOURCES("resources"),
        UNDERLINE("underline"),
        CREATE_LINK("createlink"),
        UN_LINK("unlink"),
        COPY("copy"),
        CUT("cut"),
        PASTE("paste"),
        RTE_INSERT_TEXT("rte.inserttext"),
        SIMPLE_TEXT("simpletext"),
        FORE_COLOR("forecolor"),
        REMOVE_FORMAT("removeformat"),
        BLOCK_QUOTE("blockquote"),
        CODE_BLOCK("codeblock"),
        CODE("code"),
        JUSTIFY_RIGHT("justifyright"),
        JUSTIFY_LEFT("justifyleft"),
        JUSTIFY_FULL("justifyfull"),
        JUSTIFY_CENTER("justifycenter"),
        REDO("content.redo"),
        UNDO("content.undo"),
        FOCUS("focus"),
        RTE_FOCUS("rte.focus"),
        BLUR("rte.blur"),
        EDITABLE("editable"),
        CRYPT("crypt"),
        REFRESH_RICHLINKS("richlinks.refresh"),
        AUTH_TOKEN("authtoken"),
        OPTION_SELECTED("richlinks.optionselected"),
        CACHED_DATA("richlinks.cacheddata"),
        CREATE_NEW_DRIVE_LINK("google-drive.createdrivelink"),
        /**
         * These names come from CeEventKt.messageId on the event class and are computed when the
         * enum is initialized, so they follow that event type rather than a literal.
         */
        CREATE_TEMPLATE(CeEventKt.messageId(CreateTemplateCeEvent.class)),
        CREATE_SUMMARY(CeEventKt.messageId(CreateSummaryCeEvent.class)),
        RESOLVE_OPTIONS_POPUP(CeEventKt.messageId(OptionsPopupResponse.class)),
        RESOLVE_FORM_DIALOG(CeEventKt.messageId(FormDialogResponse.class)),
        RESOLVE_ACTION_NOTIFICATION(CeEventKt.messageId(ActionNotificationResponse.class)),
        RESOLVE_CONFIRM_ALERT(CeEventKt.messageId(ConfirmAlertResponse.class)),
        HAS_CHANGES("changes"),
        RENAME_ATTACHMENT("renameattachment"),
        LINE_HEIGHT("lineheight"),
        SUPER_NOTE_BlOCK_COPY("copyblock"),
        SUPER_NOTE_BlOCK_DELETE("deleteblock"),
        CODE_BLOCK_LANGUAGE_SELECT("languageselect"),
        AUDIO_WAVE_DATA("audiowavedata"),
        CALL_OUT("callout"),
        BOOKMARK("bookmark"),
        ONLINE_VIDEO("onlinevideo"),
        HEADING("heading"),
        INSERT_TODOLIST("inserttodolist"),
        DATE("date"),
        TASK_TIME_SELECTED("timeSelected"),
        DATE_TASK_INFO("datetaskinfo"),

        // Table
        INSERT_TABLE("inserttable"),
        DELETE_TABLE("deletetable"),
        INSERT_SMART_TABLE("insertsmarttable"),
        DELETE_SMART_TABLE("deletesmarttable"),
        SMART_TABLE_COLUMN_HEADER_NAME("columnheadername"),
        SMART_TABLE_COLUMN_HEADER_BOLD("columnheaderbold"),
        SMART_TABLE_COLUMN_HEADER_ITALICS("columnheaderitalic"),
        SMART_TABLE_COLUMN_HEADER_UNDERLINE("columnheaderunderline"),
        SMART_TABLE_COLUMN_HEADER_STRIKE_THROUGH("columnheaderstrikethrough"),
        SMART_TABLE_COLUMN_HEADER_FONT_SIZE("columnheaderfontsize"),
        SMART_TABLE_COLUMN_HEADER_FORE_COLOR("columnheaderforecolor"),
        SMART_TABLE_COLUMN_HEADER_HIGHLIGHT("columnheaderhighlight"),
        SMART_TABLE_COLUMN_HEADER_TEXT_ALIGN("columnheadertextalign"),
        SMART_TABLE_COLUMN_HEADER_BACKGROUND_COLOR("columnheaderbackgroundcolor"),
        SMART_TABLE_DEACTIVE("smarttabledeactive"),
        SMART_TABLE_MORE_ACTION("smarttablemoreaction"),
        SMART_TABLE_TOGGLE_STATISTICS("smarttablestatistics"),

        // Block
        PLACE_INSERT_BLOCK("placeinsertblock"),
        CONVERT_BLOCK("convertblock"),
        UN_SELECT("unselect"),

        // Audio
        CONFIRM_AUDIO_MARK("confirmaudiomark"),

        // Version
        RTE_VERSION("rteversion"),
        RESTORE_VERSION("restore_version"),

        // Mind Map
        MIND_MAP_INCREASEINDENT("increaseindent"),
        MIND_MAP_DESCREASEINDENT("decreaseindent"),
        MIND_MAP_ADD_SIBLING("addSiblingNode"),

        MIND_MAP_ADD_CHILD("addchildnode"),
        MIND_MAP_DELETE_NODE("deletenode"),
        MIND_MAP_UNDO("undo"),
        MIND_MAP_REDO("redo"),
        MIND_MAP_EXPORT_AS_IMAGE("exportimage"),
        MIND_MAP_ROOT_NODE_TEXT("rootnodetitle"),

        MIND_MAP_SWITCH_MODE("switchmode"),
        MIND_MAP_SWITCH_THEME("switchtheme"),
        MIND_MAP_ACCOUNT_TYPE("userlevelchanged"),

        MIND_MAP_UNLINK("unlink"),
        MIND_MAP_CREATE_LINK("createlink"),

        MIND_MAP_EDIT_NODE("editnode"),

        MIND_MAP_COPY_NODE("copynode"),
        MIND_MAP_CUT_NODE("cutnode"),
        MIND_MAP_PASTE_NODE("pastenode"),

        ;

        /**
         * Used verbatim inside single quotes in every script, and as the lookup key in isOn.
         */
        private final String jsCommandName;

        CeCommand(String command) {
            this.jsCommandName = command;
        }

        String jsExec(String arg) {
            return buildScript("execCommand", arg);
        }

        String jsQueryCommandEnabled(String arg) {
            return buildScript("queryCommandEnabled", arg);
        }

        String jsQueryState(String arg) {
            return buildScript("queryCommandState", arg);
        }

        String jsQueryValue(String arg) {
            return buildScript("queryCommandValue", arg);
        }

        /**
         * With an argument the script is EN.function('name', arg), and without one it is
         * EN.function('name'). The name is placed between single quotes as a string literal, while
         * arg is already JavaScript text from dataAsString.
         */
        private String buildScript(String commandName, String arg) {
            if (arg != null) {
                return String.format(Locale.US, "EN.%s('%s', %s)", commandName, jsCommandName, arg);
            }
            return String.format(Locale.US, "EN.%s('%s')", commandName, jsCommandName);
        }

        /**
         * Gives the names as a JSON array string in input order. For example, BOLD and ITALIC give
         * ["bold","italic"]. An empty array gives [], and repeated names are kept.
         */
        public static String toCommandList(@NonNull CeCommand[] commands) {
            JSONArray a = new JSONArray();
            for (CeCommand cmd : commands) {
                a.put(cmd.jsCommandName);
            }
            return a.toString();
        }

        /**
         * Same names and order as toCommandList, but returned as a mutable List instead of JSON
         * text.
         */
        public static List<String> Convert2CommandList(@NonNull CeCommand[] commands) {
            List<String> a = new ArrayList<>();
            for (CeCommand cmd : commands) {
                a.add(cmd.jsCommandName);
            }
            return a;
        }

        /**
         * Reads this command's flag from a map of names to flags. A missing key counts as on. A
         * present key goes through optBoolean, which gives true for true or the string "true" and
         * false for anything else, including JSON null.
         */
        public boolean isOn(@NonNull JSONObject map) throws JSONException {
            if (!map.has(jsCommandName)) {
                return true;
            }
            return map.optBoolean(jsCommandName);
        }

        /**
         * A command is sensitive when it is listed in sensitiveCommands, unless content logging is
         * allowed and it is also in sensitiveUnlessFeature. Example: RTE_CONTENT becomes
         * non-sensitive when logging is allowed, FIND stays sensitive either way, and BOLD is
         * never sensitive.
         */
        public boolean isSensitive() {
            return sensitiveCommands.contains(this) && !(AppComponents.features().allowsContentLogging() && sensitiveUnlessFeature.contains(this));
        }

        /**
         * Commands whose data and script toString leaves out; wrapped as unmodifiable so that the
         * set can't be changed at run time.
         */
        private static final Set<CeCommand> sensitiveCommands = Collections.unmodifiableSet(new HashSet<CeCommand>() {
            {
                add(AUTH_TOKEN);
                add(CACHED_DATA);
                add(CREATE_LINK);
                add(RTE_CONTENT);
                add(CREATE_NEW_DRIVE_LINK);
                add(CRYPT);
                add(PASTE);
                add(RTE_INSERT_TEXT);
                add(SIMPLE_TEXT);
                add(INSERT_HTML);
                add(ACCENTUATE);
                add(NOTE);
                add(ENML);
                add(FIND);
            }
        });

        /**
         * The subset that content logging can make printable; it holds only RTE_CONTENT.
         */
        private static final Set<CeCommand> sensitiveUnlessFeature = Collections.unmodifiableSet(new HashSet<CeCommand>() {
            {
                add(RTE_CONTENT);
            }
        });
    }

    @Override
    public String toString() {
        // The prefix with the order and the command is shown for every command.
        String result = ApiHelpers.newBuilderWith("CeJavascriptCommand(")
            .append(getOrder())
            .append("): ceCommand=")
            .append(ceCommand)
            .toString();
        // Non-sensitive commands also show the raw data and the full script.
        if (!ceCommand.isSensitive()) {
            result = androidx.appcompat.widget.b_2.builderOf(result, ", data='")
                .append(data)
                .append("', ")
                .append(getScript())
                .toString();

        } else {
            // Among sensitive commands, only RTE_CONTENT with JSON data adds anything: the content
            // field is replaced by its length, so 1200 characters of note text print as content
            // 1200, and the other fields print as they are. If reading the JSON fails, only the
            // prefix is returned.
            if (ceCommand == CeCommand.RTE_CONTENT && data instanceof JsonBuilder) {
                try {
                    JSONObject obj = ((JsonBuilder) data).getJson();
                    if (obj.has("content")) {
                        String enml = obj.getString("content");
                        int length = enml.length();
                        obj.remove("content");
                        obj.put("content", length);
                    }
                    result = result + ", data='" + obj;
                } catch (JSONException ignore) {
                }
            }
        }
        return result;
    }
}
