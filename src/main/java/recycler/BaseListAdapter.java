/*
 * Generic RecyclerView adapter that owns a list of items and a row layout id. Subclasses create
 * the holders, and binding hands each item to holder.bind. addItem and removeItem change the list
 * and send the matching notify, so only that row animates.
 */
package recycler;

import androidx.recyclerview.widget.RecyclerView;

import com.mt.downloader.widget.AdapterViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list; each row is bound through its holder's bind(item).
 */
public abstract class BaseListAdapter<T, VH extends AdapterViewHolder> extends RecyclerView.Adapter<VH> {
    protected final int mLayoutResId;
    /**
     * getData returns this list itself, so a caller that changes it must call a notify method
     * afterwards.
     */
    private List<T> mData = new ArrayList<>();
    /**
     * Set when the adapter is attached; null before that.
     */
    private RecyclerView mRecyclerView;

    public BaseListAdapter(int layoutResId) {
        mLayoutResId = layoutResId;
    }

    public List<T> getData() {
        return mData;
    }

    public void addItem(int index, T item) {
        // index may be 0 to size. Any other value throws IndexOutOfBoundsException before any
        // notify is sent.
        mData.add(index, item);
        notifyItemInserted(index);
    }

    public void removeItem(int position) {
        // Uses the int overload, so this removes by position, not by item.
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(VH holder, int position) {
        holder.bind(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
