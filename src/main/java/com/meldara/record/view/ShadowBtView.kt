/*
 * A card-shaped button that inflates view_cv_sbtv and takes its label, enabled state, text colour,
 * text size and background from XML attributes. The numeric type attribute picks one of three
 * TypeEnum styles, each pairing a background drawable with a text colour. setText and setEnable
 * can change the label and the state later.
 */
package com.meldara.record.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.meldara.common.setColorRes
import com.meldara.common.utils.DisplayUtils
import com.meldara.record.R

class ShadowBtView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : CardView(context, attrs, defStyleAttr) {
    var root: View? = null

    init {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        root = LayoutInflater.from(context).inflate(R.layout.view_cv_sbtv, this)
        minimumWidth = DisplayUtils.dp2px(context, 90f)
        minimumHeight = DisplayUtils.dp2px(context, 32f)
        val tv = root?.findViewById<TextView>(R.id.tv_text)
        setPaddingRelative(
            DisplayUtils.dp2px(context, 16f), DisplayUtils.dp2px(context, 5f),
            DisplayUtils.dp2px(context, 5f), DisplayUtils.dp2px(context, 16f)
        )
        // When the view is created without XML attributes, none of the text, colour, size or
        // background is applied, and the inflated layout's defaults stay.
        if (attrs != null) {
            val ar = context.obtainStyledAttributes(attrs, R.styleable.ShadowBtView)
            // Attributes are read by their position in the ShadowBtView styleable array: 3 is the
            // type, 2 the text, 0 the enabled flag and 1 the text size. A missing type gives -1,
            // which find turns into TYPE_1.
            val type = TypeEnum.find(ar.getInt(3, -1))
            setText(ar.getString(2) ?: "")
            setEnable(ar.getBoolean(0, true))
            tv?.setColorRes(type.tvColor)
            // TextView reads this value in sp, so the default is 15sp.
            tv?.textSize = ar.getFloat(1, 15f)
            setBackgroundResource(type.bg)
            // recycle hands the TypedArray back once every read is done, and it must not be used
            // after this.
            ar.recycle()
        }

    }

    fun setText(text: CharSequence) {
        root?.findViewById<TextView>(R.id.tv_text)?.text = text
    }

    fun setEnable(enable: Boolean) {
        isEnabled = enable
    }

    private enum class TypeEnum(val type: Int, val bg: Int, val tvColor: Int) {
        TYPE_1(1, R.drawable.bg_select_001, R.color.color_666666),
        TYPE_2(2, R.drawable.bg_select_002, R.color.color_F65348),
        TYPE_3(3, R.drawable.bg_select_003, R.color.color_ffffff), ;

        companion object {
            // Falls back to TYPE_1 for unknown types
            fun find(type: Int): TypeEnum {
                return values().firstOrNull { it.type == type } ?: TYPE_1
            }
        }
    }


}
