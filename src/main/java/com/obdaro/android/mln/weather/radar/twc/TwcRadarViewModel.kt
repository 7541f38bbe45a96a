/*
 * Drives a radar screen's location, units and animation controls. The location follows the channel
 * for the current weather state unless setOverride locks it to a subscribed channel. While locked,
 * later state updates and manual updates leave the location alone. setManager must run before
 * setOverride or setWeatherState. The play and loading flags are folded into one AnimationState,
 * and the public streams are derived through isReady().gate.
 */
package com.obdaro.android.mln.weather.radar.twc

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obdaro.android.mln.weather.WeatherUtils
import com.obdaro.android.mln.weather.data.CurrentWeatherState
import com.obdaro.mlndata.channels.ChannelManager
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.weather.service.WeatherService
import com.ixrotor.android.mln.kotlin.extensions.lifecycle.gate

class TwcRadarViewModel : ViewModel() {
    private var _manager: ChannelManager<WeatherContentChannel>? = null
    private fun getManager(): ChannelManager<WeatherContentChannel> {
        // Reached by setOverride with a non-null id and by setWeatherState when setManager has not
        // run yet.
        return _manager ?: throw IllegalStateException("Unable to access Channel manager before being set")
    }

    private val _isLocked = MutableLiveData(false)
    fun isLocked(): LiveData<Boolean> {
        return _isLocked
    }

    private val _isReady = MutableLiveData(false)
    fun isReady(): LiveData<Boolean> {
        return _isReady
    }

    private val _location = MutableLiveData<Location>()
    fun setReady(isReady: Boolean) {
        // postValue lets readiness be set from any thread. The other setters assign value
        // directly, so they must run on the main thread.
        _isReady.postValue(isReady)
    }

    fun setManager(manager: ChannelManager<WeatherContentChannel>) {
        this._manager = manager
    }

    fun setOverride(channelId: String?) {
        val override = channelId?.let {
            getManager().getSubscription(it)?.channel
        }

        // A null id, or an id with no subscription, clears the lock but keeps the last location.
        _isLocked.value = override != null

        override?.let { wxcc ->
            _location.value = Location(wxcc.latitude, wxcc.longitude, true)
        }

    }

    private val _units = MutableLiveData<WeatherService.Units>()
    fun setWeatherState(state: CurrentWeatherState) {
        // Units update even while locked; only the location update is skipped.
        _units.value = state.temperatureUnit
        if (isLocked().value != true) {
            val channel = WeatherUtils.resolveWeatherContentChannel(state, getManager())
            _location.value = Location(channel.latitude, channel.longitude, true)
        }
    }

    fun setLocation(latitude: Double, longitude: Double) {
        // Compares to false, so a manual point is ignored while locked. fromState is false here,
        // unlike the locations taken from a channel.
        if (_isLocked.value == false) {
            _location.value = Location(latitude, longitude, false)
        }
    }

    data class Location(
        val latitude: Double,
        val longitude: Double,
        val fromState: Boolean
    )

    val location: LiveData<Location> = isReady().gate(_location)
    val units: LiveData<WeatherService.Units> = isReady().gate(_units)


    private val _isPlaying = MutableLiveData(false)
    private val _isLoading = MutableLiveData(false)
    private val _animationState = MediatorLiveData<AnimationState>().apply {
        value = AnimationState.PAUSED
        /**
         * A change to either flag recomputes the state from both current values.
         */
        addSource(_isPlaying) { playing -> value = AnimationState.from(playing, _isLoading.value) }
        addSource(_isLoading) { loading -> value = AnimationState.from(_isPlaying.value, loading) }
    }

    val animationState: LiveData<AnimationState> = isReady().gate(_animationState)

    fun togglePlay() {
        // _isPlaying starts as false and is only ever assigned non-null values, so this throw is
        // not expected.
        val playing = _isPlaying.value ?: throw IllegalStateException("isPlaying should always have a state")
        _isPlaying.value = !playing
    }

    fun setLoading(isLoading: Boolean) {
        _isLoading.value = isLoading
    }


    enum class AnimationState {
        PAUSED,
        PLAYING,
        LOADING;

        companion object {
            /**
             * Loading only matters while playing. (true, true) gives LOADING, (true, false or
             * null) gives PLAYING, and any playing value that is not true gives PAUSED.
             */
            fun from(playing: Boolean?, loading: Boolean?): AnimationState = when (playing) {
                true -> when (loading) {
                    true -> LOADING
                    else -> PLAYING
                }
                else -> PAUSED
            }
        }
    }

    private val _isLooping = MutableLiveData(false)
    private val _loopProgress = MutableLiveData<LoopProgress>()

    fun isLooping(): LiveData<Boolean> = isReady().gate(_isLooping)
    val loopProgress: LiveData<LoopProgress>
        get() = isReady().gate(_loopProgress)
    fun setIsLooping(isLooping: Boolean) {
        _isLooping.value = isLooping
    }

    data class LoopProgress(
        val frameMillis: Long?,
        val frame: Int,
        val pastFrames: Int?,
        val totalFrames: Int
    )

    fun setProgress(timestamp: Long?, frame: Int, totalFrames: Int, pastFrames: Int?) {
        /**
         * The arguments are reordered for the constructor: timestamp becomes frameMillis, and
         * pastFrames moves before totalFrames.
         */
        _loopProgress.value = LoopProgress(timestamp, frame, pastFrames, totalFrames)
    }
}
