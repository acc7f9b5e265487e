/*
 * Publishes finished downloads into the device gallery and provides small file helpers: resolving
 * a Uri to a path, formatting sizes, copying streams, deleting files in bulk, guessing MIME types
 * and classifying source strings. saveToGallery is where download flows end. On Android Q and
 * later it inserts a MediaStore row under DCIM, copies the bytes there when storage is scoped, and
 * may replace the local file with the gallery copy. It then runs a media scan whose callback
 * reports success to the listener. Below Q it only scans the file in place.
 */
package com.mt.downloader.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import common.BaseFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.text.DecimalFormat;

import logging.LogUtil;

public class FileUtils {

    /**
     * 获取文件的真实路径，通过系统相册获取图片或视频
     *
     * @param uri 系统相册资源文件对应的Uri
     * @return String,根据uri从本地查询出的文件系统
     */
    public static String getRealPath(Context context, Uri uri, int mediaCategory) {
        // File and schemeless Uris use their path directly, content Uris are looked up through the
        // DATA column, and any other scheme returns null.
        if (uri == null) {
            return null;
        }

        String scheme = uri.getScheme();
        String filePath = null;
        if (scheme == null) {
            filePath = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            filePath = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            ContentResolver cr = context.getContentResolver();
            String dbPath = MediaStore.MediaColumns.DATA;
            // Returns null when the provider gives no cursor, no row or no DATA column (index -1).
            Cursor cursor = cr.query(uri, new String[]{dbPath}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(dbPath);
                    if (index > -1) {
                        filePath = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * 文件大小格式化
     */
    public static String formatFileSize(long size) {
        // Uses binary units with one decimal: 1536 gives "1.5K", 1024 gives "1.0K", 500 gives
        // "500B", and zero or negative sizes give "0B".
        StringBuffer buffer = new StringBuffer();
        DecimalFormat format = new DecimalFormat("###.0");
        if (size >= 1024 * 1024 * 1024) {
            double gbsize = (double) size / (1024 * 1024 * 1024);
            buffer.append(format.format(gbsize));
            buffer.append("G");
        } else if (size >= 1024 * 1024) {
            double mbsize = (double) size / (1024 * 1024);
            buffer.append(format.format(mbsize));
            buffer.append("M");
        } else if (size >= 1024) {
            double kbsize = (double) size / 1024;
            buffer.append(format.format(kbsize));
            buffer.append("K");
        } else if (size < 1024) {
            if (size <= 0) {
                buffer.append("0B");
            } else {
                buffer.append((int) size);
                buffer.append("B");
            }
        }
        return buffer.toString();
    }

    /**
     * Returns false if reading or writing throws. Both streams are closed on every path, and
     * errors while closing are ignored.
     */
    public static boolean copyStream(InputStream inputStream, OutputStream outputStream) {
        try {
            byte[] buff = new byte[1024];
            int    len  = 0;
            while ((len = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch(Exception e) {

            }
        }
        return true;
    }

    public static void deleteFiles(String filePathList) {
        if (!TextUtils.isEmpty(filePathList)) {
            // Paths are joined by the literal text "BreakChar". TextUtils.split treats it as a
            // regular expression, though it contains no special characters.
            String[] dataList = TextUtils.split(filePathList, "BreakChar");
            for (String path : dataList) {
                File file = new File(path);
                // The deletion notice is sent only for files that were actually removed.
                if (file.delete()) {
                    BaseFileUtils.notifyDeleted(path);
                }
            }
        }
    }

    /**
     * With a null listener on Q or later, the MediaStore row is still inserted, but no copy, scan
     * or status report follows.
     */
    public static void saveToGallery(Context context, final File saveFile, final DownloadPaths.DownloadListener listener) {
        String mimeType = FileUtils.getMimeType(saveFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The routing compares categories, so any category-2 type from fromName goes to the
            // Video collection. Everything else, including OTHER_TEXT, goes to Images.
            int type = MediaFileUtils.MediaType.fromName(saveFile.getName()).getCategory();
            String name = saveFile.getName();
            // 设置保存参数到ContentValues中
            ContentValues contentValues = new ContentValues();
            // 设置文件名
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            // 设置文件类型
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            // 设置文件存储路径
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/PinTake/");
            // The row is placed under the DCIM subfolder through RELATIVE_PATH; the insert can
            // return null.
            Uri mediaUri = null;
            ContentResolver resolver = context.getContentResolver();
            if (type == MediaFileUtils.MediaType.VI_MP4.category) {
                mediaUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            } else {
                mediaUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }

            if (listener != null) {
                try {
                    String saveToPath = saveFile.getPath();
                    // Bytes are copied only under scoped storage and only after a successful
                    // insert; otherwise the original file is scanned and reported.
                    if (AppUtils.isScopedStorage() && mediaUri != null) {
                        OutputStream os = resolver.openOutputStream(mediaUri);
                        FileInputStream fileInputStream = new FileInputStream(saveFile);
                        // copyStream has already closed both streams. The later close calls have
                        // no effect because closing an already-closed stream does nothing.
                        if (!FileUtils.copyStream(fileInputStream, os)) {
                            // The half-written entry is removed and the local file kept.
                            resolver.delete(mediaUri, null, null);
                            throw new IOException("Copy to the gallery failed: " + saveFile.getPath());
                        }
                        fileInputStream.close();
                        os.close();
                        // The local file is deleted only when the new row resolves to a real path,
                        // and that path is then reported. Otherwise the local file and its path
                        // are kept.
                        String tempSaveToPath = FileUtils.getRealPath(context, mediaUri, type);
                        if (!TextUtils.isEmpty(tempSaveToPath)) {
                            saveFile.delete();
                            saveToPath = tempSaveToPath;
                            LogUtil.tag("FileUtils").debug(saveToPath);
                        }
                    }

                    final String finalSaveToPath = saveToPath;
                    // Success is reported only from the scan callback, with the chosen path rather
                    // than the one the scanner passes back.
                    MediaScannerConnection.scanFile(context, new String[]{saveToPath}, new String[]{mimeType}, (path, uri) -> {
                        FileUtils.notifyScanCompleted(listener, finalSaveToPath, path, uri);
                    });
                } catch (IOException e) {
                    // A failed copy is reported with the local path, which still exists.
                    listener.onDownloadStatus(false, saveFile.getPath(), e);
                }
            }
        } else {
            // 保存到相册
            MediaScannerConnection.scanFile(context, new String[]{saveFile.getPath()}, new String[]{mimeType}, (path, uri) -> {
                // Ignores the scanner's path and Uri and reports the original file path.
                notifyScanCompletedFile(listener, saveFile, path, uri);
            });
        }
    }

    public static void notifyScanCompleted(DownloadPaths.DownloadListener listener, String saveToPath, String path, Uri uri) {
        if (listener != null) {
            listener.onDownloadStatus(true, saveToPath, null);
        }
    }

    public static void notifyScanCompletedFile(DownloadPaths.DownloadListener listener, final File saveFile, String path, Uri uri) {
        if (listener != null) {
            listener.onDownloadStatus(true, saveFile.getPath(), null);
        }
    }

    public static String getMimeType(File file) {
        // Looks up the extension in the JDK's file-name map; returns null when the extension is
        // not listed.
        return URLConnection.getFileNameMap().getContentTypeFor(file.getName());
    }

    /**
     * The constructor discards its argument, so the numbers in parentheses are not stored
     * anywhere.
     */
    public enum SourceType {
        DEFAULT(0), // 默认
        HTTP(1),    // http
        FILE(2),    // 已经下载得文件地址
        URI(3);

        SourceType(int type) {

        }

        /**
         * 字符串转换为类型
         */
        public static SourceType detectType(String strFile) {
            // Checked in order: an "http" prefix, then a "content" prefix, then an existing
            // regular file; anything else, including an empty string or a missing path, is
            // DEFAULT.
            if (!TextUtils.isEmpty(strFile)) {
                if (strFile.startsWith("http")) {
                    return SourceType.HTTP;
                }
                if (strFile.startsWith("content")) {
                    return SourceType.URI;
                }
                File file = new File(strFile);
                if (file.isFile()) {
                    return SourceType.FILE;
                }
            }
            return SourceType.DEFAULT;
        }
    }
}
