/*
 * Gson-mapped service entry: a code, a name and its child services, all defaulting to empty.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName

data class QueueServiceList constructor(
    @SerializedName("service_code")
    var serviceCode: String = "",
    @SerializedName("service_name")
    var serviceName: String = "",
    @SerializedName("lstChildService")
    var childServices: List<ChildServiceResponse> = listOf()
)
