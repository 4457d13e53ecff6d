/*
 * Carries appointment, current and queue counts, date and time strings and a service list, which
 * Gson maps from the keys named in each annotation. All fields have defaults, so absent keys leave
 * zeros, empty strings or an empty list.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName

data class ServiceDisplayWrapper(
    @SerializedName("amount_appointment" ) var amountAppointment : Int  = 0,
    @SerializedName("amount_current"     ) var amountCurrent     : Int  = 0,
    @SerializedName("amount_queue"       ) var amountQueue       : Int  = 0,
    @SerializedName("date"               ) var date              : String   = "",
    @SerializedName("time"               ) var time              : String   = "",
    @SerializedName("serviceList"        ) var serviceList       : MutableList<ServiceListResponse> = mutableListOf()
) : ResponseCode()
