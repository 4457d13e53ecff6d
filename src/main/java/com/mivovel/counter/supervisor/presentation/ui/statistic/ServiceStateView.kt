/*
 * Models the statistic screen's content as either a header of totals with date and time, or a
 * service list.
 */
package com.mivovel.counter.supervisor.presentation.ui.statistic

import com.mivovel.counter.supervisor.data.model.ServiceListResponse

sealed class ServiceStateView {
    data class Header(val amountAppointment: Int, val amountCurrent: Int, val amountQueue: Int, val date: String, val time: String) : ServiceStateView()
    data class Data(val value: List<ServiceListResponse>) : ServiceStateView()
}
