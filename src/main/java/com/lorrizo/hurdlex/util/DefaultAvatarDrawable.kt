/*
 * Draws a filled circle with one centred letter, scaled to whatever bounds it is given. Alpha and
 * colour filter are applied to both paints together, so disc and letter fade or tint as one.
 */
package com.lorrizo.hurdlex.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable

/**
 * A round avatar: the letter in foregroundColor on a backgroundColor disc. It has an intrinsic
 * size of 64dp, so views that draw it through a bitmap can size one.
 */
class DefaultAvatarDrawable(context: Context, private val letter: String, foregroundColor: Int,
                            backgroundColor: Int) : Drawable() {
    /**
     * Converts 64dp to pixels once, for example 128 px at density 2.0.
     */
    private val size = (64 * context.resources.displayMetrics.density).toInt()
    private val discPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = backgroundColor }
    private val letterPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = foregroundColor
        textAlign = Paint.Align.CENTER
        typeface = Typeface.DEFAULT_BOLD
    }

    override fun draw(canvas: Canvas) {
        // The disc fits the shorter side and is centred: bounds of 200 by 100 give a 100 px disc.
        val side = minOf(bounds.width(), bounds.height()).toFloat()
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), side / 2, discPaint)
        // The letter's text size is half the diameter, so a 100 px disc gets 50 px text.
        letterPaint.textSize = side / 2
        // Ascent is negative and descent positive, so taking off their mean centres the glyph
        // vertically: with ascent -40 and descent 10, the baseline sits 15 px below the centre.
        val baseline = bounds.exactCenterY() - (letterPaint.descent() + letterPaint.ascent()) / 2
        canvas.drawText(letter, bounds.exactCenterX(), baseline, letterPaint)
    }

    override fun getIntrinsicWidth() = size

    override fun getIntrinsicHeight() = size

    override fun setAlpha(alpha: Int) {
        discPaint.alpha = alpha
        letterPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        discPaint.colorFilter = colorFilter
        letterPaint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
