/*
 * Horizontal settings row with an icon, a label and a value, filled from XML attributes and kept
 * current through two string properties. Each property setter stores the value and writes it to
 * its text view, showing null as an empty string.
 */
package com.mivovel.counter.supervisor.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.mivovel.counter.supervisor.R

class ItemSettingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    var textSetting: String? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.tv_setting).text = value ?: ""
        }

    var textSettingValue: String? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.tv_setting_value).text = value ?: ""
        }

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.view_item_setting, this, true)

        @SuppressLint("Recycle") val typedArray = context.theme?.obtainStyledAttributes(
            attrs, R.styleable.ItemSettingView, defStyleAttr, defStyleAttr)

        if (typedArray != null) {
            // Without the icon attribute, the image view keeps whatever image the inflated layout
            // gives it.
            typedArray.getDrawable(R.styleable.ItemSettingView_isv_icon)?.let {
                findViewById<ImageView>(R.id.iv_setting_icon).setImageDrawable(it)
            }
            // Assigned through the properties rather than the fields so the setters also update
            // the text views; a missing attribute yields null and therefore empty text.
            textSetting = typedArray.getString(R.styleable.ItemSettingView_isv_text)
            textSettingValue = typedArray.getString(R.styleable.ItemSettingView_isv_value)

            typedArray.recycle()
        }
    }
}
