/*
 * Drives the rich-text formatting bar. It binds the bar's buttons, tracks a ToolbarState plus a
 * keyboard-driven suppression flag, and saves scroll position and recent formats in
 * AppPreferences. Every visibility change goes through scheduleStateChange, which posts a
 * VisibilityUpdater to the container 100 ms later. Only the most recently posted updater applies
 * visibility and notifies the ToolbarListener. bindFormattingBar has to run before the methods
 * that touch the button fields or formattingBar, and attachTo before any state change, because
 * scheduling posts to the container.
 */
package com.evernote.note.composer.richtext;

import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evernote.AppPreferences;
import com.evernote.client.gtm.tests.FormattingBarExperiment;
import com.evernote.ui.FormattingBar;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.ActivityUtil;
import com.evernote.util.CollectionUtils;
import com.evernote.util.SystemServices;
import com.obnevio.evertask.R;

import logging.Logger2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolbarManager implements EvernoteEditText.BackPressListener {

    protected final static Logger2 LOG = Logger2.getLogger(ToolbarManager.class.getSimpleName());
    private ToolbarListener listener;
    private ViewGroup container;
    private FormattingBar formattingBar;
    private boolean toolbarSuppressed = false;
    /**
     * Held while a new pendingUpdate is scheduled and while VisibilityUpdater.run checks it, so an
     * older updater cannot act on a newer schedule.
     */
    private final Object lock = new Object();
    public ToolbarCallbacks callbacks;
    public View bold = null;
    public View italics = null;
    public View underline = null;
    public View strikethrough = null;
    public View superscript = null;
    public View subscript = null;
    public View horizontalRule = null;
    public View bullet = null;
    public View numberedBullet = null;
    public View checkbox = null;
    public View indentLeft = null;
    public View indentRight = null;
    public View highlight = null;
    // Private members
    private Context context;
    private PopupWindow inkPalette;
    /**
     * Set in bindFormattingBar in a fixed order. saveLastSelected picks the first visible entry,
     * and it uses the last list entry when the bar is at its end.
     */
    private View[] toggleButtons;
    private View[] listButtons;
    /**
     * Latest scheduled updater. Earlier updaters still run, but they see they are no longer
     * pending and do nothing.
     */
    private VisibilityUpdater pendingUpdate;
    /**
     * Keys here are the strings stored in AppPreferences. The indent buttons are not registered,
     * so getViewKey returns null for them and setButtonListener wires them separately.
     */
    private Map<String, View> viewsByName;

    private ToolbarState state = ToolbarState.HIDDEN;

    /**
     * Buttons whose activated state onButtonClicked clears after each click.
     */
    private static final Collection<Integer> indentIds = Arrays.asList(R.id.indent_left, R.id.indent_right);

    public ToolbarManager(Context context) {
        Logger2.logMessage("ToolbarManager::create");
        this.viewsByName = new HashMap<String, View>();
        this.context = context;
    }

    /**
     * The target state is read from the state field now, not when the update runs. Where
     * DisplayUtils asks for it, the container is made INVISIBLE until the delayed updater sets
     * VISIBLE or GONE.
     */
    private void scheduleStateChange(ToolbarState fromState) {
        synchronized (lock) {
            ToolbarState toState = state;

            LOG.log("onRichTextBarStateChanged " + toState, null);
            if (DisplayUtils.shouldHideDuringTransition()) {
                container.setVisibility(View.INVISIBLE);
            }

            pendingUpdate = new VisibilityUpdater(toState, fromState);
            container.postDelayed(pendingUpdate, 100);
        }

    }

    /**
     * Uses the key saved by saveLastSelected. A missing or unknown key finds no view, so no
     * restore target is set.
     */
    private void restoreScroll() {
        if (isHidden()) {
            return;
        }
        String key = AppPreferences.richTextToolbarScrollState.get();
        View view = viewsByName.get(key);
        if (view != null) {
            formattingBar.setRestoreScrollToChild(view);
        }
    }

    /**
     * A null argument leaves that property untouched. The indent buttons are disabled on every
     * call, and only activateBullet or activateNumberedBullet enable them again.
     */
    private void setListButtonsState(Boolean activateValue, Boolean enableValue) {
        for (View child : listButtons) {
            if (activateValue != null) {
                child.setActivated(activateValue);
            }
            if (enableValue != null) {
                child.setEnabled(enableValue);
            }
        }
        setIndentButtonsEnabled(false);
    }

    /**
     * Activation is cleared on every call; the enabled state changes only when enableValue is
     * non-null.
     */
    private void setToggleButtonsState(Boolean enableValue) {
        for (View child : toggleButtons) {
            child.setActivated(false);
            if (enableValue != null) {
                child.setEnabled(enableValue);
            }
        }
    }

    /**
     * Reverse lookup by identity over viewsByName. It returns null for views never registered,
     * such as the indent buttons.
     */
    private String getViewKey(View view) {
        for (Map.Entry<String, View> entry : viewsByName.entrySet()) {
            if (entry.getValue() == view) {
                return entry.getKey();
            }
        }

        return null;
    }

    private ToolbarState computeStateForScreen() {
        return ActivityUtil.isLandscape(context) ? ToolbarState.LANDSCAPE : ToolbarState.FULL;
    }

    private ToolbarState getPreferredState() {
        boolean visible = AppPreferences.richTextToolbarEnabled.get();
        // When the preference is off the state is HIDDEN; otherwise it follows orientation
        // (LANDSCAPE or FULL).
        return visible ? computeStateForScreen() : ToolbarState.HIDDEN;
    }

    public void refreshToolbar() {
        if (isHidden()) {
            return;
        }

        ToolbarState newState, oldState;

        // The scroll position is saved before clearing scroll-more, so the 150 ms task below can
        // restore it.
        saveLastSelected();
        formattingBar.clearScrollMore();

        oldState = state;
        newState = computeStateForScreen();
        // A state change is scheduled only when orientation changed the state, for example FULL to
        // LANDSCAPE.
        if (newState != oldState) {
            boolean visibilityChanged = newState.allowKeyBoard;
            state = newState;
            scheduleStateChange(oldState);
        }

        // The 150 ms delay is longer than the 100 ms visibility update, so the update runs first
        // and the scroll restore and relayout follow it.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreScroll();
                container.requestLayout();
            }
        }, 150);
    }

    /**
     * The listener given to attachTo must be a NewNoteFragment for this cast to succeed.
     * setNoteFocusable and createAutoShowAction rely on the same cast.
     */
    public void onNoteChanged() {
        ((NewNoteFragment) listener).closeEditor();
    }

    public void setListButtonsLocked(boolean locked) {
        // Locking disables the list buttons without changing their activation, and it also
        // disables the indent buttons.
        setListButtonsState(null, !locked);
    }

    public void applyPreferredState(boolean noteEditable) {
        ToolbarState oldState = state;
        ToolbarState newState = getPreferredState();
        state = newState;
        // The change is scheduled even if the preferred state equals the current one, so the
        // listener is still notified.
        scheduleStateChange(oldState);

        if (highlight.getVisibility() == View.VISIBLE) {
            highlight.setEnabled(noteEditable);
        }
        restoreScroll();
    }

    public void toggleVisibility() {
        // With the new formatting bar the preference is always set to enabled. Otherwise it
        // records whether the bar is currently shown, that is, not HIDDEN.
        if (FormattingBarExperiment.Companion.isNewFormattingBarEnabled()) {
            AppPreferences.richTextToolbarEnabled.set(true);
        } else {
            AppPreferences.richTextToolbarEnabled.set(!isHidden());
        }
    }

    public void saveLastSelected() {
        // Only saves while the bar is visible and isScrolledToEnd reports true.
        if (!formattingBar.isScrolledToEnd() || isHidden()) {
            return;
        }

        View lastShown = null;
        // When not at the end, the first visible text button wins, then the first visible list
        // button. If neither is visible, nothing is saved and the earlier key stays.
        if (!formattingBar.isAtEnd()) {
            // Find the first shown text formatting button.
            for (View button : toggleButtons) {
                if (formattingBar.isViewVisible(button)) {
                    lastShown = button;
                    break;
                }
            }
            if (lastShown == null) {
                // None found, find the first shown list formatting button.
                for (View button : listButtons) {
                    if (formattingBar.isViewVisible(button)) {
                        lastShown = button;
                        break;
                    }
                }
                if (lastShown == null) {
                    return;
                }
            }
        } else {
            // At the end, save the last list formatting button.
            lastShown = listButtons[listButtons.length - 1];
        }

        AppPreferences.richTextToolbarScrollState.set(getViewKey(lastShown));
    }

    public void focusCheckbox() {
        // Scrolls now and also sets the checkbox as the restore target, so a later layout returns
        // to it.
        View checkbox = viewsByName.get("checkbox");
        if (checkbox != null) {
            formattingBar.scrollToChild(checkbox);
            formattingBar.setRestoreScrollToChild(checkbox);
        }
    }

    public void setSuppressed(boolean suppressed) {
        // The stored flag is the inverse of the argument. setSuppressed(true) leaves
        // toolbarSuppressed false, and false sets it true.
        suppressed = !suppressed;
        if (toolbarSuppressed != suppressed) {
            toolbarSuppressed = suppressed;
            // Passing the current state as fromState means the listener sees the same old state.
            // The new state differs only when suppression forces HIDDEN.
            scheduleStateChange(state);
        }
    }

    /** The soft keyboard was shown or hidden: the bar follows it as attachTo does. */
    public void setKeyboardVisible(boolean visible) {
        // A visible keyboard leaves the bar unsuppressed; a hidden keyboard suppresses it.
        setSuppressed(visible);
    }

    public void attachTo(ViewGroup container, ToolbarListener listener) {
        // The bar moves to the new container, filling it. The previous container is emptied, or
        // the new one if there was no previous container.
        if (formattingBar != null) {
            (this.container != null ? this.container : container).removeAllViews();
            container.addView(formattingBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        this.container = container;
        this.listener = listener;
        state = getPreferredState();
        // State comes from preferences. A change is scheduled here only if the suppression flag
        // flips.
        setSuppressed(listener.isKeyboardVisible());
    }

    public void setIndentButtonsEnabled(boolean enable) {
        indentRight.setEnabled(enable);
        indentLeft.setEnabled(enable);
    }

    /**
     * Does nothing until getInkPalette has created the popup. Exceptions from showing it are
     * ignored.
     */
    public void showInkPalette(final View anchor) {
        try {
            if (inkPalette != null) {
                inkPalette.showAsDropDown(anchor, 0, 0);
            }
        } catch (Exception ex) {
        }
    }

    public void showWithHighlight(boolean noteEditable) {
        if (isHidden()) {
            // Shows the bar in the screen-appropriate state. The highlight button is enabled only
            // if it is visible.
            toggleState();
        }
        if (highlight.getVisibility() == View.VISIBLE) {
            highlight.setEnabled(noteEditable);
        }
    }

    public void toggleState() {
        // The scroll position is saved while the bar is still visible. After showing,
        // restoreScroll runs before the 100 ms visibility update is scheduled.
        if (!isHidden()) {
            saveLastSelected();
        }
        ToolbarState oldState = state;
        state = isHidden() ? computeStateForScreen() : ToolbarState.HIDDEN;
        if (!isHidden()) {
            restoreScroll();
        }
        scheduleStateChange(oldState);
    }

    public void activateBullet() {
        // Applies only when checkbox, bullet and numbered bullet are all enabled. Bullet and
        // numbered bullet also enable indenting; the checkbox does not.
        if (areListButtonsEnabled()) {
            bullet.setActivated(true);
            setIndentButtonsEnabled(true);
        }
    }

    public void activateCheckbox() {
        if (areListButtonsEnabled()) {
            checkbox.setActivated(true);
        }
    }

    public void activateNumberedBullet() {
        if (areListButtonsEnabled()) {
            numberedBullet.setActivated(true);
            setIndentButtonsEnabled(true);
        }
    }

    /**
     * @param layoutId layout used to create the views
     * @return Popupwindow handle
     */
    public PopupWindow getInkPalette(final int layoutId) {
        // Created once and then reused, so layoutId matters only on the first call.
        if (inkPalette == null) {
            View layout = SystemServices.getLayoutInflater(context).inflate(layoutId, null);

            inkPalette = new PopupWindow(layout);
            int width = (int) context.getResources().getDimension(R.dimen.ink_selector_toolbar_width);
            int height = (int) context.getResources().getDimension(R.dimen.ink_selector_toolbar_height);

            inkPalette.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.menu_ink_palette_bg));
            inkPalette.setWidth(width);
            inkPalette.setHeight(height);
            inkPalette.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            inkPalette.setFocusable(true);
            inkPalette.setOutsideTouchable(true);
            layout.bringToFront();
            inkPalette.update();
        }
        return inkPalette;
    }

    public void bindFormattingBar(final FormattingBar formattingBar) {
        this.formattingBar = formattingBar;
        // The attach button is registered only under the new formatting bar experiment, so it only
        // gets a listener then.
        if(FormattingBarExperiment.Companion.isNewFormattingBarEnabled()) {
            final ImageView attach = (ImageView) formattingBar.findViewById(R.id.attach);
            viewsByName.put("attach", attach);
        }
        bold = formattingBar.findViewById(R.id.bold);
        viewsByName.put("bold", bold);

        italics = formattingBar.findViewById(androidx.core.R.id.italic);
        viewsByName.put("italics", italics);

        underline = formattingBar.findViewById(R.id.underline);
        viewsByName.put("underline", underline);

        strikethrough = formattingBar.findViewById(R.id.strikethrough);
        viewsByName.put("strikethrough", strikethrough);

        highlight = formattingBar.findViewById(R.id.highlight);
        viewsByName.put("highlight", highlight);

        superscript = formattingBar.findViewById(R.id.superscript);
        viewsByName.put("superscript", superscript);

        subscript = formattingBar.findViewById(R.id.subscript);
        viewsByName.put("subscript", subscript);

        horizontalRule = formattingBar.findViewById(R.id.horizontal_rule);
        viewsByName.put("horizontalrule", horizontalRule);

        bullet = formattingBar.findViewById(R.id.bullet);
        viewsByName.put("bullet", bullet);

        numberedBullet = formattingBar.findViewById(R.id.numbered_bullet);
        viewsByName.put("numbullet", numberedBullet);

        checkbox = formattingBar.findViewById(androidx.appcompat.R.id.checkbox);
        viewsByName.put("checkbox", checkbox);

        indentRight = formattingBar.findViewById(R.id.indent_right);
        indentLeft = formattingBar.findViewById(R.id.indent_left);
        // Fixed order: bold, italics, underline, highlight; then checkbox, bullet, numbered
        // bullet. Indent buttons are in neither array.
        toggleButtons = new View[]{bold, italics, underline, highlight};
        listButtons = new View[]{checkbox, bullet, numberedBullet};
    }

    public void setButtonListener(View.OnClickListener listener) {
        // Every registered button shares one listener; the indent buttons are added by hand
        // because they are not in viewsByName.
        for (View button : viewsByName.values()) {
            button.setOnClickListener(listener);
        }
        indentLeft.setOnClickListener(listener);
        indentRight.setOnClickListener(listener);
    }

    public Runnable createAutoShowAction(final boolean noteEditable) {
        // If the bar is already visible, or the fragment cannot edit, it returns a no-op.
        // Otherwise it shows the bar now and returns a runnable that hides it again.
        if (!isHidden()) {
            return new Runnable() {
                @Override
                public void run() {
                }
            };
        }
        if (!((NewNoteFragment) listener).canEdit()) {
            LOG.log("autoShowRichTextToolbar(): not auto showing rich text toolbar", null);
            return new Runnable() {
                @Override
                public void run() {
                }
            };
        }
        showWithHighlight(noteEditable);
        return new Runnable() {
            @Override
            public void run() {
                hideToolbar();
            }
        };
    }

    public void resetButtons() {
        // Deactivates every toggle and list button without changing whether they are enabled. The
        // indent buttons end up disabled.
        setToggleButtonsState(null);
        setListButtonsState(false, null);
    }

    public void setNoteFocusable(boolean focusable) {
        ((NewNoteFragment) listener).setInkMode(focusable);
    }

    void disableButtons() {
        setToggleButtonsState(false);
        setListButtonsState(false, false);
    }

    void enableButtons() {
        setToggleButtonsState(true);
        setListButtonsState(false, true);
    }

    /**
     * Text formatting stays available while the list buttons are turned off.
     */
    public void enableFormatButtons() {
        setToggleButtonsState(true);
        setListButtonsState(false, false);
    }

    public void hideToolbar() {
        // The check keeps toggleState from showing a bar that is already hidden.
        if (!isHidden()) {
            toggleState();
        }
    }

    public boolean isHidden() {
        return state == ToolbarState.HIDDEN;
    }

    @Override
    public void onBackPressed() {
    }

    public void onButtonClicked(View button) {
        // Only activated buttons are recorded. Indent buttons fall through to the deactivation
        // below.
        if (!button.isActivated()) return;

        if (CollectionUtils.containsItem(button, listButtons)) {
            AppPreferences.lastListFormat.put(getViewKey(button));
        } else if (CollectionUtils.containsItem(button, toggleButtons)) {
            // Keeps at most three keys, most recent first, as a comma-separated string. For
            // example, "bold,italics,underline" plus a click on highlight drops underline and
            // gives "highlight,bold,italics". With "bold,italics", a click on italics moves it to
            // the front, giving "italics,bold".
            String lastValue = AppPreferences.last3TextFormat.get();
            String[] lastKeys = TextUtils.isEmpty(lastValue) ? new String[0] : lastValue.split(",");
            List<View> lastList = new ArrayList<View>();
            for (String key : lastKeys) {
                View view = viewsByName.get(key);
                lastList.add(view);
            }
            if (lastList.contains(button)) {
                // Move to the top of the list if it's already present.
                lastList.remove(button);
            } else if (lastList.size() == 3) {
                // Otherwise, the oldest entry will be lost as we have at most 3
                // entries.
                lastList.remove(lastList.size() - 1);
            }

            lastList.add(0, button);
            lastKeys = new String[lastList.size()];
            for (int i = 0; i < lastKeys.length; i++) {
                lastKeys[i] = getViewKey(lastList.get(i));
            }

            AppPreferences.last3TextFormat.put(TextUtils.join(",", lastKeys));
        }

        if (button instanceof TextView || button instanceof ImageView) {
            if (indentIds.contains(button.getId())) {
                button.setActivated(false);
            }
        }
    }

    /**
     * Callbacks for the rich text toolbar.
     */
    public interface ToolbarCallbacks {

        void onCreateMenu(Menu toolbarMenu);

        boolean onMenuItemSelected(MenuItem i);

        void onViewClicked(View view);
    }

    public interface ToolbarListener {

        void onStateChanged2(ToolbarState oldState, ToolbarState newState);

        boolean isKeyboardVisible();
    }

    // Private methods

    private boolean areListButtonsEnabled() {
        // True only when all three list buttons are enabled.
        return numberedBullet.isEnabled() && bullet.isEnabled() && checkbox.isEnabled();
    }

    /**
     * Callbacks that do nothing; onMenuItemSelected returns false for every item.
     */
    public static class NullToolbarCallbacks implements ToolbarCallbacks {

        @Override
        public void onCreateMenu(Menu menu) {
        }

        @Override
        public boolean onMenuItemSelected(MenuItem i) {
            return false;
        }

        @Override
        public void onViewClicked(View view) {
        }

    }

    /**
     * Applies one scheduled state change after the delay. Superseded instances do nothing.
     */
    private class VisibilityUpdater implements Runnable {

        private final ToolbarState toState;
        private final ToolbarState fromState;

        VisibilityUpdater(ToolbarState toState, ToolbarState fromState) {
            this.toState = toState;
            this.fromState = fromState;
        }

        @Override
        public void run() {
            synchronized (lock) {
                // Only the most recently scheduled update is applied
                if (this == pendingUpdate) {
                    LOG.log("Switching visibility " + this.toState, null);

                    // VISIBLE only when the captured target is not HIDDEN and the bar is not
                    // suppressed; otherwise GONE. An unchanged visibility still gets a relayout.
                    int visibility = (toState != ToolbarState.HIDDEN && !toolbarSuppressed) ? View.VISIBLE : View.GONE;

                    if (container.getVisibility() != visibility) {
                        container.setVisibility(visibility);
                    } else {
                        container.requestLayout();
                    }

                    // The new state reported is the current state field, which may be newer than
                    // toState. While suppressed, HIDDEN is reported instead.
                    listener.onStateChanged2(fromState, toolbarSuppressed ? ToolbarState.HIDDEN : state);
                }
            }
        }
    }

    public static enum ToolbarState {

        /**
         * allowKeyBoard is true for FULL and HIDDEN and false for LANDSCAPE.
         */
        FULL(true), LANDSCAPE(false), HIDDEN(true);

        boolean allowKeyBoard;

        private ToolbarState(boolean allowKeyBoard) {
            this.allowKeyBoard = allowKeyBoard;
        }
    }
}
