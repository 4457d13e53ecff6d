/*
 * Fetches a queue appointment via ServiceApi using the token and language from the shared
 * AppParameter, and returns ApiResponse.create's wrapping of the raw reply.
 */
package com.mivovel.counter.supervisor.data.repository

import com.mivovel.counter.supervisor.data.model.QueueAppointmentWrapper
import com.mivovel.counter.supervisor.data.remote.ApiResponse
import com.mivovel.counter.supervisor.data.remote.ServiceApi
import com.mivovel.counter.supervisor.data.request.AppointmentRequest
import com.mivovel.counter.supervisor.data.vo.AppParameter
import com.mivovel.counter.supervisor.testing.OpenForTesting

@OpenForTesting
class AppointmentRepository(
    private val service: ServiceApi,
    private val params: AppParameter
) {

    suspend fun requestQueueAppointment(
        queueNo: String?,
        date: String?
    ): ApiResponse<QueueAppointmentWrapper> {
        // Token and language are read from params on every call; nullable queueNo and date are
        // passed on unchecked.
        val response = service.requestQueueAppointment(
            params.token,
            AppointmentRequest(params.language, queueNo, date)
        )
        return ApiResponse.create(response)
    }

}
