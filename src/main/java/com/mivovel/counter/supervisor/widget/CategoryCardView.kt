/*
 * Card that inflates a fixed layout into itself and exposes properties whose setters write
 * straight into its child text views: a title, a current queue value with its color, and a current
 * device label. The backing fields keep the last assigned value, but the initial defaults are
 * never pushed to the views, so each view shows the layout's own content until its property is
 * assigned.
 */
package com.mivovel.counter.supervisor.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.mivovel.counter.supervisor.R

class CategoryCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CardView(context, attrs, defStyleAttr) {

    var textTitle: CharSequence = ""
        set(value) {
            field = value
            findViewById<AppCompatTextView>(R.id.tvTitle).text = value
        }

    var textCurrentQueue: CharSequence = ""
        set(value) {
            field = value
            findViewById<AppCompatTextView>(R.id.tvCurrentQueue).text = value
        }

    /**
     * Takes a color resource id, resolved through ContextCompat; this and currentQueueColorCode
     * both color the same text view, so whichever is assigned last decides the color.
     */
    var currentQueueColor: Int = R.color.color_text_red
        set(value) {
            field = value
            findViewById<AppCompatTextView>(R.id.tvCurrentQueue).setTextColor(ContextCompat.getColor(context, value))
        }

    var currentQueueColorCode: String = "#BDBDBD"
        set(value) {
            findViewById<AppCompatTextView>(R.id.tvCurrentQueue).setTextColor(Color.parseColor(value))
            field = value
        }

    var textCurrentDevice: CharSequence = ""
        set(value) {
            field = value
            findViewById<AppCompatTextView>(R.id.tvCurrentDevice).text = value
        }
    init {
        LayoutInflater.from(context).inflate(R.layout.view_category_card, this, true)
        findViewById<AppCompatTextView>(R.id.tvWaiting).text = context.resources.getString(R.string.statistic_txt_txt_waiting) + ":"
    }
}
