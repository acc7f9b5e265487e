/*
 * Base for bottom-anchored dialog fragments. A subclass supplies a layout id and an initView that
 * binds views once the layout is inflated. onCreateView applies the dialog style, inflates the
 * layout into mRootView, and then calls initView, so findView only works from initView onward.
 * dialogShow adds a fragment to an Activity's fragment manager, and subclasses report button
 * presses through mConfirmListener.
 */
package com.mt.downloader.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pinterest.videodownloader.photodownloader.R;

public abstract class BaseDialogFragment extends DialogFragment {
    public View mRootView;
    public static final String KEY_POSITION = "key_position";
    /**
     * Set through setConfirmListener before showing. Subclasses must check it for null.
     */
    public OnConfirmListener mConfirmListener;

    public abstract int getInflateResource();

    public abstract void initView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DimDialogFragmentStyle);
    }


    public <T extends View> T findView(int id) {
        return mRootView.findViewById(id);
    }

    public void initDialogStyle() {
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Styles the dialog before inflating: it closes on an outside touch, sits at the bottom
        // and has a transparent window background.
        initDialogStyle();
        mRootView = inflater.inflate(getInflateResource(), null);
        initView();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and stretches the root view to the full screen width, so the dialog
        // spans edge to edge.
        ViewGroup.LayoutParams params = mRootView.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels;
        mRootView.setLayoutParams(params);
    }

    public void setConfirmListener(BaseDialogFragment.OnConfirmListener confirmListener) {
        this.mConfirmListener = confirmListener;
    }

    public interface OnConfirmListener {
        /**
         * 确定
         */
        void onConfirm(Object data);

        /**
         * 取消
         */
        void onCancel();
    }

    /**
     * 显示dialog
     */
    public static void dialogShow(Context context, DialogFragment fragment, String tag) {
        // The context must be an Activity. Nothing happens for a null context, a null fragment or
        // a finishing activity. Committing while allowing state loss keeps the add from throwing
        // after the activity's state has been saved.
        if (null != context) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing() && null != fragment) {
                android.app.FragmentManager fragmentManager = activity.getFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(fragment, tag);
                ft.commitAllowingStateLoss();
            }
        }
    }
}
