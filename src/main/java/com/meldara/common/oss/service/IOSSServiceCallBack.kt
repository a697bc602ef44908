package com.meldara.common.oss.service

/**
 * progress reports upload progress; callBack delivers the final result code and message.
 */
interface IOSSServiceCallBack {
    /**
     * @param progress 当前上传进度
     */
    fun progress(progress: Int)


    /**
     * 上传OSS文件回调
     * @param code 结果码
     * @param msg 结果信息
     */
    fun callBack(code: Int, msg: String)

}
