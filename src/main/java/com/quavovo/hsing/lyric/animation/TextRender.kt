/*
 * Draws one line of text, made of prefix, content and suffix, either horizontally or along a
 * vertical path. onSizeChanged builds the display string and shortens it with "..." to a fraction
 * of the canvas width. For vertical text it also builds the path. draw only uses these results, so
 * nothing appears until onSizeChanged has produced text2.
 */
package com.quavovo.hsing.lyric.animation

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path

class TextRender(json: String) : BaseLyricTemplate(json) {
    private val path = Path()
    private var text2: String? = null

    override fun onSizeChanged(canvas: Canvas, time: Float) {
        if (!text.content.isNullOrEmpty()) {
            // maxWidth defaults to 0.75 of the canvas width; on a 1080px canvas that is 810px.
            val maxWidth = (text.maxWidth ?: 0.75f) * canvas.width
            text2 = text.prefix.concat(text.content).concat(text.suffix)
            if (textPaint.measureText(text2) > maxWidth) {
                // Counts how many content characters fit in the width left after the prefix; the
                // suffix is dropped once the text is cut.
                val count = textPaint.breakText(
                    text.content,
                    0,
                    text.content!!.length,
                    true,
                    maxWidth - textPaint.measureText(text.prefix.orEmpty()),
                    null,
                )
                // Keeps count - 3 characters plus "..."; for example, count 10 keeps 7.
                // coerceAtLeast stops a negative end index when count is below 3.
                text2 = text.prefix.concat(text.content!!.substring(0, (count - 3).coerceAtLeast(0))).concat("...")
            }
        }
        if (!text.content.isNullOrEmpty() && text.orientation == "vertical") {
            // The path length equals the measured width of the displayed line, starting at y and
            // running downward.
            val hei = textPaint.measureText(text2)
            path.reset()
            // centerBaseline shifts the path so that the glyphs, laid along it, are centred on the
            // x position.
            path.moveTo(
                centerBaseline(scaleHeightFraction(canvas, x), textPaint),
                scaleWidthFraction(canvas, y),
            )
            path.lineTo(
                centerBaseline(scaleHeightFraction(canvas, x), textPaint),
                scaleWidthFraction(canvas, y) + hei,
            )
        }
    }

    override fun draw(canvas: Canvas, time: Long) {
        super.draw(canvas, time)
        // Empty until onSizeChanged has run with non-empty content.
        if (text2.isNullOrEmpty()) return

        if (text.orientation == "vertical") {
            canvas.drawTextOnPath(text2!!, path, 0f, 0f, textPaint)
        } else {
            canvas.drawText(
                text2!!,
                scaleHeightFraction(canvas, x),
                LyricPaintUtilsKt.centerTextVertically(scaleWidthFraction(canvas, y), textPaint),
                textPaint,
            )
        }
    }

    /**
     * Tolerates null on either side and returns null only when both sides are null.
     */
    fun String?.concat(str: String?): String? {
        if (str == null) {
            return this
        }
        if (this == null) {
            return str
        }
        return this + str
    }

    override fun getDefaultX(): Float = 0.5f

    override fun getDefaultY(): Float = 0.5f

    override fun getDefaultBgColor(): Int = Color.TRANSPARENT

    /**
     * Moves a centre line to a baseline. For example, ascent -20 and descent 5 give a height of 25
     * and an offset of 7.5, so the result is y - 7.5.
     */
    private fun centerBaseline(
        y: Float,
        paint: Paint,
    ): Float {
        val fontMetrics = paint.fontMetrics
        val d = fontMetrics.descent
        val a = fontMetrics.ascent
        val height = d - a
        val offset = height / 2 - d
        return y - offset
    }
}
