/*
 * Binds each suggestion service to a row showing its title, an on/off switch and a more link.
 * Switch toggles and more-link taps are reported through two optional callbacks that the owning
 * screen assigns. Callers replace the whole list through items and must call notifyDataSetChanged
 * afterwards, since the setter does not notify. Listeners are attached once per holder in init and
 * find their row through adapterPosition when the event fires.
 */
package com.mivovel.counter.supervisor.presentation.ui.suggestion

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.data.model.LstSuggestionService
import com.mivovel.counter.supervisor.widget.CustomSwitchButton

class SuggestionServiceAdapter : RecyclerView.Adapter<SuggestionServiceAdapter.ViewHolder>() {

    /**
     * While this is null, toggles are dropped.
     */
    var onCheckedChangeListener: ((suggestionCode: String, status: Boolean) -> Unit)? = null
    var onClickItemListener: ((item: LstSuggestionService) -> Unit)? = null
    var items = listOf<LstSuggestionService>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_item_suggestion_service,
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
        holder.tvTitle.text = item.suggestionTitle
        holder.switchButton.setSwitchChecked(item.status)
        // The divider shows under every row but the last. With 3 items, positions 0 and 1 show it
        // and position 2 hides it.
        holder.spaceLine.visibility = if (position < items.size - 1) View.VISIBLE else View.GONE
    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        val tvMore: TextView = view.findViewById(R.id.tvMore)
        val switchButton: CustomSwitchButton = view.findViewById(R.id.suggestionStatus)
        val spaceLine: View = view.findViewById(R.id.spaceLine)

        init {
            switchButton.setOnCheckedChangeListener {
                // The position is read when the event fires, not captured at bind time, so a
                // recycled holder reports the row it shows now; a row not laid out yet has none.
                val item = items.getOrNull(adapterPosition) ?: return@setOnCheckedChangeListener
                onCheckedChangeListener?.invoke(item.suggestionCode, it)
            }
            tvMore.setOnClickListener {
                val item = items.getOrNull(adapterPosition) ?: return@setOnClickListener
                onClickItemListener?.invoke(item)
            }
        }
    }

}
