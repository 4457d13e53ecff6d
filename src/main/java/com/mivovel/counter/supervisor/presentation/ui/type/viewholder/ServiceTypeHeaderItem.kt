/*
 * A Groupie item that binds the given prefix text into the header layout's tvQueueLinePrefix and
 * holds no state besides that string.
 */
package com.mivovel.counter.supervisor.presentation.ui.type.viewholder

import android.widget.TextView
import com.mivovel.counter.supervisor.R
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

/**
 * Section header: the group's queue line prefix.
 */
class ServiceTypeHeaderItem(private val queueLinePrefix: String) : Item<GroupieViewHolder>() {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.tvQueueLinePrefix).text = queueLinePrefix
    }

    override fun getLayout() = R.layout.adapter_item_service_type_header
}
