/*
 * Groups queue entries from the queuelist key under a date; with no annotation, Gson reads date
 * from key date.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName

data class QueueAppointmentWrapper(
    var date:String = "",
    @SerializedName("queuelist")
    var queueList:List<QueueAppointmentResponse> =  emptyList()
) : ResponseCode()
