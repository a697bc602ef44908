/*
 * Shows a given custom popup with one shared look: 300 dp wide, a tinted backdrop and no
 * animation, closing on back press or outside touch.
 */
package com.meldara.record.util

import android.content.Context
import com.meldara.common.utils.DisplayUtils
import com.meldara.record.R
import com.meldara.xpopup.XPopup
import com.meldara.xpopup.core.BasePopupView

class PopUtils {
    fun createCommonPop(context: Context,pop: BasePopupView){
        XPopup.Builder(context)
            .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
            .dismissOnBackPressed(true)
            .dismissOnTouchOutside(true)
            .popupWidth(DisplayUtils.dp2px(context,300f))
            .shadowBgColor(context.resources.getColor(R.color.color_70_282A35))
            .animationDuration(0)
            .asCustom(pop)
            .show()
    }
}
