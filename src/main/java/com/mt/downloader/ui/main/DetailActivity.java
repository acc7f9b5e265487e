/*
 * Shows the post list that MainActivity's onDetail puts in the shared store under
 * "extra_data_list", using the same item layout as the main list. The adapter's second argument is
 * false, unlike the main screen, and ad flags are built from the posts added here. The
 * RecyclerView is created in code and used as the whole content view.
 */
package com.mt.downloader.ui.main;

import android.app.Activity;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mt.downloader.ui.adapter.MultiAdapter;
import com.pinterest.videodownloader.photodownloader.R;

import java.util.List;

import common.AdUtils;
import model.UserInfo;
import store.ExtraStore;

/**
 * Shows the posts handed over under "extra_data_list" in a list that can't be edited.
 */
public class DetailActivity extends Activity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        MultiAdapter adapter = new MultiAdapter(R.layout.media_item_cascade, false);
        List<UserInfo> posts = (List<UserInfo>) ExtraStore.getInstance().getStore().get("extra_data_list");
        // With nothing under the key, the list stays empty.
        if (posts != null) {
            adapter.getData().addAll(posts);
        }
        // Flags are built after the posts are added, so they match this list.
        adapter.setAdFlags(AdUtils.buildAdFlags(adapter.getData()));
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
    }
}
