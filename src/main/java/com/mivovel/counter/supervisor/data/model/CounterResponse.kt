/*
 * Holds one counter as Gson maps it from JSON: its code, name, staff, current service and queue
 * number, flags, and the list of services it offers. It is marked for Parceler, and because every
 * property has a default it has the no-argument constructor that CounterResponse$$Parcelable.read
 * relies on.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName
import org.parceler.Parcel

@Parcel(analyze = [CounterResponse::class])
data class CounterResponse(
    @SerializedName("counter_code")
    var counterCode: String = "",
    @SerializedName("counter_name")
    var counterName: String = "",
    @SerializedName("staff_name")
    var staffName: String = "",
    @SerializedName("service_type")
    var serviceType: Int = 0,
    @SerializedName("service_name")
    var serviceName: String = "",
    @SerializedName("current_queue_no")
    var currentQueueNo: String = "",
    @SerializedName("transaction_time")
    var transactionTime: String = "",
    @SerializedName("status")
    var status: Boolean = false,
    @SerializedName("open_close_flag")
    var openCloseFlag: Boolean = false,
    @SerializedName(value = "services", alternate = ["service_list", "serviceList"])
    var services: List<ServiceListResponse> = mutableListOf()
)
