/*
 * An exit-confirmation bottom dialog built on BaseDialogFragment. It reports "back" as onCancel
 * and "exit" as onConfirm before dismissing itself. The show method stores the type in the
 * arguments, and initView reads it to pick the look and which button the back key triggers. Type 1
 * shows a back button with white text and a different background. An ad is loaded into the
 * layout's ad view on every setup.
 */
package com.mt.downloader.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pinterest.videodownloader.photodownloader.R;

import common.AdUtils;
import common.HtmlUtils;

public class ExitDialog extends BaseDialogFragment {


    private final static String KEY_TYPE="key_type";
    private final static String EXIT_CONFIRM="exit_confirm";
    /**
     * Read from the arguments in initView. Any value other than 1 keeps the layout's default
     * appearance.
     */
    private int mType=0;
    private ViewGroup mRootLayout;
    private TextView mBackTv;
    private TextView mExitTv;

    private void initAd(){
        AdUtils.loadAd(findView(R.id.ad_view),270, HtmlUtils.getAdConfig(),null);
    }

    @Override
    public void initView() {
        mType=getArguments().getInt(KEY_TYPE);
        mRootLayout=findView(R.id.ll_root);
        mBackTv=findView(R.id.tv_back);
        mExitTv=findView(R.id.tv_exit);
        // Both buttons notify the listener first and then dismiss while allowing state loss, so a
        // press after the activity has saved its state does not throw.
        mBackTv.setOnClickListener(v->{
            if(null!=mConfirmListener){
                mConfirmListener.onCancel();
            }
            dismissAllowingStateLoss();
        });
        mExitTv.setOnClickListener(v->{
            if(null!=mConfirmListener){
                mConfirmListener.onConfirm(null);
            }
            dismissAllowingStateLoss();
        });

        // The back key acts as the back button on type 1 and as exit otherwise. Only the release of
        // a press counts, so a press, held or not, fires once.
        getDialog().setOnKeyListener ((DialogInterface dialog,int keyCode,KeyEvent event)->{

            if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0)
            {
                if(mType==1){
                    mBackTv.performClick();
                }else{
                    mExitTv.performClick();
                }
            }
            //返回true，自行处理按键，避免对话框被直接关闭
            return true;
        });

        // Type 1 relabels the buttons as back page and close page and forces both to white text on
        // a different background.
        if(mType==1){
            mBackTv.setVisibility(View.VISIBLE);
            mBackTv.setTextColor(getResources().getColor(android.R.color.white));
            mExitTv.setTextColor(getResources().getColor(android.R.color.white));

            mBackTv.setText(R.string.text_back_page);
            mExitTv.setText(R.string.text_close_page);
            mRootLayout.setBackgroundResource(R.drawable.bg_shape_top_game_window);
        }
        initAd();
    }

    @Override
    public int getInflateResource() {
        return R.layout.exit_dialog;
    }

    /**
     * The type and listener must be set here, before dialogShow adds the fragment, because
     * initView reads the type when the view is created.
     */
    public static ExitDialog show(Context context,int type,OnConfirmListener confirmListener) {
        ExitDialog dialog = new ExitDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        dialog.setArguments(bundle);
        dialog.setConfirmListener(confirmListener);
        dialogShow(context, dialog,EXIT_CONFIRM);
        return dialog;
    }
}
