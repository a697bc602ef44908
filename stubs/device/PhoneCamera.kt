// Stand-in for the phone's camera: one back camera in the system's camera service, presented
// through Robolectric's camera shadows with the characteristics CameraX's Camera2 implementation
// reads, so that an app's CameraX binds its use cases to it, and the shadows below, which the phone
// registers: a SurfaceView's holder hands out a surface of the size asked (the preview's), the
// capture session answers each request as a frame (a repeating one 30 times a second until it is
// stopped), and a frame for a JPEG image reader puts into it a JPEG of what the camera sees, one of
// the photos in the phone's camera folder (PhoneMedia) at the reader's size. The phone (Device.kt)
// installs it at start; tests that open a camera screen install it too.
package device

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.PixelFormat
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.params.StreamConfiguration
import android.hardware.camera2.params.StreamConfigurationDuration
import android.hardware.camera2.params.StreamConfigurationMap
import android.media.Image
import android.media.ImageReader
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.TotalCaptureResultBuilder
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import javax.imageio.ImageIO

object PhoneCamera {
    private const val ID = "0"

    /** The sizes the camera streams and shoots: its full sensor, 16:9 and 4:3. */
    private val sizes = listOf(PhoneMedia.WIDTH to PhoneMedia.HEIGHT, 800 to 450, 640 to 480, 320 to 240)

    /** Puts the back camera into [context]'s camera service (once). */
    fun install(context: Context) {
        val manager = context.getSystemService(CameraManager::class.java)
        if (ID in manager.cameraIdList) return
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        val shadow = shadowOf(characteristics)
        shadow.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK)
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, PhoneMedia.WIDTH, PhoneMedia.HEIGHT))
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams())
        shadowOf(manager).addCamera(ID, characteristics)
        PhoneMedia.seed()
    }

    /** What the camera sees, as a JPEG of [width] x [height]: the first photo in the camera folder. */
    fun view(width: Int, height: Int): ByteArray {
        val photo = ImageIO.read(PhoneMedia.folder.listFiles { f -> f.name.endsWith(".jpg") }!!.minOf { it })
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { drawImage(photo, 0, 0, width, height, null) }.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }

    /** Every size in the HAL's formats: JPEG (blob), YUV and the GPU's private format, at 30 fps. */
    private fun streams(): StreamConfigurationMap {
        val formats = listOf(0x21 /* BLOB: JPEG */, ImageFormat.YUV_420_888, ImageFormat.PRIVATE)
        val configs = formats.flatMap { f -> sizes.map { (w, h) -> StreamConfiguration(f, w, h, false) } }.toTypedArray()
        val durations = formats.flatMap { f -> sizes.map { (w, h) -> StreamConfigurationDuration(f, w, h, 33_333_333L) } }.toTypedArray()
        val none = emptyArray<StreamConfiguration>()
        val noDurations = emptyArray<StreamConfigurationDuration>()
        return StreamConfigurationMap(configs, durations, noDurations, none, noDurations, noDurations, none, noDurations, noDurations,
            none, noDurations, noDurations, none, noDurations, noDurations, null, null, true)
    }
}

/** A SurfaceView's holder: the size asked for (a camera preview's) gets a surface, the display's, at once. */
@Implements(SurfaceView::class)
class PhoneSurfaceView : ShadowSurfaceView() {
    private val screen = object : FakeSurfaceHolder() {
        private var surface: Surface? = null

        override fun getSurface(): Surface? = surface

        override fun setFixedSize(width: Int, height: Int) {
            surface = object : Surface() {
                override fun isValid() = true
            }
            callbacks.toList().forEach {
                it.surfaceCreated(this)
                it.surfaceChanged(this, PixelFormat.RGBA_8888, width, height)
            }
        }
    }

    @Implementation
    override fun getHolder(): SurfaceHolder = screen
}

/** The camera's capture session: each request is a frame, reported to its callback with its result. */
@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
class PhoneCameraSession : ShadowCameraCaptureSessionImpl() {
    companion object {
        private val sensor = Executors.newSingleThreadScheduledExecutor { Thread(it, "camera").apply { isDaemon = true } }
        private val frames = AtomicLong()
    }

    @RealObject
    private lateinit var session: CameraCaptureSession
    private var repeating: ScheduledFuture<*>? = null
    private var sequence = 0

    @Implementation
    override fun setSingleRepeatingRequest(request: CaptureRequest, executor: Executor, callback: CameraCaptureSession.CaptureCallback): Int =
        setRepeatingBurstRequests(listOf(request), executor, callback)

    @Implementation
    fun setRepeatingBurstRequests(requests: List<CaptureRequest>, executor: Executor, callback: CameraCaptureSession.CaptureCallback): Int {
        stopRepeating()
        val id = ++sequence
        repeating = sensor.scheduleAtFixedRate({ requests.forEach { frame(it, id, executor, callback) } }, 0, 33, TimeUnit.MILLISECONDS)
        return id
    }

    @Implementation
    override fun captureSingleRequest(request: CaptureRequest, executor: Executor, callback: CameraCaptureSession.CaptureCallback): Int =
        captureBurstRequests(listOf(request), executor, callback)

    @Implementation
    fun captureBurstRequests(requests: List<CaptureRequest>, executor: Executor, callback: CameraCaptureSession.CaptureCallback): Int {
        val id = ++sequence
        sensor.execute {
            val last = requests.map { frame(it, id, executor, callback) }.last()
            executor.execute { callback.onCaptureSequenceCompleted(session, id, last) }
        }
        return id
    }

    @Implementation
    fun stopRepeating() {
        repeating?.cancel(false)
        repeating = null
    }

    @Implementation
    fun abortCaptures() = stopRepeating()

    @Implementation
    override fun close() {
        stopRepeating()
        super.close()
    }

    /** Exposes [request] to its targets and reports it; returns its frame number. */
    private fun frame(request: CaptureRequest, id: Int, executor: Executor, callback: CameraCaptureSession.CaptureCallback): Long {
        val number = frames.incrementAndGet()
        val time = System.nanoTime()
        request.targets.forEach { PhoneImageReader.expose(it, time) }
        val result = TotalCaptureResultBuilder.newBuilder().setSequenceId(id)
            .set(CaptureResult.SENSOR_TIMESTAMP, time)
            .set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED)
            .set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED)
            .set(CaptureResult.CONTROL_AWB_STATE, CaptureResult.CONTROL_AWB_STATE_CONVERGED).build()
        ReflectionHelpers.setField(CaptureResult::class.java, result, "mRequest", request)
        ReflectionHelpers.setField(CaptureResult::class.java, result, "mFrameNumber", number)
        executor.execute {
            callback.onCaptureStarted(session, request, time, number)
            callback.onCaptureCompleted(session, request, result)
        }
        return number
    }
}

/** An image reader: a JPEG reader's surface, exposed in a frame, gets a picture of what the camera sees. */
@Implements(ImageReader::class)
class PhoneImageReader : ShadowImageReader() {
    companion object {
        private val readers = WeakHashMap<Surface, PhoneImageReader>()

        fun expose(surface: Surface, time: Long) {
            val reader = synchronized(readers) { readers[surface] } ?: return
            if (reader.reader.imageFormat != ImageFormat.JPEG) return
            reader.pictures.add(time to PhoneCamera.view(reader.reader.width, reader.reader.height))
            surface.unlockCanvasAndPost(null)
        }
    }

    @RealObject
    private lateinit var reader: ImageReader
    private val pictures = ConcurrentLinkedQueue<Pair<Long, ByteArray>>()

    @Implementation
    override fun nativeGetSurface(): Surface = super.nativeGetSurface().also { synchronized(readers) { readers[it] = this } }

    override fun nativeImageSetup(image: Image): Int = super.nativeImageSetup(image).also {
        if (it != 0) return@also
        val (time, jpeg) = pictures.poll() ?: return@also
        ReflectionHelpers.setField(image, "mTimestamp", time)
        Shadow.extract<PhoneImage>(image).jpeg = jpeg
    }
}

/** An image of an image reader: its one plane holds the JPEG the camera put in. */
@Implements(className = "android.media.ImageReader\$SurfaceImage", isInAndroidSdk = false)
class PhoneImage : ShadowImageReader.ShadowSurfaceImage() {
    @RealObject
    private lateinit var image: Any
    var jpeg = ByteArray(0)

    @Implementation
    fun nativeCreatePlanes(planes: Int, format: Int, usage: Long): Any {
        val plane = Class.forName("android.media.ImageReader\$SurfaceImage\$SurfacePlane")
        return java.lang.reflect.Array.newInstance(plane, 1).also {
            java.lang.reflect.Array.set(it, 0, ReflectionHelpers.callConstructor(plane, ClassParameter.from(image.javaClass, image),
                ClassParameter.from(Int::class.java, 0), ClassParameter.from(Int::class.java, 0), ClassParameter.from(ByteBuffer::class.java, ByteBuffer.wrap(jpeg))))
        }
    }
}
