/*
 * Gson model pairing a service name with child service names; DeprecationLevel.ERROR makes any
 * Kotlin use of it a compile error.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName

@Deprecated(message = "", level = DeprecationLevel.ERROR)
data class DetailServiceResponse (
    @SerializedName("child_service_name")
    var childServiceName: List<String> = listOf(),
    @SerializedName("service_name")
    var serviceName: String = ""
)
