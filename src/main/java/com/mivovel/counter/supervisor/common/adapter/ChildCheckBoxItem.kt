/*
 * A Groupie row with one checkbox. It reports each check change to the listener passed in and
 * recolors the label from the new state. The holder reference set in bind and cleared in unbind
 * lets outside code call updateUi while the row is shown. With no holder bound, updateUi only
 * stores the state, and the next bind applies it.
 */
package com.mivovel.counter.supervisor.common.adapter

import androidx.core.content.ContextCompat
import com.mivovel.counter.supervisor.R
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item
import android.widget.CheckBox

class ChildCheckBoxItem(
    private val title: String,
    val serviceCode: String,
    private var isSelected: Boolean = false,
    private val onCheckedChangeListener: (isChecked: Boolean) -> Unit
) : Item<GroupieViewHolder>() {

    /**
     * Holds the bound holder, so updateUi can reach the view outside bind, until it is recycled.
     */
    var holder: GroupieViewHolder? = null

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        holder = viewHolder
        viewHolder.itemView.findViewById<CheckBox>(R.id.checkbox).apply {
            // The listener is attached before updateUi sets isChecked, so setting it in bind can
            // also reach this listener.
            setOnCheckedChangeListener { _, isChecked ->
                onCheckedChangeListener.invoke(isChecked)
                updateUi(isChecked)
            }
            text = title
        }
        updateUi(isSelected)
    }

    override fun unbind(viewHolder: GroupieViewHolder) {
        // A recycled holder shows another row next, so this item stops reaching it.
        if (holder === viewHolder) holder = null
    }

    /**
     * Stores the state first, so a later bind shows it even when no view is attached now.
     */
    fun updateUi(isSelected: Boolean) {
        this.isSelected = isSelected
        with(holder?.itemView?.context) {
            holder?.itemView?.findViewById<CheckBox>(R.id.checkbox)?.apply {
                isChecked = this@ChildCheckBoxItem.isSelected
                // A checked box uses color_text and an unchecked one uses default_color_text.
                findViewById<CheckBox>(R.id.checkbox).setTextColor(
                    ContextCompat.getColor(
                        this@with!!,
                        if (isSelected) R.color.color_text else R.color.default_color_text
                    )
                )
            }
        }
    }

    override fun getLayout() = R.layout.adapter_child_check_box_transaction
}
