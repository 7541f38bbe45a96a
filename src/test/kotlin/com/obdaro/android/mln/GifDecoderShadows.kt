/*
 * Two Robolectric shadows for the GIF library. One turns loading the native library into a no-op.
 * The other makes every GifInfoHandle built from an AssetFileDescriptor throw, picking the error
 * from the first four bytes at the resource's start.
 */
package com.obdaro.android.mln

import android.content.res.AssetFileDescriptor
import java.io.FileInputStream
import java.nio.ByteBuffer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import pl.droidsonroids.gif.GifError
import pl.droidsonroids.gif.GifIOException

/*
 * The device's part for android-gif-drawable under Robolectric. On a device the library loads its
 * native decoder (libpl_droidsonroids_gif.so, built for Android only); here loading has nothing to load,
 * and opening a resource reads its header as the decoder does: a file that is not a GIF fails with
 * NOT_GIF_FILE, so a GifImageView shows the plain drawable, as on a device. There is no GIF decoder
 * here: a GIF fails to open.
 */

@Implements(className = "pl.droidsonroids.gif.LibraryLoader", isInAndroidSdk = false)
class ShadowGifLibraryLoader {
    companion object {
        @JvmStatic @Implementation
        fun loadLibrary() = Unit
    }
}

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
class ShadowGifInfoHandle {
    @Implementation
    fun __constructor__(file: AssetFileDescriptor) {
        // read where the resource starts, leaving the descriptor as it is (closing it needs java.io opened to Robolectric)
        val header = ByteBuffer.allocate(4)
        // A positional channel read at startOffset, leaving the stream's own position alone. A
        // resource shorter than four bytes never matches.
        FileInputStream(file.fileDescriptor).channel.read(header, file.startOffset)
        // ISO-8859-1 maps each byte to one char, so the four bytes compare directly with "GIF8".
        val error = if (String(header.array(), Charsets.ISO_8859_1) == "GIF8") GifError.OPEN_FAILED else GifError.NOT_GIF_FILE
        // The (int, String) constructor is reached by reflection and made accessible, and it is
        // given a null message.
        throw GifIOException::class.java.getDeclaredConstructor(Int::class.java, String::class.java)
            .apply { isAccessible = true }.newInstance(error.errorCode, null)
    }
}
