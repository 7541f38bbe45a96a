/*
 * One background thread does all sending, so runs never overlap. Each run loops: read a batch,
 * post it, delete it on success, and stop at an empty read or at the first failure.
 */
package com.ixrotor.android.mln.measurement.dispatcher

import com.ixrotor.android.mln.measurement.register.Hit
import com.ixrotor.android.mln.measurement.register.HitDao
import com.obdaro.mlndata.network.OkNetwork
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Sends the stored hits to the Measurement Protocol's batch endpoint, oldest first, at most
 * [BATCH_SIZE] a request, and drops each batch once the endpoint took it. A failed request keeps
 * the hits for the next wake-up.
 */
class Dispatcher(private val service: OkNetwork, private val hitDao: HitDao) {
    private val executor = Executors.newSingleThreadExecutor()
    private val pending = AtomicBoolean(false)

    /** Asks for a send; wake-ups while one is waiting to run add nothing. */
    fun wakeUp() {
        if (pending.compareAndSet(false, true)) {
            executor.execute {
                // Cleared before the run starts, so a wake-up arriving during sending queues one
                // more run for hits stored meanwhile.
                pending.set(false)
                dispatch()
            }
        }
    }

    private fun dispatch() {
        // Example: 45 stored hits go out as 20, 20 and 5, and the fourth read comes back empty.
        while (true) {
            val hits = hitDao.getOldest(BATCH_SIZE)
            if (hits.isEmpty() || !send(hits)) return
            hitDao.delete(hits)
        }
    }

    private fun send(hits: List<Hit>): Boolean {
        val now = System.currentTimeMillis()
        // each payload tells how long its hit waited, so the hit counts at the time it was made
        val body = hits.joinToString("\n") { it.queryParams + "&qt=" + (now - it.queryTime).coerceAtLeast(0) }
        val request = Request.Builder().url(BATCH_URL).post(body.toRequestBody(TEXT)).build()
        return try {
            // Blocks the executor thread until the single response arrives; the response is
            // closed, and only a successful status lets the batch be deleted.
            service.execute(request).toBlocking().single().use { it.isSuccessful }
        } catch (e: RuntimeException) {
            Timber.w(e, "Sending %d hits failed", hits.size)
            false
        }
    }

    companion object {
        const val BATCH_URL = "https://www.google-analytics.com/batch"
        const val BATCH_SIZE = 20
        private val TEXT = "text/plain".toMediaType()
    }
}
