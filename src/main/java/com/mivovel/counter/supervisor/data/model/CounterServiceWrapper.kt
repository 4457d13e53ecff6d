/*
 * Gson model for the list of services under the JSON key serviceList, plus the properties
 * inherited from ResponseCode.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName
import org.parceler.Parcel

@Parcel(analyze = [CounterServiceWrapper::class])
data class CounterServiceWrapper(
        @SerializedName(value = "serviceList")
        var services: MutableList<ServiceListResponse> = mutableListOf()
) : ResponseCode()
