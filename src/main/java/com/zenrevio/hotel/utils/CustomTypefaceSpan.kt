package com.zenrevio.hotel.utils

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

/**
 * Sets the given typeface, for example one loaded from res/font, on the text the span covers, both
 * when it is drawn and when it is measured. family is only the name handed to TypefaceSpan.
 */
class CustomTypefaceSpan(family: String, private val newType: Typeface) : TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) {
        ds.typeface = newType
    }

    override fun updateMeasureState(paint: TextPaint) {
        paint.typeface = newType
    }
}
