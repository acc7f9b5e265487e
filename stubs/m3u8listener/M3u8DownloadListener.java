/*
 * Callbacks M3u8Task raises for one download.
 */
package m3u8listener;

/**
 * Stand-in for the m3u8 download library's listener (see m3u8.M3u8Task). Called off the main
 * thread.
 */
public interface M3u8DownloadListener {
    void onStart();

    /**
     * The bytes of the segment just written.
     */
    void onProgress(long itemFileSize);

    /**
     * curTs of totalTs segments are written; itemSize is the last one's size in bytes.
     */
    void onDownloading(long itemSize, int totalTs, int curTs);

    void onSuccess();

    void onError(Throwable throwable);
}
