/*
 * Shows a row with a label and a check image inflated from view_item_text_checked. isChecked shows
 * or hides the image and switches the label between blue and gray. Every setter writes straight
 * into the inflated children, so the properties work only once init has inflated the layout.
 * Styled attributes supply the starting text and label gravity.
 */
package com.mivovel.counter.supervisor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.mivovel.counter.supervisor.R

class TextCheckedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): LinearLayout(context, attrs, defStyleAttr) {

    var text: String? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.tvLanguage).text = field
        }

    var isChecked = false
        set(value) {
            field = value
            findViewById<ImageView>(R.id.ivCheckSelector).visibility = if (field) View.VISIBLE else View.INVISIBLE
            findViewById<TextView>(R.id.tvLanguage).setTextColor(
                ContextCompat.getColor(
                    context, if (field) R.color.color_text_blue else R.color.color_text_gray
                )
            )
        }

    /**
     * This changes only the label's gravity; the row's own gravity is taken once in init from the
     * default, so later values do not move the row.
     */
    var textGravity = Gravity.CENTER
        set(value) {
            field = value
            findViewById<TextView>(R.id.tvLanguage).gravity = value
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_item_text_checked, this, true)
        orientation = HORIZONTAL
        gravity = textGravity
        // Assigning here runs the setter, which the declaration initializer does not, so the check
        // starts hidden and the label gray.
        isChecked = false
        val typedArray = context.theme?.obtainStyledAttributes(attrs, R.styleable.TextCheckedView, defStyleAttr, defStyleAttr)
        typedArray?.let {
            text = typedArray.getString(R.styleable.TextCheckedView_text)
            // Falls back to the current value, so when bme_gravity is absent the label stays at
            // CENTER.
            textGravity = it.getInt(R.styleable.TextCheckedView_bme_gravity, textGravity)
            typedArray.recycle()
        }
    }

}
