/*
 * Sealed UI states for adding a counter: one carries a possibly null counter code, a service name
 * and the services, the other carries counters for a dialog.
 */
package com.mivovel.counter.supervisor.presentation.ui.counter.add

import com.mivovel.counter.supervisor.data.model.CounterResponse
import com.mivovel.counter.supervisor.data.model.ServiceListResponse

sealed class CounterServiceStateView {

    data class CounterService(
        val counterCode: String?,
        val serviceName: String,
        val services: List<ServiceListResponse>): CounterServiceStateView()

    data class ServiceDialog (
        val service: List<CounterResponse>
    ): CounterServiceStateView()


}
