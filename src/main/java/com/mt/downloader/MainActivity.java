/*
 * Main screen of the downloader. A typed link is fetched on a worker thread and parsed into a
 * UserInfo, then on the UI thread it gets one save path per media URL, is inserted into the
 * database, and is shown in the list and in the frequent-visit fragment. After that one download
 * starts per URL, and each download's listener writes its finished path and the new total size
 * back to the row. Media URLs and file paths are both joined by "BreakChar", and the path at index
 * i belongs to the URL at index i. Menu items and MultiAdapter callbacks share, delete, rename,
 * open and extract audio from the stored posts.
 */
package com.mt.downloader;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mt.downloader.bean.InsBeanDao;
import com.mt.downloader.ui.adapter.MultiAdapter;
import com.mt.downloader.ui.main.DetailActivity;
import com.mt.downloader.ui.main.FrequentVisit;
import com.mt.downloader.utils.DownloadHelper;
import com.mt.downloader.utils.DownloadPaths;
import com.mt.downloader.utils.FileUtils;
import com.mt.downloader.utils.MediaFileUtils;
import com.mt.downloader.utils.PinterestParser;
import com.mt.downloader.utils.ShareUtils;
import com.mt.downloader.widget.BaseDialogFragment;
import com.mt.downloader.widget.ConfirmDialog;
import com.mt.downloader.widget.ExitDialog;
import com.mt.framework.view.widget.ToastUtils;
import com.pinterest.videodownloader.photodownloader.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import common.AdUtils;
import model.UserInfo;
import okhttp3.Request;
import okhttp3.Response;
import platform.Platform;
import store.ExtraStore;
import task.ThreadUtils;
import tools.UrlUtils;

/**
 * The launcher: a pin link is downloaded into the gallery and stored; the stored posts are listed
 * below the frequent visits.
 */
public class MainActivity extends Activity implements MultiAdapter.ActionListener {
    private EditText mUrlEt;
    private TextView mProgressTv;
    private MultiAdapter mAdapter;
    /**
     * Fragment added in onCreate; savePost calls showPost on it, so it must exist before any
     * download completes.
     */
    private FrequentVisit mFrequentVisit;

    /**
     * The adapter reports the number of selected items through this, and onCreate shows it in the
     * title.
     */
    public interface CountListener {
        void onCountChanged(int count);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mUrlEt = findViewById(R.id.et_url);
        mProgressTv = findViewById(R.id.tv_progress);
        // The text is trimmed before validation, so a link surrounded by spaces is still accepted.
        findViewById(R.id.btn_download).setOnClickListener(v -> startDownload(mUrlEt.getText().toString().trim()));

        RecyclerView recyclerView = findViewById(R.id.rv_posts);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MultiAdapter(R.layout.media_item_cascade, true);
        mAdapter.setListener(this);
        mAdapter.setCountListener(count -> setTitle(getString(R.string.title_selected, count)));
        // Ids autoincrement, so descending id lists the newest stored posts first.
        mAdapter.getData().addAll(getDao().queryBuilder().orderDesc(InsBeanDao.Properties.Id).list());
        // Ad flags are built from the list exactly as loaded here.
        mAdapter.setAdFlags(AdUtils.buildAdFlags(mAdapter.getData()));
        recyclerView.setAdapter(mAdapter);

        mFrequentVisit = FrequentVisit.getInstance();
        // The commit is asynchronous, so the fragment is attached after onCreate returns.
        getFragmentManager().beginTransaction().add(R.id.fl_frequent, mFrequentVisit).commit();
    }

    private InsBeanDao getDao() {
        return InsApplication.getInsApplication().getDaoSession().getInsBeanDao();
    }

    /**
     * An empty link or one that isn't a network URL stops here with a toast, and no request is
     * made.
     */
    private void startDownload(String link) {
        if (TextUtils.isEmpty(link)) {
            ToastUtils.getInstance().show(R.string.tip_link_empty);
            return;
        }
        if (!UrlUtils.isNetworkUrl(link)) {
            ToastUtils.getInstance().show(R.string.tip_link_invalid);
            return;
        }
        ThreadUtils.execute(() -> {
            // The request runs on a worker thread; try-with-resources closes the response, and any
            // failure, parse errors included, ends in the failure toast.
            try (Response response = ExtraStore.getInstance().getNetwork().getClient()
                    .newCall(new Request.Builder().url(link).build()).execute()) {
                UserInfo post = PinterestParser.parsePin(response.body().string());
                post.setOriginUrl(link);
                // savePost touches the adapter, the fragment and the views, so it is posted to the
                // UI thread.
                runOnUiThread(() -> savePost(post));
            } catch (Exception e) {
                ToastUtils.getInstance().show(getString(R.string.tip_download_failed, e.getMessage()));
            }
        });
    }

    /**
     * Stores the post with its save paths as soon as its downloads start, and shows it.
     */
    private void savePost(UserInfo post) {
        // A file type of 4 or an empty URL string means there is nothing to download.
        if (post.getFileType() == 4 || TextUtils.isEmpty(post.getUrl())) {
            ToastUtils.getInstance().show(R.string.tip_no_media);
            return;
        }
        // Example: "aBreakCharb" splits into two URLs and yields two paths at the same indexes,
        // which are joined back the same way.
        String[] urls = TextUtils.split(post.getUrl(), "BreakChar");
        String[] paths = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            String suffix = MediaFileUtils.MediaType.matchByTypeOrName(post.getFileType(), urls[i]).getSuffix();
            paths[i] = DownloadHelper.buildSavePath(urls[i], post.getFileType(), suffix);
        }
        // The planned paths are stored before any download finishes, so the row exists and each
        // listener only replaces its own slot.
        post.setFilePath(TextUtils.join("BreakChar", paths));
        // insert writes the new row id into the post, which the later update calls rely on.
        getDao().insert(post);
        mAdapter.insertItem(0, post);
        mFrequentVisit.showPost(post);
        showProgress(getString(R.string.tip_downloading, 0));
        for (int i = 0; i < urls.length; i++) {
            // Each listener carries its index so a finished file replaces the right path.
            DownloadHelper.download(post.getFileType(), urls[i], paths[i], new PostDownloadListener(post, i));
        }
    }

    /**
     * A post's saved files, which its file path joins by "BreakChar".
     */
    private static String[] filesOf(UserInfo post) {
        // Inverse of the join in savePost; callers index into the result.
        return TextUtils.split(post.getFilePath(), "BreakChar");
    }

    private void showProgress(String text) {
        mProgressTv.setVisibility(View.VISIBLE);
        mProgressTv.setText(text);
    }

    /**
     * Reports one file of a post; on success the post's stored path and size are brought up to
     * date.
     */
    private class PostDownloadListener implements DownloadPaths.DownloadListener {
        /**
         * Every listener of one download batch holds the same post object, so each sees the paths
         * the others have already written.
         */
        private final UserInfo post;
        private final int index;

        PostDownloadListener(UserInfo post, int index) {
            this.post = post;
            this.index = index;
        }

        @Override
        public void onDownloadProgress(int progress) {
            // All files of a post report into one progress line, so the text shows whichever file
            // reported last.
            runOnUiThread(() -> showProgress(getString(R.string.tip_downloading, progress)));
        }

        @Override
        public void onDownloadStatus(boolean isSuccess, String path, Exception e) {
            runOnUiThread(() -> {
                if (!isSuccess) {
                    ToastUtils.getInstance().show(getString(R.string.tip_download_failed, e == null ? path : e.getMessage()));
                    return;
                }
                // The joined path is re-read from the post rather than cached; all listeners run
                // on the UI thread, so updates from different files don't overwrite each other.
                String[] paths = filesOf(post);
                paths[index] = path;
                post.setFilePath(TextUtils.join("BreakChar", paths));
                // The size is summed over every path; a file not yet on disk has length 0, so with
                // files of 1,000 and 0 bytes the size is 1,000 until the second one lands.
                long size = 0;
                for (String file : paths) {
                    size += new File(file).length();
                }
                post.setSize(size);
                getDao().update(post);
                // The position is looked up now because items may have moved since the download
                // started.
                mAdapter.notifyItemChanged(mAdapter.getData().indexOf(post));
                showProgress(getString(R.string.tip_download_done));
            });
        }

        @Override
        public void onFakeDownload() {
            runOnUiThread(() -> showProgress(getString(R.string.tip_downloading_unknown)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every handled item returns true; unknown ids fall through to the superclass.
        if (id == R.id.menu_select) {
            toggleSelectMode();
        } else if (id == R.id.menu_select_all) {
            mAdapter.selectAll(!mAdapter.isAllSelected());
        } else if (id == R.id.menu_sort) {
            mAdapter.toggleSort();
            // The sort and layout choices are saved under "show_by_name" and "show_type_big" right
            // after each toggle.
            ExtraStore.getInstance().getSettings().edit().putBoolean("show_by_name", mAdapter.isSortByName()).apply();
        } else if (id == R.id.menu_layout) {
            mAdapter.toggleBigMode();
            ExtraStore.getInstance().getSettings().edit().putBoolean("show_type_big", mAdapter.isBigMode()).apply();
        } else if (id == R.id.menu_share) {
            List<String> paths = new ArrayList<>();
            for (UserInfo post : getSelectedPosts()) {
                // The files of all selected posts are flattened into one share; with nothing
                // selected, no share is started.
                paths.addAll(Arrays.asList(filesOf(post)));
            }
            if (!paths.isEmpty()) {
                ShareUtils.shareFiles(this, 0, paths);
            }
        } else if (id == R.id.menu_delete) {
            confirmDelete(getSelectedPosts());
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void toggleSelectMode() {
        mAdapter.toggleSelectMode();
        if (!mAdapter.isSelectMode()) {
            setTitle(R.string.app_name);
        }
    }

    /**
     * The flag at index i belongs to the post at index i of the adapter data.
     */
    private List<UserInfo> getSelectedPosts() {
        List<UserInfo> posts = new ArrayList<>();
        List<Boolean> flags = mAdapter.getSelectedFlags();
        for (int i = 0; i < flags.size(); i++) {
            if (flags.get(i)) {
                posts.add(mAdapter.getData().get(i));
            }
        }
        return posts;
    }

    private void confirmDelete(final List<UserInfo> posts) {
        // An empty selection shows no dialog.
        if (posts.isEmpty()) {
            return;
        }
        InsApplication.getInsApplication().showConfirmDialog(this, getString(R.string.text_confirm_delete),
                new BaseDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(Object data) {
                        // Each post's files, row and list item are removed in turn; the position
                        // is looked up for each post because every removal shifts the later ones.
                        for (UserInfo post : posts) {
                            FileUtils.deleteFiles(post.getFilePath());
                            getDao().delete(post);
                            mAdapter.removeItem(mAdapter.getData().indexOf(post));
                        }
                        mAdapter.clearSelection();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // While in select mode, Back only leaves that mode and doesn't show the exit dialog.
        if (mAdapter.isSelectMode()) {
            toggleSelectMode();
            return;
        }
        ExitDialog.show(this, 0, new BaseDialogFragment.OnConfirmListener() {
            @Override
            public void onConfirm(Object data) {
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onItemClicked(int position) {
        onDetail(position);
    }

    @Override
    public void onPhotoClicked(int position) {
        // Only the first file decides the viewer: category 2 opens as video, anything else as
        // image.
        String path = filesOf(mAdapter.getData().get(position))[0];
        Intent intent = new Intent(Intent.ACTION_VIEW);
        int category = MediaFileUtils.MediaType.fromName(path).getCategory();
        intent.setDataAndType(MediaFileUtils.toFileUri(path), category == 2 ? "video/*" : "image/*");
        // The read grant lets the chosen viewer open the file URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public void onAvatarClicked(int position) {
        UserInfo post = mAdapter.getData().get(position);
        // A null link becomes "" so startsWith can't throw; a relative link such as "/alice/"
        // loses its leading slash and is appended to the Pinterest launch URL.
        String link = TextUtils.isEmpty(post.getUserLink()) ? "" : post.getUserLink();
        String url = link.startsWith("http") ? link : Platform.PINTEREST.getLaunchUrl() + link.replaceFirst("^/", "");
        // The user name fallback is passed along with the web URL.
        ShareUtils.openAppByType(this, post.getPlatformCode(), url, "user?username=" + post.getUserName());
    }

    @Override
    public void onShare(int position) {
        ShareUtils.shareFiles(this, 0, Arrays.asList(filesOf(mAdapter.getData().get(position))));
    }

    @Override
    public void onCopy(int position) {
        UserInfo post = mAdapter.getData().get(position);
        List<String> texts = new ArrayList<>();
        // Content and label are each trimmed, blank ones are skipped, and the rest are joined by
        // newlines: " hi " and "" copy as "hi".
        for (String text : new String[]{post.getContent(), post.getLabel()}) {
            if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
                texts.add(text.trim());
            }
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("post", TextUtils.join("\n", texts)));
        ToastUtils.getInstance().show(R.string.tip_copied);
    }

    @Override
    public void onOrigin(int position) {
        UserInfo post = mAdapter.getData().get(position);
        ShareUtils.openAppByType(this, post.getPlatformCode(), post.getOriginUrl(), null);
    }

    @Override
    public void onRepost(int position) {
        // The platform is resolved from the post's stored platform code.
        ShareUtils.openAppOrTip(Platform.fromType(mAdapter.getData().get(position).getPlatformCode()), this, 0);
    }

    @Override
    public void onDelete(int position) {
        confirmDelete(Collections.singletonList(mAdapter.getData().get(position)));
    }

    /**
     * Renames the post's first file to the name typed into the dialog.
     */
    @Override
    public void onRename(int position) {
        final UserInfo post = mAdapter.getData().get(position);
        final String[] paths = filesOf(post);
        final File file = new File(paths[0]);
        new ConfirmDialog.Builder().setContext(this).setTitle(R.string.option_rename).setInputMode(true)
                .setContent(file.getName()).setListener(new BaseDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(Object data) {
                        // The new name is trimmed and kept in the same directory as the old file.
                        String name = data.toString().trim();
                        File renamed = new File(file.getParent(), name);
                        // An empty name or a failed rename leaves the row untouched and shows the
                        // name in a toast.
                        if (TextUtils.isEmpty(name) || !file.renameTo(renamed)) {
                            ToastUtils.getInstance().show(getString(R.string.tip_failed, name));
                            return;
                        }
                        // Only the first path changes; the other files of the post keep their
                        // names.
                        paths[0] = renamed.getPath();
                        post.setFilePath(TextUtils.join("BreakChar", paths));
                        getDao().update(post);
                        mAdapter.notifyItemChanged(mAdapter.getData().indexOf(post));
                    }

                    @Override
                    public void onCancel() {
                    }
                }).create().show();
    }

    @Override
    public void onDetail(int position) {
        List<UserInfo> showList = new ArrayList<>(1);
        showList.add(mAdapter.getData().get(position));
        // The single post is passed to DetailActivity through the shared store under the key that
        // DetailActivity reads.
        ExtraStore.getInstance().getStore().put("extra_data_list", showList);
        startActivity(new Intent(this, DetailActivity.class));
    }

    /**
     * Extracts the video's audio into an .m4a file beside it, off the main thread.
     */
    @Override
    public void onExtract(int position) {
        final String video = filesOf(mAdapter.getData().get(position))[0];
        // The regex strips only the last extension and never crosses a slash: "/a/b.mp4" becomes
        // "/a/b.m4a", "/a.b/c" becomes "/a.b/c.m4a".
        final String audio = video.replaceAll("\\.[^./]*$", "") + ".m4a";
        ThreadUtils.execute(() -> {
            try {
                DownloadHelper.extractAudio(video, audio);
                // An extraction that returns without producing the file is turned into an error,
                // so the user sees the failure toast.
                if (!new File(audio).exists()) {
                    throw new IOException("no audio track in " + video);
                }
                ToastUtils.getInstance().show(getString(R.string.tip_extracted, audio));
            } catch (Exception e) {
                ToastUtils.getInstance().show(getString(R.string.tip_failed, e.getMessage()));
            }
        });
    }
}
