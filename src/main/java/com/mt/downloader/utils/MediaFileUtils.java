/*
 * Classifies URLs and file names into media types by substring matching and builds a Uri for
 * sharing a local file. Each MediaType pairs a match string with a category: 1 image, 2 video, 3
 * html, 4 text. The lookups scan the constants in declaration order, so the first match wins and
 * reordering the constants changes results. fromName and matchByTypeOrName drop the first
 * character of each match string and fold the host and playlist entries into VI_MP4, which
 * saveToGallery relies on to route videos. toFileUri returns a FileProvider Uri on Android N and
 * later and a plain file Uri below that.
 */
package com.mt.downloader.utils;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.mt.downloader.InsApplication;

import java.io.File;

public class MediaFileUtils {

    /**
     * format '.jpg, .png, .webp, .mp4...'
     * category:
     * 1 image
     * 2 video
     * 3 html
     * 4 text
     */
    public enum MediaType {
        IMA_JPG(".jpg", 1),
        IMA_PNG(".png", 1),
        IMA_JPEG(".jpeg", 1),
        IMA_BMP(".bmp", 1),
        IMA_GIF(".gif", 1),
        IMA_WEBP(".webp", 1),
        VI_MP4(".mp4", 2),
        VI_3GP(".3gp", 2),
        VI_AVI(".avi", 2),
        VI_WMV(".wmv", 2),
        IVI_RMVB(".rmvb", 2),
        VI_BLOG(".ts", 2),
        IVI_FLV(".flv", 2),
        /**
         * These three entries match hosts or path fragments rather than extensions, yet count as
         * video.
         */
        VI_DY("aweme.snssdk.com", 2),
        VI_HS("/v.xiaohongshu.com", 2),
        VI_XG(".ixigua.com/", 2),
        VI_M3U8(".m3u8", 2),
        HTML_HTM(".htm", 3),
        /**
         * "http" matches any network URL, so in matchesCategory an http URL with no earlier match
         * falls into category 3.
         */
        HTML_HTTP("http", 3),
        OTHER_TEXT(".txt", 4);
        public String suffix;
        public int category;

        MediaType(String suffix, int category) {
            this.suffix = suffix;
            this.category = category;
        }

        public String getSuffix() {
            return suffix;
        }

        public int getCategory() {
            return category;
        }

        public static boolean matchesCategory(String url, int category) {
            if (!TextUtils.isEmpty(url)) {
                for (MediaType mediaType : MediaType.values()) {
                    if (url.toLowerCase().contains(mediaType.getSuffix())) {
                        return mediaType.getCategory() == category;
                    }
                }
            }
            return false;
        }

        public static MediaType fromName(String url) {
            if (!TextUtils.isEmpty(url)) {
                for (MediaType mediaType : MediaType.values()) {
                    // substring(1) drops the first character (the dot, slash or letter), so bare
                    // text matches anywhere in the lowercased name. For example, "VIDEO_ab12.mp4"
                    // contains "mp4" and yields VI_MP4; a name with no match yields OTHER_TEXT.
                    if (url.toLowerCase().contains(mediaType.getSuffix().substring(1))) {
                        if (mediaType == VI_DY || mediaType == VI_HS || mediaType == VI_XG || mediaType == VI_M3U8) {
                            return VI_MP4;
                        } else {
                            return mediaType;
                        }
                    }
                }
            }
            return OTHER_TEXT;
        }

        public static MediaType matchByTypeOrName(int mediaCategory, String flag) {
            for (MediaType mediaType: MediaType.values()) {
                // The flag is matched as given, without lowercasing. If nothing matches, category
                // 1 falls back to IMA_JPG, category 2 to VI_MP4, and any other category to
                // OTHER_TEXT.
                if (!TextUtils.isEmpty(flag) && flag.contains(mediaType.getSuffix().substring(1))) {
                    if (mediaType == VI_DY || mediaType == VI_HS || mediaType == VI_XG || mediaType == VI_M3U8) {
                        return VI_MP4;
                    } else {
                        return mediaType;
                    }
                }
            }
            if (mediaCategory == IMA_JPG.category) {
                return IMA_JPG;
            } else if (mediaCategory == VI_MP4.category) {
                return VI_MP4;
            }
            return MediaType.OTHER_TEXT;
        }

        public static boolean isSupportedCategory(int category) {
            // Accepts 1, 2 and 5; no constant in this enum has category 5.
            return category == 1 || category == 2 || category == 5;
        }
    }

    public static Uri toFileUri(String path) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority string must match a FileProvider declared for the app, and the path
            // must lie under one of that provider's configured roots; otherwise getUriForFile
            // throws.
            uri = FileProvider.getUriForFile(InsApplication.getInsApplication(), "com.pinterest.videodownloader.photodownloader.fileProvider", new File(path));
        } else {
            uri = Uri.fromFile(new File(path));
        }
        return uri;
    }

}
