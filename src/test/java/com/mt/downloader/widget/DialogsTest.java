/*
 * Robolectric tests for ConfirmDialog and ExitDialog that log every listener callback into one
 * shared events list and check the whole sequence at the end of each test. A ConfirmDialog is
 * built with its Builder and shown directly. An ExitDialog goes through the activity's fragment
 * manager, so its pending transactions are run before its Dialog is read. Because the log is
 * ordered, the clicks and key presses in each test must happen in exactly the order that the final
 * assertion lists.
 */
package com.mt.downloader.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mt.downloader.TestUtil;
import com.pinterest.videodownloader.photodownloader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final List<String> events = new ArrayList<>();
    private final BaseDialogFragment.OnConfirmListener listener = new BaseDialogFragment.OnConfirmListener() {
        @Override
        public void onConfirm(Object data) {
            // Confirm data is logged through string concatenation, so a null payload shows up as
            // "confirm:null".
            events.add("confirm:" + data);
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void confirmDialogTakesIdsOrStringsAndReportsItsInputs() {
        // The title and cancel text are given as resource ids, and the content and confirm text as
        // strings, so both setter forms are exercised in one dialog.
        ConfirmDialog dialog = new ConfirmDialog.Builder().setContext(activity).setTitle(R.string.app_name)
                .setContent("Body").setConfirmText("Yes").setCancelText(R.string.text_back_page)
                .setCheckboxText("Remember").setCheckedListener(checked -> events.add("checked:" + checked))
                .setRatingListener(rating -> events.add("rating:" + rating)).setListener(listener).create();
        dialog.show();
        assertEquals(activity.getString(R.string.app_name), text(dialog, R.id.tv_title));
        assertEquals("Body", text(dialog, R.id.tv_content));
        assertEquals("Yes", text(dialog, R.id.btn_confirm));
        assertEquals(activity.getString(R.string.text_back_page), text(dialog, R.id.btn_cancel));
        ((CheckBox) dialog.findViewById(R.id.cb_box)).performClick();
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(3);
        // Confirming a plain dialog reports its content, "Body", as the data, after the checkbox
        // and rating listeners have already logged "checked:true" and "rating:3.0".
        dialog.findViewById(R.id.btn_confirm).performClick();

        // In input mode the content text and the rating bar are hidden, and confirming reports the
        // edited field ("new") instead of the initial content ("old").
        ConfirmDialog input = new ConfirmDialog.Builder().setContext(activity).setInputMode(true).setContent("old")
                .setListener(listener).create();
        input.show();
        assertEquals(View.GONE, input.findViewById(R.id.tv_content).getVisibility());
        assertEquals(View.GONE, input.findViewById(R.id.rating_bar).getVisibility());
        ((EditText) input.findViewById(R.id.et_content)).setText("new");
        input.findViewById(R.id.btn_confirm).performClick();
        // A dialog with only a listener set; its cancel button calls onCancel, which carries no
        // data.
        ConfirmDialog cancel = new ConfirmDialog.Builder().setContext(activity).setListener(listener).create();
        cancel.show();
        cancel.findViewById(R.id.btn_cancel).performClick();
        assertEquals(List.of("checked:true", "rating:3.0", "confirm:Body", "confirm:new", "cancel"), events);
    }

    /**
     * Executing the pending transactions makes the fragment create its dialog now, so callers can
     * read getDialog() and its views right away.
     */
    private ExitDialog exit(int type) {
        ExitDialog dialog = ExitDialog.show(activity, type, listener);
        activity.getFragmentManager().executePendingTransactions();
        return dialog;
    }

    /**
     * A dialog acts on the back key when the key goes up after a tracked down, so both events are
     * sent.
     */
    private static void pressBack(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void exitDialogTypesAndTheBackKeyAtTheBottomFullWidth() {
        // Type 1 shows both buttons and an ad slot filled with the "Ad" placeholder. Its window
        // sits at the bottom, and its root view is as wide as the screen in pixels.
        ExitDialog leave = exit(1);
        Dialog dialog = leave.getDialog();
        assertEquals(activity.getString(R.string.text_back_page), text(dialog, R.id.tv_back));
        assertEquals(activity.getString(R.string.text_close_page), text(dialog, R.id.tv_exit));
        assertEquals(List.of("Ad"), TestUtil.texts(dialog.findViewById(R.id.ad_view)));
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, leave.mRootView.getLayoutParams().width);
        // Back on type 1 is expected to log "cancel".
        pressBack(dialog);

        // Type 0 hides the back button, and pressing back there is expected to confirm with null
        // data, giving the final "confirm:null" entry.
        dialog = exit(0).getDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_back).getVisibility());
        pressBack(dialog);
        assertEquals(List.of("cancel", "confirm:null"), events);
    }
}
