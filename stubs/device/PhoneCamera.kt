// Stand-in for the phone's camera: one back camera in the system's camera service, presented
// through Robolectric's camera shadows with the characteristics CameraX's Camera2 implementation
// reads, so that an app's CameraX binds its use cases to it. It takes no picture: the shadows
// answer no capture request (see README). The phone (Device.kt) installs it at start; tests that
// open a camera screen install it too.
package device

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.params.StreamConfiguration
import android.hardware.camera2.params.StreamConfigurationDuration
import android.hardware.camera2.params.StreamConfigurationMap
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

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
    }

    /** Every size in the HAL's formats: JPEG (blob), YUV and the GPU's private format, at 30 fps. */
    private fun streams(): StreamConfigurationMap {
        val formats = listOf(0x21 /* BLOB: JPEG */, ImageFormat.YUV_420_888, 0x22 /* IMPLEMENTATION_DEFINED */)
        val configs = formats.flatMap { f -> sizes.map { (w, h) -> StreamConfiguration(f, w, h, false) } }.toTypedArray()
        val durations = formats.flatMap { f -> sizes.map { (w, h) -> StreamConfigurationDuration(f, w, h, 33_333_333L) } }.toTypedArray()
        val none = emptyArray<StreamConfiguration>()
        val noDurations = emptyArray<StreamConfigurationDuration>()
        return StreamConfigurationMap(configs, durations, noDurations, none, noDurations, noDurations, none, noDurations, noDurations,
            none, noDurations, noDurations, none, noDurations, noDurations, null, null, true)
    }
}
