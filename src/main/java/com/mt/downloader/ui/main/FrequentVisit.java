/*
 * Shows the accounts the user visits most as a grid, plus a preview panel for one user. initView
 * wires the views and calls initData. initData reads every stored UserInfo off the main thread and
 * appends a fixed set of extra accounts. It then merges rows that share a key into one counted
 * VisitRecord, sorts them by count and posts the list to the adapter. mVisitMap, keyed by getKey,
 * is shared by initData and addVisit, so an account seen again reuses its record. showPost records
 * the shown user as a visit, reveals the preview panel and binds it through SmallHolder.
 */
package com.mt.downloader.ui.main;

import recycler.RecyclerLayoutHelper;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mt.downloader.InsApplication;
import com.mt.downloader.bean.InsBeanDao;
import com.mt.downloader.ui.adapter.FrequentAdapter;
import com.mt.downloader.utils.ImageLoader;
import com.mt.downloader.utils.ShareUtils;
import com.mt.downloader.widget.AdapterViewHolder;
import com.mt.framework.view.widget.ToastUtils;
import com.pinterest.videodownloader.photodownloader.R;

import model.UserInfo;
import model.VisitRecord;

import platform.Platform;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import resolver.AvatarUrlResolver;

import common.HtmlUtils;

import store.CacheDirProvider;
import store.ExtraStore;

import com.bumptech.glide.request.target.CustomTarget;

import task.ThreadUtils;

import com.bumptech.glide.request.transition.Transition;

public class FrequentVisit extends PostFragment {
    private RecyclerView mRecyclerView;
    private FrequentAdapter mFrequentAdapter;
    private TextView mErrorTv;
    private ViewGroup mSmallLayout;
    private SmallHolder mSmallHolder;
    /**
     * Keyed by getKey; a TreeMap with natural ordering throws on a null key, so an info with both
     * user id and user name null cannot be looked up.
     */
    private Map<String, VisitRecord> mVisitMap = new TreeMap<>();
    /**
     * Time of the previous tap on the tips view in milliseconds; zero until the first tap, so a
     * first tap never reveals the button.
     */
    private long mLastTipClickTime = 0;

    public static FrequentVisit getInstance() {
        return new FrequentVisit();
    }

    @Override
    public void initView() {
        super.initView();
        mErrorTv = (TextView) getElementView(R.id.btn_upload);
        // A second tap on the tips within two seconds reveals the error upload button
        getElementView(R.id.tv_tips).setOnClickListener(v -> {
            // Example: taps at 0 ms and 1500 ms differ by 1500, under 2000, so the button shows;
            // taps 2500 ms apart do not.
            if (System.currentTimeMillis() - mLastTipClickTime < 2000) {
                mErrorTv.setVisibility(View.VISIBLE);
            }
            // Set on every tap, so each tap is measured against the one just before it, not
            // against the first.
            mLastTipClickTime = System.currentTimeMillis();
        });
        mErrorTv.setOnClickListener(v -> {
            // Shares the log file at the provider's log path when it exists; otherwise shows a
            // toast saying there is nothing to upload.
            File crashReport = new File(CacheDirProvider.getInstance().getLogPath(getActivity()));
            if (crashReport.exists())
                ShareUtils.shareFile(getActivity(), 0, crashReport.getPath());
            else
                ToastUtils.getInstance().show(R.string.tip_error_none);
        });

        mRecyclerView = (RecyclerView) getElementView(R.id.recycler_view);
        mFrequentAdapter = new FrequentAdapter(R.layout.item_frequest_visit);
        // Tapping a grid cell opens that record's account through openUserPage.
        mFrequentAdapter.setOnRecordClickListener(record -> {
            openUserPage(record);
        });
        mRecyclerView.setAdapter(mFrequentAdapter);
        RecyclerLayoutHelper.setLayout(getActivity(), mRecyclerView,
                RecyclerLayoutHelper.LayoutType.RECYCLE_GV, 4);

        mSmallLayout = (ViewGroup) getElementView(R.id.layout_small_view);
        mSmallLayout.setVisibility(View.GONE);
        // Built over the fragment's root view, so its getView lookups search the whole layout,
        // including the preview panel.
        mSmallHolder = new SmallHolder(mRootView);
        getElementView(R.id.view_divider).setVisibility(View.GONE);
        getElementView(R.id.fl_more).setVisibility(View.GONE);

        initData();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.frequest_visit;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Adds a record only for an unseen key and registers it in the map, so a repeat call for the
     * same account does nothing; unlike initData it never raises a count or re-sorts the grid.
     */
    private void addVisit(UserInfo info) {
        String key = getKey(info);
        VisitRecord tempRecord = mVisitMap.get(key);
        if (tempRecord == null) {
            tempRecord = new VisitRecord(info.getPlatformCode(), "", info.getUserId(), info.getUserName(), info.getAvatar());
            List<VisitRecord> list = new ArrayList<>(1);
            list.add(tempRecord);
            mFrequentAdapter.addRecords(list);
            mVisitMap.put(key, tempRecord);
        }
    }

    private void initData() {
        // Query and merging run on a background thread; the adapter is only touched inside the
        // post to the RecyclerView, which runs on the main thread.
        ThreadUtils.execute(() -> {
            List<UserInfo> infos = InsApplication.getInsApplication().getDaoSession().getInsBeanDao()
                    .queryBuilder().orderAsc(InsBeanDao.Properties.Id).list();
            // The extra accounts go after the stored rows, so they pass through the same merge
            // loop.
            addAdAccount(infos);
            List<VisitRecord> records = new ArrayList<>();
            for (UserInfo info : infos) {
                String key = getKey(info);
                VisitRecord tempRecord = mVisitMap.get(key);
                if (tempRecord == null) {
                    tempRecord = new VisitRecord(info.getPlatformCode(), "", info.getUserId(), info.getUserName(), info.getAvatar());
                } else {
                    // A repeat is moved to the end with its count raised by one: for infos A, B, A
                    // the list becomes [A], then [A, B], then [B, A], with A's count one above
                    // B's.
                    records.remove(tempRecord);
                    mVisitMap.remove(key);
                    tempRecord.setCount(tempRecord.getCount() + 1);
                }
                mVisitMap.put(key, tempRecord);
                records.add(tempRecord);
            }
            // Most visited first
            Collections.sort(records, (o1, o2) -> o2.getCount() - o1.getCount());
            mRecyclerView.post(() -> {
                mFrequentAdapter.setRecords(records);
            });
        });
    }

    /**
     * Appends five fixed Instagram accounts, each only when mVisitMap has no record under its user
     * id; their avatar field holds a drawable resource id turned into a string, not a URL.
     */
    private void addAdAccount(List<UserInfo> infos) {
        UserInfo info = new UserInfo();
        info.setAvatar(String.valueOf(R.mipmap.img_puding));
        info.setUserName("pudingsister");
        info.setUserId("30738569383");
        info.setPlatformCode(Platform.INSTAGRAM.getCode());
        if (mVisitMap.get(info.getUserId()) == null)
            infos.add(info);

        info = new UserInfo();
        info.setAvatar(String.valueOf(R.mipmap.img_yaoyao));
        info.setUserName("yaoyaovoilin");
        info.setUserId("32992590782");
        info.setPlatformCode(Platform.INSTAGRAM.getCode());
        if (mVisitMap.get(info.getUserId()) == null)
            infos.add(info);

        info = new UserInfo();
        info.setAvatar(String.valueOf(R.mipmap.img_qingyan));
        info.setUserName("qingyandance");
        info.setUserId("45991022001");
        info.setPlatformCode(Platform.INSTAGRAM.getCode());
        if (mVisitMap.get(info.getUserId()) == null)
            infos.add(info);

        info = new UserInfo();
        info.setAvatar(String.valueOf(R.mipmap.img_qiqi));
        info.setUserName("lovelyloveqi");
        info.setUserId("33391237736");
        info.setPlatformCode(Platform.INSTAGRAM.getCode());
        if (mVisitMap.get(info.getUserId()) == null)
            infos.add(info);

        info = new UserInfo();
        info.setAvatar(String.valueOf(R.mipmap.img_skyworth));
        info.setUserName("skyworth125");
        info.setUserId("19983594899");
        info.setPlatformCode(Platform.INSTAGRAM.getCode());
        if (mVisitMap.get(info.getUserId()) == null)
            infos.add(info);
    }

    /**
     * Uses the user id and falls back to the user name only when the id is null or empty, so two
     * rows with the same id merge even if their names differ.
     */
    private String getKey(UserInfo info) {
        String key = info.getUserId();
        if (TextUtils.isEmpty(key)) {
            return info.getUserName();
        }
        return key;
    }

    /**
     * Needs initView to have run first, since it uses the adapter, mSmallLayout and mSmallHolder.
     */
    public void showPost(final UserInfo user) {
        addVisit(user);
        reloadAd();
        mSmallLayout.setVisibility(View.VISIBLE);
        mSmallLayout.setOnClickListener(v -> {
            // The one-user list is put under "extra_data_list" in ExtraStore before DetailActivity
            // starts; request code 1001 marks the result when it returns.
            List<UserInfo> showList = new ArrayList<>(1);
            showList.add(user);
            ExtraStore.getInstance().getStore().put("extra_data_list", showList);
            startNewActivityForResult(new Intent(getActivity(), DetailActivity.class), 1001);
        });
        mSmallHolder.bind(user);
    }

    /**
     * Fills the preview panel from one UserInfo: the main image, the avatar, the name, the content
     * and the label.
     */
    public class SmallHolder extends AdapterViewHolder<UserInfo> {
        private ImageView imageIv;

        public SmallHolder(View view) {
            super(view);
            imageIv = getView(R.id.iv_image);
        }

        @Override
        public void bind(UserInfo info) {
            String urlStr = AvatarUrlResolver.resolve(info);
            // Without a resolved URL the gray logo is shown at once; the same logo is used when
            // Glide clears the target.
            if (!TextUtils.isEmpty(urlStr)) {
                ImageLoader.load(FrequentVisit.this.getActivity(), urlStr, new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        imageIv.setImageResource(R.mipmap.ic_logo_gray);
                    }

                    @Override
                    public void onResourceReady(Drawable resource,
                                                Transition<? super Drawable> transition) {
                        // A null drawable leaves whatever image was already set.
                        if (resource != null) {
                            imageIv.setImageDrawable(resource);
                        }
                    }
                });
            } else {
                imageIv.setImageResource(R.mipmap.ic_logo_gray);
            }

            ImageView iconIv = getView(R.id.iv_avatar);
            ImageLoader.load(info.getAvatar(), iconIv);

            setText(R.id.tv_name, info.getUserName());

            if (!TextUtils.isEmpty(info.getContent())) {
                // Content detected as HTML is rendered with Html.fromHtml; otherwise it is shown
                // as plain text.
                if (HtmlUtils.isHtml(info.getContent()))
                    setText(R.id.tv_content, Html.fromHtml(info.getContent()));
                else
                    setText(R.id.tv_content, info.getContent());

                setGone(R.id.tv_content, false);
            } else {
                setGone(R.id.tv_content, true);
            }

            String label = info.getLabel();
            // Shows the label trimmed; a null, empty or whitespace-only label hides the view.
            if (!TextUtils.isEmpty(label) && !TextUtils.isEmpty(label.trim())) {
                setGone(R.id.tv_label, false);
                setText(R.id.tv_label, info.getLabel().trim());
            } else {
                setGone(R.id.tv_label, true);
            }
        }
    }
}
