/*
 * Builds the ChunkFilter objects that choose which kinds of data a sync pass requests. Four
 * filters are built once in the static initializer and handed out as shared instances: default and
 * expunged for account-wide sync, plus two workspace variants. The workspace variants have their
 * workspaces flag reset from a feature check on each get call. Per-notebook and per-workspace
 * filters are built fresh on each call from a narrower base that leaves out tags, searches,
 * resources, linked notebooks and preferences.
 */
package com.evernote.client;

import androidx.annotation.NonNull;

import messages.ChunkFilter;

import com.evernote.util.AppComponents;
import com.evernote.util.FeatureFlags;

import java.util.HashSet;

public class SyncFilters {

  /**
   * Account-wide filter without expunged entries or resource bodies. All callers share this one
   * instance, so any change made to it is seen by every later sync.
   */
  private static final ChunkFilter defaultFilter;

  /**
   * The same as defaultFilter, except that it also requests resources and expunged entries.
   */
  private static final ChunkFilter expungedFilter;

  /**
   * Workspace filter with no searches, linked notebooks or preferences, which adds workspaces and
   * their content.
   */
  private static final ChunkFilter workspaceFilter;

  /**
   * Workspace filter variant that also requests resources and expunged entries.
   */
  private static final ChunkFilter workspaceExpungedFilter;

  static {
    defaultFilter = new ChunkFilter();
    defaultFilter.setIncludeNotes(true);
    defaultFilter.setIncludeNoteAttributes(true);
    defaultFilter.setIncludeNoteResources(true);
    defaultFilter.setIncludeNotebooks(true);
    defaultFilter.setIncludeTags(true);
    defaultFilter.setIncludeSearches(true);
    defaultFilter.setIncludeResources(false);
    defaultFilter.setIncludeLinkedNotebooks(true);
    defaultFilter.setIncludeExpunged(false);
    defaultFilter.setIncludeNoteApplicationDataFullMap(true);
    defaultFilter.setIncludeNoteResourceApplicationDataFullMap(false);
    defaultFilter.setIncludePreferences(true);
    defaultFilter.setIncludeSharedNotes(true);

    // This runs once, at class initialization, and reads whichever account is active at that
    // moment. The flag keeps that setting for the life of the class, even if the active account
    // changes later.
    if (AppComponents.accountManager().getActiveAccount().getInfo().isChinaRegion()) {
      defaultFilter.setIncludeVelviTraNotebook(true);
    }

    expungedFilter = new ChunkFilter();
    expungedFilter.setIncludeNotes(true);
    expungedFilter.setIncludeNoteAttributes(true);
    expungedFilter.setIncludeNoteResources(true);
    expungedFilter.setIncludeNotebooks(true);
    expungedFilter.setIncludeTags(true);
    expungedFilter.setIncludeSearches(true);
    expungedFilter.setIncludeResources(true);
    expungedFilter.setIncludeLinkedNotebooks(true);
    expungedFilter.setIncludeExpunged(true);
    expungedFilter.setIncludeNoteApplicationDataFullMap(true);
    expungedFilter.setIncludeNoteResourceApplicationDataFullMap(false);
    expungedFilter.setIncludePreferences(true);
    expungedFilter.setIncludeSharedNotes(true);

    // The same one-time region check as for defaultFilter.
    if (AppComponents.accountManager().getActiveAccount().getInfo().isChinaRegion()) {
      expungedFilter.setIncludeVelviTraNotebook(true);
    }

    workspaceFilter = new ChunkFilter();
    workspaceFilter.setIncludeNotes(true);
    workspaceFilter.setIncludeNoteAttributes(true);
    workspaceFilter.setIncludeNoteResources(true);
    workspaceFilter.setIncludeNotebooks(true);
    workspaceFilter.setIncludeTags(true);
    workspaceFilter.setIncludeSearches(false);
    workspaceFilter.setIncludeResources(false);
    workspaceFilter.setIncludeLinkedNotebooks(false);
    workspaceFilter.setIncludeExpunged(false);
    workspaceFilter.setIncludeNoteApplicationDataFullMap(true);
    workspaceFilter.setIncludeNoteResourceApplicationDataFullMap(false);
    workspaceFilter.setIncludePreferences(false);
    workspaceFilter.setIncludeSharedNotes(true);
    workspaceFilter.setIncludeWorkspacesContent(true);
    // This is only the initial value; getWorkspaceFilter overwrites it on every call.
    workspaceFilter.setIncludeWorkspaces(true);

    workspaceExpungedFilter = new ChunkFilter();
    workspaceExpungedFilter.setIncludeNotes(true);
    workspaceExpungedFilter.setIncludeNoteAttributes(true);
    workspaceExpungedFilter.setIncludeNoteResources(true);
    workspaceExpungedFilter.setIncludeNotebooks(true);
    workspaceExpungedFilter.setIncludeTags(true);
    workspaceExpungedFilter.setIncludeSearches(false);
    workspaceExpungedFilter.setIncludeResources(true);
    workspaceExpungedFilter.setIncludeLinkedNotebooks(false);
    workspaceExpungedFilter.setIncludeExpunged(true);
    workspaceExpungedFilter.setIncludeNoteApplicationDataFullMap(true);
    workspaceExpungedFilter.setIncludeNoteResourceApplicationDataFullMap(false);
    workspaceExpungedFilter.setIncludePreferences(false);
    workspaceExpungedFilter.setIncludeSharedNotes(true);
    workspaceExpungedFilter.setIncludeWorkspacesContent(true);
    workspaceExpungedFilter.setIncludeWorkspaces(true);
  }

  /**
   * Fresh filter for the targeted per-notebook and per-workspace syncs. The expunged, workspace
   * and VelviTra flags are not set here.
   */
  private static ChunkFilter createBaseFilter() {
    final ChunkFilter filter = new ChunkFilter();
    filter.setIncludeNotes(true);
    filter.setIncludeNoteAttributes(true);
    filter.setIncludeNoteResources(true);
    filter.setIncludeNotebooks(true);
    filter.setIncludeTags(false);
    filter.setIncludeSearches(false);
    filter.setIncludeResources(false);
    filter.setIncludeLinkedNotebooks(false);
    filter.setIncludeNoteApplicationDataFullMap(true);
    filter.setIncludeNoteResourceApplicationDataFullMap(false);
    filter.setIncludePreferences(false);
    filter.setIncludeSharedNotes(true);
    return filter;
  }

  public static ChunkFilter getExpungedWorkspaceFilter(@NonNull BaseAccount account) {
    // Changes the shared instance in place before returning it, so every holder sees the result of
    // the latest call. For example, a call for an account with WORKSPACES off, followed by a call
    // for one with it on, leaves the flag true for both holders.
    workspaceExpungedFilter.setIncludeWorkspaces(AppComponents.features().isEnabled(FeatureFlags.Feature.WORKSPACES, account));
    return workspaceExpungedFilter;
  }

  public static ChunkFilter getWorkspaceFilter(@NonNull BaseAccount account) {
    // Same in-place update as getExpungedWorkspaceFilter, applied to workspaceFilter.
    workspaceFilter.setIncludeWorkspaces(AppComponents.features().isEnabled(FeatureFlags.Feature.WORKSPACES, account));
    return workspaceFilter;
  }

  public static ChunkFilter getExpungedFilter() {
    return expungedFilter;
  }

  public static ChunkFilter getDefaultFilter() {
    return defaultFilter;
  }

  public static ChunkFilter getNotebookFilter(String guid) {
    ChunkFilter chunkFilter = createBaseFilter();
    HashSet<String> notebookGuidSet = new HashSet<>(1);
    notebookGuidSet.add(guid);
    // A one-element set limits the chunk to this notebook's GUID.
    chunkFilter.setNotebookGuids(notebookGuidSet);
    // Unlike getWorkspaceGuidFilter, this sets workspace content and leaves the workspaces flag
    // unset.
    chunkFilter.setIncludeWorkspacesContent(true);
    return chunkFilter;
  }

  public static ChunkFilter getWorkspaceGuidFilter(String workspaceGuid) {
    ChunkFilter filter = createBaseFilter();
    HashSet<String> guids = new HashSet<>(1);
    guids.add(workspaceGuid);
    // Limits the chunk to one workspace GUID and also asks for the workspace records themselves.
    filter.setWorkspaceGuids(guids);
    filter.setIncludeWorkspaces(true);
    return filter;
  }
}
