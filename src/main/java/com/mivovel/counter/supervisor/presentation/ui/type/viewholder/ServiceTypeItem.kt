package com.mivovel.counter.supervisor.presentation.ui.type.viewholder

import android.widget.TextView
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.data.model.ServiceListResponse
import com.mivovel.counter.supervisor.widget.SwitchButton
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

/**
 * Parent service row: its name and an on/off switch. A toggle stores the new status first, then
 * calls the listener with the service code and that status.
 */
class ServiceTypeItem(private val item: ServiceListResponse) : Item<GroupieViewHolder>() {

    var status: Boolean = item.status
        private set
    private var onClickItemServiceType: ((serviceCode: String, status: Boolean) -> Unit)? = null

    fun setOnClickItemServiceType(listener: (serviceCode: String, status: Boolean) -> Unit) {
        onClickItemServiceType = listener
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.tvServiceName).text = item.serviceName
        viewHolder.itemView.findViewById<SwitchButton>(R.id.switchStatus).apply {
            // Detached while the stored status is applied, so binding sends no update.
            setOnCheckedChangeListener(null)
            isChecked = status
            setOnCheckedChangeListener { _, isChecked ->
                status = isChecked
                onClickItemServiceType?.invoke(item.serviceCode, isChecked)
            }
        }
    }

    override fun getLayout() = R.layout.adapter_item_service_type
}
