/*
 * Measures a file or a whole directory tree in bytes and renders the total either as a double in a
 * chosen unit or as a string with an automatically chosen unit. Both public size methods pick the
 * recursive directory walk or the single-file read. Any exception is logged and the byte count
 * stays zero, and the count is then handed to one of the two formatFileSize overloads. The
 * SIZETYPE constants are the accepted unit codes.
 */
package com.meldara.video

import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object FileSizeUtil {
    private const val TAG = "FileSizeUtil"
    /**
     * 获取文件指定文件的指定单位的大小
     * @param filePath 文件路径
     * @param sizeType 获取大小的类型1为B、2为KB、3为MB、4为GB
     * @return double值的大小
     */
    fun getFileOrFilesSize(filePath: String?, sizeType: Int): Double {
        val file = File(filePath)
        var blockSize: Long = 0
        try {
            // If the size read throws, the assignment never happens, so zero is formatted.
            blockSize = if (file.isDirectory) {
                getFileSizes(file)
            } else {
                getFileSize(file)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "获取文件大小失败!")
        }
        return formatFileSize(blockSize, sizeType)
    }

    /**
     * 获取文件指定文件的大小，自动选择单位
     * @param filePath 文件路径
     * @return 带单位的大小字符串
     */
    fun getAutoFileOrFilesSize(filePath: String?): String {
        val file = File(filePath)
        var blockSize: Long = 0
        try {
            blockSize = if (file.isDirectory) {
                getFileSizes(file)
            } else {
                getFileSize(file)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "获取文件大小失败!")
        }
        return formatFileSize(blockSize)
    }

    /**
     * 获取指定文件大小
     * @throws Exception
     */
    @Throws(Exception::class)
    private fun getFileSize(file: File): Long {
        var size: Long = 0
        if (file.exists()) {
            // The size is taken from the stream's available byte count, and use closes the stream
            // afterwards.
            FileInputStream(file).use { fis ->
                size = fis.available().toLong()
            }
        } else {
            // A missing path is created as an empty file and reported as size 0.
            file.createNewFile()
            Log.e(TAG, "获取文件大小不存在!")
        }
        return size
    }

    /**
     * 获取指定文件夹大小
     * @throws Exception
     */
    @Throws(Exception::class)
    private fun getFileSizes(f: File): Long {
        var size: Long = 0
        val flist = f.listFiles()
        // Subdirectories are walked recursively and their file sizes added to the running total.
        for (i in flist.indices) {
            size = if (flist[i].isDirectory) {
                size + getFileSizes(flist[i])
            } else {
                size + getFileSize(flist[i])
            }
        }
        return size
    }

    /**
     * 转换文件大小
     */
    fun formatFileSize(fileS: Long): String {
        val df = DecimalFormat("#.00")
        val fileSizeString: String
        // Zero returns "0B" directly, without the two-decimal pattern.
        if (fileS == 0L) {
            return "0B"
        }
        // Thresholds are powers of 1024; for example 1536 bytes is below 1048576, gives 1536 /
        // 1024 = 1.5 and is formatted as "1.50KB".
        fileSizeString = if (fileS < 1024) {
            df.format(fileS.toDouble()) + "B"
        } else if (fileS < 1048576) {
            df.format(fileS.toDouble() / 1024) + "KB"
        } else if (fileS < 1073741824) {
            df.format(fileS.toDouble() / 1048576) + "MB"
        } else {
            df.format(fileS.toDouble() / 1073741824) + "GB"
        }
        return fileSizeString
    }

    /**
     * 转换文件大小,指定转换的类型
     */
    private fun formatFileSize(fileS: Long, sizeType: Int): Double {
        val df = DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT))
        var fileSize = 0.0
        // Unknown sizeType codes fall through and return 0.0.
        when (sizeType) {
            SIZETYPE_B -> fileSize = df.format(fileS.toDouble()).toDouble()
            SIZETYPE_KB -> fileSize = df.format(fileS.toDouble() / 1024).toDouble()
            SIZETYPE_MB -> fileSize = df.format(fileS.toDouble() / 1048576).toDouble()
            SIZETYPE_GB -> fileSize = df.format(fileS.toDouble() / 1073741824).toDouble()
            else -> {
            }
        }
        return fileSize
    }

    const val SIZETYPE_B = 1 //获取文件大小单位为B的double值
    const val SIZETYPE_KB = 2 //获取文件大小单位为KB的double值
    const val SIZETYPE_MB = 3 //获取文件大小单位为MB的double值
    const val SIZETYPE_GB = 4 //获取文件大小单位为GB的double值
}
