/*
 * Draws one bitmap at a movable offset and lets the user drag it with one finger; touch events
 * update the offset and onDraw paints the bitmap there.
 */
package com.meldara.record.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class MovingImage(context: Context?, attributeSet: AttributeSet?) : View(context, attributeSet) {

    private var downX = 0f
    private var downY = 0f
    private var offsetX = 0f
    private var offsetY = 0f
    private var originOffsetX = 0f
    private var originOffsetY = 0f

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Must be set through setBitmap before the first draw, or onDraw fails on the uninitialized
     * property.
     */
    private lateinit var mBitmap: Bitmap

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawBitmap(mBitmap, offsetX, offsetY, paint)
    }

    fun setBitmap(bitmap: Bitmap) {
        mBitmap = bitmap
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                originOffsetX = offsetX
                originOffsetY = offsetY
            }
            MotionEvent.ACTION_MOVE -> {
                // The new offset is the offset at touch-down plus the finger's travel, e.g. offset
                // 10, down at 50, move to 80 gives 40.
                offsetX = event.x - downX + originOffsetX
                offsetY = event.y - downY + originOffsetY
                invalidate()
            }
        }
        // Consuming every event keeps MOVE events arriving after DOWN.
        return true
    }
}
