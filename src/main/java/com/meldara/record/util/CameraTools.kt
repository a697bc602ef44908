package com.meldara.record.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.media.ExifInterface
import android.view.View
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Files and bitmaps of the card camera: the full capture goes to the temp path, the part behind
 * the card outline to the picture path.
 */
object CameraTools {

    private fun dir(context: Context): File =
        File(context.cacheDir, "camera_card").apply { mkdirs() }

    /** Where the camera writes the whole frame. */
    fun getPictureTempPath(context: Context): String = File(dir(context), "card_temp.jpg").absolutePath

    /** Where the cropped card picture is written. */
    fun getPicturePath(context: Context): String = File(dir(context), "card.jpg").absolutePath

    fun deleteTempFile(path: String) {
        File(path).delete()
    }

    /** The view's position on screen, x then y. */
    fun getViewLocal(view: View): IntArray {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return location
    }

    /**
     * Decodes the picture upright (per its EXIF orientation), mirrored when [mirror] is set;
     * throws IOException when the file is no picture.
     */
    fun bitmapClip(context: Context, path: String, mirror: Boolean): Bitmap {
        val bitmap = BitmapFactory.decodeFile(path) ?: throw IOException("cannot decode $path")
        val degrees = when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
        if (degrees == 0f && !mirror) return bitmap
        val matrix = Matrix()
        matrix.postRotate(degrees)
        if (mirror) matrix.postScale(-1f, 1f)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Cuts [rect] out of the picture at [src] and writes it as JPEG to [dst]. As the camera screen
     * builds it, rect holds left, top, width, height (width and height in right and bottom); the
     * part outside the picture is left out.
     */
    fun saveBitmap(context: Context, src: String, dst: String, rect: Rect, mirror: Boolean) {
        val bitmap = bitmapClip(context, src, mirror)
        val left = rect.left.coerceIn(0, bitmap.width - 1)
        val top = rect.top.coerceIn(0, bitmap.height - 1)
        val width = rect.right.coerceIn(1, bitmap.width - left)
        val height = rect.bottom.coerceIn(1, bitmap.height - top)
        val card = Bitmap.createBitmap(bitmap, left, top, width, height)
        FileOutputStream(dst).use {
            if (!card.compress(Bitmap.CompressFormat.JPEG, 90, it)) throw IOException("cannot write $dst")
        }
    }
}
