/*
 * Binds one wrapped ad to a row view. The factory accepts every ad data item and builds a
 * presenter for it, attachView copies the ad's title, preview text, preview image URL and author
 * name into the view in a single setContent call, and openAd later hands the ad back to the
 * attached view to open its landing page.
 */
package com.obdaro.android.mln.ads.networks.nativo.stream

import com.obdaro.android.mln.ads.networks.nativo.NativoStreamData
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import net.nativo.sdk.ntvcore.NtvAdData

class NativoStreamAdPresenter(val adData: NativoStreamData) : ListPresenter<NativoStreamAdPresenter.View> {

    companion object {
        @JvmField
        val FACTORY: StreamAdapter.PresenterFactory<NativoStreamData, View, NativoStreamAdPresenter> = object : StreamAdapter.PresenterFactory<NativoStreamData, View, NativoStreamAdPresenter> {
            override fun canCreate(data: NativoStreamData): Boolean {
                return true
            }

            override fun createPresenter(data: NativoStreamData): NativoStreamAdPresenter {
                return NativoStreamAdPresenter(data)
            }
        }
    }

    interface View {
        fun setContent(title: String, description: String, imageUrl: String, sponsor: String)

        fun openLanding(ad: NtvAdData)
    }

    /**
     * Set on attach and cleared on detach, so openAd only reaches a view between those two calls.
     */
    private var viewRef: View? by WeakRef<View>()

    override fun attachView(view: View) {
        viewRef = view
        val data = adData.nativoAd
        val title = data.title
        val description = data.previewText
        val image: String = data.previewImageURL
        val sponsor = data.authorName
        view.setContent(title, description, image, sponsor)
    }

    override fun detach() {
        viewRef = null
    }

    override fun getViewType(): Class<View> = View::class.java

    /**
     * Called from the row's click listener; the safe call makes it do nothing when no view is
     * attached.
     */
    fun openAd() {
        viewRef?.openLanding(adData.nativoAd)
    }
}
