package com.evernote.note.composer.richtext;

import android.text.Spannable;
import android.text.Spanned;

import java.util.HashMap;
import java.util.Map;

import logging.Logger2;
/**
 * 
 * This class is responsible to keeping list of active spans and adding or modifying those active spans based on the
 * Rich Text ACTIONS
 * 
 * 
 */
public class SpanManager {
    protected static final Logger2 LOG = new Logger2(SpanManager.class.getSimpleName(), null);
    /**
     * Handler ids map to toolbar buttons in updateToolbarState: 1 bold, 2 italics, 3 underline, 6
     * highlight.
     */
    private Map<Integer, SpanHandler> handlers = new HashMap<Integer, SpanHandler>(4);
    /**
     * Holds, by handler id, the span found or applied for the current selection. A key being
     * present is what makes a button show as active.
     */
    private Map<Integer, Object> activeSpans = new HashMap<Integer, Object>(4);

    public void clearActiveSpans() {
        activeSpans.clear();
    }

    /**
     * update toolbar buttons state based on styles active in current selection
     * 
     * @param toolbar buttons
     */
    public void updateToolbarState(ToolbarManager toolbar) {
        // Only these four ids drive button state; handlers registered under other ids are still
        // tracked but shown nowhere.
        toolbar.bold.setActivated(isActive(1));
        toolbar.italics.setActivated(isActive(2));
        toolbar.underline.setActivated(isActive(3));
        toolbar.highlight.setActivated(isActive(6));
    }

    protected boolean isActive(int id) {
        return activeSpans.containsKey(id);
    }

    /**
     * check for every registered span is active in the given range. Everything that active is added to a list. This list
     * eventually will be used to toggle on buttons.
     * 
     * @param text note
     * @param start starting index, inclusive
     * @param end ending index, exclusive
     */
    public void resetSpans(final Spannable text, int start, int end) {
        try {
            // Selection bounds may arrive reversed (for example, when selecting backwards), so
            // they are normalised before the lookup.
            if (start > end) {
                int tmp = end;
                end = start;
                start = tmp;
            }

            // The set is rebuilt from scratch, so a style dropped from the selection does not stay
            // active.
            activeSpans.clear();

            for (Map.Entry<Integer, SpanHandler> entry : handlers.entrySet()) {
                SpanHandler handler = entry.getValue();
                Object span = handler.findSpan(text, start, end);
                if (span != null) {
                    activeSpans.put(entry.getKey(), span);
                }
            }

        } catch (Exception e) {
            // Errors are logged and swallowed. After a failure, activeSpans may hold only the
            // handlers that ran before it.
            LOG.log("resetSpans::error=" + e, e);
        }
    }

    /**
     * allows the registration of handlers on construction.
     * 
     * @param handler handler to register
     * @param id id to register it under
     */
    public void registerHandler(SpanHandler handler, int id) {
        handlers.put(id, handler);
    }

    /**
     * apply particular span for registered ID between given range
     * 
     * @param id registered ID.
     * @param start inclusive start position
     * @param end exclusive end position
     */
    public void startSpan(int id, Spannable text, int start, int end) {
        try {
            // An unregistered id gives a null handler. The resulting NullPointerException is
            // caught and logged below, and nothing is applied.
            SpanHandler handler = handlers.get(id);
            // INCLUSIVE_INCLUSIVE lets the span grow as text is typed at either edge, so newly
            // typed text picks up the style.
            Object span = handler.applySpan(text, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            if (span != null) {
                activeSpans.put(id, span);
            }

        } catch (Exception e) {
            LOG.log("startSpan::error=" + e, e);
        }
    }

}
