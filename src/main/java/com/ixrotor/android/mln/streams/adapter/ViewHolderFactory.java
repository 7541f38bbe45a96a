/*
 * The adapter calls only createViewHolder, once for each holder it needs; create is an alternative
 * name an implementation may override instead, and getViewHolderType throws unless an
 * implementation declares the type.
 */
package com.ixrotor.android.mln.streams.adapter;

import android.view.ViewGroup;

/**
 * Creates the view holders of one stream cell type. Implement either {@link #createViewHolder} or
 * {@link #create}; each defaults to the other.
 */
public interface ViewHolderFactory<VH extends PresentableViewHolder<?, ?>> {
    default VH createViewHolder(ViewGroup parent) {
        return create(parent);
    }

    default VH create(ViewGroup parent) {
        return createViewHolder(parent);
    }

    default Class<VH> getViewHolderType() {
        throw new UnsupportedOperationException("View holder type not declared by " + getClass().getName());
    }
}
