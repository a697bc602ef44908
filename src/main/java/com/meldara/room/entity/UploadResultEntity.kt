package com.meldara.room.entity

import com.meldara.network.BaseBean

/**
 * BaseBean whose type argument is List<Any>, the same shape as CommonEntity and SignFileEntity.
 */
class UploadResultEntity : BaseBean<List<Any>>() {
}
