package com.mt.downloader.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.mt.downloader.InsApplication;
import com.mt.downloader.widget.BaseDialogFragment;
import com.mt.framework.view.widget.ToastUtils;
import com.pinterest.videodownloader.photodownloader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import common.HtmlUtils;
import common.ResourceUtils;
import platform.Platform;

public class ShareUtils {

    /**
     * 返回空的StringBuilder，参数未使用
     */
    public static StringBuilder newBuilder(String first, String second) {
        return new StringBuilder();
    }

    /**
     * setFlags replaces rather than adds flags, so on Android N and later the intent keeps only
     * the read grant that lets the receiving app open the content URI.
     */
    public static Uri getFileUri(Intent intent, File file) {
        //7.0以上使用FileProvider
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 注意和Manifest中provider的authorities保持一致
            return FileProvider.getUriForFile(InsApplication.getInsApplication(),
                    "com.pinterest.videodownloader.photodownloader.fileProvider",file);
        }else{
            return Uri.fromFile(file);
        }
    }

    /**
     * The INSTAGRAM platform builds its URI from the protocol, and every other platform builds it
     * from the URL. An empty input, an unknown type or a null URI returns false without starting
     * anything. The intent is bound to the platform's package, and INSTAGRAM also gets an explicit
     * activity component.
     */
    public static boolean openAppByType(Context context, int type,String url, String protocol) {
        Platform platform = Platform.fromType(type);
        if (null != platform) {
            Uri uri;
            if (platform == Platform.INSTAGRAM) {
                if (TextUtils.isEmpty(protocol)) {
                    return false;
                }
                uri = Platform.buildUri(platform, protocol);
            }else {
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                uri = Platform.buildUri(platform, url);
            }
            if(null!=uri){
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                String packageName = platform.getPackageName();
                intent.setPackage(packageName);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (platform == Platform.INSTAGRAM) {
                    intent.setComponent(new ComponentName(platform.getPackageName(), platform.getActivityName()));
                }
                return startAppIntent(context, intent, platform,0);
            }
        }
        return false;
    }

    /**
     * Launches the platform's own launch URL through an explicit component. The "use latest" tip
     * is only shown when startAppIntent returns false, which happens when the package is installed
     * but the activity could not be found.
     */
    public static void openAppOrTip(Platform platform, final Activity context, final int requestCode) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(platform.getLaunchUrl()));
        intent.setComponent(new ComponentName(platform.getPackageName(), platform.getActivityName()));
        if (!startAppIntent(context, intent, platform, requestCode)) {
            ToastUtils.getInstance().show(HtmlUtils.formatString(context, R.string.tip_use_latest, platform.getName()));
        }
    }

    /**
     * 启动app
     */
    public static boolean startAppIntent(final Context context, Intent intent, Platform platform, int requestCode) {
        try {
            // A positive request code casts the context to Activity so that a result can be
            // delivered, so callers that pass one must pass an Activity.
            if (requestCode > 0) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
            ToastUtils.getInstance().show(HtmlUtils.formatString(context, R.string.tip_is_transferring, platform.getName()));
            return true;
        } catch (ActivityNotFoundException e) {
            //未安装
            if(AppUtils.getInstance().isInstalled(platform.getPackageName())){
                // The package exists but the target activity does not, which the caller treats as
                // failure. A missing package instead falls through to the market dialog and the
                // method reports true.
                return false;
            }
            String confirmMsg = HtmlUtils.formatString(context, R.string.text_confirm_go_market, platform.getName());
            InsApplication.getInsApplication().showConfirmDialog(context, confirmMsg, new BaseDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm(Object content) {
                    InsApplication.getInsApplication().downloadApp(context, platform);
                }

                @Override
                public void onCancel() {

                }
            });
        }
        return true;
    }

    /**
     * 分享单个文件
     */
    public static void shareFile(Activity activity, int requestCode, String path) {
        // Shares a local file as a stream when it exists. Otherwise the path string itself is sent
        // as plain text, which lets a URL be shared.
        int type = MediaFileUtils.MediaType.fromName(path).getCategory();

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(path);
        if (TextUtils.isEmpty(path)) {
            ToastUtils.getInstance().show("path is null !");
            return;
        }

        if (file.exists()) {
            intent.setAction(Intent.ACTION_SEND);
            Uri uri= getFileUri(intent,file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, path);
        }
        if (type==1){
            intent.setType("image/*");
        }else if(type==2){
            intent.setType("video/*");
        }else if(type==4){
            intent.setType("text/plain");
        }else {
            intent.setType("*/*");
        }
        activity.startActivityForResult(Intent.createChooser(intent,
                ResourceUtils.getString(activity, R.string.str_share_client)), requestCode);
    }

    /**
     * 分享多个文件
     */
    public static void shareFiles(Activity activity, int requestCode, List<String> paths) {
        // A single path goes to shareFile, so a lone missing file is still shared as text.
        if (paths != null && paths.size() == 1) {
            shareFile(activity, requestCode, paths.get(0));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ArrayList<Uri> send = new ArrayList<>();
        int type = 0, temp;
        // Paths whose files do not exist are left out of both the stream list and the type
        // decision.
        for (String path : paths) {
            File file = new File(path);
            if (file.exists()) {
                send.add(getFileUri(intent,file));

                temp = MediaFileUtils.MediaType.fromName(path).getCategory();
                if (type != 0 && type != temp) {
                    type = -1;
                } else {
                    type = temp;
                }
            }
        }
        if (type==1){
            intent.setType("image/*");
        }else if(type==2){
            intent.setType("video/*");
        }else if(type==4){
            intent.setType("text/plain");
        }else {
            intent.setType("*/*");
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, send);
        activity.startActivityForResult(Intent.createChooser(intent,
                ResourceUtils.getString(activity, R.string.str_share_client)), requestCode);
    }

}
