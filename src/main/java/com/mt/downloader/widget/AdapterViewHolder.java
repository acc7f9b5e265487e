/*
 * Base row holder for the list adapters. Subclasses implement bind, and the helpers look up views
 * under itemView by id on every call.
 */
package com.mt.downloader.widget;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row holder that finds its views by id and binds one item.
 */
public abstract class AdapterViewHolder<T> extends RecyclerView.ViewHolder {

    public AdapterViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The unchecked cast lets callers assign the result to any View subtype. A wrong type fails
     * with ClassCastException at the caller, and an unknown id gives null.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        return (V) itemView.findViewById(id);
    }

    public void setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
    }

    /**
     * true gives GONE, so the view takes no space in the layout; false makes it VISIBLE.
     */
    public void setGone(int id, boolean gone) {
        getView(id).setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    public abstract void bind(T item);
}
