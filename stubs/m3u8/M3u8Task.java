/*
 * Downloads an HLS stream on its own thread. The thread reads the playlist, following only the
 * first variant of a master playlist, fetches each segment in turn, and writes them into one file
 * at the save path. setSavePath must be called before download, because the path is read on the
 * worker thread.
 */
package m3u8;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import m3u8listener.M3u8DownloadListener;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the m3u8 download library, written for this app: a small HLS downloader over
 * OkHttp. It reads the playlist (a master playlist's first variant), fetches each segment in
 * order (relative URIs resolved against the playlist) and appends them into the save path, on a
 * thread of its own. Encrypted streams (#EXT-X-KEY) are not decrypted.
 */
public class M3u8Task {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String taskId;
    private String savePath;

    public M3u8Task(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void download(String url, M3u8DownloadListener listener) {
        new Thread(() -> {
            try {
                listener.onStart();
                List<HttpUrl> segments = readSegments(HttpUrl.get(url));
                File file = new File(savePath);
                // The parent folders are created before the stream opens. The existing file is
                // then truncated, not appended to.
                file.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(file)) {
                    for (int i = 0; i < segments.size(); i++) {
                        byte[] data = fetch(segments.get(i));
                        os.write(data);
                        // Both callbacks fire after each segment is written. The byte count is
                        // that segment's size, and the count runs from 1 up to the total.
                        listener.onProgress(data.length);
                        listener.onDownloading(data.length, segments.size(), i + 1);
                    }
                }
                listener.onSuccess();
            } catch (Exception e) {
                listener.onError(e);
            }
        }, "m3u8-" + taskId).start();
    }

    private List<HttpUrl> readSegments(HttpUrl playlistUrl) throws IOException {
        String[] lines = new String(fetch(playlistUrl), "UTF-8").split("\\r?\\n");
        List<HttpUrl> segments = new ArrayList<>();
        boolean variant = false;
        for (String line : lines) {
            line = line.trim();
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                variant = true;
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                HttpUrl uri = playlistUrl.resolve(line);
                if (uri == null) {
                    throw new IOException("bad uri in playlist: " + line);
                }
                if (variant) {
                    // The first URI after a stream-info tag replaces this playlist. The variant's
                    // own segments are returned, and the remaining variants are never read.
                    return readSegments(uri);
                }
                segments.add(uri);
            }
        }
        if (segments.isEmpty()) {
            throw new IOException("no segments in " + playlistUrl);
        }
        return segments;
    }

    private static byte[] fetch(HttpUrl url) throws IOException {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("http code " + response.code() + " for " + url);
            }
            return response.body().bytes();
        }
    }
}
