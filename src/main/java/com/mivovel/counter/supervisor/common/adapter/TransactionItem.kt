/*
 * Renders a selectable, expandable header row whose selected state is derived from a map of child
 * codes to checked flags. bind keeps the current view holder so later updateChild or revertChange
 * calls can repaint the title colour, badge and check icon at once. unbind drops that holder, so
 * changes made while the row is off screen only update the map until the next bind.
 */
package com.mivovel.counter.supervisor.common.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.widget.MaterialBadgeTextView
import com.xwray.groupie.ExpandableGroup
import com.xwray.groupie.ExpandableItem
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

import timber.log.Timber

class TransactionItem (private val title: String,
                       var isSelected: Boolean = false,
                       private var badge : Int? = null ,
                       childCheckStatus: HashMap<String, Boolean> = HashMap()
)
    :Item<GroupieViewHolder>(), ExpandableItem {

    /**
     * This is the same map object passed in, not a copy. Keys are child codes, and a true value
     * marks a checked child.
     */
    private val selectMutable = childCheckStatus
    /**
     * Receives the state the row would switch to (the negation of isSelected) and the adapter
     * position. If it is null at bind time, the row gets no click handler.
     */
    var onClickItemListener: ((isSelected: Boolean, position: Int) -> Unit?)? = null
    private var expandable: ExpandableGroup? = null
    private var holder:GroupieViewHolder? = null

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        holder= viewHolder
            viewHolder.itemView.findViewById<TextView>(R.id.tvTitle).text = title
            updateChildSelectItem()
        // The else branch clears the handler, because a recycled view would otherwise keep the
        // click action of a previous row.
        if (onClickItemListener != null) {
            viewHolder.itemView.setOnClickListener {
                onClickItemListener?.invoke(!isSelected,position)
            }
        }else   viewHolder.itemView.setOnClickListener(null)
    }

    override fun unbind(viewHolder: GroupieViewHolder) {
        // A recycled holder shows another row next, so this item stops reaching it.
        if (holder === viewHolder) holder = null
    }

    // The item counts as selected while any of its children is selected
    private fun updateChildSelectItem() {
        // Does nothing while no holder is bound, so isSelected is recomputed only on bind or while
        // the row is visible.
        holder?.let{
            val context = it.itemView.context
            isSelected = selectMutable.values.count {it} > 0
            it.itemView.findViewById<TextView>(R.id.tvTitle).setTextColor(ContextCompat.getColor(context,if (isSelected) R.color.color_text else R.color.default_color_text))
            // With a badge, the check icon's visibility is left as it was; only the badge-less
            // branch shows or hides it.
            if (badge != null) {
                    val tvBadge = it.itemView.findViewById<MaterialBadgeTextView>(R.id.tvBadge)
                    tvBadge.visibility = View.VISIBLE
                    tvBadge.setBadgeCount(badge ?: 0)
            }else {

                it.itemView.findViewById<MaterialBadgeTextView>(R.id.tvBadge).visibility = View.GONE
                it.itemView.findViewById<ImageView>(R.id.ivIsSelected).visibility = if (isSelected) View.VISIBLE else View.GONE
            }
        }
    }

    fun updateChild(code : String, isSelected: Boolean){
        selectMutable[code] = isSelected
        updateChildSelectItem()
    }

    /**
     * Flips all children as a group. With {A=true, B=false}, one child is selected, so both become
     * false and false is returned. With no child checked, all become true and true is returned. An
     * empty map changes nothing and returns true.
     */
    fun revertChange() : Boolean {
        val selected = (selectMutable.values.count {it} > 0)
        selectMutable.forEach {
            updateChild(it.key,!selected)
        }
        return selected.not()
    }

    override fun getLayout() = R.layout.adapter_transaction
    override fun setExpandableGroup(onToggleListener: ExpandableGroup) {
        expandable = onToggleListener
        Timber.d("onToggleListener:"+onToggleListener.isExpanded)
    }

}
