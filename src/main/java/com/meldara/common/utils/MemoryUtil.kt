/*
 * Reports the data partition's total and app-available storage in bytes, computed as StatFs block
 * counts times block size.
 */
package com.meldara.common.utils

import android.os.Environment
import android.os.StatFs

class MemoryUtil {
    companion object {
        fun getTotalMemorySize() : Long{
            val statFs = StatFs(Environment.getDataDirectory().path)
            return statFs.blockCountLong * statFs.blockSizeLong
        }
        fun getAvailableMemorySize() : Long{
            val statFs = StatFs(Environment.getDataDirectory().path)
            return statFs.availableBlocksLong * statFs.blockSizeLong
        }
    }
}
