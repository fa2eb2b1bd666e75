/*
 * Contract for running one download request, returning a byte count, and stopping.
 */
package app.download;

public interface Downloader {

    long download(DownloadRequest request) throws Exception;

    void stop();
}
