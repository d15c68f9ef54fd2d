package com.lorrizo.hurdlex.util

import android.graphics.Color

/**
 * Colours derived from user names, for letter avatars.
 */
class EveryWaverColorUtils {
    companion object {
        /**
         * The same text always gives the same colour; null gives the colour of "".
         */
        fun colorFromString(text: String?): Int {
            val hue = Math.floorMod((text ?: "").hashCode(), 360).toFloat()
            return Color.HSVToColor(floatArrayOf(hue, 0.6f, 0.75f))
        }

        /**
         * Multiplies red, green and blue by factor, each capped at 255.
         */
        fun changeColorBrightness(color: Int, factor: Double): Int {
            fun scale(channel: Int) = (channel * factor).toInt().coerceIn(0, 255)
            return Color.argb(Color.alpha(color), scale(Color.red(color)), scale(Color.green(color)), scale(Color.blue(color)))
        }
    }
}
