/*
 * Gson-mapped child service entry with code, name, check flag, priority and status, where every
 * field has a default so the Parcelable wrapper can build an empty instance before filling it.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName
import org.parceler.Parcel

@Parcel(analyze = [ChildServiceResponse::class])
data class ChildServiceResponse(
    @SerializedName("service_code")
    var serviceCode: String = "",

    @SerializedName("service_name")
    var serviceName: String = "",

    @SerializedName("is_check")
    var isCheck: Boolean = false,

    @SerializedName("priority")
    var priority: Int = 0,

    @SerializedName("status")
    var status: Boolean = false
)
