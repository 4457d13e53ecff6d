/*
 * A Groupie row that only shows the space-line layout and binds no data.
 */
package com.mivovel.counter.supervisor.common.adapter

import com.mivovel.counter.supervisor.R
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

class SpaceLineItem : Item<GroupieViewHolder>() {
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {

    }

    override fun getLayout() = R.layout.adapter_item_space_line
}
