/*
 * Wraps a switch together with a status label, keeping the label's text and color in step with the
 * switch state. Every state change goes through setSwitchChecked, both for the XML attribute at
 * construction and from the switch's change callback, which the constructor installs with a
 * listener that only re-syncs the label.
 */
package com.mivovel.counter.supervisor.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.mivovel.counter.supervisor.R

class CustomSwitchButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_switch_custom, this, true)

        @SuppressLint("Recycle") val typedArray = context.theme?.obtainStyledAttributes(
            attrs, R.styleable.CustomSwitchButton, defStyleAttr, defStyleAttr)
        if (typedArray != null) {
            setSwitchChecked(typedArray.getBoolean(R.styleable.CustomSwitchButton_csb_checked, false))
            typedArray.recycle()
        }
        setOnCheckedChangeListener {
            setSwitchChecked(it)
        }
    }

    fun setOnCheckedChangeListener(l: (Boolean) -> Unit) {
        // After the caller's lambda runs, setSwitchChecked re-syncs the label, so a
        // caller-supplied listener does not need to update the label itself.
        findViewById<SwitchButton>(R.id.switchButton).setOnCheckedChangeListener { _, b ->
            l.invoke(b)
            setSwitchChecked(b)
        }
    }

    fun setSwitchChecked(isChecked: Boolean) {
        // The switch is set first and then the label; true gives the on text in green, false the
        // off text in gray.
        findViewById<SwitchButton>(R.id.switchButton).isChecked = isChecked
        if (isChecked) {
            findViewById<TextView>(R.id.tvStatus).setText(R.string.default_txt_on)
            findViewById<TextView>(R.id.tvStatus).setTextColor(ContextCompat.getColor(context,R.color.color_text_green))
        } else {
            findViewById<TextView>(R.id.tvStatus).setTextColor(ContextCompat.getColor(context,R.color.color_text_gray))
            findViewById<TextView>(R.id.tvStatus).setText(R.string.default_txt_off)
        }
    }
}
