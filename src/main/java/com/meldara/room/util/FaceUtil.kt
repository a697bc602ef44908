/*
 * Converts face rectangles between a display box and an image fitted into it by covering the box
 * with centered cropping. Each method picks the binding axis by comparing width and height ratios,
 * then offsets coordinates by half the overflow on the other axis. interactiveTranslate and
 * interactiveReTranslate invert each other: with box 100x100 and image 200x400, frame
 * (10,10,20,20) becomes Rect(20,70,100,200), which maps back to Point(10,10).
 */
package com.meldara.room.util

class FaceUtil {
    companion object {

        /**
         * Maps a frame from box coordinates to image pixels. scale is the smaller image-to-box
         * ratio, and diff is the part of the image, in box units, cropped from one side of the
         * other axis. Example: box 100x100 and image 200x400 give scale 2 and diff 50, so frame
         * (10,10,20,20) becomes (20,120,40,40).
         */
        fun cropTranslate(box: Size, img: Size, frame: Rect): Rect {
            val isWidthRatio = img.width.toDouble() / box.width < img.height.toDouble() / box.height
            val scale = if (isWidthRatio) img.width.toDouble() / box.width else img.height.toDouble() / box.height
            val diff = if (isWidthRatio) {
                (img.height / scale - box.height)/ 2
            } else {
                (img.width / scale - box.width)/ 2
            }
            var x = frame.x.toDouble()
            var y = frame.y.toDouble()
            if(isWidthRatio) {
                y += diff
            } else {
                x += diff
            }
            return Rect(
                (x * scale).toInt(),
                (y * scale).toInt(),
                (frame.width * scale).toInt(),
                (frame.height * scale).toInt()
            )
        }

        /**
         * Returns the frame's center, shifted by half the overflow of the scaled image, together
         * with that scaled image size. xDiff and yDiff use integer division, so an odd overflow
         * loses half a pixel.
         */
        fun interactiveTranslate(box: Size, img: Size, frame: Rect): Rect {
            val isWidthRatio = img.width.toDouble() / box.width < img.height.toDouble() / box.height
            val scale = if (isWidthRatio) box.width.toDouble() / img.width else box.height.toDouble() / img.height
            val imgWidth = if(isWidthRatio) box.width else (img.width * scale).toInt()
            val imgHeight = if(isWidthRatio) (img.height * scale).toInt() else box.height
            val xDiff = if(isWidthRatio) 0 else (imgWidth - box.width)/ 2
            val yDiff = if(isWidthRatio) (imgHeight - box.height)/ 2 else 0
            return Rect(
                frame.x + xDiff + frame.width / 2,
                frame.y + yDiff + frame.height / 2,
                imgWidth,
                imgHeight
            )
        }

        /**
         * center holds a center point plus the scaled image size. The overflow is subtracted on
         * the cropped axis, and half the frame size is subtracted to give a top-left corner.
         * Negative results clamp to 0, with no upper bound.
         */
        fun interactiveReTranslate(box: Size, center: Rect, frame: Size): Point {
            val isWidthRatio = center.width.toDouble() / box.width < center.height.toDouble() / box.height
            val scale = if (isWidthRatio) box.width.toDouble() / center.width else box.height.toDouble() / center.height
            val diff = if (isWidthRatio) {
                (center.height * scale - box.height)/ 2
            } else {
                (center.width * scale - box.width)/ 2
            }
            val nx = (if(isWidthRatio) {
                center.x * scale - frame.width / 2
            } else {
                center.x * scale - diff - frame.width / 2
            }).toInt()
            val ny = (if(isWidthRatio) {
                center.y * scale - diff - frame.height / 2
            } else {
                center.y * scale - frame.height / 2
            }).toInt()
            return Point(
                if (nx > 0) nx else 0,
                if (ny > 0) ny else 0
            )
        }

        /**
         * Shifts the frame by half the extra extent that matchImg's aspect ratio adds, then scales
         * by the smaller ratio. frame.x and frame.y act as a center, because half the size is
         * subtracted at the end. Example: origin 100x100, match 200x400 and frame (50,50,20,20)
         * give Rect(80,180,40,40).
         */
        fun patchRemoteFrame(originImg: Size, frame: Rect, matchImg: Size): Rect {
            val isWidthRatio = matchImg.height.toDouble() / originImg.height > matchImg.width.toDouble() / originImg.width
            val scale = if (isWidthRatio) matchImg.width.toDouble() / originImg.width else matchImg.height.toDouble() / originImg.height
            val diff = if (isWidthRatio) {
                ((matchImg.height / scale).toInt() - originImg.height) / 2
            } else {
                ((matchImg.width / scale).toInt() - originImg.width) / 2
            }
            val x = if(isWidthRatio) frame.x else frame.x + diff
            val y = if(isWidthRatio) frame.y + diff else frame.y
            val width = frame.width * scale
            val height = frame.height * scale
            var centerX = x * scale
            var centerY = y * scale
            val halfWidth = width / 2
            // 防止头像超出图像
            if(centerX + halfWidth > matchImg.width) {
                centerX = matchImg.width - halfWidth
            } else if(centerX - halfWidth < 0.0) {
                centerX = halfWidth
            }
            val halfHeight = height / 2
            if(centerY + halfHeight > matchImg.height) {
                centerY = matchImg.height - halfHeight
            } else if(centerY - halfHeight < 0.0) {
                centerY = halfHeight
            }
            return Rect(
                (centerX - halfWidth).toInt(),
                (centerY - halfHeight).toInt(),
                width.toInt(),
                height.toInt()
            )
        }
    }
}
