/*
 * Loads images into views or Glide targets, choosing the decoder and size before handing the
 * request to Glide. Every load overload ends in the six-argument load. It returns silently for a
 * dead context or an empty URL and swallows any exception. When a width or height is given, a
 * sized request is sent straight to the view. Otherwise loadInternal checks the URL text, or the
 * decoded header of a local image, for GIF and WebP and builds a request that fits the type.
 */
package com.mt.downloader.utils;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.target.Target;

import glide.GlideApp;

import common.ContextUtils;
import tools.UrlUtils;

public class ImageLoader {

    public static void load(Context context, String url, ImageView imageView, int width, int height, Target target) {
        try {
            if (!ContextUtils.isAlive(context) || TextUtils.isEmpty(url)) {
                return;
            }
            // Without a view the request goes to the target. With a view and a non-zero size the
            // target is ignored and no GIF/WebP detection is done.
            if (imageView == null) {
                loadInternal(context, url, imageView, target);
            } else {
                if (width != 0 && height != 0) {
                    GlideApp.with(context).load(url).override(width, height).into(imageView);
                } else if (width != 0) {
                    // A zero dimension is sent as SIZE_ORIGINAL, so only the given side is
                    // constrained.
                    GlideApp.with(context).load(url).override(width, Target.SIZE_ORIGINAL).into(imageView);
                } else if (height != 0) {
                    GlideApp.with(context).load(url).override(Target.SIZE_ORIGINAL, height).into(imageView);
                } else {
                    loadInternal(context, url, imageView, target);
                }
            }
        } catch (Exception e) {
            // Failures are dropped with no signal to the caller.
            return;
        }
    }

    public static void load(Context context, String url, Target target) {
        load(context, url, null, 0, 0, target);
    }

    public static void load(String url, ImageView imageView) {
        if (imageView != null && imageView.getContext() != null) {
            load(imageView.getContext(), url, imageView, 0, 0, null);
        }
    }

    public static void loadWithSize(String url, ImageView imageView, int size) {
        if (imageView != null && imageView.getContext() != null) {
            load(imageView.getContext(), url, imageView, size, size, null);
        }
    }

    public static void loadInternal(Context context, String url, ImageView imageView, Target target) {
        boolean isGif = false;
        boolean isWebp = false;

        RequestBuilder requestBuilder = null;
        // Plain substring checks on the lowercased URL; ".gif" or ".webp" anywhere in it counts.
        isGif = url.toLowerCase().contains(MediaFileUtils.MediaType.IMA_GIF.getSuffix());
        isWebp = url.toLowerCase().contains(MediaFileUtils.MediaType.IMA_WEBP.getSuffix());

        // 通过文件地址获取
        if (!UrlUtils.isNetworkUrl(url)) {
            // For local files whose name matches an image type, the header is read to get the real
            // format. For example, a file named ".jpg" whose header reports "image/gif" is loaded
            // as a GIF, and a non-empty MIME type replaces both guesses above.
            if (MediaFileUtils.MediaType.matchesCategory(url, MediaFileUtils.MediaType.IMA_JPG.getCategory())) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(url, options);
                String mimeType = options.outMimeType;
                if (!TextUtils.isEmpty(mimeType)) {
                    isGif = mimeType.contains(MediaFileUtils.MediaType.IMA_GIF.getSuffix().substring(1));
                    isWebp = mimeType.contains(MediaFileUtils.MediaType.IMA_WEBP.getSuffix().substring(1));
                }
            }
        }

        if (isGif) {
            requestBuilder = GlideApp.with(context).asGif().load(url);
        } else if (isWebp) {
            FitCenter fitCenter = new FitCenter();
            // The same FitCenter is applied to still bitmaps and to animated WebP frames, so both
            // scale alike.
            requestBuilder = GlideApp.with(context).load(url).optionalTransform(fitCenter).optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(fitCenter));
        } else {
            requestBuilder = GlideApp.with(context).load(url);
        }

        // A view takes priority over a target; when both are null the request is built but never
        // started.
        if (imageView != null) {
            requestBuilder.into(imageView);
        } else if (target != null) {
            requestBuilder.into(target);
        }
    }

    public static void clearMemory(Context context) {
        GlideApp.get(context).clearMemory();
    }

    public static void trimMemory(Context context) {
        // Releases cached memory at the moderate trim level.
        GlideApp.get(context).trimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
    }
}
