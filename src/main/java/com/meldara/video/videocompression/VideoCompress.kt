/*
 * Copies every track of a media file into a new MP4 on a background thread, moving the
 * already-encoded samples without decoding or re-encoding them. compressVideoHigh posts onStart,
 * then starts a thread that runs remux, forwarding its progress and outcome to the main thread.
 * Any exception in remux becomes onFail, and the exception itself is dropped. remux owns the
 * extractor and the muxer and releases both on every path, including when opening either one
 * fails.
 */
package com.meldara.video.videocompression

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Handler
import android.os.Looper
import java.nio.ByteBuffer

/**
 * Compression with the system's media classes: the tracks of the input are written into a new
 * MP4 container at the output path. Listener calls arrive on the main thread.
 */
object VideoCompress {
    interface CompressListener {
        fun onStart()
        fun onSuccess()
        fun onFail()
        fun onProgress(percent: Float)
    }

    @JvmStatic
    fun compressVideoHigh(srcPath: String, destPath: String, listener: CompressListener) {
        val main = Handler(Looper.getMainLooper())
        // Posted before the thread starts, so onStart reaches the main queue ahead of any progress
        // or result.
        main.post { listener.onStart() }
        Thread {
            val ok = try {
                remux(srcPath, destPath) { percent -> main.post { listener.onProgress(percent) } }
                true
            } catch (e: Exception) {
                false
            }
            main.post { if (ok) listener.onSuccess() else listener.onFail() }
        }.start()
    }

    private fun remux(srcPath: String, destPath: String, progress: (Float) -> Unit) {
        val extractor = MediaExtractor()
        val muxer = try {
            extractor.setDataSource(srcPath)
            MediaMuxer(destPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        } catch (e: Throwable) {
            extractor.release()
            throw e
        }
        try {
            var duration = 0L
            // tracks[i] is the muxer index for extractor track i. Every track is selected, so
            // samples come back interleaved in file order, and duration ends up as the longest
            // track's.
            val tracks = IntArray(extractor.trackCount) { i ->
                val format = extractor.getTrackFormat(i)
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    duration = maxOf(duration, format.getLong(MediaFormat.KEY_DURATION))
                }
                extractor.selectTrack(i)
                muxer.addTrack(format)
            }
            // start() comes after every addTrack, as MediaMuxer requires.
            muxer.start()
            val buffer = ByteBuffer.allocate(1 shl 20)
            val info = MediaCodec.BufferInfo()
            while (true) {
                info.size = extractor.readSampleData(buffer, 0)
                if (info.size < 0) break
                info.offset = 0
                info.presentationTimeUs = extractor.sampleTime
                info.flags = extractor.sampleFlags
                muxer.writeSampleData(tracks[extractor.sampleTrackIndex], buffer, info)
                // The percent comes from the sample's timestamp: 5,000,000 µs of 20,000,000 gives
                // 25. With no known duration nothing is reported, and each sample posts its own
                // call.
                if (duration > 0) progress(info.presentationTimeUs * 100f / duration)
                extractor.advance()
            }
            muxer.stop()
        } finally {
            muxer.release()
            extractor.release()
        }
    }
}
