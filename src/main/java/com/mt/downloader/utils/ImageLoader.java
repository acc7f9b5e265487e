package com.mt.downloader.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import c3.h_2;

import com.bumptech.glide.RequestBuilder;

import glide.GlideApp;

import i2.n_2;

import s2.q_2;

import tools.ContextUtils;
import tools.UrlUtils;

/**
 * Wrappers over GlideApp that choose GIF or WebP decoding from the URL or the file header.
 */
public class ImageLoader {

    /**
     * Does nothing for an invalid context or an empty url, and swallows any exception. Only a null
     * imageView, or width and height both 0, sends the request through loadInternal, the one path
     * with GIF and WebP handling.
     */
    public static void load(Context context, String url, ImageView imageView, int width, int height, h_2 target) {
        try {
            if (!ContextUtils.isValid(context) || TextUtils.isEmpty(url)) {
                return;
            }
            if (imageView == null) {
                loadInternal(context, url, imageView, target);
            } else {
                if (width != 0 && height != 0) {
                    GlideApp.with(context).load(url).Y(width).h(height).into(imageView);
                } else if (width != 0) {
                    GlideApp.with(context).load(url).Y(width).into(imageView);
                } else if (height != 0) {
                    GlideApp.with(context).load(url).h(height).into(imageView);
                } else {
                    loadInternal(context, url, imageView, target);
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    public static void load(Context context, String url, h_2 target) {
        load(context, url, null, 0, 0, target);
    }

    public static void load(String url, ImageView imageView) {
        if (imageView != null && imageView.getContext() != null) {
            load(imageView.getContext(), url, imageView, 0, 0, null);
        }
    }

    /**
     * The same size is used for both dimensions.
     */
    public static void loadWithSize(String url, ImageView imageView, int size) {
        if (imageView != null && imageView.getContext() != null) {
            load(imageView.getContext(), url, imageView, size, size, null);
        }
    }

    /**
     * With imageView and target both null, the request is built but never started.
     */
    public static void loadInternal(Context context, String url, ImageView imageView, h_2 target) {
        boolean isGif = false;
        boolean isWebp = false;

        RequestBuilder requestBuilder = null;
        // The first guess comes from the URL text, so ".gif" anywhere in it, query included,
        // counts.
        isGif = url.toLowerCase().contains(MediaFileUtils.MediaType.IMA_GIF.getSuffix());
        isWebp = url.toLowerCase().contains(MediaFileUtils.MediaType.IMA_WEBP.getSuffix());

        // 通过文件地址获取
        if (!UrlUtils.isNetworkUrl(url)) {
            // For local paths named like a category-1 type, the decoded header overrides the URL
            // guess. E.g. a file named a.jpg that holds a GIF reports "image/gif" and loads as
            // GIF.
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

        // GIF wins when both checks match.
        if (isGif) {
            requestBuilder = GlideApp.with(context).asGif().load(url);
        } else if (isWebp) {
            q_2 webpDrawableTranscoder = new q_2();
            requestBuilder = GlideApp.with(context).load(url).W0(webpDrawableTranscoder).X0(i2.k_2.class, new n_2(webpDrawableTranscoder));
        } else {
            requestBuilder = GlideApp.with(context).load(url);
        }

        if (imageView != null) {
            requestBuilder.into(imageView);
        } else if (target != null) {
            requestBuilder.into(target);
        }
    }

    public static void clearMemory(Context context) {
        GlideApp.with(context).m();
    }

    public static void trimMemory(Context context) {
        GlideApp.with(context).n();
    }
}
