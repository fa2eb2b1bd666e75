/*
 * Binds NoteItem rows for a multitype RecyclerView list. Items of type 0 are drawn as notebook
 * cards and every other type as note rows, inside one shared inflated layout where bind toggles
 * which container is visible. The adapter holds the selection state (selectable, selectedCount,
 * selectedKeys, groupKey) that the note tap listeners change directly. It also holds the listener
 * they forward clicks to and the sort mode that decides which date and person each row shows.
 * setSelectable, setSortMode and setListener only change fields, so rows reflect them on their
 * next bind, and thumbnails arrive asynchronously through ThumbnailLoadCallback.
 */
package app.cooperation;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.Evernote;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.ThumbnailLoader;
import com.evernote.widget.DateLabelFormatter;
import com.sina.weibo.sdk.utils.UIUtils;
import com.obnevio.evertask.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.velvitra.VelviTraStore;
import app.broadcast.ContextDeviceKt;
import flags.SpaceRoleFlags;
import imaging.BitmapCompressor;
import me.drakeet.multitype.ItemViewBinder;
import model.NoteItem;
import util.ApiHelpers;

public class NotebookDetailAdapter extends ItemViewBinder {

    /**
     * Receiver for taps and long presses. The click listener classes read it at event time, so it
     * may be set after rows are bound.
     */
    ItemActionListener listener;
    /**
     * When true, note rows show the selector button and taps toggle selection. When false, binding
     * clears each note's selected flag.
     */
    boolean selectable = false;
    /**
     * GUIDs of the selected notes in selection order. The tap listener keeps it free of
     * duplicates, and setSelectable(false) empties it.
     */
    ArrayList<String> selectedKeys = new ArrayList<>();
    /**
     * Title of the note whose GUID was last added to selectedKeys. Neither deselection nor leaving
     * selection mode clears it.
     */
    public String groupKey;
    /**
     * 1 shows the creation date and creator; any other value shows the update date and latest
     * updater.
     */
    private int sortMode = 0;

    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * Copies the keys into a fresh array, so callers can hold on to it while the selection keeps
     * changing.
     */
    public String[] getSelectedKeys() {
        return ((String[]) selectedKeys.toArray(new String[selectedKeys.size()]));
    }

    /**
     * Incremented on every selection and decremented on every deselection by the tap listener.
     * Only setSelectable(false) resets it to 0.
     */
    int selectedCount = 0;

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected long getItemId(Object item) {
        return ((NoteItem) item).createTime;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The casts assume this binder is registered only for NoteItem and only receives holders
        // made by onCreateViewHolder below.
        NotebookViewHolder notebookViewHolder = (NotebookViewHolder) holder;
        NoteItem noteItem = ((NoteItem) item);

        // Type 0 is drawn as a notebook card. The note container must be hidden because a recycled
        // holder may last have shown a note.
        if (noteItem.type == 0) {
            notebookViewHolder.noteContainer.setVisibility(View.GONE);
            notebookViewHolder.notebookContainer.setVisibility(View.VISIBLE);

            // Stacked cards get rounded ends. With groupSize 3, index 0 takes the top background,
            // 1 the center and 2 the bottom; a lone card (size 0 or 1) takes the single
            // background.
            if (noteItem.groupSize <= 1) {
                notebookViewHolder.notebookContainer.setBackgroundResource(R.drawable.bg_velvitra_notebook);
            } else {
                int index = noteItem.groupIndex;

                if (index == 0) {
                    notebookViewHolder.notebookContainer.setBackgroundResource(R.drawable.bg_velvitra_notebook_top);
                } else if (index == noteItem.groupSize - 1) {
                    notebookViewHolder.notebookContainer.setBackgroundResource(R.drawable.bg_velvitra_notebook_bottom);
                } else {
                    notebookViewHolder.notebookContainer.setBackgroundResource(R.drawable.bg_velvitra_notebook_center);
                }
            }

            // A null or empty title is shown as empty text.
            String title = TextUtils.isEmpty(noteItem.title) ? "" : noteItem.title;
            notebookViewHolder.notebookTitle.setText(title);

            // A negative noteCount hides the count: -1 leaves the view gone, while 0 shows "0".
            if (noteItem.type == 0 && noteItem.noteCount >= 0) {
                notebookViewHolder.countDescNotebook.setText(String.valueOf(noteItem.noteCount));
                notebookViewHolder.countDescNotebook.setVisibility(View.VISIBLE);
            } else {
                notebookViewHolder.countDescNotebook.setVisibility(View.GONE);
            }

            // Reads as the member count, a middle dot, then whether the space is members-only or
            // shared externally.
            notebookViewHolder.memberDescNotebook.setText(noteItem.memberCount + " \u00b7 " + holder.itemView.getResources().getString(noteItem.onlyMembers ? R.string.co_space_only_members : R.string.co_space_shared_externally));
            // show the creation date when sorting by creation time, else the update date
            SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            notebookViewHolder.dateDescNotebook.setText(sf.format(sortMode == 1 ? noteItem.createTime : noteItem.updateTime));
            String display = null;
            // The person shown follows the same sortMode as the date: the creator for 1, the
            // latest updater otherwise.
            if (sortMode == 1) {

                if (!TextUtils.isEmpty(noteItem.creatorName)) {
                    // Names longer than five characters are cut and written back into the item, so
                    // "abcdefgh" becomes "abcde...". A later bind cuts that to the same text, so
                    // repeated binds give a stable result.
                    if (noteItem.creatorName.length() > 5) {
                        noteItem.creatorName = noteItem.creatorName.substring(0, 5) + "...";
                    }

                    display = holder.itemView.getContext().getString(R.string.co_space_creator_desc, noteItem.creatorName);
                }
            } else {
                if (!TextUtils.isEmpty(noteItem.updaterName)) {
                    if (noteItem.updaterName.length() > 5) {
                        noteItem.updaterName = noteItem.updaterName.substring(0, 5) + "...";
                    }

                    display = holder.itemView.getContext().getString(R.string.co_space_latest_updater, noteItem.updaterName);
                }
            }

            // With no name available, the line is hidden instead of showing an empty label.
            if (TextUtils.isEmpty(display)) {
                notebookViewHolder.latestUpdatedDescNotebook.setVisibility(View.GONE);
            } else {
                notebookViewHolder.latestUpdatedDescNotebook.setVisibility(View.VISIBLE);
                notebookViewHolder.latestUpdatedDescNotebook.setText(display);
            }
            // Notebook cards get the plain listeners, which never touch selection.
            notebookViewHolder.itemView.setOnClickListener(new NoteItemClickListener(this, noteItem));
            notebookViewHolder.itemView.setOnLongClickListener(new NoteItemLongClickListener(this, noteItem, notebookViewHolder));
        } else {
            // Every non-zero type is drawn as a note row.
            notebookViewHolder.noteContainer.setVisibility(View.VISIBLE);
            notebookViewHolder.notebookContainer.setVisibility(View.GONE);
            // Type 1 rows allow a wider updater label (160dp); other types allow 110dp.
            if (noteItem.type == 1) {
                notebookViewHolder.latestUpdatedDesc.setMaxWidth(UIUtils.dip2px(160, holder.itemView.getContext()));
            } else {
                notebookViewHolder.latestUpdatedDesc.setMaxWidth(UIUtils.dip2px(110, holder.itemView.getContext()));
            }

            // Outside selection mode, the flag is cleared on the item itself, so selections left
            // from an earlier mode disappear as rows rebind.
            if (selectable) {
                notebookViewHolder.selectorButton.setVisibility(View.VISIBLE);
            } else {
                // reset selected state to false
                noteItem.selected = false;
                notebookViewHolder.selectorButton.setVisibility(View.GONE);
            }
            // Set on every bind because a recycled holder may still show another item's state.
            notebookViewHolder.selectorButton.setSelected(noteItem.selected);

            String title = TextUtils.isEmpty(noteItem.title) ? "" : noteItem.title;
            notebookViewHolder.title.setText(title);

            if (noteItem.type == 0 && noteItem.noteCount >= 0) {
                notebookViewHolder.countDesc.setText(ApiHelpers.newBuilderWith("(").append(noteItem.noteCount).append(")").toString());
                notebookViewHolder.countDesc.setVisibility(View.VISIBLE);
            } else {
                notebookViewHolder.countDesc.setVisibility(View.GONE);
            }

            // Note rows spell out the people label and use a comma, unlike the notebook card's
            // middle dot.
            notebookViewHolder.memberDesc.setText(noteItem.memberCount + " " + holder.itemView.getResources().getString(R.string.cspace_space_people) + ", " + holder.itemView.getResources().getString(noteItem.onlyMembers ? R.string.co_space_only_members : R.string.co_space_shared_externally));

            // show the creation date when sorting by creation time, else the update date
            SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            notebookViewHolder.dateDesc.setText(sf.format(sortMode == 1 ? noteItem.createTime : noteItem.updateTime));

            String display = null;
            // Note rows show the full creator or updater name; only notebook cards truncate it.
            if (sortMode == 1) {
                // display creator
                if (!TextUtils.isEmpty(noteItem.creatorName)) {
                    display = holder.itemView.getContext().getString(R.string.co_space_creator_desc, noteItem.creatorName);
                }
            } else {
                if (!TextUtils.isEmpty(noteItem.updaterName)) {
                    display = holder.itemView.getContext().getString(R.string.co_space_latest_updater, noteItem.updaterName);
                }
            }

            if (TextUtils.isEmpty(display)) {
                notebookViewHolder.latestUpdatedDesc.setVisibility(View.GONE);
            } else {
                notebookViewHolder.latestUpdatedDesc.setVisibility(View.VISIBLE);
                notebookViewHolder.latestUpdatedDesc.setText(display);
            }

            // Only type 1 shows the content text.
            if (noteItem.type == 1) {
                notebookViewHolder.content.setVisibility(View.VISIBLE);
                notebookViewHolder.content.setText(noteItem.content);
            } else {
                notebookViewHolder.content.setVisibility(View.GONE);
            }

            // The thumbnail tag holds the thumbnailKey of the bitmap the view currently shows.
            // When it matches this note's key, the view is left as it is and no load starts.
            if (noteItem.type == 1 && noteItem.hasThumbnail) {
                notebookViewHolder.thumbnail.setVisibility(View.VISIBLE);
                //load thumbnail

                if (notebookViewHolder.thumbnail.getTag() == null || !TextUtils.equals(notebookViewHolder.thumbnail.getTag().toString(), noteItem.thumbnailKey)) {
                    // view not yet showing this note's thumbnail
                    notebookViewHolder.thumbnail.getLayoutParams().width = DisplayUtils.dpToPx(98.0f);
                    notebookViewHolder.thumbnail.getLayoutParams().height = DisplayUtils.dpToPx(98.0f);

                    // A bitmap cached on the item by an earlier load is shown directly; otherwise
                    // a load is started.
                    if (noteItem.thumbnail == null) {
                        // loading the image takes time, so show a placeholder meanwhile

                        if (notebookViewHolder.thumbnail.getTag() == null) {
                            // The placeholder is drawn only while the view has never been tagged
                            // by a finished load. A recycled, tagged view keeps its previous image
                            // until the new load finishes.
                            Bitmap thumbnailPlaceHolder = BitmapFactory.decodeResource(Evernote.getAppContext().getResources(), R.drawable.thumbnail_placeholder);
                            int iconSize = ContextDeviceKt.dpToPx(notebookViewHolder.thumbnail.getContext(), 24);
                            Bitmap compressedPlaceHolder = BitmapCompressor.compress(thumbnailPlaceHolder, iconSize);
                            notebookViewHolder.thumbnail.setImageBitmap(compressedPlaceHolder);
                        }

                        // Requests a 98dp by 98dp thumbnail. ThumbnailLoadCallback caches the
                        // result on the item and tags the view with its key.
                        ThumbnailLoader.getSnippetThumbnailAsync(holder.itemView.getContext(), noteItem.guid, false, noteItem.thumbnailSource, noteItem.thumbnailKey, 0, noteItem.thumbnailOptions, DisplayUtils.dpToPx(98.0f), DisplayUtils.dpToPx(98.0f), new ThumbnailLoadCallback(this, noteItem, notebookViewHolder));
                    } else {
                        int iconSize = ContextDeviceKt.dpToPx(notebookViewHolder.thumbnail.getContext(), 24);
                        // Uses the same 24dp icon size as the placeholder and the loaded-image
                        // path.
                        notebookViewHolder.thumbnail.setImageBitmap(BitmapCompressor.compress(noteItem.thumbnail, iconSize));
                    }
                }
            } else {
                notebookViewHolder.thumbnail.setVisibility(View.GONE);
            }

            // Note rows use the selecting listeners, which read selectable at tap time.
            notebookViewHolder.itemView.setOnClickListener(new NoteItemSelectClickListener(this, noteItem, notebookViewHolder));
            notebookViewHolder.itemView.setOnLongClickListener(new NoteItemSelectLongClickListener(this, noteItem, notebookViewHolder));

            // Hidden first so a recycled row does not keep an old icon; only type 1 can show one.
            notebookViewHolder.syncStatus.setVisibility(View.GONE);
            if (noteItem.type == 1) {
                if (noteItem.locallyUpdated) {
                    // note local updated
                    notebookViewHolder.syncStatus.setVisibility(View.VISIBLE);

                    notebookViewHolder.syncStatus.setImageResource(R.drawable.ic_note_sync);
                }

                // Checked after the local-update case, so a sync problem replaces the sync icon
                // with the error icon.
                if (SpaceRoleFlags.isSet(noteItem.syncState) || noteItem.syncState != 0) {
                    notebookViewHolder.syncStatus.setVisibility(View.VISIBLE);
                    notebookViewHolder.syncStatus.setImageResource(R.drawable.ic_sync_error);
                }
            }

            // reminder may be null
            if (noteItem.reminder != null && noteItem.reminder.isPendingWithDue()) {
                // blockingFirst waits on the binding thread for the owner check, and falls back to
                // true if the stream ends without a value.
                Boolean isFolderOwner = new VelviTraStore().isSpaceOwner(noteItem.spaceId).blockingFirst(true);
                // Only the space owner sees the due-date label and icon.
                if (isFolderOwner) {
                    try {
                        DateLabelFormatter dateLabelFormatter = new DateLabelFormatter(holder.itemView.getContext());
                        Date dueDate = new Date(noteItem.reminderTime);
                        Date today = new Date();
                        String formattedDate = dateLabelFormatter.formatDayLabel(holder.itemView.getContext(), today, dueDate, Calendar.getInstance());
                        notebookViewHolder.reminderDate.setText(formattedDate);
                        notebookViewHolder.reminderDate.setVisibility(View.VISIBLE);
                        notebookViewHolder.reminderIcon.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    notebookViewHolder.reminderDate.setVisibility(View.GONE);
                    notebookViewHolder.reminderIcon.setVisibility(View.GONE);
                }
            } else {
                notebookViewHolder.reminderDate.setVisibility(View.GONE);
                notebookViewHolder.reminderIcon.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Every type inflates this same layout, which contains both the note and notebook
        // containers.
        return new NotebookViewHolder(inflater.inflate(R.layout.cooperation_space_notebook_detail_item, parent, false));
    }

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * Leaving selection mode empties the count and keys here, but item flags and selector buttons
     * change only when rows rebind.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        if (!selectable) {
            selectedCount = 0;
            selectedKeys.clear();
        }
    }

    /**
     * Callers subclass this; the long-press hook does nothing unless overridden.
     */
    public static class ItemActionListener {
        public void onItemClick(NoteItem item) {
            throw null;
        }

        public void onItemLongClick(NoteItem item, View itemView) {
        }

    }

    /**
     * Holds views for both the note and notebook layouts; bind decides which container is visible.
     */
    static class NotebookViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout noteContainer;
        private LinearLayout notebookContainer;

        TextView title;
        TextView countDesc;

        ImageView selectorButton;

        private TextView content;
        ImageView thumbnail;

        private TextView memberDesc;
        private TextView dateDesc;
        private TextView latestUpdatedDesc;
        private ImageView syncStatus;

        private TextView reminderDate;

        private TextView reminderIcon;

        TextView notebookTitle;
        private TextView memberDescNotebook;
        private TextView dateDescNotebook;
        private TextView latestUpdatedDescNotebook;

        TextView countDescNotebook;

        NotebookViewHolder(@NonNull
                                   View itemView) {
            super(itemView);
            noteContainer = itemView.findViewById(R.id.item_velvitra_note_container);
            notebookContainer = itemView.findViewById(R.id.item_velvitra_notebook_container);

            title = itemView.findViewById(R.id.title);
            countDesc = itemView.findViewById(R.id.count_desc);

            selectorButton = itemView.findViewById(R.id.selector_btn);
            // A freshly created row starts unselected; bind then sets the real state.
            selectorButton.setSelected(false);

            content = itemView.findViewById(R.id.content);
            thumbnail = itemView.findViewById(R.id.thumb_nail);

            memberDesc = itemView.findViewById(R.id.member_desc);
            dateDesc = itemView.findViewById(R.id.date_desc);
            latestUpdatedDesc = itemView.findViewById(R.id.latest_updated_desc);
            syncStatus = itemView.findViewById(R.id.sync_status);
            reminderDate = itemView.findViewById(R.id.reminder_date);
            reminderIcon = itemView.findViewById(R.id.reminder_icon);

            notebookTitle = itemView.findViewById(R.id.notebook_title);
            memberDescNotebook = itemView.findViewById(R.id.member_desc_notebook);
            dateDescNotebook = itemView.findViewById(R.id.date_desc_notebook);
            latestUpdatedDescNotebook = itemView.findViewById(R.id.latest_updated_desc_notebook);

            countDescNotebook = itemView.findViewById(R.id.count_desc_notebook);
        }
    }

    /**
     * Only stores the value; rows already on screen keep their dates and names until rebound.
     */
    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }
}
