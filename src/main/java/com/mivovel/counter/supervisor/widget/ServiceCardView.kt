/*
 * Inflates view_service_card into a CardView at construction and adds no behavior of its own; it
 * is marked deprecated with an empty message.
 */
package com.mivovel.counter.supervisor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.cardview.widget.CardView
import com.mivovel.counter.supervisor.R

@Deprecated("")
class ServiceCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): CardView(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_service_card, this, true)
    }

}
