/*
 * Image view that renders any drawable in grayscale: a color matrix with saturation zero is
 * installed as the color filter once at construction, so images set later lose their color too.
 */
package com.mivovel.counter.supervisor.widget

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.util.AttributeSet
import android.widget.ImageView

class ImageMonochromeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ImageView(context, attrs, defStyleAttr) {
    init {
        val matrix = ColorMatrix()
        matrix.setSaturation(0f)
        colorFilter = ColorMatrixColorFilter(matrix)
    }
}
