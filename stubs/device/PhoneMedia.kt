// Stand-in for the phone's media store (authority "media") and its camera app: the pictures in the
// phone's camera folder, listed to apps as MediaStore lists them, and a shot the camera app writes
// where an app asks (ACTION_IMAGE_CAPTURE). The phone starts with a few photos in the folder.
package device

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream

class PhoneMedia : ContentProvider() {
    companion object {
        /** The size of every photo the phone takes. */
        const val WIDTH = 960
        const val HEIGHT = 600
        val folder: File get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")

        /** Photos of a card's two sides and of a face, as a phone in use holds them. */
        fun seed() {
            folder.mkdirs()
            if (folder.list().isNullOrEmpty()) for ((i, colour) in listOf(Color.rgb(70, 130, 200), Color.rgb(200, 120, 60), Color.rgb(90, 160, 90)).withIndex())
                photo(File(folder, "IMG_2026120${i + 1}.jpg"), colour, i.toFloat())
        }

        /** A photo: a light card on [colour] with a round shape placed by [shift]. */
        fun photo(file: File, colour: Int, shift: Float) {
            val bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(colour)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(245, 245, 240) }
            canvas.drawRoundRect(80f, 60f, 880f, 540f, 30f, 30f, paint)
            paint.color = Color.DKGRAY
            canvas.drawCircle(240f + shift * 240f, 300f, 110f, paint)
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }

        /** The camera app: a shot written to the picture [output] names. */
        fun shoot(context: Context, output: Uri) {
            val shot = File.createTempFile("shot", ".jpg").apply { deleteOnExit() }
            photo(shot, Color.rgb(120, 110, 180), 1.5f)
            context.contentResolver.openOutputStream(output)!!.use { out -> shot.inputStream().use { it.copyTo(out) } }
        }
    }

    private fun pictures(): List<File> =
        folder.listFiles { f -> f.name.endsWith(".jpg") }.orEmpty().sortedByDescending { it.lastModified() }

    private fun id(file: File): Long = (file.name.hashCode().toLong() and 0xFFFFFFF) + 1

    private fun value(file: File, column: String): Any? {
        return when (column) {
            MediaStore.MediaColumns._ID -> id(file)
            MediaStore.MediaColumns.DATA -> file.absolutePath
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.TITLE -> file.name
            MediaStore.MediaColumns.MIME_TYPE -> "image/jpeg"
            MediaStore.Files.FileColumns.MEDIA_TYPE -> MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
            MediaStore.MediaColumns.SIZE -> file.length()
            MediaStore.MediaColumns.WIDTH -> WIDTH
            MediaStore.MediaColumns.HEIGHT -> HEIGHT
            MediaStore.MediaColumns.BUCKET_ID -> folder.absolutePath.lowercase().hashCode().toLong()
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME -> folder.name
            MediaStore.MediaColumns.RELATIVE_PATH -> "DCIM/Camera/"
            MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED -> file.lastModified() / 1000
            MediaStore.MediaColumns.DATE_TAKEN -> file.lastModified()
            MediaStore.MediaColumns.ORIENTATION, MediaStore.MediaColumns.DURATION -> 0
            else -> null
        }
    }

    private fun file(uri: Uri): File? = uri.lastPathSegment?.toLongOrNull()?.let { id -> pictures().firstOrNull { id(it) == id } }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        query(uri, projection, Bundle().apply { putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sort) }, null)

    /**
     * Every picture (or the one the address names), newest first, a page at a time when asked
     * ("<limit> offset <offset>"); the phone keeps no thumbnails.
     */
    override fun query(uri: Uri, projection: Array<String>?, queryArgs: Bundle?, cancellationSignal: CancellationSignal?): Cursor {
        val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE)
        val one = uri.lastPathSegment?.toLongOrNull()
        val page = Regex("(\\d+) offset (\\d+)").find(queryArgs?.getString(ContentResolver.QUERY_ARG_SQL_LIMIT)
            ?: queryArgs?.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER) ?: "")?.groupValues
        val offset = page?.get(2)?.toInt() ?: 0
        val limit = page?.get(1)?.toInt() ?: Int.MAX_VALUE
        val cursor = MatrixCursor(columns)
        if ("thumbnails" in uri.pathSegments) return cursor
        pictures().filter { one == null || id(it) == one }.drop(offset).take(limit)
            .forEach { file -> cursor.addRow(columns.map { value(file, it) }) }
        return cursor
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri) ?: throw java.io.FileNotFoundException(uri.toString()), ParcelFileDescriptor.parseMode(mode))

    /** A new picture in the camera folder, under the name asked for. */
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val name = values?.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "IMG_${System.currentTimeMillis()}"
        val file = File(folder.apply { mkdirs() }, if (name.endsWith(".jpg")) name else "$name.jpg").apply { createNewFile() }
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id(file))
    }

    override fun getType(uri: Uri): String = "image/jpeg"

    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int = if (file(uri)?.delete() == true) 1 else 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int = 0
}
