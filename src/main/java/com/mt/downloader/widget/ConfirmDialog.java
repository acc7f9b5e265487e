/*
 * A centred confirm dialog built through Builder, which holds all options and produces the dialog
 * in create. Text options accept either a string resource id (Integer) or a String, and values of
 * other types are ignored. Optional parts are a rating bar, a checkbox and an input field, each
 * shown only when its listener, text or mode is set. Confirm and cancel clicks reach the
 * OnConfirmListener only while the context is still alive, and the dialog is dismissed either way.
 */
package com.mt.downloader.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pinterest.videodownloader.photodownloader.R;

import common.ContextUtils;

public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY); // 注意：必须放在setContentView()前面
    }

    /**
     * Setters return the builder for chaining. create must be called after setContext, because it
     * inflates with and sizes against that context.
     */
    public static class Builder {
        public View view;
        public Object title;
        public Object content;
        public Object confirmText;
        public Object cancelText;
        public BaseDialogFragment.OnConfirmListener listener;
        public Context context;
        public int layoutRes=R.layout.confirm_dialog;
        public boolean showTitle=true;
        public boolean showCancel=true;
        public boolean cancelable=false;
        public boolean showContent=true;
        public OnRatingListener ratingListener;
        public Object checkboxText;
        public OnCheckedListener checkedListener;
        public boolean inputMode=false;

        /**
         * Input mode hides the content text view and shows an edit field prefilled with the
         * content, so content must then be a String.
         */
        public Builder setInputMode(boolean inputMode) {
            this.inputMode = inputMode;
            showContent=false;
            return this;
        }

        public Builder setRatingListener(OnRatingListener ratingListener){
            this.ratingListener=ratingListener;
            return this;
        }

        public Builder setCheckboxText(Object checkboxText){
            this.checkboxText=checkboxText;
            return this;
        }

        public Builder setTitle(Object title) {
            this.title = title;
            return this;
        }

        public Builder setCheckedListener(OnCheckedListener checkedListener) {
            this.checkedListener = checkedListener;
            return this;
        }

        public Builder setCancelText(Object cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setShowCancel(boolean showCancel) {
            this.showCancel = showCancel;
            return this;
        }

        public Builder setContent(Object content) {
            this.content = content;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setConfirmText(Object confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setListener(BaseDialogFragment.OnConfirmListener listener) {
            this.listener = listener;
            return this;
        }

        private void onRatingChanged(RatingBar ratingBar,float rating,boolean fromUser){
            if(null!=ratingListener){
                ratingListener.onRatingChanged(rating);
            }
        }

        private void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
            if(null!=checkedListener){
                checkedListener.onChecked(isChecked);
            }
        }

        /**
         * In input mode the listener gets the edit field's Editable rather than a String.
         * Otherwise it gets the content object as it was set, which may be a resource id.
         */
        private void onConfirmClick(final EditText editText, final ConfirmDialog dialog, View v){
            if (listener != null) {
                Object ret=content;
                if(inputMode){
                    ret=editText.getText();
                }
                if (ContextUtils.isAlive(context)) {
                    listener.onConfirm(ret);
                }
            }
            dialog.dismiss();
        }

        private void onCancelClick(ConfirmDialog dialog, View v){
            if (listener != null) {
                if (ContextUtils.isAlive(context)) {
                    listener.onCancel();
                }
            }
            dialog.dismiss();
        }

        public ConfirmDialog create() {
            // Uses the themed constructor, which requests the overlay window feature before any
            // content view is set.
            final ConfirmDialog dialog = new ConfirmDialog(context,R.style.CommonDialogStyle);
            view=LayoutInflater.from(context).inflate(layoutRes, null);
            TextView titleTv = view.findViewById(R.id.tv_title);

            TextView contentTv = view.findViewById(R.id.tv_content);
            TextView confirmTv = view.findViewById(R.id.btn_confirm);
            TextView cancelTv = view.findViewById(R.id.btn_cancel);

            EditText editText=view.findViewById(R.id.et_content);

            titleTv.setVisibility(showTitle?View.VISIBLE:View.GONE);
            cancelTv.setVisibility(showCancel?View.VISIBLE:View.GONE);


            // Only an Integer (string resource id) or a String changes the title. A value of any
            // other type leaves the layout's default text.
            if (null != title) {
                if (title instanceof Integer) {
                    titleTv.setText((Integer) title);
                } else if (title instanceof String) {
                    titleTv.setText((String) title);
                }
            }


            if (null != content) {
                if(inputMode){
                    editText.setText((String)content);
                }else if (content instanceof Integer) {
                    contentTv.setText((Integer) content);
                } else if (content instanceof String) {
                    contentTv.setText((String) content);
                }
            }

            contentTv.setVisibility(showContent?View.VISIBLE:View.GONE);
            editText.setVisibility(inputMode?View.VISIBLE:View.GONE);

            // 使TextView内容可滚动
            contentTv.setMovementMethod(new ScrollingMovementMethod());
            // 使TextView边框可滚动
            contentTv.setScrollbarFadingEnabled(true);

            RatingBar ratingBar=view.findViewById(R.id.rating_bar);
            // The rating bar only becomes visible when a rating listener is set, though the change
            // callback is always attached.
            if(null!=ratingListener){
                ratingBar.setVisibility(View.VISIBLE);
            }
            ratingBar.setOnRatingBarChangeListener((bar,rating,fromUser)->{
                this.onRatingChanged(bar,rating,fromUser);
            });

            CheckBox checkBox=view.findViewById(R.id.cb_box);
            // The checkbox only becomes visible when its text is set. Its change callback forwards
            // to checkedListener when one is present.
            if(null!=checkboxText){
                checkBox.setVisibility(View.VISIBLE);
                if (checkboxText instanceof Integer) {
                    checkBox.setText((Integer) checkboxText);
                } else if (checkboxText instanceof String) {
                    checkBox.setText((String) checkboxText);
                }
            }
            checkBox.setOnCheckedChangeListener((buttonView,isChecked)->{
                this.onCheckedChanged(buttonView,isChecked);
            });

            if (null != confirmText) {
                if (confirmText instanceof Integer) {
                    confirmTv.setText((Integer) confirmText);
                } else if (confirmText instanceof String) {
                    confirmTv.setText((String) confirmText);
                }
            }
            confirmTv.setOnClickListener(v -> onConfirmClick(editText,dialog,v));

            if (null != cancelText) {
                if (cancelText instanceof Integer) {
                    cancelTv.setText((Integer) cancelText);
                } else if (cancelText instanceof String) {
                    cancelTv.setText((String) cancelText);
                }
            }
            cancelTv.setOnClickListener(v -> onCancelClick(dialog,v));

            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // The window is 80% of the screen width, e.g. 864 px on a 1080 px wide screen.
            params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(view);
            // The builder sets cancelable to false by default, so back and outside touches do not
            // close the dialog unless this field is changed.
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }

    public interface OnRatingListener{
        void onRatingChanged(float rating);
    }

    public interface OnCheckedListener{
        void onChecked(boolean checked);
    }

}
