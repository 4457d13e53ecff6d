/*
 * A RecyclerView adapter that shows a list of Tag rows, each with an optional badge, a title, an
 * optional subtitle and an optional close icon. It reads items on each bind. Editing or replacing
 * the list does not refresh rows by itself, because the adapter makes no notify call. A tap on a
 * close icon reports the row's adapter position through onCallbackDelete. Removing the item and
 * refreshing the list are left to the caller.
 */
package com.mivovel.counter.supervisor.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.widget.MaterialBadgeTextView

class TagServiceAdapter : RecyclerView.Adapter<TagServiceAdapter.ViewHolder>() {

    /**
     * Read at click time, so it can be set after the holders are made. A null value ignores the
     * tap.
     */
    var onCallbackDelete: ((position: Int) -> Unit)? = null
    var items: MutableList<Tag> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(inflater.inflate(R.layout.adapter_item_tag, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // tvBadge
        item.badgeCount?.let { badge ->
            holder.tvBadge.visibility = View.VISIBLE
            // The badge shows only when badgeCount is not null. For example, a badgeCount of 3
            // shows "3".
            holder.tvBadge.setBadgeCount("${item.badgeCount ?: position + 1}")
        } ?: kotlin.run { holder.tvBadge.visibility = View.GONE }

        // Icon close
        if (item.isClose)
            holder.ivClose.visibility = View.VISIBLE
        else
            holder.ivClose.visibility = View.GONE

        holder.tvTitle.text = item.title
        // An empty subtitle hides its view instead of leaving a blank line.
        holder.tvSubtitle.visibility =
            if (item.subtitle.isNotEmpty()) View.VISIBLE else View.GONE
        holder.tvSubtitle.text = item.subtitle
    }

    inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each getter calls findViewById again every time it is read.
         */
        val tvBadge: MaterialBadgeTextView get() = view.findViewById(R.id.tvBadge)
        val tvTitle: TextView get() = view.findViewById(R.id.tvTitle)
        val tvSubtitle: TextView get() = view.findViewById(R.id.tvSubtitle)
        val ivClose: ImageView get() = view.findViewById(R.id.ivClose)
        val space: Space get() = view.findViewById(R.id.space)

        init {
            ivClose.setOnClickListener {
                // This is RecyclerView.NO_POSITION (-1) when the holder has no position, such as
                // during removal, and that value is passed on unchanged.
                val position = adapterPosition
                onCallbackDelete?.invoke(position)
            }
        }
    }
}
