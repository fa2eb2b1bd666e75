// Stand-in for the vendor's job scheduling library: makes the job that runs requests of a tag.
package com.evernote.android.job;

public interface JobCreator {

    /** Returns a new job for the tag, or null when this creator does not know the tag. */
    Job create(String tag);
}
