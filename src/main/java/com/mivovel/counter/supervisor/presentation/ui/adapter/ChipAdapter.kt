/*
 * Shows each string of a list as the text of one inflated adapter_item_chip cell in a
 * RecyclerView, in list order. The item count and each bound position both read straight from the
 * current list.
 */
package com.mivovel.counter.supervisor.presentation.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mivovel.counter.supervisor.R

class ChipAdapter : RecyclerView.Adapter<ChipAdapter.ViewHolder>() {

    /**
     * Assigning a new list triggers no refresh, so the caller must notify the adapter afterwards.
     */
    var items : List<String> = emptyList()

    class ViewHolder(
        private val view : View
    ): RecyclerView.ViewHolder(view) {
        val chip: TextView
            get() = view.findViewById(R.id.chip)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder  =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_chip, parent, false))

    override fun getItemCount(): Int =
        items.count()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.chip.text = items[position]
    }
}
