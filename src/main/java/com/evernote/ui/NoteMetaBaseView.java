/*
 * Base view for a note's metadata: it resolves the notebook, tags and permissions from a calling
 * Intent and a NoteListCursor, then displays them. initFromIntent fills the fields, preferring
 * Intent extras over row 0 of the cursor. It then shows tags and notebook, and copies any changes
 * the caller flagged into the result Intent. Subclasses supply setSelectedTags and onTagsUpdated.
 * setNotebookInfo followed by refresh lets callers replace the notebook later. Tag edits go
 * through updateTags and saveTagChanges: while editing they are reported through the activity
 * result, otherwise they are written to the account straight away.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.database.dao.DimensionUtil;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.ui.helper.TagListAdapter;
import com.evernote.util.NullSafeStrings;
import com.obnevio.evertask.R;
import com.obnevio.supernote.note.SuperNoteFragment;

import logging.Logger2;
import space.SpaceRole;
import app.tracking.TrackingParamKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public abstract class NoteMetaBaseView extends LinearLayout
{
    /**
     * Fallback source of note values; this class reads only row 0, after checking the row count or
     * emptiness.
     */
    protected NoteListCursor cursor;
    protected String noteGuid;
    protected String noteTitle;
    protected boolean isLinked;
    protected boolean isPublicSharedNote;
    protected String notebookName;
    protected String notebookGuid;

    static
    {
        Logger2.create( NoteMetaBaseView.class );
    }

    protected Activity activity;
    protected EvernoteFragment fragment;
    protected BaseAccount account;

    /**
     * defaultTags is the tag set as loaded, and selectedTags is the working copy. saveTagChanges
     * passes both to the account's tag helper.
     */
    protected ArrayList<String> defaultTags;
    protected ArrayList<String> selectedTags;
    protected boolean isEditing = false;
    /**
     * Read by isSingleShareOnly; starting as an empty EnumSet keeps that check false until roles
     * are added.
     */
    protected Set<NoteListCursor.ShareRole> recipientTypes = EnumSet.noneOf( NoteListCursor.ShareRole.class );
    /**
     * Public so that NoteMetaFlagConsumer can set it from a flag value.
     */
    public boolean canEdit;
    protected boolean isEditable;
    protected String workspaceName;
    protected NotePermissions permissions;
    protected TextView notebookNameView;
    protected ImageView personalIconView;
    protected ImageView velviTraIconView;
    protected boolean notebookChanged = false;
    protected boolean tagsChanged = false;
    /**
     * When non-empty, updateNotebookView shows the velviTra icon instead of the personal one.
     */
    protected String velviTraId;
    protected int velviTraRole = SpaceRole.ROLE_NONE.getRole();
    protected int sharedRole;

    /**
     * The activity serves as the LinearLayout's context. The account must be non-null, as
     * annotated.
     */
    public NoteMetaBaseView( Activity activity, EvernoteFragment fragment, @NonNull BaseAccount account )
    {
        super( activity );
        this.activity = activity;
        this.fragment = fragment;
        this.account = account;
    }

    @CallSuper
    public void initFromIntent( NoteListCursor cursor, Intent caller, Intent result )
    {
        this.cursor = cursor;
        // A cursor that is a TagListAdapter marks the note as linked; the IS_LINKED_NB extra below
        // can override this.
        isLinked = cursor instanceof TagListAdapter;
        if( caller != null )
        {
            // The note counts as public shared if the extra says so or if the Intent's data is a
            // public note URL.
            isPublicSharedNote = caller.getBooleanExtra( "EXTRA_IS_PUBLIC_SHARED_NOTE", false )
                    || PublicNoteUrl.isValidUri( caller.getData() );
        }

        Bundle permissionsBundle;
        // The assignment inside the condition reads the PERMISSIONS bundle only when the extra
        // exists. A null caller, a missing extra or a null bundle all fall through to building
        // permissions locally.
        if( caller == null || !caller.hasExtra( "PERMISSIONS" ) || ( permissionsBundle = caller.getBundleExtra( "PERMISSIONS" ) ) == null )
        {
            // With no rows there is no notebook to check against, so unrestricted permissions are
            // used.
            if( cursor == null || cursor.getCount() <= 0 )
            {
                permissions = NotePermissionHelper.buildUnrestrictedPermissions();
            }
            else
            {
                // Row 0's restriction flags are converted only for linked notes; personal notes
                // pass null.
                permissions = NotePermissionHelper.buildPermissions( cursor.getNotebook( 0 ),
                        isLinked ? DimensionUtil.fromFlags( cursor.getRestrictionFlags( 0 ) ) : null, isLinked );
            }
        }
        else
        {
            permissions = NotePermissions.fromBundle( permissionsBundle );
        }

        // Both the Intent and the cursor are needed to fill the note fields; if either is null,
        // the fields keep their prior values.
        if( caller != null && cursor != null )
        {
            if( caller.hasExtra( "IS_LINKED_NB" ) )
            {
                isLinked = caller.getBooleanExtra( "IS_LINKED_NB", false );
            }

            boolean hasData = !cursor.isEmpty();
            String notebookNameFromIntent = caller.getStringExtra( "NOTEBOOK_NAME" );
            // Each field uses the same order: the Intent extra first, then row 0 of a non-empty
            // cursor.
            if( notebookNameFromIntent == null && hasData )
            {
                notebookNameFromIntent = cursor.getNotebookName( 0 );
            }

            // A notebookName that is already set is kept; the resolved name only fills one that is
            // null or empty.
            if( TextUtils.isEmpty( notebookName ) && notebookNameFromIntent != null )
            {
                notebookName = notebookNameFromIntent;
            }
            workspaceName = caller.getStringExtra( "WORKSPACE_NAME" );
            noteGuid = caller.getStringExtra( "NOTE_GUID" );
            if( noteGuid == null && hasData )
            {
                noteGuid = cursor.getSectionTitle( 0 );
            }

            noteTitle = caller.getStringExtra( "NOTE_TITLE" );
            if( noteTitle == null && hasData )
            {
                noteTitle = cursor.getSectionFooter( 0 );
            }

            this.notebookGuid = caller.getStringExtra( "NOTEBOOK_GUID" );
            // isLinked already reflects the IS_LINKED_NB override here. For example, a linked note
            // whose Intent carries only LINKED_NOTEBOOK_GUID "x" gets notebookGuid "x" even when
            // the cursor has rows.
            if( this.notebookGuid == null && isLinked )
            {
                this.notebookGuid = caller.getStringExtra( "LINKED_NOTEBOOK_GUID" );
            }

            if( this.notebookGuid == null && hasData )
            {
                this.notebookGuid = cursor.getNotebookGuid( 0 );
            }

            caller.getLongExtra( "ExtraThreadId", -1L );

            isEditing = caller.getBooleanExtra( "IS_EDITING", false );
            notebookChanged = caller.getBooleanExtra( "NB_CHANGED", false );
            tagsChanged = caller.getBooleanExtra( "TAGS_CHANGED", false );
            // Without the extra, the role falls back to the ROLE_NONE role number.
            velviTraRole = caller.getIntExtra( "EXTRA_SHOW_CO_SPACE_ONLY", SpaceRole.ROLE_NONE.getRole() );
            velviTraId = caller.getStringExtra( "EXTRA_CURRENT_CO_SPACE_ID" );
        }

        ArrayList<String> tagNames = null;

        // TAGS is read when present and TAG_NAME_LIST only when TAGS is absent. A null caller
        // leaves tagNames null.
        if( caller != null )
        {
            if( caller.hasExtra( "TAGS" ) )
            {
                tagNames = caller.getStringArrayListExtra( "TAGS" );
            }
            else
            {
                tagNames = caller.getStringArrayListExtra( "TAG_NAME_LIST" );
            }
        }
        // Passing false lets setTags fall back to an earlier selectedTags when no other source
        // supplies tags.
        setTags( tagNames, false );
        updateNotebookView();
        // setTags must run first so that selectedTags is filled before it is saved here.
        if( this.tagsChanged )
        {
            saveTagChanges( selectedTags, result );
        }

        // A changed notebook reaches the caller only through the result Intent, so result must be
        // non-null on this path.
        if( this.notebookChanged )
        {
            putResultExtras( result );
        }

    }

    /**
     * Picks the tag baseline in this order: the given names while editing, then row 0's tags, then
     * the previous selection (only when fromIntent is false), then an empty list. If neither of
     * the first two sources applies, a defaultTags left by an earlier call is kept.
     */
    void setTags( ArrayList<String> tagNames, boolean fromIntent )
    {
        if( isEditing && tagNames != null )
        {
            defaultTags = tagNames;
        }
        else if( cursor != null && cursor.getCount() > 0 )
        {
            defaultTags = cursor.getTags2( 0 );
        }

        if( defaultTags == null )
        {
            if( selectedTags != null && !fromIntent )
            {
                defaultTags = new ArrayList( selectedTags );
            }
            else
            {
                defaultTags = new ArrayList();
            }
        }

        // A fresh list, so later edits to selectedTags leave defaultTags as it was loaded.
        selectedTags = new ArrayList<>( defaultTags );
        onTagsUpdated();
    }

    abstract void setSelectedTags( ArrayList<String> tagNames );

    /**
     * True only when single-share recipients are present and notebook-share recipients are not.
     */
    public boolean isSingleShareOnly()
    {
        return recipientTypes.contains( NoteListCursor.ShareRole.SINGLE_SHARE_RECIPIENT )
                && !recipientTypes.contains( NoteListCursor.ShareRole.NOTEBOOK_SHARE_RECIPIENT );
    }

    /**
     * Compares the lists as sets, so order and duplicates do not count. For example, [a, b]
     * against [b, a] is unchanged and [a] against [a, b] is changed. A null list against a
     * non-null one is changed, and two nulls are unchanged.
     */
    public boolean updateTags( ArrayList<String> newTags, Intent caller )
    {
        tagsChanged = ( selectedTags == null ) ? ( newTags != null ) : ( newTags == null
                || !selectedTags.containsAll( newTags ) || !newTags.containsAll( selectedTags ) );

        if( tagsChanged )
        {
            // The caller Intent is also the result Intent that saveTagChanges writes to.
            saveTagChanges( newTags, caller );
        }

        return tagsChanged;
    }

    /**
     * Writes the notebook state under NB_CHANGED and EXTRA_ keys and sets RESULT_OK with this
     * Intent; a null result would throw here.
     */
    protected void putResultExtras( Intent result )
    {
        result.putExtra( "NB_CHANGED", notebookChanged );
        result.putExtra( "EXTRA_NB_GUID", notebookGuid );
        result.putExtra( "EXTRA_IS_LINKED_NB", isLinked );
        result.putExtra( "EXTRA_NB_TITLE", notebookName );
        activity.setResult( Activity.RESULT_OK, result );
    }

    /**
     * setSelectedTags runs first so the subclass takes the new names. The branch then decides
     * whether the change is reported to the caller or saved now.
     */
    protected void saveTagChanges( ArrayList<String> tagNames, Intent result )
    {
        setSelectedTags( tagNames );
        if( isEditing )
        {
            if( result != null )
            {
                result.putExtra( "TAGS_CHANGED", true );
                result.putStringArrayListExtra( "TAGS", selectedTags );
            }
            // RESULT_OK is set even when result is null, in which case no tag extras are sent.
            activity.setResult( Activity.RESULT_OK, result );
        }
        else
        {
            // notebookGuid is passed only for linked notes; personal notes pass null.
            account.tagHelper().updateNoteTags( activity, noteGuid, defaultTags, selectedTags, isLinked ? notebookGuid : null );
        }
    }

    /**
     * Called by setTags after selectedTags is rebuilt, and by refresh.
     */
    protected abstract void onTagsUpdated();

    /** The note's notebook as the editor resolved it: its name, sharing line and note count. */
    protected String notebookShareInfo;
    protected int notebookNoteCount;

    /**
     * Only stores the values, so callers follow it with refresh. Unlike notebookGuid, a null name
     * or share info does overwrite the stored value.
     */
    public void setNotebookInfo( BaseAccount account, String notebookGuid, String notebookName, String shareInfo,
                                 boolean isLinked, int noteCount )
    {
        this.account = account;
        // A null guid keeps the one already set.
        if( notebookGuid != null )
        {
            this.notebookGuid = notebookGuid;
        }
        this.notebookName = notebookName;
        this.notebookShareInfo = shareInfo;
        this.isLinked = isLinked;
        this.notebookNoteCount = noteCount;
    }

    /** Shows the notebook and tags set on this view again. */
    public void refresh()
    {
        updateNotebookView();
        onTagsUpdated();
    }

    /**
     * Exactly one of the personal and velviTra icons is shown, depending on whether velviTraId is
     * empty. With no name, only the name view is hidden and the icons keep their last visibility.
     */
    protected void updateNotebookView()
    {
        // Uses NullSafeStrings' emptiness test, which may differ from TextUtils.
        if( !NullSafeStrings.isEmptyText( notebookName ) )
        {
            notebookNameView.setText( notebookName );
            notebookNameView.setVisibility( View.VISIBLE );
            personalIconView.setVisibility( TextUtils.isEmpty( velviTraId ) ? View.VISIBLE : View.GONE );
            velviTraIconView.setVisibility( !TextUtils.isEmpty( velviTraId ) ? View.VISIBLE : View.GONE );
            velviTraIconView.setImageResource( R.drawable.ic_velvitra );
        }
        else
        {
            notebookNameView.setVisibility( View.GONE );
        }
    }

    public void setIsEditing( boolean editing )
    {
        isEditing = editing;
    }

    /**
     * Records the tap, as a supernote event carrying the note id inside SuperNoteFragment or as a
     * plain note event otherwise. It then opens TagEditActivity with request code 1, passing the
     * note guid, the current tags and, for linked notes, the notebook guid. The fragment starts
     * the activity when present so the result goes to the fragment; otherwise the activity starts
     * it.
     */
    protected final View.OnClickListener tagEditClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick( View v )
        {
            if( fragment instanceof SuperNoteFragment )
            {
                Tracker.trackEventWithParams( "supernote", "note_editor_action", "click_tag", Collections.singletonMap( TrackingParamKey.NOTE_ID, noteGuid ) );
            }
            else
            {
                Tracker.trackEventWithValue( "note", "note_action", "add_tag", 0L );
            }
            Intent tagEditIntent = new Intent();
            tagEditIntent.putExtra( "GUID", noteGuid );
            tagEditIntent.putExtra( "TAG_LIST", selectedTags );
            if( isLinked )
            {
                tagEditIntent.putExtra( "LINKED_NOTEBOOK_GUID", notebookGuid );
            }

            tagEditIntent.setClass( activity, TagEditActivity.class );
            if( fragment != null )
            {
                fragment.startActivityForResult( tagEditIntent, 1 );
            }
            else
            {
                activity.startActivityForResult( tagEditIntent, 1 );
            }
        }
    };
}
