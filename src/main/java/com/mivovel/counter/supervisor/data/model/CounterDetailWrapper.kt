/*
 * Holds one counter's details as Gson reads them from JSON, mapping each snake_case key to a
 * Kotlin property, and extends ResponseCode.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName

/**
 * Because serviceList and level have no defaults, the class has no no-arg constructor, so Gson
 * builds it without running one; the other defaults then never apply, and a key missing from the
 * JSON leaves its property null despite the non-null type.
 */
data class CounterDetailWrapper(

    @SerializedName(value = "counter_name")
    var counterName: String = "",

    @SerializedName(value = "customer_name")
    var customerName: String = "",

    @SerializedName(value = "phone_no")
    var phoneNo: String = "",

    @SerializedName(value = "queue_no_text")
    var queueNoText: String = "",

    @SerializedName(value = "serviceList")
    var serviceList: List<ServiceListResponse>,

    @SerializedName(value = "staff_name")
    var staffName: String = "",

    @SerializedName(value = "open_close_flag")
    var openCloseFlag: Boolean = false,

    @SerializedName(value = "status")
    var status: Boolean = false,

    @SerializedName(value = "time")
    var time: String = "",

    @SerializedName(value = "service_name")
    var serviceName: String = "",

    @SerializedName(value = "level")
    var level: String

) : ResponseCode()
