/*
 * Gson model pairing a service name with its counters, accepting three JSON keys for the counter
 * list, plus the properties inherited from ResponseCode.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName

data class CounterWrapper(
        @SerializedName("service_name")
        var serviceName: String = "",
        @SerializedName(value = "counters", alternate = ["counterList", "counter_list"])
        var counters: MutableList<CounterResponse> = mutableListOf()
) : ResponseCode()
