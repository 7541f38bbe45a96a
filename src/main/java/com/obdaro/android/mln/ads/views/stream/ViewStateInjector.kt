package com.obdaro.android.mln.ads.views.stream

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView

import com.obdaro.android.mln.ads.mediation.AdMediator
import com.obdaro.android.mln.ads.mediation.AdResponse

import rx.Subscription

/**
 * This class will inject an ad to an AdPlacer's RecyclerView safely into the Activity's lifecycle.
 * A requested injection is held back until the activity is resumed.
 *
 * Usage:
 * Register an instance as an observer of the activity's lifecycle.
 * Then make calls to it's inject function with the mediator, recycler view and adPlacer
 * when required to show/refresh a split.
 *
 * */
class ViewStateInjector :LifecycleObserver{

    /**
     * Only the latest request is kept; a newer inject call replaces any request still waiting
     * here.
     */
    private var pending: InjectRequest?=null
    private var visible = false
    private var injectSubscription: Subscription? = null

    /**
     * Cancels any running injection first, so two injections never run against the same recycler
     * view at once.
     */
    fun inject(adRequest: AdMediator<AdResponse.Stream>, recyclerView: RecyclerView, adPlacer: AdPlacer){
        //unsubscribe from current injection.
        injectSubscription?.unsubscribe()
        //update the pending
        pending = InjectRequest(adRequest,recyclerView,adPlacer)

        //try to inject the pending
        injectPending()

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onVisible(){
        visible = true
        //check for a pending injection
        injectPending()

    }

    /**
     * Pausing only holds back new injections; an injection already running keeps its subscription.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onHidden(){
        visible=false
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onCleanup(){
        // Drops both the running injection and any waiting request so neither can touch the
        // recycler view after destroy.
        injectSubscription?.unsubscribe()
        pending = null
    }

    /**
     * Runs only while resumed and only once per request. Pending is cleared before injecting so a
     * later resume does not inject the same request again.
     */
    private fun injectPending(){
        //if we aren't visible we bail out.
        if(!visible) return
        //we can only inject if we have something pending
        val pending = pending?:return

        //wipe clear the pending request
        this.pending = null

        //inject it
        injectSubscription  = StreamAdInjector.inject(
            pending.adRequest,pending.recyclerView,pending.adPlacer)

    }

    /**
     * Bundle of data that is required to perform an injection.
     * */
    private data class InjectRequest(val adRequest: AdMediator<AdResponse.Stream>,val recyclerView: RecyclerView, val adPlacer: AdPlacer )

}
