/*
 * Callback that receives a download's outcome, status code and results.
 */
package app.download;

import android.net.Uri;

public interface DownloadListener2
{
    void onComplete(Uri uri, int statusCode, Object callback, long readLen, Object[] result);
}
