/*
 * Callback pair for a version-check pop; both confirm and cancel receive the AppVersionBean.
 */
package com.meldara.record.view.pop

import com.meldara.record.room.entity.AppVersionBean

interface ICheckVersionPop  {
    fun confirm(versionBean: AppVersionBean)
    fun cancel(versionBean: AppVersionBean)
}
