/*
 * Decides where downloads are stored and how their files are named, declares the listener that
 * download code reports to, and computes a display scale from an image's size. getSavePath picks
 * among three folders: an app-specific DCIM subfolder under scoped storage, a user-chosen folder
 * from the "save_path" preference, or the public DCIM subfolder. getSaveDirectory makes the same
 * choice but never switches to the app-specific folder. The file-name builders join a prefix
 * (callers pass a URL hash), a type tag and a suffix. getScaleRatio reads only an image's header
 * through getImageSize and compares its width with the screen width.
 */
package com.mt.downloader.utils;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.mt.downloader.InsApplication;

import common.BaseFileUtils;
import common.ScreenUtils;

import java.io.File;

import store.ExtraStore;

public class DownloadPaths extends BaseFileUtils {

    /**
     * 保存路径
     */
    public static String getSavePath() {
        // This is the default public folder; it is replaced below under scoped storage, or
        // bypassed by a custom preference.
        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/PinTake/");
        if (AppUtils.isScopedStorage()) {
            // Under scoped storage the app-specific external folder is used and the "save_path"
            // preference is ignored.
            path = new File(InsApplication.getInsApplication().getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/PinTake/");
        } else {
            String customSavePath = ExtraStore.getInstance().getPreferences().getString("save_path", "");
            if (!TextUtils.isEmpty(customSavePath)) {
                // The custom path is returned as stored and not created here; callers such as
                // buildSavePath create it.
                return customSavePath;
            }
        }
        if (!path.exists()) {
            path.mkdirs();
        }
        return path.getAbsolutePath();
    }

    /**
     * 保存路径
     */
    public static String getSaveDirectory() {

        // Unlike getSavePath, this always returns the public DCIM subfolder (or the custom path),
        // even under scoped storage.
        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/PinTake/");

        if (!AppUtils.isScopedStorage()) {
            String customSavePath = ExtraStore.getInstance().getPreferences().getString("save_path", "");
            if (!TextUtils.isEmpty(customSavePath)) {
                return customSavePath;
            }
        }
        if (!path.exists()) {
            path.mkdirs();
        }
        return path.getAbsolutePath();
    }

    /**
     * 拼接图片地址
     */
    public static String buildImageName(String url, String suffix) {
        return "IMG_" + url + suffix;
    }

    /**
     * 拼接视频地址
     */
    public static String buildVideoName(String url, String suffix) {
        return "VIDEO_" + url + suffix;
    }

    /**
     * Category 1 gives "IMG_<prefix><suffix>", category 2 gives "VIDEO_<prefix><suffix>", and any
     * other category gives null.
     */
    public static String buildFileName(String prefix, int category, String suffix) {
        String fileName = null;
        if (category == 1) {
            fileName = buildImageName(prefix, suffix);
        } else if (category == 2) {
            fileName = buildVideoName(prefix, suffix);
        }
        return fileName;
    }

    /**
     * 下载监听
     */
    public interface DownloadListener {

        /**
         * 下载进度
         */
        void onDownloadProgress(int progress);

        /**
         * 下载结果 保存文件地址
         *
         * @param isSuccess 是否下载成功
         * @param path      保存本地地址
         * @param e         错误
         */
        void onDownloadStatus(boolean isSuccess, String path, Exception e);

        /**
         * 伪进度显示，因为无法获取文件大小
         */
        void onFakeDownload();
    }

    // 获取图片尺寸
    public static int[] getImageSize(String path) {
        // Only the header is decoded, so no pixel memory is allocated. If decoding fails,
        // BitmapFactory leaves outWidth and outHeight at -1.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int ret[] = new int[2];
        ret[0] = options.outWidth;
        ret[1] = options.outHeight;
        return ret;
    }

    /**
     * 获取适配图片
     */
    public static float getScaleRatio(final String path) {
        // 2.0 is the fallback when there is no path or the size cannot be read.
        if (TextUtils.isEmpty(path)) {
            return 2.0f;
        }
        int[] imageSize = getImageSize(path);
        int widthImg = imageSize[0];
        int heightImg = imageSize[1];
        if (widthImg <= 0 || heightImg <= 0) {
            return 2.0f;
        }
        int surfaceWidth = ScreenUtils.getScreenWidth();
        int surfaceHeight = ScreenUtils.getScreenHeight();
        float scaleH = 1.0f;
        // Every branch uses the same ratio, screen width over image width: a 540-px-wide image on
        // a 1080-px screen gives 2.0, and a 2160-px one gives 0.5. The ratio stays 1.0 only when
        // neither side exceeds the screen and one side equals it, so 540×1920 on a 1080×1920
        // screen returns 1.0.
        if (widthImg > surfaceWidth && heightImg  <= surfaceHeight) {
            // 宽度过长，截图宽度，选择固定宽度
            scaleH = surfaceWidth * 1.0f / widthImg;
        } else if (widthImg <= surfaceWidth && heightImg > surfaceHeight) {
            // 高度过高，重新计算宽度，然后按比例设置高度
            scaleH = surfaceWidth * 1.0f / widthImg;
        } else if (widthImg < surfaceWidth && heightImg < surfaceHeight) {
            // 宽和高都小于屏幕，填充宽高
            scaleH = surfaceWidth * 1.0f / widthImg;
        } else if (widthImg > surfaceWidth && heightImg > surfaceHeight) {
            // 宽和高都大于屏幕，压缩宽高
            scaleH = surfaceWidth * 1.0f / widthImg;
        }
        return scaleH;
    }
}
