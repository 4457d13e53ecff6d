package com.mivovel.counter.supervisor.presentation.ui.appointment

import com.mivovel.counter.supervisor.data.model.QueueAppointmentResponse

/**
 * Only state emitted; an empty queueList is what turns on the empty-data frame on the result
 * screen.
 */
sealed class AppointmentViewState {
    data class Success(var queueList: List<QueueAppointmentResponse> = listOf()) : AppointmentViewState()
}
