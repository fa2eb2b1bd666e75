package remote;

/** How far an attachment's data has been fetched for the web editor. */
public enum DownloadState {
    notLoaded,
    loading,
    loaded,
    failed
}
