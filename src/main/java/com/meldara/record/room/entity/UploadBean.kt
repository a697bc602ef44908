/*
 * Specializes BaseBean with UploadBeanData as its payload and declares nothing of its own.
 */
package com.meldara.record.room.entity

import com.meldara.network.BaseBean

class UploadBean : BaseBean<UploadBeanData>()
