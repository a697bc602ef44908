/*
 * Reads a whole raw Android resource into a String, decoding it as UTF-8.
 */
package com.meldara.record.util

import android.content.res.Resources
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.StringWriter

class FileUtil {
    companion object {
        @Throws(IOException::class)
        fun readStringFromRaw(resources: Resources, id: Int): String {
            val input = resources.openRawResource(id)
            val writer = StringWriter()
            val buffer = CharArray(1024)
            // The use block closes the resource stream even when reading throws, and the
            // IOException still reaches the caller.
            input.use { input ->
                val reader = BufferedReader(InputStreamReader(input, "UTF-8"))
                var n: Int
                // read returns how many chars it put into the 1024-char buffer, or -1 at the end,
                // so only that count is written.
                while (reader.read(buffer).also { n = it } != -1) {
                    writer.write(buffer, 0, n)
                }
            }
            return writer.toString()
        }
    }
}
