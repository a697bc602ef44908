package com.meldara.room.entity

import com.meldara.network.BaseBean

/**
 * 上传图片会返回的值
 */
class UploadEntity : BaseBean<DataBean>() {

}
