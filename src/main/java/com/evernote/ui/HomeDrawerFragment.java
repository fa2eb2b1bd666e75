/*
 * Builds the drawer's rows in init() and draws them through DrawerAdapter, which reads groupItems
 * and selectedItemType straight from the fragment. onCreateView creates the list and posts
 * HomeDrawerInitTask, and that task is what fills the rows. Group taps go through onGroupClicked:
 * an interceptor may take them, a group with children toggles open, and any other group records
 * its intent, closes the drawer and opens either a fragment of the host DrawerAbstractActivity or
 * hands the intent to handleFragmentAction. Child taps go to HomeDrawerChildClickListener. One
 * subscription to the host's drawer state is made in init and disposed in onDestroyView.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.evernote.client.BaseAccount;
import com.evernote.ui.helper.ShortcutList;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import logging.Logger2;

/**
 * The navigation drawer of the drawer screens (DrawerAbstractActivity): the account header (tap:
 * upgrade), then groups (all notes, notebooks, shortcuts with the user's shortcuts as children,
 * tags, work chat with its unread badge, settings). A tapped group or shortcut is handed to the
 * host screen as a fragment intent and the drawer closes. Group types are ints 1..n;
 * {@link activation.ActivationResult#getGroupId(int)} turns one into its group id (type - 1).
 */
public class HomeDrawerFragment extends EvernoteFragment {

    /**
     * In this class it is only used to log a group fragment class that could not be instantiated.
     */
    public static final Logger2 logger = new Logger2(HomeDrawerFragment.class.getSimpleName(), null);

    /**
     * The values are not contiguous, since work chat is 16. init also adds work chat before
     * settings, so display order is not numeric order.
     */
    public static final int TYPE_ACCOUNT = 1;
    public static final int TYPE_ALL_NOTES = 2;
    public static final int TYPE_NOTEBOOKS = 3;
    public static final int TYPE_SHORTCUTS = 4;
    public static final int TYPE_TAGS = 5;
    public static final int TYPE_SETTINGS = 6;
    public static final int TYPE_WORK_CHAT = 16;

    /** Lets a screen keep a group tap for itself (true: the drawer does nothing). */
    public interface GroupClickInterceptor {
        /**
         * The id passed in is ActivationResult.getGroupId of the tapped group's type, not its list
         * position. When this returns true, onGroupClicked still closes the drawer and reports the
         * click as handled, so nothing opens or expands.
         */
        boolean shouldInterceptGroupClick(int groupId);
    }

    /** What a drawer row shows: its title, icon and the text at its end (a badge or count). */
    public static class DrawerItem {
        /**
         * Mutable: updateSsoViews rewrites the header's title in place and then redraws.
         */
        public String title;
        /**
         * 0 means no icon, and bind then clears the image.
         */
        public int iconRes;
        /**
         * When null or empty, bind hides the end column entirely.
         */
        public String extraText;

        /**
         * extraText starts null, so the end column stays hidden until something sets it.
         */
        public DrawerItem(String title, int iconRes) {
            this.title = title;
            this.iconRes = iconRes;
        }
    }

    /** A shortcut of the user, opened by its intent. */
    public static class ShortcutItem extends DrawerItem {
        public final Intent intent;

        public ShortcutItem(String title, Intent intent) {
            // Icon 0, because getChildView draws shortcut rows as plain text showing only the
            // title.
            super(title, 0);
            this.intent = intent;
        }
    }

    /**
     * A group row: its type, what it opens (a screen of the drawer's own activity, or another
     * activity by intent) and its children (when it expands).
     */
    public static class GroupItem extends DrawerItem {
        public final int itemType;
        /**
         * When null and children is also null, a tap is swallowed (onGroupClicked returns true)
         * without closing the drawer.
         */
        public Intent intent;
        /**
         * When set, the tap opens a new instance of this class in the host activity instead of
         * handing the intent over.
         */
        public Class<? extends EvernoteFragment> fragmentClass;
        public boolean expanded;
        /**
         * Non-null, even if empty, makes a tap expand or collapse the group instead of opening
         * anything.
         */
        public List<DrawerItem> children;

        public GroupItem(int itemType, String title, int iconRes, Intent intent) {
            super(title, iconRes);
            this.itemType = itemType;
            this.intent = intent;
        }

        /**
         * Gives an empty, non-null Intent so the null-intent check in onGroupClicked passes and
         * the fragment path is taken.
         */
        GroupItem(int itemType, String title, Class<? extends EvernoteFragment> fragmentClass) {
            this(itemType, title, 0, new Intent());
            this.fragmentClass = fragmentClass;
        }
    }

    /** Case of a group type for the child-click switch: 1 = shortcuts (children are shortcuts). */
    public static final class HomeDrawerSwitchMap {
        /**
         * The array has 16 slots, indexed by ActivationResult.fromType. Every slot not set below
         * stays 0, meaning no special case.
         */
        public static final int[] switchMap = new int[TYPE_WORK_CHAT];

        static {
            // Only the shortcuts group gets case 1.
            switchMap[activation.ActivationResult.fromType(TYPE_SHORTCUTS)] = 1;
        }

        /**
         * Not instantiable; the class only holds the static table.
         */
        private HomeDrawerSwitchMap() {
        }
    }

    /** The rows of the drawer list. */
    public static class DrawerAdapter extends BaseExpandableListAdapter {

        /** The account header row. */
        public static class AccountGroupHolder {
            public final DrawerAdapter adapter;
            public final ImageView mainAvatar;
            public final TextView name;

            AccountGroupHolder(DrawerAdapter adapter, ImageView mainAvatar, TextView name) {
                this.adapter = adapter;
                this.mainAvatar = mainAvatar;
                this.name = name;
            }
        }

        /** A plain group row. */
        public static class GeneralGroupHolder {
            public final ImageView icon;
            public final TextView title;
            public final TextView extra;

            GeneralGroupHolder(ImageView icon, TextView title, TextView extra) {
                this.icon = icon;
                this.title = title;
                this.extra = extra;
            }
        }

        /**
         * The adapter keeps no copy of the rows. Every change to outer.groupItems or
         * outer.selectedItemType must be followed by notifyAdapterChanged for the list to redraw.
         */
        public final HomeDrawerFragment outer;

        public DrawerAdapter(HomeDrawerFragment outer) {
            this.outer = outer;
        }

        @Override
        public int getGroupCount() {
            return outer.groupItems.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            List<DrawerItem> children = outer.groupItems.get(groupPosition).children;
            // Groups with null children report 0, so getChild is never asked for them.
            return children == null ? 0 : children.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return outer.groupItems.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Assumes non-null children, which holds because getChildrenCount returns 0 for a null
            // list.
            return outer.groupItems.get(groupPosition).children.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // The id comes from the group's type rather than its position. Each type appears once
            // per init, so ids stay the same when rows are rebuilt, which is what hasStableIds
            // promises. Child ids are plain positions, stable only while the shortcut order holds.
            return activation.ActivationResult.getGroupId(outer.groupItems.get(groupPosition).itemType);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getGroupTypeCount() {
            // Two view types keep the account row's views from being recycled as a plain row. The
            // casts of getTag() below rely on that.
            return 2;
        }

        @Override
        public int getGroupType(int groupPosition) {
            // The account row is type 0 and every other group is type 1.
            return outer.groupItems.get(groupPosition).itemType == TYPE_ACCOUNT ? 0 : 1;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupItem item = outer.groupItems.get(groupPosition);
            if (item.itemType == TYPE_ACCOUNT) {
                AccountGroupHolder holder;
                if (convertView == null) {
                    LinearLayout row = newRow(parent);
                    ImageView avatar = new ImageView(parent.getContext());
                    avatar.setId(R.id.avatar);
                    TextView name = new TextView(parent.getContext());
                    name.setId(R.id.name);
                    row.addView(avatar, new LinearLayout.LayoutParams(dp(parent, 40), dp(parent, 40)));
                    row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                    holder = new AccountGroupHolder(this, avatar, name);
                    row.setTag(holder);
                    // The listener is attached only when the row is first built. The same holder
                    // goes to the listener and to the row's tag, so a recycled row keeps working.
                    row.setOnClickListener(new DrawerTopClickListener(holder));
                    convertView = row;
                } else {
                    holder = (AccountGroupHolder) convertView.getTag();
                }
                // Only the name is rebound; the avatar is never set here.
                holder.name.setText(item.title);
                return convertView;
            }
            GeneralGroupHolder holder;
            if (convertView == null) {
                LinearLayout row = newRow(parent);
                ImageView icon = new ImageView(parent.getContext());
                icon.setId(R.id.icon);
                TextView title = new TextView(parent.getContext());
                title.setId(R.id.title);
                TextView extra = new TextView(parent.getContext());
                extra.setId(R.id.text);
                row.addView(icon, new LinearLayout.LayoutParams(dp(parent, 24), dp(parent, 24)));
                row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                row.addView(extra, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new GeneralGroupHolder(icon, title, extra);
                row.setTag(holder);
                convertView = row;
            } else {
                holder = (GeneralGroupHolder) convertView.getTag();
            }
            bind(holder, item);
            // Marks the row whose type equals selectedItemType, so a recycled row also loses a
            // stale mark. The account row never gets this call.
            convertView.setActivated(item.itemType == outer.selectedItemType);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            // Only a recycled TextView is reused; anything else gets a fresh view.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            int pad = dp(parent, 16);
            // For example, at density 2 pad is 32 px, giving 96 px on the left, 16 px top and
            // bottom, and 32 px on the right, so children sit indented under their group.
            view.setPadding(pad * 3, pad / 2, pad, pad / 2);
            view.setText(((DrawerItem) getChild(groupPosition, childPosition)).title);
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Every field is rewritten, icon and end text included, so a recycled row never shows the
         * previous group's values.
         */
        private static void bind(GeneralGroupHolder holder, DrawerItem item) {
            holder.title.setText(item.title);
            if (item.iconRes != 0) {
                holder.icon.setImageResource(item.iconRes);
            } else {
                holder.icon.setImageDrawable(null);
            }
            holder.extra.setText(item.extraText);
            // A null or empty extraText hides the view (GONE), so the title's weight takes the
            // full width.
            holder.extra.setVisibility(TextUtils.isEmpty(item.extraText) ? View.GONE : View.VISIBLE);
        }

        private static LinearLayout newRow(ViewGroup parent) {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = dp(parent, 16);
            // With pad at 16 dp, top and bottom get half of it, for example 24 px and 12 px at
            // density 1.5.
            row.setPadding(pad, pad / 2, pad, pad / 2);
            return row;
        }

        private static int dp(View view, int dp) {
            // Rounds rather than truncates: 24 dp at density 1.5 gives 36 px, and 40 dp at density
            // 1.33 gives 53 px.
            return Math.round(dp * view.getResources().getDisplayMetrics().density);
        }
    }

    // ------------------------------------------------------------------------------ state

    public final List<GroupItem> groupItems = new ArrayList<>();

    /**
     * Created in onCreateView; before that, onGroupClicked and setSelectedListItem2 cannot use it.
     */
    public ExpandableListView drawerListView;

    /**
     * Set in init only when the host is a DrawerAbstractActivity; closeDrawer does nothing while
     * it is null.
     */
    public DrawerLayout drawerLayout;

    /** The work chat row (its unread count is shown as the extra text). */
    public DrawerItem workChatItem;

    /**
     * Null until onCreateView, which is why notifyAdapterChanged checks it.
     */
    public DrawerAdapter adapter;

    /**
     * Compared with each group's type to mark the activated row; set by taps and by
     * setSelectedListItem2.
     */
    protected int selectedItemType = TYPE_ALL_NOTES;

    /**
     * Combined with each switch's own animate flag in handleFragmentIntent.
     */
    protected boolean transitionEnabled = true;

    /**
     * Null means no screen intercepts group taps.
     */
    protected GroupClickInterceptor groupClickInterceptor;

    /**
     * Held so that at most one subscription exists at a time; onDestroyView disposes it and nulls
     * it, so the next init subscribes again.
     */
    private Disposable drawerScroll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is not used: the fragment's whole view is the list built below.
        super.onCreateView(inflater, container, savedInstanceState);
        drawerListView = new ExpandableListView(inflater.getContext());
        drawerListView.setId(R.id.list);
        // A null indicator removes the expand arrows from group rows.
        drawerListView.setGroupIndicator(null);
        adapter = new DrawerAdapter(this);
        drawerListView.setAdapter(adapter);
        drawerListView.setOnChildClickListener(new HomeDrawerChildClickListener(this));
        drawerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return onGroupClicked(groupPosition);
            }
        });
        // Posted to the handler rather than called here, so the rows are built after this method
        // has returned the list.
        mHandler.post(new HomeDrawerInitTask(this));
        return drawerListView;
    }

    @Override
    public void onDestroyView() {
        if (drawerScroll != null) {
            drawerScroll.dispose();
            drawerScroll = null;
        }
        super.onDestroyView();
    }

    /** Builds the drawer's rows for the current account and follows the drawer's state. */
    public void init() {
        // getString and the intents below need an attached activity, so the rows are not built
        // before attachment.
        if (!isAttachedToActivity()) {
            return;
        }
        if (mActivity instanceof DrawerAbstractActivity) {
            DrawerAbstractActivity host = (DrawerAbstractActivity) mActivity;
            drawerLayout = host.drawerLayout;
            // The current selectedItemType is passed by value to the consumer, so later selection
            // changes do not update that argument.
            if (drawerScroll == null && host.drawerStateSubject != null) {
                drawerScroll = host.drawerStateSubject
                        .filter(new DrawerOpenedPredicate(this))
                        .subscribe(new HomeDrawerScrollConsumer(this, selectedItemType));
            }
        }
        // The rows are rebuilt from scratch on every init; the order of the add calls is the
        // display order.
        groupItems.clear();
        BaseAccount account = getAccount();
        // A missing account gives an empty header title. The null intent makes a plain group tap
        // on it do nothing, while the row's own listener handles taps.
        groupItems.add(new GroupItem(TYPE_ACCOUNT, account == null ? "" : account.info().getUsername(), 0, null));
        groupItems.add(new GroupItem(TYPE_ALL_NOTES, getString(R.string.all_notes), NoteListFragment.class));
        groupItems.add(new GroupItem(TYPE_NOTEBOOKS, getString(R.string.notebooks),
                com.evernote.ui.notebook.NotebookFragment.class));
        // The null intent with a non-null child list means a tap only expands or collapses the
        // group.
        GroupItem shortcuts = new GroupItem(TYPE_SHORTCUTS, getString(R.string.shortcuts), 0, null);
        shortcuts.children = loadShortcuts(account);
        groupItems.add(shortcuts);
        groupItems.add(new GroupItem(TYPE_TAGS, getString(R.string.tags), com.evernote.ui.tags.TagsListFragment.class));
        // Work chat and settings have no fragment class, so a tap hands their intent to
        // handleFragmentAction2.
        GroupItem workChat = new GroupItem(TYPE_WORK_CHAT, getString(R.string.work_chat), 0,
                new Intent(mActivity, com.evernote.messaging.MessagesHomeActivity.class));
        workChatItem = workChat;
        groupItems.add(workChat);
        groupItems.add(new GroupItem(TYPE_SETTINGS, getString(R.string.settings), 0,
                new Intent(mActivity, EvernotePreferenceActivity.class)));
        notifyAdapterChanged();
    }

    private List<DrawerItem> loadShortcuts(BaseAccount account) {
        List<DrawerItem> children = new ArrayList<>();
        // No account gives an empty but non-null list, so the shortcuts group still expands, just
        // with nothing under it.
        if (account == null) {
            return children;
        }
        ShortcutList shortcuts = new ShortcutList(account);
        try {
            // Rows are read only when createList2 returns true, one ShortcutItem per index from 0
            // to getCount()-1. The finally block closes the cursor even if reading throws.
            if (shortcuts.createList2()) {
                for (int i = 0, n = shortcuts.getCount(); i < n; i++) {
                    children.add(new ShortcutItem(shortcuts.getSectionTitle(i), shortcuts.getShortcutIntent(i)));
                }
            }
        } finally {
            shortcuts.closeCursor();
        }
        return children;
    }

    /** A group row was tapped: shortcuts expand, others open their screen. */
    protected boolean onGroupClicked(int groupPosition) {
        // The checks run in order: interceptor, expandable group, group without intent, then open.
        GroupItem item = groupItems.get(groupPosition);
        if (groupClickInterceptor != null
                && groupClickInterceptor.shouldInterceptGroupClick(activation.ActivationResult.getGroupId(item.itemType))) {
            closeDrawer();
            return true;
        }
        if (item.children != null) {
            // Stores the state the group is about to reach, the inverse of the current one.
            // Returning false lets ExpandableListView do the expand or collapse itself.
            item.expanded = !drawerListView.isGroupExpanded(groupPosition);
            return false;
        }
        if (item.intent == null) {
            return true;
        }
        // Set before the refresh at the end, so the tapped row is drawn activated.
        selectedItemType = item.itemType;
        closeDrawer();
        // Here the animate flag is transitionEnabled itself, so the recorded value equals
        // transitionEnabled.
        handleFragmentIntent(item.intent, transitionEnabled);
        if (item.fragmentClass != null && mActivity instanceof DrawerAbstractActivity) {
            // newInstance needs a public no-argument constructor. If it fails, the error is logged
            // and nothing opens, though the drawer has already closed and the selection has
            // already moved.
            try {
                ((DrawerAbstractActivity) mActivity).openFragment(item.fragmentClass.newInstance(), item.intent, true);
            } catch (IllegalAccessException | java.lang.InstantiationException e) {
                logger.error("can't open " + item.fragmentClass, e);
            }
        } else {
            // Request code -1 and no options.
            handleFragmentAction2(this, item.intent, -1, null);
        }
        notifyAdapterChanged();
        return true;
    }

    /**
     * Notes the screen the drawer is about to open (its intent); a switch without transition
     * (animate false) is kept for the host to read through {@link #isTransitionEnabled()}.
     */
    public void handleFragmentIntent(Intent intent, boolean animate) {
        lastIntent = intent;
        // For example, animate true with transitionEnabled false records false, and
        // isTransitionEnabled then reports false until the next switch.
        lastSwitchAnimated = animate && transitionEnabled;
    }

    private boolean lastSwitchAnimated = true;

    public boolean isTransitionEnabled() {
        // Reports the last switch's value, not transitionEnabled; it is true before any switch.
        return lastSwitchAnimated;
    }

    /** The intent of the screen last opened from the drawer. */
    public Intent lastIntent;

    /** Hands the intent to the host screen, as a fragment action would be. */
    public void handleFragmentAction2(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        handleFragmentAction(fragment, intent, requestCode, options);
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /** The sign-in state of a single sign-on account changed: the header shows the account again. */
    public void updateSsoViews() {
        // Does nothing before init has added the header. Only the title is replaced; the other
        // rows are kept.
        if (!groupItems.isEmpty() && groupItems.get(0).itemType == TYPE_ACCOUNT) {
            BaseAccount account = getAccount();
            groupItems.get(0).title = account == null ? "" : account.info().getUsername();
            notifyAdapterChanged();
        }
    }

    /** Marks the row of that type as the screen shown now. */
    public void setSelectedListItem2(int itemType, String guid, boolean scroll) {
        // The selection changes even if no row has that type; then no row is drawn activated.
        selectedItemType = itemType;
        notifyAdapterChanged();
        if (scroll && drawerListView != null) {
            // Scrolls to the first group of that type, if any; the list must already exist.
            for (int i = 0; i < groupItems.size(); i++) {
                if (groupItems.get(i).itemType == itemType) {
                    drawerListView.setSelectedGroup(i);
                    break;
                }
            }
        }
    }

    public void setTransitionEnabled(boolean enabled) {
        // Applies from the next switch on; the value already recorded by handleFragmentIntent is
        // unchanged.
        transitionEnabled = enabled;
    }

    public void setGroupClickInterceptor(GroupClickInterceptor interceptor) {
        groupClickInterceptor = interceptor;
    }

    /** The tutorial mask over the drawer (while a checklist step points at it). */
    public void setMaskVisibility(boolean visible) {
        // Outside a DrawerAbstractActivity this does nothing.
        if (mActivity instanceof DrawerAbstractActivity) {
            ((DrawerAbstractActivity) mActivity).setMaskVisibility(visible);
        }
    }

    @Override
    public Dialog buildDialog(int id) {
        return super.buildDialog(id);
    }
}
