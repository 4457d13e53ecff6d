package com.mivovel.counter.supervisor.presentation.ui.appointment

import com.mivovel.counter.supervisor.data.model.QueueAppointmentResponse

/**
 * An empty queueList is what turns on the empty-data frame on the result screen; Fail is a request
 * that did not succeed.
 */
sealed class AppointmentViewState {
    data class Success(var queueList: List<QueueAppointmentResponse> = listOf()) : AppointmentViewState()
    object Fail : AppointmentViewState()
}
