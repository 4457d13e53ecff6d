/*
 * Holds a sticky-header row view and looks up its tvHeaderTitle text view again each time the
 * title is read.
 */
package com.mivovel.counter.supervisor.presentation.ui.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mivovel.counter.supervisor.R

class HeadViewHolder(
    private val view: View
) : RecyclerView.ViewHolder(view) {
    val tvHeaderTitle: TextView
        get() = view.findViewById(R.id.tvHeaderTitle)
}
