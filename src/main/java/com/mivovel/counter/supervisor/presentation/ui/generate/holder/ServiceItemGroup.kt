/*
 * Top-level service row in a Groupie list, drawn as a radio button whose checked state mirrors the
 * owner-set itemCheck field. Tapping it passes serviceCode to the callback. Unlike the child row,
 * a click does not redraw the radio, so it keeps the state the tap gave it until the next bind.
 */
package com.mivovel.counter.supervisor.presentation.ui.generate.holder

import com.mivovel.counter.supervisor.R
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item
import kotlinx.android.synthetic.main.adapter_item_generate_queue.view.*
import timber.log.Timber

class ServiceItemGroup(
    private val title: String,
    val serviceCode: String,
    private val itemClickListener: (serviceCode: String) -> Unit
) : Item<GroupieViewHolder>() {
    var itemCheck: Boolean = false

    init {
        extras["inset_type"] = "service_item"
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        with (viewHolder.itemView) {
            radioService.run {
                isChecked = itemCheck
                text = title
                setOnClickListener {
                    Timber.d("GenQueueItem: $position")
                    itemClickListener.invoke(serviceCode)
                }
            }
        }
    }

    private fun bindRadio (viewHolder: GroupieViewHolder) {
        with (viewHolder.itemView) {
            radioService.run {
                isChecked = itemCheck
            }
        }
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int, payloads: MutableList<Any>) {
        Timber.d("GenQueueItem payloads: $payloads")
        when {
            // Matches the same payload string as ServiceChildItemGroup, so one payload refreshes
            // only the checked state of both row kinds. Any other payload, or none, falls through
            // to the full bind.
            payloads.contains("ServiceChildItemGroup") -> {
                bindRadio(viewHolder)
            }
            else -> {
                bind(viewHolder, position)
            }
        }
    }
    override fun getLayout(): Int {
        return R.layout.adapter_item_generate_queue
    }

}
