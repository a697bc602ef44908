/*
 * Small helpers for directories and text files, most of which build their path by appending a
 * relative path to the app's canonical internal files directory. save writes a string into such a
 * directory, creating the directory and file as needed. read returns a file's lines joined
 * together, and del removes a single file. save and read report I/O failures as false or null
 * rather than throwing.
 */
package com.meldara.video

import android.content.Context
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter

object FileUtils {
    /**
     * 判断文件夹是否存在，如果不存在则创建文件夹
     *
     * @param fileName ：文件路径
     * @return 文件夹存在或创建成功返回true，否则返回false
     */
    fun fileIsExist(fileName: String): Boolean {
        val file = File(fileName)
        // mkdirs also creates missing parent directories; the result is false if creation fails.
        return if (file.exists()) {
            true
        } else file.mkdirs()
    }

    /**
     * 删除指定的文件
     */
    fun deleteFile(path: String): Boolean {
        val file = File(path)
        // A path that does not exist counts as successfully deleted.
        return if (file.exists()) {
            file.delete()
        } else true
    }

    /**
     * 文件保存
     *
     * @param context
     * @param path ：相对的文件路径地址
     * @param data ：string类型数据
     */
    fun save(context: Context, path: String, fileName: String, data: String): Boolean {
        try {
            // The path is appended with no separator, so it needs a leading one; for example
            // "/notes" resolves to the files directory's notes subfolder.
            if (!fileIsExist(context.filesDir.canonicalPath + path)) {
                return false
            }
            val file = File(context.filesDir.canonicalPath + path, fileName)
            if (!file.exists()) {
                file.createNewFile()
                // Makes the new file readable by everyone, not only by its owner.
                file.setReadable(true, false)
            }
            // FileOutputStream replaces any existing content, and closing the writer through use
            // also closes this stream.
            val stream = FileOutputStream(file)
            BufferedWriter(OutputStreamWriter(stream)).use { it.write(data) }
        } catch (e: IOException) {
            return false
        } catch (e: Error) {
            return false
        }
        return true
    }

    /**
     * 文件读取
     */
    fun read(context: Context, path: String): String? {
        val p = context.filesDir.canonicalPath + path
        val stringBuilder = StringBuilder()
        val file = File(p)
        if (file.exists()) {
            var stream: FileInputStream? = null
            var reader: BufferedReader? = null
            try {
                stream = FileInputStream(file)
                reader = BufferedReader(InputStreamReader(stream))
                reader.use {
                    // forEachLine drops line terminators, so a file holding "a\nb" is returned as
                    // "ab".
                    it.forEachLine { line ->
                        stringBuilder.append(line)
                    }
                }
                return stringBuilder.toString()
            } catch (e: IOException) {
                return null
            } catch (e: Error) {
                return null
            } finally {
                stream?.close()
                reader?.close()
            }
        }
        return null
    }

    /**
     * 文件删除
     * @param context
     * @param path 文件路径
     */
    fun del(context: Context, path: String): Boolean {
        val file = File(context.filesDir.canonicalPath + path)
        return if (file.exists()) {
            // Directories are never deleted here; they return false.
            if (file.isFile) {
                file.delete()
            } else {
                false
            }
        } else {
            true
        }
    }
}
