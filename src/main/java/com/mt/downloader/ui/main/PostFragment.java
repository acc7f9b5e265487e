/*
 * Base for the main screen's panels. onCreateView inflates the subclass's layout into mRootView
 * and only then calls initView, so a subclass can look up views with getElementView from initView
 * onward. The class also holds actions its panels share: loading the small ad into the ad_view
 * container, and opening a visited user's page in the platform's app.
 */
package com.mt.downloader.ui.main;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mt.downloader.utils.ShareUtils;
import com.pinterest.videodownloader.photodownloader.R;

import common.AdUtils;
import common.HtmlUtils;
import model.VisitRecord;
import platform.Platform;

/**
 * Base of the main screen's panels: inflates getLayoutResId() into mRootView, then initView().
 */
public abstract class PostFragment extends Fragment {
    /**
     * Null until onCreateView runs. getElementView and reloadAd read it, so they can only be
     * called once the view exists.
     */
    protected View mRootView;

    public abstract int getLayoutResId();

    public abstract void onClick(View v);

    public void initView() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        mRootView = inflater.inflate(getLayoutResId(), container, false);
        initView();
        return mRootView;
    }

    public View getElementView(int id) {
        return mRootView.findViewById(id);
    }

    public void startNewActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void reloadAd() {
        AdUtils.loadAd((ViewGroup) getElementView(R.id.ad_view), 50, HtmlUtils.getSmallAdId(), null);
    }

    /**
     * Opens the user's page in the platform's app: Instagram by its protocol, others by a link to
     * the user's page.
     */
    public void openUserPage(VisitRecord record) {
        String url = record.getUrl();
        Platform platform = Platform.fromType(record.getType());
        if (TextUtils.isEmpty(url) && platform != null) {
            url = platform.getLaunchUrl() + record.getUserName().replace(" ", "") + "/";
        }
        // Both the URL and the protocol form are handed over. The protocol form keeps the user
        // name as stored, spaces included.
        ShareUtils.openAppByType(getActivity(), record.getType(), url, "user?username=" + record.getUserName());
    }
}
