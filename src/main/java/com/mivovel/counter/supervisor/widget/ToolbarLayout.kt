/*
 * A LinearLayout that inflates the toolbar layout into itself and switches two icons between on
 * and off drawables for the printer and network states.
 */
package com.mivovel.counter.supervisor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import com.mivovel.counter.supervisor.R

/**
 * The status bar at the top of each screen: the network and printer state.
 */
class ToolbarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        // attachToRoot true makes the inflated views children of this layout, which the setters'
        // findViewById calls rely on.
        LayoutInflater.from(context).inflate(R.layout.view_toolbar, this, true)
    }

    /**
     * Sets both icons in one call; neither depends on the other.
     */
    fun setStatusToolbar(printerConnected: Boolean, networkConnected: Boolean) {
        setPrinterConnected(printerConnected)
        setNetworkConnected(networkConnected)
    }

    fun setPrinterConnected(connected: Boolean) {
        findViewById<ImageView>(R.id.ivPrinterStatus)
            .setImageResource(if (connected) R.drawable.ic_printer_on else R.drawable.ic_printer_off)
    }

    fun setNetworkConnected(connected: Boolean) {
        findViewById<ImageView>(R.id.ivNetworkStatus)
            .setImageResource(if (connected) R.drawable.ic_network_on else R.drawable.ic_network_off)
    }
}
