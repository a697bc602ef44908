/*
 * Creates folders, renames and deletes files, and writes and reads text files under the app's
 * internal files directory, using java.io. save, read and del add the given path straight onto the
 * canonical filesDir path, so that path must begin with a separator. reNameFile first clears the
 * target name through deleteFile, which also returns true when nothing is there. Failures come
 * back as false, an empty string or null.
 */
package com.meldara.common.utils

import android.content.Context
import com.meldara.common.utils.log.LogUtil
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
     * 判断文件夹是否存在 不存在则创建
     * @param fileName 要判断的文件夹位置
     * @return boolean 是否存在 没有则新建
     */
    fun fileIsExist(fileName: String): Boolean {
        val file = File(fileName)
        // Only exists() is checked, so a regular file at this path also yields true; otherwise
        // mkdirs creates any missing parents and returns false if it cannot.
        return if (file.exists()) {
            true
        } else file.mkdirs()
    }

    /**
     * 修改文件名
     * @param path  是指向要修改的文件路径
     * @return String 重命名后的文件的路径
     */
    fun reNameFile(path: String?, newName: String): String {
        //重命名后的路径
        var reNamePath = ""
        //根据指定的路径创建文件
        val file = File(path)
        // An empty string means a missing source, and callers cannot tell it apart from a failed
        // rename.
        if (!file.exists()) return ""
        //如果该路径下的文件存在
        //打印文件原名称
        LogUtil.d("原文件名称：${file.name}")
        //取得文件的根路径：
        val basePath = file.parent
        LogUtil.d("根路径是：${basePath + File.separator + newName}")

        //判断指定的路径是否存在，如果存在则先删除该路径下的文件，
        // 并再重命名
        if (deleteFile(basePath + File.separator + newName)) {
            //存在并删除了
            val rnf = File(basePath + File.separator + newName)
            LogUtil.d("修改后文件名称是：${rnf.name}")
            reNamePath = if (file.renameTo(rnf)) {
                LogUtil.d("修改成功!")
                rnf.path
            } else {
                LogUtil.d("修改失败")
                ""
            }
        }
        return reNamePath
    }

    /**
     * 删除文件
     * @param path  文件的路径
     * @return  true 成功删除文件 false，文件不存在或不能删除文件
     */
    fun deleteFile(path: String): Boolean {
        val f = File(path)
        //删除该路径下的文件
        if (f.exists()) {
            // delete returns false for a non-empty directory.
            return f.delete()
        }
        // 文件不存在
        return true
    }

    /**
     * 保存文件
     */
    fun save(context: Context, path: String, fileName: String, data: String): Boolean {
        return try {
            // For example, path "/notes" gives filesDir plus "/notes"; without the leading slash
            // the name would be joined onto the files folder's own name.
            if (!fileIsExist(context.filesDir.canonicalPath + path)) return false
            val file = File(context.filesDir.canonicalPath + path, fileName)
            if (!file.exists()) {
                file.createNewFile()
                // Read permission for all users is granted only when the file is first created.
                file.setReadable(true, false)
            }
            // FileOutputStream opened without append truncates the file, so data replaces any
            // earlier contents.
            BufferedWriter(OutputStreamWriter(FileOutputStream(file))).use {
                // 写入数据
                it.write(data)
            }
            true
        } catch (e: IOException) {
            false
        } catch (e: Error) {
            false
        }
    }

    /**
     * 读取文件
     * @param context 上下文
     * @param path 文件地址
     */
    fun read(context: Context, path: String): String? {
        val filePath = context.filesDir.canonicalPath + path
        val stringBuilder = StringBuilder()
        val file = File(filePath)
        if (file.exists()) {
            var stream: FileInputStream? = null
            var reader: BufferedReader? = null
            try {
                stream = FileInputStream(file)
                reader = BufferedReader(InputStreamReader(stream))
                reader.use {
                    // forEachLine drops line terminators, so "a\nb" is read back as "ab".
                    it.forEachLine {
                        stringBuilder.append(it)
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
        // null means either that the file is missing or that reading failed.
        return null
    }

    /**
     * 删除单个文件
     *
     * @param context 上下文
     * @param path 文件路径
     */
    fun del(context: Context, path: String): Boolean {
        val file = File(context.filesDir.canonicalPath + path)
        // 路径存在且为文件则进行删除，不存在视为成功
        return if (file.exists()) {
            // A directory is not removed and yields false.
            if (file.isFile)
                file.delete()
            else
                false
        } else
            true
    }
}
