/*
 * Shows one service as a radio-button row in a Groupie list and passes its serviceCode to the
 * click callback. The radio only mirrors itemCheck, which the owner sets. A payload bind carrying
 * "ServiceChildItemGroup" refreshes just the checked state, and any other bind redraws the whole
 * row.
 */
package com.mivovel.counter.supervisor.presentation.ui.generate.holder

import com.mivovel.counter.supervisor.R
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item
import kotlinx.android.synthetic.main.adapter_item_child_generate_queue.view.*
import timber.log.Timber

class ServiceChildItemGroup(
    private val title: String,
    val serviceCode: String,
    private val itemClickListener: (code: String) -> Unit
) : Item<GroupieViewHolder>() {
    /**
     * This class only reads the flag and never writes it, so it must be set before a rebind for
     * the radio to change.
     */
    var itemCheck: Boolean = false

    init {
        extras["inset_type"] = "service_item"
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        with (viewHolder.itemView) {
            radioChildService.run {
                isChecked = itemCheck
                text = title
                setOnClickListener {
                    Timber.d("ChildGenQueueItem: $position")
                    itemClickListener.invoke(serviceCode)
                    // Re-reads itemCheck after the callback, so the radio shows the stored value
                    // rather than the checked state the tap itself gave it.
                    bindRadio(viewHolder)
                }
            }
        }
    }

    private fun bindRadio (viewHolder: GroupieViewHolder) {
        with (viewHolder.itemView) {
            radioChildService.run {
                isChecked = itemCheck
            }
        }
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int, payloads: MutableList<Any>) {
        Timber.d("ChildGenQueueItem payloads: $payloads")
        when {
            payloads.contains("ServiceChildItemGroup") -> {
                bindRadio(viewHolder)
            }
            else -> {
                bind(viewHolder, position)
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.adapter_item_child_generate_queue
    }

}
