/*
 * Downloads remote media into a local file and hands the finished file to FileUtils.saveToGallery,
 * which sends the final result through DownloadPaths.DownloadListener. download picks the route:
 * type 1 uses a plain HTTP fetch, and type 2 uses either an M3u8Task for playlist URLs or the HTTP
 * fetch with progress reporting. The HTTP fetch runs through OkHttp's asynchronous enqueue, so the
 * caller returns at once and every outcome, success or failure, arrives later through the
 * listener. Bytes are written to a sibling "<target>.temp" file that is renamed to the target only
 * after a full copy, and a leftover temp file lets a later call resume. The class also copies an
 * audio track into its own MPEG-4 file, classifies stream tasks and builds hash-based save paths.
 */
package com.mt.downloader.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.text.TextUtils;

import com.mt.framework.application.FrameworkApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import com.bumptech.glide.load.HttpException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import store.ExtraStore;
import logging.LogUtil;
import m3u8.M3u8Task;
import m3u8listener.M3u8DownloadListener;
import model.UserInfo;

import tools.HashUtils;
import tools.UrlUtils;

public class DownloadHelper {

    /**
     * A type other than 1 or 2 returns without calling the listener. The prefix check also accepts
     * "https" URLs, and an empty or non-http URL fails at once with a NullPointerException passed
     * to onDownloadStatus.
     */
    public static void download(int type, String mediaUrl, final String savePath, final DownloadPaths.DownloadListener downloadListener) {
        if (TextUtils.isEmpty(mediaUrl) || !mediaUrl.startsWith("http")) {
            downloadListener.onDownloadStatus(false, savePath, new NullPointerException("mediaUrl is null or not startWith http:" + mediaUrl));
            return;
        }
        File file = new File(savePath);
        if (type == 1) {
            DownloadHelper.downloadHttp(mediaUrl, savePath, downloadListener, false);
        } else if (type == 2) {
            // The playlist test is a substring match anywhere in the URL, so ".m3u8" inside a
            // query string also routes to the segment downloader.
            if (mediaUrl.contains(".m3u8")) {
                DownloadHelper.downloadM3u8(mediaUrl, file, savePath, downloadListener);
            } else {
                DownloadHelper.downloadHttp(mediaUrl, savePath, downloadListener, true);
            }
        }
    }

    /**
     * Returns at once. When showProgress is false no percent updates are sent, but the final
     * status is still delivered through saveToGallery or onDownloadStatus.
     */
    public static void downloadHttp(final String mediaUrl, final String savePath, final DownloadPaths.DownloadListener listener, final boolean showProgress) {
        final File saveFile = new File(savePath);
        Request request = new Request.Builder().url(mediaUrl).build();
        // The temp file's presence and size across runs decide below whether the body is reused,
        // resumed or fetched again.
        final File tempFile = new File(saveFile.getPath() + ".temp");
        ExtraStore.getInstance().getNetwork().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                listener.onDownloadStatus(false, savePath, ex == null ? new IOException("Download Error onFailure: " + mediaUrl) : ex);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The request carries no Range header, so the server sends the whole body each
                    // time, and only 200 is accepted. Resuming therefore means discarding the
                    // prefix already on disk, not asking for the remainder.
                    if (response.code() == 200) {
                        long contentLength = response.body().contentLength();
                        LogUtil.tag("MtDownload").info("getContentLength:" + contentLength);
                        InputStream is = response.body().byteStream();
                        // OkHttp reports -1 when the length is unknown. available() only counts
                        // bytes readable without blocking, so the fallback can be small or zero.
                        if (contentLength < 1) {
                            contentLength = is.available();
                        }
                        final long length = contentLength;
                        boolean continueFlag = false;
                        // A finished target of matching size is reused without copying. For
                        // example, a 5000-byte target and a 5000-byte body go straight to the
                        // gallery step. Any mismatch deletes the target and downloads again.
                        if (saveFile.exists()) {
                            if (tempFile.exists()) {
                                tempFile.delete();
                            }
                            if (saveFile.length() == length) {
                                FileUtils.saveToGallery(FrameworkApplication.getApplication(), saveFile, listener);
                                return;
                            } else {
                                saveFile.delete();
                            }
                        } else if (tempFile.exists()) {
                            // With only a temp file present: an equal size means it is complete
                            // and is renamed, a larger size means it is stale and is deleted, and
                            // a smaller size resumes. For example, a 3000-byte temp and a
                            // 5000-byte body skip 3000 bytes and append the remaining 2000.
                            if (tempFile.length() == length) {
                                tempFile.renameTo(saveFile);
                                FileUtils.saveToGallery(FrameworkApplication.getApplication(), saveFile, listener);
                                return;
                            } else if (tempFile.length() > length) {
                                tempFile.delete();
                            } else {
                                continueFlag = true;
                            }
                        }
                        // A length of 0 first triggers onFakeDownload (when showProgress is set)
                        // and then fails with a null exception. A length of exactly 1 passes the
                        // check below but runs without progress.
                        final boolean isFileHasEntity = length > 1;
                        if (!isFileHasEntity && showProgress) {
                            listener.onFakeDownload();
                        }

                        if (length < 1) {
                            listener.onDownloadStatus(false, savePath, null);
                            return;
                        }
                        LogUtil.tag("MtDownload").info("path:" + savePath);

                        RandomAccessFile accessFile = null;
                        if (continueFlag) {
                            // In "rwd" mode each write of file content reaches storage
                            // synchronously, so an interrupted run leaves an accurate temp length
                            // for the next resume.
                            accessFile = new RandomAccessFile(tempFile.getPath(), "rwd");
                            try {
                                long skipOffset = is.skip(tempFile.length());
                                // InputStream.skip may return fewer bytes than asked, so a short
                                // skip counts as a failure rather than writing at the wrong
                                // offset.
                                if (skipOffset != tempFile.length()) {
                                    throw new IOException("skip fell short: " + skipOffset);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                tempFile.delete();
                                // The body has already moved past an unknown number of bytes, so
                                // this run fails and the next one starts from byte 0.
                                accessFile.close();
                                throw e;
                            }
                        }
                        // Percentages need a known total, so progress runs only when the length
                        // exceeds 1 and the caller asked for it.
                        boolean isRunProgress = isFileHasEntity && showProgress;
                        if (continueFlag) {
                            // Writing starts at the end of the existing prefix. Progress is seeded
                            // with the bytes already held, so a resumed 3000-of-5000 download
                            // starts reporting from 60%.
                            accessFile.seek(tempFile.length());
                            copyStream(listener, is, null, accessFile, isRunProgress, tempFile.length(), length);
                        } else {
                            FileOutputStream fileOutputStream = new FileOutputStream(tempFile.getPath());
                            copyStream(listener, is, fileOutputStream, null, isRunProgress, 0, length);
                        }
                        // The rename comes only after copyStream has returned normally. A copy
                        // that throws leaves the temp file in place for a later resume.
                        tempFile.renameTo(saveFile);
                        FileUtils.saveToGallery(FrameworkApplication.getApplication(), saveFile, listener);
                    } else {
                        // Thrown so that the catch below reports non-200 codes the same way as I/O
                        // failures.
                        throw new HttpException("http code error:" + response.code(), response.code());
                    }
                } catch (Exception e) {
                    listener.onDownloadStatus(false, savePath, e);
                } finally {
                    // Runs on every path, including the early returns for reused files, so the
                    // response body is always released.
                    response.close();
                }
            }
        });
    }

    public static void copyStream(DownloadPaths.DownloadListener listener, InputStream is, OutputStream os, RandomAccessFile accessFile, boolean showProgress, long currentSize, long totalSize) throws IOException {
        copyStreamWithProgress(listener, is, os, accessFile, showProgress, currentSize, totalSize);
    }

    /**
     * Exactly one sink is used: os when it is non-null, otherwise accessFile. Both the sink and
     * the input are closed once the stream is exhausted.
     */
    public static void copyStreamWithProgress(DownloadPaths.DownloadListener listener, InputStream is, OutputStream os, RandomAccessFile accessFile, boolean showProgress, long currentSize, long totalSize) throws IOException {
        int bytesRead;
        byte[] buffer = new byte[8192];
        int percentRecord = 0;
        while ((bytesRead = is.read(buffer)) != -1) {
            if (showProgress) {
                currentSize += bytesRead;
                // An update is sent only when the percent rises by at least 2 over the last one
                // sent. For example, with a total of 1000, reads reaching 30, 40 and 50 bytes
                // report 3 and 5 but skip 4.
                int progress = (int) (currentSize * 100f / totalSize);
                if (progress > 0 && progress > percentRecord + 1) {
                    percentRecord = progress;
                    LogUtil.tag("MtDownload").verbose("progress:" + percentRecord);
                    listener.onDownloadProgress(percentRecord);
                }
            }
            if (os != null) {
                os.write(buffer, 0, bytesRead);
            } else {
                if (accessFile != null) {
                    accessFile.write(buffer, 0, bytesRead);
                }
            }
        }
        if (os != null) {
            os.flush();
            os.close();
        } else {
            if (accessFile != null) {
                accessFile.close();
            }
        }
        is.close();
    }

    /**
     * The target is registered for deletion when the VM exits, and the task id is the fixed string
     * "1001". Segment events are turned into listener calls.
     */
    public static void downloadM3u8(final String mediaUrl, final File file, final String savePath, final DownloadPaths.DownloadListener listener) {
        file.deleteOnExit();
        final M3u8Task task = new M3u8Task("1001");
        task.setSavePath(file.getPath());
        task.download(mediaUrl, new M3u8DownloadListener() {

            @Override
            public void onStart() {
                LogUtil.log(task.getTaskId() + "开始下载了");
            }

            @Override
            public void onProgress(long itemFileSize) {
                LogUtil.log("下载长度：" + itemFileSize);
            }

            @Override
            public void onDownloading(long itemSize, int totalTs, int curTs) {
                LogUtil.log(task.getTaskId() + "下载中.....itemFileSize=" + itemSize + "\ttotalTs=" + totalTs + "\tcurTs=" + curTs);
                // Integer percent of segments finished; for example, 7 of 20 segments gives 35.
                listener.onDownloadProgress(curTs * 100 / totalTs);
            }

            @Override
            public void onSuccess() {
                LogUtil.log(task.getTaskId() + "下载完成了");
                // On success the file goes through the same gallery step as HTTP downloads, which
                // sends the success status.
                FileUtils.saveToGallery(FrameworkApplication.getApplication(), file, listener);
            }

            @Override
            public void onError(Throwable throwable) {
                LogUtil.log(task.getTaskId() + "下载出错了" + throwable);
                // The listener takes an Exception, so any Throwable is wrapped in a
                // RuntimeException first.
                listener.onDownloadStatus(false, savePath, new RuntimeException(throwable));
            }

        });
    }

    /**
     * Copies the sample data of the first audio track, without decoding, into an MPEG-4 file at
     * outputAudio. Below API 18, where MediaMuxer does not exist, it returns without writing.
     */
    public static void extractAudio(String inputVideo, String outputAudio) throws IOException {

        // 适配 android 4.3及以上
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }

        MediaExtractor mediaExtractor = null;
        try {
            // step 1, 创建 MediaExtractor
            mediaExtractor = new MediaExtractor();

            // step 2, 设置需要解析的媒体文件
            mediaExtractor.setDataSource(inputVideo);

            // step 3, 循环所有 tracks 找出 audio 的
            int trackCount = mediaExtractor.getTrackCount();
            // Only the first audio track is copied; the break after muxing ends the loop. A file
            // with no audio track creates no muxer and writes nothing.
            for (int i = 0; i < trackCount; i++) {

                // 根据索引 i 拿到对应的 track 保存的媒体格式信息
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);

                // 判断是否是音频类型
                if (mime.startsWith("audio")) {

                    // 开辟空间
                    ByteBuffer byteBuffer = ByteBuffer.allocate(100 * 1024);

                    // 切换到对应的音频信息轨道
                    mediaExtractor.selectTrack(i);

                    // 读取 MediaFormat 的数据，读取到数据保存到 ByteBuffer，get数据
                    mediaExtractor.readSampleData(byteBuffer, 0);

                    // The gap between the first two samples is taken as a fixed frame duration.
                    // For example, samples at 0 and 23219 µs give 23219, and written samples are
                    // stamped 23219, 46438 and so on, because the stamp is increased before each
                    // write.
                    long sampleTime = mediaExtractor.getSampleTime();

                    // 将 MediaExtractor 跳过该帧数据，指向下一帧数据
                    mediaExtractor.advance();

                    long sampleTime2 = mediaExtractor.getSampleTime();

                    long timeUs = Math.abs(sampleTime2 - sampleTime);

                    // 切换到对应的音频信息轨道
                    mediaExtractor.unselectTrack(i);
                    mediaExtractor.selectTrack(i);

                    // 创建 MediaMuxer，将媒体文件输出的路径
                    MediaMuxer mediaMuxer = new MediaMuxer(outputAudio, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

                    // 将媒体格式信息添加到 MediaMuxer 轨道中
                    int trackIndex = mediaMuxer.addTrack(format);

                    // 开始复用操作
                    mediaMuxer.start();

                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    bufferInfo.presentationTimeUs = 0;
                    // Used both as the read offset and as bufferInfo.offset; it stays 0, so each
                    // sample fills the buffer from its start.
                    int offsetFlags = 0;

                    while (true) {
                        // 从 MediaExtractor 中读取一帧数据，识别得是否有可读的帧数据
                        int readSampleSize = mediaExtractor.readSampleData(byteBuffer, offsetFlags);
                        // readSampleData returns -1 once the track is exhausted; a zero-size
                        // sample also ends the copy.
                        if (readSampleSize <= 0) {
                            break;
                        }

                        // 读取帧数据写入到 MediaMuxer 中
                        // 读取 MediaExtractor 指向的帧数据的偏移量 offset 和 size
                        bufferInfo.offset = offsetFlags;
                        bufferInfo.size = readSampleSize;

                        // 以及 flags
                        bufferInfo.flags = mediaExtractor.getSampleFlags();

                        // 时间，需要累加各个帧的时间戳
                        bufferInfo.presentationTimeUs += timeUs;

                        // 将 ByteBuffer 的数据和读取得到的 bufferInfo 信息写入到 MediaMuxer 中
                        mediaMuxer.writeSampleData(trackIndex, byteBuffer, bufferInfo);

                        mediaExtractor.advance();
                    }

                    // 释放
                    mediaMuxer.stop();
                    mediaMuxer.release();
                    break;

                }
            }
        } finally {
            // The extractor is released even when setDataSource or the muxer throws.
            mediaExtractor.release();
        }
    }

    /**
     * Returns true when the task's file path is non-empty and not a network URL, meaning it points
     * to local storage, or when its file type is 2; otherwise returns false.
     */
    public static boolean isStreamTask(UserInfo task) {

        boolean isStreamTask = false;
        if (!TextUtils.isEmpty(task.getFilePath()) && !UrlUtils.isNetworkUrl(task.getFilePath())) {
            isStreamTask = true;
        } else if (task.getFileType() == 2) {
            isStreamTask = true;
        }
        return isStreamTask;
    }

    /**
     * The file name comes from the hash of mediaUrl, so the same input always gives the same
     * path. The save directory is created first if missing.
     */
    public static String buildSavePath(String mediaUrl, int category, String suffix) {
        // getSavePath returns a custom preference path without creating it, so the directory is
        // created here before use.
        String savePath = DownloadPaths.getSavePath();
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String md5 = HashUtils.hash(mediaUrl);
        // For example, hash "ab12", category 2 and suffix ".mp4" give "<dir>/VIDEO_ab12.mp4". Any
        // other category yields a null name, which string concatenation turns into the text
        // "null".
        return savePath + "/" + DownloadPaths.buildFileName(md5, category, suffix);
    }
}
