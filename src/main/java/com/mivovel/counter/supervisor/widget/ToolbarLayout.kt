package com.mivovel.counter.supervisor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import com.mivovel.counter.supervisor.R

/**
 * Status bar of a screen: one icon for the network and one for the printer.
 */
class ToolbarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_toolbar_layout, this, true)
        setStatusToolbar(false, false)
    }

    fun setStatusToolbar(printerConnected: Boolean, networkConnected: Boolean) {
        setPrinterConnected(printerConnected)
        setNetworkConnected(networkConnected)
    }

    fun setPrinterConnected(connected: Boolean) {
        findViewById<ImageView>(R.id.ivPrinterStatus)
            .setImageResource(if (connected) R.drawable.ic_toolbar_printer_on else R.drawable.ic_toolbar_printer_off)
    }

    fun setNetworkConnected(connected: Boolean) {
        findViewById<ImageView>(R.id.ivNetworkStatus)
            .setImageResource(if (connected) R.drawable.ic_toolbar_network_on else R.drawable.ic_toolbar_network_off)
    }
}
