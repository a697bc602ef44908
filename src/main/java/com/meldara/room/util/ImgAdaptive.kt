/*
 * Tracks a bitmap placed inside an area and converts its placement to and from area-relative
 * ImgData. Construction fits the bitmap into 60% of the area's width and 75% of its height,
 * centered horizontally at the top. rotate, move and scale mutate the shared rect, and each
 * returns interactiveTranslate. patch applies incoming ImgData and returns the base rectangle
 * around the same center.
 */
package com.meldara.room.util

import android.graphics.Bitmap

class ImgAdaptive(private val area: Size, val img: Bitmap) {

    /**
     * x and y are the top-left of the rendered bounds after rotation and scaling; width and height
     * keep the unrotated size at scale 1.
     */
    val rect: ImgRect

    init {
        val width = area.width * 0.6
        val height = area.height * 0.75
        // Example: area 1000x2000 gives a 600x1500 target. A 300x1000 bitmap has 0.5 < 0.67, so
        // height binds, giving 450x1500 at x 275.
        val isWidthRatio = img.width.toFloat() / width < img.height.toFloat() / height
        val scale = if (isWidthRatio) img.height / height else img.width.toFloat() / width
        var imageWidth = 0
        var imageHeight = 0
        if(isWidthRatio) {
            imageWidth = (img.width / scale).toInt()
            imageHeight = height.toInt()
        } else {
            imageWidth = width.toInt()
            imageHeight = (img.height / scale).toInt()
        }
        val x = ((area.width.toFloat() - imageWidth) / 2).toInt()
        rect = ImgRect(x, 0, imageWidth, imageHeight, 0, 1f)
    }

    fun rotate(): ImgData {
        val oldRect = getCenterPoint()
        val height = oldRect.height
        val width = oldRect.width
        // The old rendered height becomes the new rendered width, so subtracting half of it from
        // the old center keeps the center fixed.
        rect.rotate = (rect.rotate + 90) % 360
        rect.x = oldRect.x - height / 2
        rect.y = oldRect.y - width / 2
        return interactiveTranslate()
    }

    fun move(position: Point): ImgData {
        rect.x = position.x
        rect.y = position.y
        return interactiveTranslate()
    }

    fun scale(rate: Float): ImgData {
        val oldRect = getCenterPoint()
        rect.scale = rate
        val renderSize = getRenderSize()
        rect.x = oldRect.x - renderSize.width / 2
        rect.y = oldRect.y - renderSize.height / 2
        return interactiveTranslate()
    }

    fun patch(interactiveData: ImgData): PatchData {
        val centerX = area.width * interactiveData.x
        val centerY = area.height * interactiveData.y
        rect.rotate = interactiveData.rotate % 360
        rect.scale = interactiveData.scale
        val renderSize = getRenderSize()
        rect.x = (centerX - renderSize.width / 2).toInt()
        rect.y = (centerY - renderSize.height / 2).toInt()
        // PatchData uses the base size, so this top-left differs from rect's whenever the image is
        // rotated or scaled.
        val px = (centerX - rect.width / 2).toInt()
        val py = (centerY - rect.height / 2).toInt()
        return PatchData(px, py, rect.width, rect.height,
                rect.rotate, rect.scale)
    }

    fun interactiveTranslate(): ImgData {
        val renderSize = getRenderSize()
        // The center is expressed as fractions of the area: the initial example gives
        // (275+225)/1000 = 0.5 and 750/2000 = 0.375.
        val cx = (rect.x + renderSize.width / 2).toFloat() / area.width
        val cy = (rect.y + renderSize.height / 2).toFloat() / area.height
        return ImgData(cx, cy, rect.rotate, rect.scale)
    }

    private fun getCenterPoint(): Rect {
        val renderSize = getRenderSize()
        return Rect(rect.x + renderSize.width / 2,
            rect.y + renderSize.height / 2,
                renderSize.width, renderSize.height)
    }

    private fun getRenderSize(): Size {
        val width = ((if(rect.rotate % 180 == 0) rect.width else rect.height) * rect.scale).toInt()
        val height = ((if(rect.rotate % 180 == 0) rect.height else rect.width) * rect.scale).toInt()
        return Size(width, height)
    }
}
