/*
 * Header row of a Groupie ExpandableGroup that shows a title and an expand or collapse icon, and
 * toggles the group when tapped. Groupie passes the group in through setExpandableGroup before the
 * row is bound. Bind reads that lateinit field, so binding earlier would throw. Payload binds are
 * only logged and handed to the default handling.
 */
package com.mivovel.counter.supervisor.presentation.ui.generate.holder

import com.mivovel.counter.supervisor.R
import com.xwray.groupie.ExpandableGroup
import com.xwray.groupie.ExpandableItem
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item
import kotlinx.android.synthetic.main.adapter_gen_queue_header.view.*
import timber.log.Timber

class ServiceExpandableItem(
    private val title: String
) : Item<GroupieViewHolder>(), ExpandableItem {

    private lateinit var expandableGroup: ExpandableGroup

    init {
        extras["inset_type"] = "q"
    }

    override fun setExpandableGroup(onToggleListener: ExpandableGroup) {
        expandableGroup = onToggleListener
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        with (viewHolder.itemView) {
            tvTitle.run {
                text = title
            }
            // Each full bind draws the icon of the group's current state; a click redraws it.
            bindExpand(viewHolder, expandableGroup.isExpanded)
            viewHolder.itemView.setOnClickListener {
                expandableGroup.onToggleExpanded()
                bindExpand(viewHolder, expandableGroup.isExpanded)
            }
        }
    }
    override fun bind(viewHolder: GroupieViewHolder, position: Int, payloads: MutableList<Any>) {
        Timber.d("GenQueueHeaderItem payloads: $payloads")

        super.bind(viewHolder, position, payloads)
    }
    fun bindExpand(viewHolder: GroupieViewHolder, isExpanded: Boolean) {
        with (viewHolder.itemView) {
            ivExpandable.run {
                // The icon shows the action a tap will take. For example, a tap on a collapsed
                // group makes isExpanded true, so the collapse icon is drawn.
                setImageResource(if (isExpanded) R.drawable.ic_collapse_black_24dp else R.drawable.ic_expand_more_black)
            }
        }
    }
    override fun getLayout(): Int {
        return R.layout.adapter_gen_queue_header
    }
}
