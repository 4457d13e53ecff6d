/*
 * Gson model for a service group: its queue line prefix and "servicelist" ServiceListResponse
 * entries.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName

data class GroupServiceType (
    @SerializedName("queue_line_prefix")
    var queueLinePrefix: String = "",
    @SerializedName("servicelist")
    var serviceList: List<ServiceListResponse> = listOf()
)
