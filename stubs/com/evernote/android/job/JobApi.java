// Stand-in for the vendor's job scheduling library: the system services a real scheduler could
// hand jobs to. This stand-in runs every job on the app's own threads.
package com.evernote.android.job;

public enum JobApi {
    GCM
}
