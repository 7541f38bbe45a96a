/*
 * Works as a hook on creation only, so each holder gets the colour given at construction when it
 * is created, and not again when it is rebound.
 */
package com.ixrotor.android.mln.streams.adapter.hookable;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives every {@link Tintable} view holder of a stream the app's tint colour. The tint is set once,
 * when the holder is created, so it comes before any presenter attach and never overrides colours a
 * presenter sets per item.
 */
public class StreamTintHook extends HookableAdapter.SimpleHook<RecyclerView.ViewHolder> {

    /**
     * A view holder that can take a tint colour.
     */
    public interface Tintable {
        void setTint(int tint);
    }

    private final int color;

    public StreamTintHook(int color) {
        this.color = color;
    }

    @Override
    public void onCreateViewHolder(HookableAdapter<?> adapter, RecyclerView.ViewHolder holder, int viewType) {
        // Holders that aren't Tintable pass unchanged, whatever their view type.
        if (holder instanceof Tintable) {
            ((Tintable) holder).setTint(color);
        }
    }
}
