/*
 * Sets a layout manager on a RecyclerView according to a LayoutType.
 */
package recycler;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerLayoutHelper {

    public enum LayoutType {
        RECYCLE_GV
    }

    /**
     * RECYCLE_GV lays the items out in a grid of spanCount columns.
     */
    public static void setLayout(Context context, RecyclerView recyclerView, LayoutType type, int spanCount) {
        // RECYCLE_GV sets a GridLayoutManager; a spanCount of 3 puts three items on each row. A
        // null type leaves the current layout manager in place.
        if (type == LayoutType.RECYCLE_GV) {
            recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        }
    }
}
