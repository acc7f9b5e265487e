/*
 * Dialog of actions for one post. show() puts the post's type and position into the arguments,
 * keeps the listener in a field and shows the dialog under the tag "option_dialog". initView ties
 * each option view to one listener method. Every tap reads the position back from the arguments,
 * calls the listener if one is set and then closes the dialog.
 */
package com.mt.downloader.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.mt.downloader.ui.adapter.MultiAdapter;
import com.pinterest.videodownloader.photodownloader.R;

import java.util.function.IntConsumer;

/**
 * The actions on one post. Extract is offered for a video only. A tap hands the post's position
 * to the listener and closes the dialog.
 */
public class OptionDialog extends BaseDialogFragment {
    private static final String KEY_TYPE = "key_type";
    /**
     * Set only by show() and not kept in the arguments. A dialog that the system re-creates has it
     * null, and its taps then only dismiss.
     */
    private MultiAdapter.ActionListener mActionListener;

    @Override
    public int getInflateResource() {
        return R.layout.option_dialog;
    }

    @Override
    public void initView() {
        bindOption(R.id.tv_share, position -> mActionListener.onShare(position));
        bindOption(R.id.tv_copy, position -> mActionListener.onCopy(position));
        bindOption(R.id.tv_origin, position -> mActionListener.onOrigin(position));
        bindOption(R.id.tv_repost, position -> mActionListener.onRepost(position));
        bindOption(R.id.tv_delete, position -> mActionListener.onDelete(position));
        bindOption(R.id.tv_rename, position -> mActionListener.onRename(position));
        bindOption(R.id.tv_detail, position -> mActionListener.onDetail(position));
        bindOption(R.id.tv_extract, position -> mActionListener.onExtract(position));
        // Extract is visible only when show() was given type 2; any other type hides it.
        findView(R.id.tv_extract).setVisibility(getArguments().getInt(KEY_TYPE) == 2 ? View.VISIBLE : View.GONE);
    }

    private void bindOption(int id, IntConsumer action) {
        findView(id).setOnClickListener(v -> {
            if (mActionListener != null) {
                // The position is read from the arguments at tap time rather than captured when
                // the listener is bound.
                action.accept(getArguments().getInt(KEY_POSITION));
            }
            // Dismisses whether or not a listener handled the tap. Allowing state loss lets the
            // dialog close even after the activity's state was saved.
            dismissAllowingStateLoss();
        });
    }

    public static OptionDialog show(Context context, int type, int position, MultiAdapter.ActionListener listener) {
        OptionDialog dialog = new OptionDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        bundle.putInt(KEY_POSITION, position);
        dialog.setArguments(bundle);
        dialog.mActionListener = listener;
        dialogShow(context, dialog, "option_dialog");
        return dialog;
    }
}
