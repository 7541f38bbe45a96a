package com.ixrotor.android.mln.streams.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;

/**
 * A view holder that wants to support a presenter is required to use this.
 */
public class PresentableViewHolder<PV, P extends ListPresenter<PV>>
    extends RecyclerView.ViewHolder {
    /**
     * Null until StreamAdapter sets one, and again after unsetPresenter.
     */
    private P presenter;
    protected boolean isVisible = false;

    public PresentableViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Only the abstract {@link StreamAdapter} is allowed to set a presenter for
     * this view holder and because our implementation automatically requires
     * generics, we can force the correct type to exist for dynamically typed
     * views.
     */
    @SuppressWarnings("unchecked")
    void setPresenter(P presenter) {
        // Detach the old presenter first so that only one presenter is ever attached to this
        // holder.
        if (this.presenter != null) {
            this.presenter.detach();
        }
        this.presenter = presenter;

        // PV is erased at runtime, so the presenter's view class is checked against this holder; a
        // mismatch throws IllegalStateException.
        Class<?> presenterType = presenter.getViewType();
        Preconditions.checkState(presenterType.isInstance(this),
            "Unable to set presenter on unsupported view");
        // The cast cannot fail once the check above has passed.
        this.presenter.attachView((PV) presenterType.cast(this));
    }

    /**
     * Presenter should only be removed when there was a cell that contained a
     * presenter and no longer does.
     */
    void unsetPresenter() {
        // Does nothing when no presenter is set, so repeated calls are harmless.
        if (presenter != null) {
            presenter.detach();
            presenter = null;
        }
    }

    /**
     * The stream list itself has a visibility track, it should be the source of
     * events for the entire list.
     *
     * @param isVisible true if the user can see this view
     */
    protected void onVisibilityChange(boolean isVisible) {
        this.isVisible = isVisible;
    }

    protected P getPresenter() {
        return presenter;
    }
}
