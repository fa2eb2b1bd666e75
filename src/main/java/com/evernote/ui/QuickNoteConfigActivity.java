/*
 * Lets the user choose which quick-note types are enabled, and in what order, up to the limit from
 * SkittlesController.getItemLimit(). The two groups live in enabledButtons and disabledButtons,
 * which are kept reversed relative to the saved preference order. SkittleListAdapter shows the
 * enabled rows first and the disabled rows after them, below a single header. A tap moves an item
 * between the groups and animates each row from its old position to its new one; a drag reorders
 * rows only inside the enabled group. Every change sets hasUnsavedChanges, which makes back ask
 * whether to save or discard; saving reverses the enabled list back and writes it to preferences.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import anim.AnimationEndListener2;
import interpolators.CubicBezierInterpolator;
import anim.ViewSnapshot;
import com.evernote.AppPreferences2;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.ui.skittles.NoteType;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.util.ToastUtils;
import com.mobeta.android.dslv.DragSortListView;
import com.obnevio.evertask.R;
import com.obnevio.utils.QuickNoteButtons;
import app.broadcast.ContextDeviceKt;
import services.ServiceLocator.ViewModelLocatorHolder;
import logging.Logger2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class QuickNoteConfigActivity extends LockableActivity {

    static {
        new Logger2("QuickNoteConfigActivity", null);
    }

    /**
     * Bundle keys under which the two lists, in their internal reversed order, and the unsaved
     * flag survive recreation.
     */
    private static final String SI_ENABLED = "SI_ENABLED";
    private static final String SI_DISABLED = "SI_DISABLED";
    private static final String SI_HAS_CHANGES = "SI_HAS_CHANGES";

    protected DragSortListView listView;
    protected ViewGroup listContainer;

    /**
     * Internal order is the reverse of the stored preference order; the adapter reads
     * enabledButtons from its end, so the last element is drawn at the top of the enabled group.
     */
    protected List<NoteType> enabledButtons;
    protected List<NoteType> disabledButtons;
    /**
     * Upper bound on enabledButtons.size(); it is applied when loaded buttons are trimmed and when
     * a tap tries to enable another item.
     */
    protected int maxEnabledCount;

    protected TimeInterpolator interpolator;
    /**
     * Set while a tap-triggered move is animating; clicks are ignored until an animation end
     * listener clears it.
     */
    protected boolean dragInProgress;

    /**
     * Drives the save/discard prompt in onBackPressed and is kept across recreation.
     */
    private boolean hasUnsavedChanges;

    private SkittleListAdapter listAdapter;

    private PluralFormatter pluralFormatter;

    private Toolbar toolbar;

    protected void markChanged() {
        hasUnsavedChanges = true;
    }

    /**
     * Copies the list before reversing so enabledButtons keeps its internal order; disabled items
     * are not written, because on load they are recomputed as the types that are not enabled.
     */
    protected void saveConfiguration() {
        List<NoteType> list = new ArrayList<>();
        list.addAll(enabledButtons);
        Collections.reverse(list);

        AppPreferences2.writeStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V3", NoteType.toStringArrayList(list));

        ToastUtils.showMessageWithGravity(R.string.qbc_changes_saved, Toast.LENGTH_SHORT, 0);
    }

    @Override
    public void onBackPressed() {
        // Only a pending change prompts: Save writes and then closes, Discard closes without
        // writing.
        if (hasUnsavedChanges) {
            new ENAlertDialogBuilder(this)
                    .setTitle(R.string.qbc_profile_are_you_sure_title)
                    .setMessage(R.string.qbc_profile_are_you_sure_body)
                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveConfiguration();
                            finish();
                        }
                    }).setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The formatter is fetched before super.onCreate and is needed below for the header text.
        pluralFormatter = ViewModelLocatorHolder.INSTANCE.get(this, PluralFormatterProvider.class).getFormatter();
        super.onCreate(savedInstanceState);

        setContentView(getContentView());

        maxEnabledCount = SkittlesController.getItemLimit();
        interpolator = new CubicBezierInterpolator(0.59f, 0.2f, 0.26f, 0.81f);

        if (savedInstanceState != null) {
            hasUnsavedChanges = savedInstanceState.getBoolean(SI_HAS_CHANGES, hasUnsavedChanges);
        }

        // restore the saved lists, otherwise read the configured buttons
        if (savedInstanceState != null) {
            // Restored lists are already in internal order, so unlike the fresh path they are
            // neither reversed nor trimmed.
            enabledButtons = NoteType.fromStringList(savedInstanceState.getStringArrayList(SI_ENABLED));
            disabledButtons = NoteType.fromStringList(savedInstanceState.getStringArrayList(SI_DISABLED));
        } else {
            enabledButtons = QuickNoteButtons.INSTANCE.getButtons();

            // Each enabled type that is neither TEXT nor already enabled becomes disabled, in
            // enabledValues() order.
            disabledButtons = new ArrayList<>(NoteType.enabledValues().length - enabledButtons.size());
            for (NoteType type : NoteType.enabledValues()) {
                if (type != NoteType.TEXT && !enabledButtons.contains(type)) {
                    disabledButtons.add(type);
                }
            }

            // Move the enabled buttons beyond the allowed limit to the disabled list.
            if (enabledButtons.size() > maxEnabledCount) {
                // Example: 7 configured buttons with a limit of 5 give size 2, so the last two are
                // taken from the end and appended to disabled, keeping the first five.
                int size = enabledButtons.size() - maxEnabledCount;
                for (int i = 0; i < size; i++) {
                    NoteType disabledItem = enabledButtons.remove(enabledButtons.size() - 1);
                    disabledButtons.add(disabledItem);
                }
            }

            // Switches both lists to internal order; saveConfiguration reverses the enabled list
            // back before writing.
            Collections.reverse(enabledButtons);
            Collections.reverse(disabledButtons);
        }

        listView = (DragSortListView) findViewById(R.id.skittle_list);
        listContainer = (ViewGroup) findViewById(R.id.skittle_list_container);

        listAdapter = new SkittleListAdapter();

        View header = getLayoutInflater().inflate(R.layout.quick_note_config_header, listView, false);
        TextView description = (TextView) header.findViewById(R.id.description);
        // The plural string's N placeholder is filled with the limit, for example "5".
        description.setText(pluralFormatter.format(R.string.plural_qbc_description, "N", Integer.toString(maxEnabledCount)));

        // Exactly one header is added, so getHeaderViewsCount() is 1 and every adapter row sits
        // one position lower in the list view.
        listView.addHeaderView(header);
        // The adapter also serves as the click, drag-sort and float-view handler.
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(listAdapter);
        listView.setDragSortListener(listAdapter);
        listView.setFloatViewManager(listAdapter);

        TextView saveBtn = (TextView) header.findViewById(R.id.save_and_exit);
        saveBtn.setOnClickListener(new QuickNoteCloseListener(this));

        // Setup Toolbar
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.toolbar.setTitle(R.string.qbc_activity_title);
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(true);

        //set icons
        if (toolbar != null){
            Context ctx = toolbar.getContext();
            if (ctx != null) {
                toolbar.setNavigationIcon(ctx.getDrawable(R.drawable.ic_back_green));
                toolbar.setOverflowIcon(ctx.getDrawable(R.drawable.ic_more_green));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem != null) {
            if (menuItem.getItemId() == R.id.qbc_save) {
                saveConfiguration();
                finish();
                return true;
            }

            if (menuItem.getItemId() == R.id.reset_skittle_to_default) {
                // Reset replaces both lists with the defaults, reversed into internal order;
                // nothing is written until a save.
                enabledButtons = new ArrayList<>(NoteType.getNotetypeDefaultConfig());
                disabledButtons = new ArrayList<>(NoteType.getNotetypeDefaultDisableConfig());
                Collections.reverse(enabledButtons);
                Collections.reverse(disabledButtons);
                listAdapter.notifyDataSetChanged();
                hasUnsavedChanges = true;
                return true;
            }
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved in internal order, matching how onCreate restores them.
        outState.putStringArrayList(SI_ENABLED, NoteType.toStringArrayList(enabledButtons));
        outState.putStringArrayList(SI_DISABLED, NoteType.toStringArrayList(disabledButtons));
        outState.putBoolean(SI_HAS_CHANGES, hasUnsavedChanges);
    }

    protected int getContentView() {
        return R.layout.quick_note_config;
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.quick_note_config;
    }

    /**
     * Maps list positions onto the two lists: positions below enabledButtons.size() are enabled
     * rows, the rest are disabled rows. Ids are NoteType ordinals, so the reorder animation can
     * match rows before and after a change.
     */
    private class SkittleListAdapter extends BaseAdapter implements DragSortListView.DragSortListener,
            AdapterView.OnItemClickListener, DragSortListView.FloatViewManager {
        @Override
        public int getViewTypeCount() {
            // Enabled and disabled rows use different layouts, so a recycled view only ever comes
            // from the same group.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return isEnabledPosition(position) ? 0 : 1;
        }

        private boolean isEnabledPosition(int position) {
            return position < enabledButtons.size();
        }

        private int toDisabledIndex(int position) {
            return position - enabledButtons.size();
        }

        /**
         * Reverses the enabled order; with the single header, position 0 maps to the last element.
         * Example: with 3 enabled, position 0 gives 3 - 1 - 0 = 2 and position 2 gives 0.
         */
        private int toEnabledIndex(int position) {
            return enabledButtons.size() - listView.getHeaderViewsCount() - position;
        }

        @Override
        public void drop(int from, int to) {
            // Only moves inside the enabled group are applied; any other drop leaves both lists
            // unchanged.
            if (!isEnabledPosition(from) || !isEnabledPosition(to)) {
                // no swapping between groups
                return;
            }

            int position1 = toEnabledIndex(from);
            int position2 = toEnabledIndex(to);

            // Removing and then inserting at the target index shifts the items between the two
            // indexes by one.
            NoteType item = enabledButtons.remove(position1);
            enabledButtons.add(position2, item);
            notifyDataSetChanged();
            markChanged();
        }

        @Override
        public void onDestroyFloatView(View v) {
        }

        @Override
        public void drag(int from, int to) {
        }

        @Override
        public View onCreateFloatView(int position) {
            // The drag shadow is a freshly built row view for that position, marked as selected.
            View v = getView(position, null, listView);
            v.setSelected(true);
            return v;
        }

        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
            // With no disabled rows there is no boundary to enforce.
            if (disabledButtons.isEmpty()) {
                return;
            }

            // Child index of the first disabled row: the header plus the enabled rows, minus those
            // scrolled off. Example: 3 enabled rows with first visible position 0 give child 4.
            int current = enabledButtons.size() - listView.getFirstVisiblePosition() + 1;
            if (current <= 0) {
                // The boundary row has scrolled above the screen, so the drag is cancelled.
                listView.stopDrag(false);
            } else if (current < listView.getChildCount()) {
                View view = listView.getChildAt(current);

                // One row height above the first disabled row's top; clamping here keeps the float
                // over the enabled group.
                int configTop = view.getTop() - view.getHeight();
                if (floatPoint.y > configTop) {
                    // keep the floating item above this limit
                    floatPoint.y = configTop;
                }
            }
        }

        @Override
        public long getItemId(int position) {
            // Each NoteType has its own ordinal, which gives the stable ids that the tops map in
            // onItemClick relies on.
            return ((NoteType) getItem(position)).ordinal();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getCount() {
            return enabledButtons.size() + disabledButtons.size();
        }

        @Override
        public Object getItem(int paramInt) {
            // Disabled rows follow list order directly; enabled rows go through toEnabledIndex.
            return isEnabledPosition(paramInt) ? enabledButtons.get(toEnabledIndex(paramInt)) : disabledButtons.get(paramInt - enabledButtons.size());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                // The layout is chosen only when inflating; a recycled view already has the right
                // layout because getItemViewType keeps the groups apart.
                if (position < enabledButtons.size()) {
                    view = getLayoutInflater().inflate(R.layout.quick_note_config_item, parent, false);
                } else {
                    view = getLayoutInflater().inflate(R.layout.quick_note_config_disabled_item, parent, false);
                }
            } else {
                view = convertView;
            }

            NoteType noteType;
            if (isEnabledPosition(position)) {
                noteType = enabledButtons.get(toEnabledIndex(position));
            } else {
                noteType = disabledButtons.get(position - enabledButtons.size());
            }

            // Only the first disabled row shows its title view, as a heading for the disabled
            // group; other disabled rows hide it, and enabled rows leave it as it is.
            boolean firstDisabledItem = position == enabledButtons.size();
            if (firstDisabledItem) {
                TextView title = (TextView) view.findViewById(R.id.title);
                if (title != null) {
                    title.setVisibility(View.VISIBLE);
                }
            } else if (!isEnabledPosition(position)) {
                TextView title = (TextView) view.findViewById(R.id.title);
                if (title != null) {
                    title.setVisibility(View.GONE);
                }
            }

            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView text = (TextView) view.findViewById(R.id.text);
            // Two icons get a small inset (2dp and 1dp); all other icons have their padding reset,
            // because a recycled view may still carry padding from its previous icon.
            if (noteType.getIcon() == R.drawable.redesign_ic_note_libiary) {
                int padding = ContextDeviceKt.dpToPx(icon.getContext(), 2);
                icon.setPadding(padding, padding, padding, padding);
            } else if (noteType.getIcon() == R.drawable.redesign_ic_note_ocr) {
                int padding = ContextDeviceKt.dpToPx(icon.getContext(), 1);
                icon.setPadding(padding, padding, padding, padding);
            } else {
                icon.setPadding(0, 0, 0, 0);
            }
            icon.setImageResource(noteType.getIcon());
            text.setText(noteType.getText());

            float alpha = 1.0f;
            // TEXT is dimmed because onItemClick never moves it.
            if (noteType == NoteType.TEXT) {
                alpha = 0.5f;
            }

            icon.setAlpha(alpha);
            text.setAlpha(alpha);

            if (!isEnabledPosition(position)) {
                icon.setAlpha(alpha);
                text.setAlpha(alpha);
            }

            return view;
        }

        protected int toListPosition(int dslvPosition) {
            // Turns a child index into an adapter position without the header. With first visible
            // position 0, child 0 is the header and yields -1, which callers skip.
            return listView.getFirstVisiblePosition() + dslvPosition - listView.getHeaderViewsCount();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ignore clicks while an item is being moved
            if (dragInProgress) {
                return;
            }

            // Taps on the header are ignored; other positions are shifted to adapter positions.
            if (position < listView.getHeaderViewsCount()) {
                return;
            }

            position -= listView.getHeaderViewsCount();
            final NoteType item = (NoteType) getItem(position);
            if (item == NoteType.TEXT) {
                return;
            }

            // Enabling is refused once the enabled group is full; disabling is always allowed.
            if (!isEnabledPosition(position) && enabledButtons.size() >= maxEnabledCount) {
                ToastUtils.showText(
                        getResources().getString(R.string.qbc_max_reached_error),
                        Toast.LENGTH_SHORT);
                return;
            }

            // The list is locked before the move so no second tap can start until an end listener
            // clears both.
            listView.setEnabled(false);
            dragInProgress = true;

            // Child index of the tapped row; an off-screen row gets INVALID_POSITION (-1) and the
            // method returns before either list changes.
            int listTranslate = position - listView.getFirstVisiblePosition();
            int offsetPosition = listTranslate + listView.getHeaderViewsCount();

            if (offsetPosition < 0 || offsetPosition >= listView.getChildCount()) {
                offsetPosition = AdapterView.INVALID_POSITION;
            }

            if (offsetPosition == -1) {
                return;
            }

            final View selectedView = listView.getChildAt(offsetPosition);
            // A bitmap snapshot of the row is laid over the list in listContainer at the row's
            // current top, so it can glide to the row's new place.
            final ImageView floatView = ViewSnapshot.createSnapshot(selectedView);
            listContainer.addView(floatView);

            floatView.setTranslationY(selectedView.getTop());

            long selectedId = getItemId(position);
            // Records each visible row's top by item id before the lists change; this is the start
            // state for the animation.
            HashMap<Long, Integer> tops = new HashMap<>(listView.getChildCount());
            for (int i = 0; (i < listView.getChildCount()); i++) {
                int position2 = toListPosition(i);
                if (position2 < 0) {
                    continue;
                }
                long id2 = getItemId(position2);
                View child = listView.getChildAt(i);
                int top = child.getTop();
                tops.put(id2, top);
            }

            final boolean enabling = !isEnabledPosition(position);

            // Disabling puts the item at index 0 of disabledButtons, the first disabled row.
            // Enabling appends it to enabledButtons, which the reversed mapping draws at the top
            // of the enabled group.
            if (isEnabledPosition(position)) {
                enabledButtons.remove(toEnabledIndex(position));
                disabledButtons.add(0, item);
            } else {
                disabledButtons.remove(toDisabledIndex(position));
                enabledButtons.add(item);
            }

            // The new row positions are only known after relayout, so the animation is started
            // from a one-shot pre-draw listener.
            notifyDataSetChanged();
            markChanged();

            final ViewTreeObserver observer = listView.getViewTreeObserver();

            final HashMap<Long, Integer> finalTops = tops;

            final long finalSelectedId = selectedId;

            observer.addOnPreDrawListener(new ReorderPreDrawListener(observer, finalTops,
                    finalSelectedId, enabling, floatView));
        }

        @Override
        public void remove(int position) {
        }

        /**
         * Runs on the first pre-draw after the change: each moved row starts at its old offset and
         * animates to zero, and the snapshot moves to the item's new row.
         */
        private class ReorderPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
            final ViewTreeObserver observer;

            final HashMap<Long, Integer> finalTops;

            final long finalSelectedId;

            final boolean enabling;

            final ImageView floatView;

            ReorderPreDrawListener(ViewTreeObserver observer, HashMap<Long, Integer> finalTops,
                                   long finalSelectedId, boolean enabling, ImageView floatView) {
                this.observer = observer;
                this.finalTops = finalTops;
                this.finalSelectedId = finalSelectedId;
                this.enabling = enabling;
                this.floatView = floatView;
            }

            @Override
            public boolean onPreDraw() {
                // Removed first so the listener runs only once for this change.
                observer.removeOnPreDrawListener(this);
                boolean hasStoppedSnapBack = false;
                View selectedView = null;
                for (int i = 0; i < listView.getChildCount(); i++) {
                    int position = toListPosition(i);
                    if (position < 0) {
                        continue;
                    }

                    long id = getItemId(position);
                    View child = listView.getChildAt(i);
                    if (id == finalSelectedId) {
                        selectedView = child;
                        continue;
                    }

                    // A null top means the row was not on screen before the change.
                    Integer top = finalTops.get(id);
                    int childTop = child.getTop();
                    int deltaY;
                    if (top != null) {
                        deltaY = top - childTop;
                    } else {
                        // animate new views along with the others. The catch is that they did not
                        // exist in the start state, so we must calculate their starting position
                        // based on neighboring views.
                        int childHeight = child.getHeight() + listView.getDividerHeight();
                        int lastEnd;
                        // Rows after the first start one row height plus the divider lower; the
                        // first visible row starts that much higher. Example: a height of 100 and
                        // a divider of 2 start the row 102 px lower.
                        if (i > 0) {
                            lastEnd = childTop + childHeight;
                        } else {
                            lastEnd = childTop - childHeight;
                        }
                        deltaY = lastEnd - childTop;
                    }

                    if (deltaY != 0) {
                        child.setTranslationY(deltaY);
                        child.animate()
                                .setDuration(500)
                                .setInterpolator(interpolator)
                                .translationY(0);

                        // Only the first animated row gets the listener that unlocks the list when
                        // its 500 ms slide ends.
                        if (!hasStoppedSnapBack) {
                            hasStoppedSnapBack = true;
                            child.animate().setListener(new SnapBackEndListener(child));
                        }
                    }
                }

                int floatTarget;
                // If the moved item is visible in its new place, that row is hidden and the
                // snapshot slides onto it. Otherwise the snapshot leaves above the list when
                // enabling, or below it when disabling.
                if (selectedView != null) {
                    floatTarget = selectedView.getTop();
                    selectedView.setVisibility(View.INVISIBLE);
                } else {
                    if (enabling) { // item moved to enabled group
                        floatTarget = -floatView.getHeight();
                    } else { // item moved to disabled group
                        floatTarget = listContainer.getHeight();
                    }
                }

                floatView.animate()
                        .setDuration(500)
                        .setInterpolator(interpolator)
                        .translationY(floatTarget);

                // When no row moved there is no snap-back listener, so the snapshot's end listener
                // has to unlock the list instead.
                boolean shouldRelaxEverything = !hasStoppedSnapBack;
                boolean relaxNow = shouldRelaxEverything ? false : shouldRelaxEverything;
                floatView.animate().setListener(
                        new FloatRemovalListener(selectedView, shouldRelaxEverything));

                if (relaxNow) {
                    listView.setEnabled(true);
                    dragInProgress = false;
                }
                return true;
            }

            private class SnapBackEndListener extends AnimationEndListener2 {
                final View animatedView;

                SnapBackEndListener(View animatedView) {
                    super();
                    this.animatedView = animatedView;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clears itself so later animations on this view do not call it again.
                    animatedView.animate().setListener(null);
                    listView.setEnabled(true);
                    dragInProgress = false;
                }
            }

            /**
             * Ends the snapshot's slide: it reveals the hidden target row, removes the snapshot
             * and, if no row animated, unlocks the list.
             */
            private class FloatRemovalListener extends AnimationEndListener2 {
                final View targetView;

                final boolean unlockList;

                FloatRemovalListener(View targetView, boolean unlockList) {
                    super();
                    this.targetView = targetView;
                    this.unlockList = unlockList;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    floatView.animate().setListener(null);
                    if (targetView != null) {
                        targetView.setVisibility(View.VISIBLE);
                    }
                    listContainer.removeView(floatView);

                    if (unlockList) {
                        listView.setEnabled(true);
                        dragInProgress = false;
                    }
                }
            }
        }
    }
}
