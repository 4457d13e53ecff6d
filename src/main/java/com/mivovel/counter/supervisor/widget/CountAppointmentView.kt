/*
 * Compound view showing an icon, a count and a subtitle, configured from XML attributes at
 * construction and later through its setters. The constructor reads the styled attributes, keeps
 * them in the private fields, then routes them through the same public setters callers use, so XML
 * and code take one path to the child views.
 */
package com.mivovel.counter.supervisor.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.mivovel.counter.supervisor.R

class CountAppointmentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    private var countTextSize: Float = context.resources.getDimension(R.dimen._12sdp)
    private var icon: Int = R.drawable.ic_person
    private var subtitle: String = ""
    private var count: Int = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.view_count_appointment, this, true)

        @SuppressLint("Recycle") val typedArray = context.theme?.obtainStyledAttributes(
            attrs, R.styleable.CountAppointmentView, defStyleAttr, defStyleAttr)

        if (typedArray != null) {
            // The dimension is read in pixels, with the resource default as fallback, which is why
            // both size setters apply sizes with COMPLEX_UNIT_PX.
            countTextSize = typedArray.getDimension(R.styleable.CountAppointmentView_countTextSize, countTextSize)
            subtitle = typedArray.getString(R.styleable.CountAppointmentView_countViewSubtitle) ?: ""
            count = typedArray.getInteger(R.styleable.CountAppointmentView_countValue, 0)
            setSubtitle(subtitle)
            setCountTextSize(countTextSize)
            setCount(count)

            // Uses the attribute drawable when one is given, else the ic_person resource held in
            // icon.
            typedArray.getDrawable(R.styleable.CountAppointmentView_countViewIcon)?.let {
                findViewById<ImageView>(R.id.icViewCount).setImageDrawable(it)
            } ?: findViewById<ImageView>(R.id.icViewCount).setImageResource(icon)
            typedArray.recycle()
        }
    }

    fun setSubtitle(s: String) {
        findViewById<AppCompatTextView>(R.id.tvSubtitle).text = s
    }

    /**
     * Takes a dimension resource id, not a size; for example, passing R.dimen._12sdp resolves it
     * to pixels before applying it.
     */
    fun setCountTextSize(dimension: Int) {
        findViewById<TextView>(R.id.tvCount).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(dimension))
    }

    fun setCountTextSize(size: Float) {
        findViewById<TextView>(R.id.tvCount).setTextSize(TypedValue.COMPLEX_UNIT_PX,size)
    }

    fun setCount(count: Int) {
        findViewById<TextView>(R.id.tvCount).text = count.toString()
    }
}
