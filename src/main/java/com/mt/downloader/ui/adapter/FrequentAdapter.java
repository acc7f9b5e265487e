/*
 * Keeps the list of visit records, which is replaced wholesale or appended to in order, and binds
 * each record to an avatar image and a name. A click on an item is handed to a single optional
 * listener with that record. Records whose avatar is a digit string show the drawable with that id
 * directly. An empty avatar shows a gray logo, and any other avatar is loaded through ImageLoader.
 */
package com.mt.downloader.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mt.downloader.utils.ImageLoader;
import com.mt.downloader.widget.AdapterViewHolder;
import com.pinterest.videodownloader.photodownloader.R;

import java.util.List;

import model.VisitRecord;
import recycler.BaseListAdapter;

/**
 * Grid of frequently visited users: avatar and name. An avatar written as a decimal resource id
 * (the fixed accounts) shows that drawable; any other avatar is loaded through ImageLoader.
 */
public class FrequentAdapter extends BaseListAdapter<VisitRecord, FrequentAdapter.RecordHolder> {
    private OnRecordClickListener mListener;

    public FrequentAdapter(int layoutResId) {
        super(layoutResId);
    }

    public void setRecords(List<VisitRecord> records) {
        // Replacing the whole list requires a full data-set refresh.
        getData().clear();
        getData().addAll(records);
        notifyDataSetChanged();
    }

    public void addRecords(List<VisitRecord> records) {
        // The start index is taken before the append, so with 3 items plus 2 new ones the insert
        // is reported at 3 with count 2.
        int start = getItemCount();
        getData().addAll(records);
        notifyItemRangeInserted(start, records.size());
    }

    public void setOnRecordClickListener(OnRecordClickListener listener) {
        mListener = listener;
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout comes from the id given to the constructor.
        return new RecordHolder(LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false));
    }

    public interface OnRecordClickListener {
        void onRecordClick(VisitRecord record);
    }

    public class RecordHolder extends AdapterViewHolder<VisitRecord> {

        public RecordHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(VisitRecord record) {
            ImageView avatarView = getView(R.id.iv_avatar);
            String avatar = record.getAvatar();
            // Empty and null avatars both fall back to the gray logo.
            if (TextUtils.isEmpty(avatar)) {
                avatarView.setImageResource(R.mipmap.ic_logo_gray);
            } else if (TextUtils.isDigitsOnly(avatar)) {
                // A digit-only string is parsed as a drawable resource id.
                avatarView.setImageResource(Integer.parseInt(avatar));
            } else {
                ImageLoader.load(avatar, avatarView);
            }
            setText(R.id.tv_name, record.getUserName());
            // The listener is read at click time, so one set after binding still receives clicks,
            // and a null listener ignores them.
            itemView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onRecordClick(record);
                }
            });
        }
    }
}
