/*
 * Nothing here overrides onCreateViewHolder or onBindViewHolder, so hooks run only where a
 * subclass calls the dispatch methods, in the order the hooks were added. Each call passes the
 * adapter, so one hook instance can serve several adapters.
 */
package com.ixrotor.android.mln.streams.adapter.hookable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter that lets outside code observe view holder creation and binding through
 * {@link AdapterHook}s, without subclassing the adapter. Subclasses call {@link #dispatchCreate}
 * and {@link #dispatchBind}.
 */
public abstract class HookableAdapter<VH extends RecyclerView.ViewHolder>
    extends RecyclerView.Adapter<VH> {

    /**
     * Called for every holder the adapter creates and binds.
     */
    public interface AdapterHook<VH extends RecyclerView.ViewHolder> {
        /**
         * Once per holder, after creation and before any presenter is attached.
         */
        void onCreateViewHolder(HookableAdapter<?> adapter, VH holder, int viewType);

        /**
         * On every bind, after the adapter has bound the holder.
         */
        void onBindViewHolder(HookableAdapter<?> adapter, VH holder, int position);
    }

    /**
     * A hook that does nothing; extend it (or delegate to it) to implement only some callbacks.
     */
    public static class SimpleHook<VH extends RecyclerView.ViewHolder> implements AdapterHook<VH> {
        @Override
        public void onCreateViewHolder(HookableAdapter<?> adapter, VH holder, int viewType) {
        }

        @Override
        public void onBindViewHolder(HookableAdapter<?> adapter, VH holder, int position) {
        }
    }

    /**
     * A plain list: a hook added twice runs twice, and removeHook drops one occurrence.
     */
    private final List<AdapterHook<? super VH>> hooks = new ArrayList<>();

    public void addHook(AdapterHook<? super VH> hook) {
        hooks.add(hook);
    }

    public void removeHook(AdapterHook<? super VH> hook) {
        hooks.remove(hook);
    }

    public void clearHooks() {
        hooks.clear();
    }

    /**
     * Example: a hook that removes itself while being called still lets the hooks after it run in
     * this round.
     */
    protected void dispatchCreate(VH holder, int viewType) {
        // A copy, so a hook may add or remove hooks while being called.
        for (AdapterHook<? super VH> hook : new ArrayList<>(hooks)) {
            hook.onCreateViewHolder(this, holder, viewType);
        }
    }

    /**
     * Iterates over a copy as well, so the list may change during a bind.
     */
    protected void dispatchBind(VH holder, int position) {
        for (AdapterHook<? super VH> hook : new ArrayList<>(hooks)) {
            hook.onBindViewHolder(this, holder, position);
        }
    }
}
