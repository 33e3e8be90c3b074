package com.zenrevio.hotel.utils

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.TypedValue
import kotlin.math.ceil

/**
 * Draws a short text, such as a unit after an input field, as a drawable whose intrinsic size is
 * the size of that text.
 */
class TextDrawable(private val text: String) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, 16f, Resources.getSystem().displayMetrics
        )
        textAlign = Paint.Align.LEFT
    }

    override fun draw(canvas: Canvas) {
        // The baseline sits one ascent below the top, so the text fills the bounds' height.
        canvas.drawText(text, bounds.left.toFloat(), bounds.top - paint.ascent(), paint)
    }

    override fun getIntrinsicWidth(): Int {
        return ceil(paint.measureText(text)).toInt()
    }

    override fun getIntrinsicHeight(): Int {
        return ceil(paint.descent() - paint.ascent()).toInt()
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
