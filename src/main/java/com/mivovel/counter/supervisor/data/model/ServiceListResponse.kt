/*
 * Holds one service's queue statistics as Gson parses them from the JSON keys named on each field,
 * and any missing key keeps the default shown. Child services are read from any of three key
 * names. The @Parcel annotation lets Parceler wrap the object so Android components can pass it to
 * each other.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName
import org.parceler.Parcel

/**
 * ServiceListResponse$$Parcelable writes and reads each field by name in a fixed order, so adding
 * a field here needs a matching write and read there.
 */
@Parcel(analyze = [ServiceListResponse::class])
data class ServiceListResponse(

    @field:SerializedName("avg") var avg: Double = 0.0,
    @field:SerializedName("priority") var priority: Int = 0,
    @field:SerializedName("counter_count") var counterCount: Int = 0,
    @field:SerializedName("service_code") var serviceCode: String = "",
    @field:SerializedName("waiting_queue") var waitingQueue: Int = 0,
    @field:SerializedName("service_name") var serviceName: String = "",
    @field:SerializedName("status") var status: Boolean = false,

    @field:SerializedName("childService", alternate = ["child_service", "lstChildService"]) var childService: List<ChildServiceResponse> = emptyList(),

    @field:SerializedName("is_check") var isCheck : Boolean = false,
    @field:SerializedName("color_code") var colorCode: String = "#BDBDBD"

)
