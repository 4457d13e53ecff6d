/*
 * Turns a list of counters into rows, each showing the counter's name, a status label chosen from
 * two flags, and a separator line. The activity replaces items with a whole new list and then
 * calls notifyDataSetChanged, so every row is bound again. That full rebind is also what keeps
 * each separator correct after the list size changes.
 */
package com.mivovel.counter.supervisor.presentation.ui.counter.all

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.data.model.CounterResponse

/**
 * The click callback is passed in by the activity, so the adapter itself never starts another
 * screen.
 */
class AllCounterServiceAdapter(private val onclickItemListener: (item: CounterResponse) -> Unit) :
    RecyclerView.Adapter<AllCounterServiceAdapter.ViewHolder>() {

    var items: MutableList<CounterResponse> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_item_all_counter_service,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.tvCounterService.text = item.counterName
        // If status is false, the row shows not-logged-in in the default colour, whatever
        // openCloseFlag holds. If status is true, openCloseFlag chooses between on in green and
        // pause in the orange colour.
        if (item.status) {
            if (item.openCloseFlag) {
                holder.tvStatus.run {
                    setText(R.string.all_counter_service_txt_on)
                    setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.color_text_green
                        )
                    )
                }

            } else {
                holder.tvStatus.run {
                    setText(R.string.all_counter_service_txt_pause)
                    setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.color_text_oren
                        )
                    )
                }
            }
        } else {
            holder.tvStatus.run {
                setText(R.string.all_counter_service_txt_not_logged_in)
                setTextColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.default_color_text
                    )
                )
            }
        }

        // The listener is set again on every bind and captures this row's item, so a recycled view
        // never reports the counter it showed before.
        holder.itemView.setOnClickListener {
            onclickItemListener(item)
        }

        holder.spaceLine.run {
            // With three items, positions 0 and 1 show the line and position 2 hides it. INVISIBLE
            // keeps the space it takes up, so every row has the same height.
            visibility = if (position < items.size - 1) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * The two text views are looked up again each time they are read, while spaceLine is looked up
     * once when the holder is built.
     */
    class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        val tvCounterService: TextView
            get() = view.findViewById<TextView>(R.id.tvCounterService)

        val tvStatus: TextView
            get() = view.findViewById<TextView>(R.id.tvStatus)

        val spaceLine: View = view.findViewById<View>(R.id.spaceLine)
    }
}
