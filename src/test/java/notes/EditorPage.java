package notes;

import android.webkit.ValueCallback;
import android.webkit.WebView;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.script.ComposerCeCallback;
import com.evernote.ui.note.CeNoteFragment;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import start.AppStart;

/**
 * Plays the editor page's part (Robolectric's WebView runs no page): keeps the scripts that the
 * program sends to the page and answers them through the page's bridge ("noteEditor") as the page
 * does: commands report executed, "enml" gives the body the page holds, "find" the number of times
 * the term occurs in its text, other queries nothing.
 */
@Implements(WebView.class)
public class EditorPage extends ShadowWebView {

    private static final Pattern CALL = Pattern.compile("noteEditor\\.(\\w+)\\((\\d+)");
    private static final Pattern COMMAND = Pattern.compile("EN\\.\\w+\\('([^']+)'");

    private final List<String> scripts = new ArrayList<>();

    /** The body the page holds (ENML): what the program loaded, or what the user typed since. */
    public String enml;

    public static EditorPage of(WebView view) {
        return Shadow.extract(view);
    }

    /** The editor's page loads and takes the note's body (once the note's draft is made). */
    public static EditorPage loaded(CeNoteFragment note) {
        RichTextComposerCe composer = note.composer;
        EditorPage page = of(composer.getWebView());
        if (AppStart.waitFor(() -> note.draft) == null) {
            throw new AssertionError("no draft for the note");
        }
        page.load();
        if (AppStart.waitFor(() -> page.answer().enml != null && composer.isContentLoaded() ? page : null) == null) {
            throw new AssertionError("the note's body did not load into the page");
        }
        return page;
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        synchronized (scripts) {
            scripts.add(script);
        }
    }

    private ComposerCeCallback bridge() {
        return (ComposerCeCallback) getJavascriptInterface("noteEditor");
    }

    /** The page has loaded: it reports its setup done. */
    public void load() {
        bridge().onEvent("setupdone", "{\"module\":\"uno\",\"version\":\"1\"}");
    }

    /** The user typed: the page holds the new body and reports the change. */
    public void type(String body) {
        enml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM"
                + " \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>" + body + "</en-note>";
        bridge().onEvent("contentchanged", "{\"module\":\"uno\",\"version\":\"2\"}");
        AppStart.idle(200);
    }

    /** Answers the scripts sent so far; returns this page (for waits that answer as they go). */
    public EditorPage answer() {
        List<String> pending;
        synchronized (scripts) {
            pending = new ArrayList<>(scripts);
            scripts.clear();
        }
        for (String script : pending) {
            Matcher call = CALL.matcher(script);
            Matcher command = COMMAND.matcher(script);
            if (!call.find() || !command.find()) {
                continue;
            }
            int id = Integer.parseInt(call.group(2));
            String name = command.group(1);
            switch (call.group(1)) {
                case "commandExecuted":
                    if (name.equals("rte.content")) {
                        enml = content(script);
                    }
                    bridge().commandExecuted(id);
                    break;
                case "sendData":
                    bridge().sendData(id, name.equals("enml") ? enml : name.equals("find") ? matches(script) : null);
                    break;
                case "sendState":
                    bridge().sendState(id, "false");
                    break;
                default:
                    bridge().commandEnabled(id, false);
            }
        }
        return this;
    }

    private String matches(String script) {
        try {
            String term = new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1)).getString("value");
            return String.valueOf(enml.replaceAll("<[^>]*>", "").split(Pattern.quote(term), -1).length - 1);
        } catch (JSONException e) {
            throw new AssertionError(script, e);
        }
    }

    private static String content(String script) {
        try {
            return new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf("});") + 1))
                    .getString("content");
        } catch (JSONException e) {
            throw new AssertionError(script, e);
        }
    }
}
