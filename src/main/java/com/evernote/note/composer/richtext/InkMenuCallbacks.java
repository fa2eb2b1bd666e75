/*
 * Drives the ink toolbar of the rich text composer by reading and changing the composer's
 * pageController, which is always cast to PageView2. onCreateMenu matches each item's enabled
 * state, visibility and icon to the controller's undo and redo availability, ink mode, pen
 * thickness and color. onMenuItemSelected turns taps into mode switches, undo and redo, page
 * clearing, the pen palette popup and up or down navigation, and onViewClicked saves the ink.
 * Navigation taps are gated by the composer's navReady flag, which is cleared here and set again
 * by EnableRedoRunnable or EnableUndoRunnable. The pen palette popup is kept in
 * composer.inkPenPopup after its first setup.
 */
package com.evernote.note.composer.richtext;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.broadcast.ContextResourcesKt;
import pagestore.PageStoreStatus;

import com.evernote.client.tracker.Tracker;
import com.evernote.eninkcontrol.ENInkControl;
import com.evernote.eninkcontrol.InkSessionController;
import com.evernote.eninkcontrol.pageview.PageEditSession;
import com.evernote.eninkcontrol.pageview.PageView2;
import com.evernote.util.ToolbarUtils;
import com.obnevio.evertask.R;

import java.util.Objects;

/**
 * Extends the no-op toolbar callbacks and overrides only the menu creation, item selection and
 * view click hooks.
 */
class InkMenuCallbacks extends ToolbarManager.NullToolbarCallbacks {
    final RichTextComposer composer;

    InkMenuCallbacks(RichTextComposer composerPage) {
        composer = composerPage;
    }

    @Override
    public void onCreateMenu(final Menu menu) {
        // A null menu leaves nothing to update.
        if (menu == null) {
            return;
        }

        // With a null controller, every item is disabled and the rest of its setup is skipped.
        for (MenuItem item : ToolbarUtils.getMenuItems(menu)) {
            if (composer.pageController == null) {
                item.setEnabled(false);
                continue;
            }
            // Set back to true explicitly, since a pass made while the controller was null leaves
            // items disabled.
            item.setEnabled(true);

            switch (item.getItemId()) {
                // The navigation items are hidden on every pass, though onMenuItemSelected still
                // handles them.
                case R.id.nav_up_button:
                case R.id.nav_down_button:
                    item.setVisible(false);
                    break;
                case R.id.btn_ink_undo:
                    // Undo and redo are enabled only while the controller reports something to
                    // undo or redo.
                    item.setEnabled(((PageView2) composer.pageController).canUndo());
                    break;
                case R.id.btn_ink_redo:
                    item.setEnabled(((PageView2) composer.pageController).canRedo());
                    break;
                case R.id.btn_ink_pen: {
                    item.setVisible(true);

                    int thickness = ((PageView2) composer.pageController).getInkThickness();
                    // Thickness values 0, 1 and 2 each pick their own pen icon; any other value
                    // logs a warning and leaves the icon unchanged.
                    if (0 == thickness) {
                        item.setIcon(R.drawable.ab_ink_pen_thin_active);
                    } else if (1 == thickness) {
                        item.setIcon(R.drawable.ab_ink_pen_medium_active);
                    } else if (2 == thickness) {
                        item.setIcon(R.drawable.ab_ink_pen_thick_active);
                    } else {
                        RichTextComposer.logger.warn("Unrecognized pen thickness!", null);
                    }

                    // In mode 1 the pen icon is tinted with the current ink color and gets the
                    // spinner overlay; in any other mode its tint is cleared.
                    if (((PageView2) composer.pageController).getInkMode() == 1) {
                        int penColor = ((PageView2) composer.pageController).getInkColor();
                        DrawableCompat.setTint(item.getIcon(), penColor);

                        Drawable overlay = composer.getResources().getDrawable(R.drawable.spinner_ink_action);
                        ToolbarUtils.addIconOverlay(item, overlay);
                    } else {
                        ColorStateList noTint = null;
                        DrawableCompat.setTintList(item.getIcon(), noTint);
                    }

                    // Without the page store the item is hidden after its icon is set; the cut and
                    // erase items end with the same check.
                    if (!PageStoreStatus.isEnabled()) {
                        item.setVisible(false);
                    }
                    break;
                }
                case R.id.btn_ink_cut:
                    item.setVisible(true);

                    // The cut icon shows as active only in ink mode 2.
                    if (((PageView2) composer.pageController).getInkMode() == 2) {
                        item.setIcon(R.drawable.vd_ink_cut_active);
                    } else {
                        item.setIcon(R.drawable.vd_ink_cut);
                    }

                    if (!PageStoreStatus.isEnabled()) {
                        item.setVisible(false);
                    }
                    break;
                case R.id.btn_ink_erase:
                    item.setVisible(true);

                    // Mode 3 shows the active eraser icon with an accent green overlay and reveals
                    // the erase page entry of the item's submenu; other modes hide that entry.
                    if (((PageView2) composer.pageController).getInkMode() == 3) {
                        item.setIcon(R.drawable.vd_ink_eraser_active);

                        Drawable overlay = ContextCompat.getDrawable(composer.context, R.drawable.vd_spinner_ink);
                        // The tint is applied only when the drawable resolved.
                        if (overlay != null) {
                            overlay.setTint(ContextResourcesKt.getThemeColor(composer.activity, R.attr.accentGreen));
                        }

                        ToolbarUtils.addIconOverlay(item, overlay);

                        MenuItem erasePageItem = item.getSubMenu().findItem(R.id.btn_ink_erase_page);
                        erasePageItem.setVisible(true);
                    } else {
                        item.setIcon(R.drawable.vd_ink_eraser);

                        MenuItem erasePageItem = item.getSubMenu().findItem(R.id.btn_ink_erase_page);
                        erasePageItem.setVisible(false);
                    }

                    if (!PageStoreStatus.isEnabled()) {
                        item.setVisible(false);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // With no controller nothing is handled, and false is returned so the tap is not consumed.
        if (composer.pageController == null) {
            return false;
        }

        switch (item.getItemId()) {
            case R.id.nav_up_button: {
                // While a navigation is still running, the tap is swallowed. navReady stays false
                // from here until the EnableRedoRunnable handed to handleNavigation runs, so taps
                // cannot start overlapping navigations.
                if (!composer.navReady.get()) {
                    return true;
                }

                composer.navReady.set(false);
                Tracker.trackEvent("note", "ink", "redo", 0L);
                Context context = composer.getContext();
                EnableRedoRunnable onDone = new EnableRedoRunnable(this);
                PageView2 pageView = (PageView2) composer.pageController;
                Objects.requireNonNull(pageView);
                // A new, unattached View carries the up navigation id to the controller owner's
                // handleNavigation, together with the completion runnable.
                View navButton = new View(context);
                int navButtonMode = ENInkControl.navButtonMode;
                navButton.setId(R.id.up_navbutton_id);
                pageView.owner.handleNavigation(navButton, onDone);
                return true;
            }

            case R.id.nav_down_button: {
                // Same gate and flow as up navigation, using the down id and EnableUndoRunnable.
                if (!composer.navReady.get()) {
                    return true;
                }

                composer.navReady.set(false);
                Tracker.trackEvent("note", "ink", "undo", 0L);
                Context context = composer.getContext();
                EnableUndoRunnable onDone = new EnableUndoRunnable(this);
                Objects.requireNonNull(composer);
                PageView2 pageView = (PageView2) composer.pageController;
                Objects.requireNonNull(pageView);
                View navButton = new View(context);
                int navButtonMode = ENInkControl.navButtonMode;
                navButton.setId(R.id.down_navbutton_id);
                pageView.owner.handleNavigation(navButton, onDone);
                return true;
            }

            // Undo and redo are tracked and then passed straight to the controller.
            case R.id.btn_ink_undo:
                Tracker.trackEvent("note", "ink", "undo", 0L);
                ((PageView2) composer.pageController).undo();
                return true;
            case R.id.btn_ink_redo:
                Tracker.trackEvent("note", "ink", "redo", 0L);
                ((PageView2) composer.pageController).redo();
                return true;
            case R.id.btn_ink_cut:
                // Cut toggles: from any other mode it enters mode 2 and is tracked, and from mode
                // 2 it returns to mode 1 without tracking.
                if (((PageView2) composer.pageController).getInkMode() != 2) {
                    Tracker.trackEvent("note", "ink", "cut", 0L);
                    ((PageView2) composer.pageController).setInkMode(2);
                } else {
                    ((PageView2) composer.pageController).setInkMode(1);
                }
                return true;
            case R.id.btn_ink_erase:
                Tracker.trackEvent("note", "ink", "erase", 0L);
                // Erase only enters mode 3; a second tap while already in mode 3 keeps that mode,
                // but the event is tracked every time.
                if (((PageView2) composer.pageController).getInkMode() != 3) {
                    ((PageView2) composer.pageController).setInkMode(3);
                }
                return true;
            case R.id.btn_ink_erase_page: {
                Tracker.trackEvent("note", "ink", "erase_page", 0L);

                PageView2 pageView = (PageView2) composer.pageController;
                // A null edit session skips the clearing, but the mode is still reset to 1 below.
                PageEditSession session = pageView.getEditSession();
                if (session != null) {
                    // The page is cleared, reset, given modified time 0 and closed between begin
                    // and end. end sits in finally, so the session is ended even if a step throws.
                    session.begin();
                    try {
                        session.page.clear();
                        session.page.reset();
                        session.setModifiedTime(0L);
                        session.close();
                        pageView.refreshPage();
                    } finally {
                        session.end();
                    }
                }
                ((PageView2) composer.pageController).setInkMode(1);
                return true;
            }
            case R.id.btn_ink_pen:
                // A pen tap from another mode only switches to mode 1; a tap while already in mode
                // 1 opens the palette.
                if (((PageView2) composer.pageController).getInkMode() == 1) {

                    final PopupWindow popupWindow = composer.toolbarManager.createPopup(R.layout.ink_pen_selector_layout);

                    // The palette views are set up only once, when the popup is first created
                    if (composer.inkPenPopup == null) {
                        // The popup is stored on the composer, so later taps skip the wiring
                        // below.
                        composer.inkPenPopup = popupWindow;

                        View popupView = popupWindow.getContentView();

                        ImageView color_one = (ImageView) popupView.findViewById(R.id.color_one);
                        color_one.setOnClickListener(composer.colorClickListener);
                        // Each color swatch shows its color as a color filter and carries the same
                        // value as a tag under ink_selected_color_id; all swatches share
                        // colorClickListener.
                        int color1 = composer.context.getResources().getColor(R.color.ink_color_one);
                        color_one.setColorFilter(color1);
                        color_one.setTag(R.id.ink_selected_color_id, color1);


                        ImageView color_two = (ImageView) popupView.findViewById(R.id.color_two);
                        color_two.setOnClickListener(composer.colorClickListener);
                        int color2 = composer.context.getResources().getColor(R.color.ink_color_two);
                        color_two.setColorFilter(color2);
                        color_two.setTag(R.id.ink_selected_color_id, color2);


                        ImageView color_three = (ImageView) popupView.findViewById(R.id.color_three);
                        color_three.setOnClickListener(composer.colorClickListener);
                        int color3 = composer.context.getResources().getColor(R.color.ink_color_three);
                        color_three.setColorFilter(color3);
                        color_three.setTag(R.id.ink_selected_color_id, color3);


                        ImageView color_four = (ImageView) popupView.findViewById(R.id.color_four);
                        color_four.setOnClickListener(composer.colorClickListener);
                        int color4 = composer.context.getResources().getColor(R.color.ink_color_four);
                        color_four.setColorFilter(color4);
                        color_four.setTag(R.id.ink_selected_color_id, color4);


                        // The three stroke views get only the shared listener, with no filter or
                        // tag.
                        ImageView stroke_one = (ImageView) popupView.findViewById(R.id.stroke_one);
                        stroke_one.setOnClickListener(composer.colorClickListener);

                        ImageView stroke_two = (ImageView) popupView.findViewById(R.id.stroke_two);
                        stroke_two.setOnClickListener(composer.colorClickListener);

                        ImageView stroke_three = (ImageView) popupView.findViewById(R.id.stroke_three);
                        stroke_three.setOnClickListener(composer.colorClickListener);

                        composer.refreshInkPalette();
                    }

                    // The palette is anchored to the activity's view whose id matches the pen
                    // item's id.
                    composer.toolbarManager.showInkPalette(composer.activity.findViewById(item.getItemId()));
                } else {
                    ((PageView2) composer.pageController).setInkMode(1);
                }
                return true;
            default:
                // Unhandled ids notify the toolbar of a note change and fall through to return
                // false.
                composer.toolbarManager.onNoteChanged();
        }

        return false;
    }

    @Override
    public void onViewClicked(final View v) {
        // Ink is saved only when the page index is 0 or more and a note store exists; otherwise
        // the click does nothing, whichever view was clicked.
        if (composer.pageIndex >= 0 && composer.noteStore != null) {
            Tracker.trackEvent("note", "note_editor_action", "save_ink", 0L);

            composer.saveInk(InkSessionController.SaveReason.ReasonSave);
        }
    }
}
