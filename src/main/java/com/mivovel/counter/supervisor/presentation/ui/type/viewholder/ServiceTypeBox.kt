package com.mivovel.counter.supervisor.presentation.ui.type.viewholder

import android.widget.CheckBox
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.data.model.ChildServiceResponse
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

/**
 * Child service box. It starts from the child's own status; update() applies the parent's status
 * without calling onChange, and a tap on the box calls onChange with the child's code.
 */
class ServiceTypeBox(
    private val child: ChildServiceResponse,
    private var status: Boolean,
    private val onChange: (serviceCode: String, status: Boolean) -> Unit
) : Item<GroupieViewHolder>() {

    private var holder: GroupieViewHolder? = null

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        holder = viewHolder
        viewHolder.itemView.findViewById<CheckBox>(R.id.checkboxServiceType).text = child.serviceName
        update(status)
    }

    fun update(status: Boolean) {
        this.status = status
        holder?.itemView?.findViewById<CheckBox>(R.id.checkboxServiceType)?.apply {
            setOnCheckedChangeListener(null)
            isChecked = status
            setOnCheckedChangeListener { _, isChecked ->
                this@ServiceTypeBox.status = isChecked
                onChange(child.serviceCode, isChecked)
            }
        }
    }

    override fun getLayout() = R.layout.adapter_item_service_type_box
}
