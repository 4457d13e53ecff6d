package com.mivovel.counter.supervisor.presentation.ui.type.viewholder

import com.mivovel.counter.supervisor.R
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

/**
 * "No services" row under a group without services; nothing to bind.
 */
class ServiceTypeTextEmpty : Item<GroupieViewHolder>() {
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {

    }

    override fun getLayout() = R.layout.adapter_item_service_type_empty
}
