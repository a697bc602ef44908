// Stand-in for the phone's screen recorder (a shadow of android.media.MediaRecorder that the phone,
// Device, registers): while a recorder whose video source is its surface (which a screen projection
// mirrors the display into) is started, the phone writes what its screen shows into the recorder's
// output file, a PNG frame a second appended, so the file grows with the recording; stop() or
// release() finishes it. It encodes no MP4; the phone's media player gives such a file its length.
package device

import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.io.FileOutputStream

@Implements(MediaRecorder::class)
class ScreenRecorder : ShadowMediaRecorder() {
    companion object {
        /** Draws what the phone's screen shows (the phone sets it). */
        var drawScreen: (Canvas) -> Unit = {}

        private val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10)

        /** How long the recording a player is given lasts, in ms (a second a frame); null if it holds no frame. */
        fun length(source: DataSource): Int? {
            val file = File(android.net.Uri.parse(ReflectionHelpers.getField<String>(source, "dataSource")).path ?: return null)
            if (!file.isFile) return null
            val bytes = file.readBytes()
            val frames = bytes.indices.count { i -> png.indices.all { bytes.getOrNull(i + it) == png[it] } }
            return if (frames > 0) frames * 1000 else null
        }
    }

    private var file: FileOutputStream? = null
    private val handler = Handler(Looper.getMainLooper())
    private val frame = object : Runnable {
        override fun run() {
            file?.let { screen().compress(Bitmap.CompressFormat.PNG, 100, it) }
            handler.postDelayed(this, 1000)
        }
    }

    @Implementation
    override fun start() {
        super.start()
        if (videoSource != MediaRecorder.VideoSource.SURFACE) return
        File(outputPath).absoluteFile.parentFile?.mkdirs()
        file = FileOutputStream(outputPath)
        handler.post(frame)
    }

    @Implementation
    override fun stop() {
        super.stop()
        finish()
    }

    @Implementation
    override fun release() {
        super.release()
        finish()
    }

    private fun finish() {
        handler.removeCallbacks(frame)
        file?.close()
        file = null
    }

    private fun screen(): Bitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888).also { drawScreen(Canvas(it)) }
}
