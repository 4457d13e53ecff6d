/*
 * Holds one queue history entry. Gson fills it from JSON, mapping the snake_case keys to
 * properties through @SerializedName. The @Parcel annotation pairs it with the Parceler wrapper
 * that copies each property into a Parcel.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName
import org.parceler.Parcel

/**
 * Because every parameter has a default, there is a no-argument constructor, which the wrapper's
 * read calls before it sets each field.
 */
@Parcel(analyze = [QueueHistoryResponse::class])
data class QueueHistoryResponse (
    @SerializedName("queue_date")
    var queueDate: String = "",
    @SerializedName("queue_no")
    var queueNo: String = "",
    @SerializedName("customer_name")
    var customerName: String = "",
    @SerializedName("phone_no")
    var phone: String = "",
    @SerializedName("service_name")
    var serviceName: String = "",
    @SerializedName("queue_status")
    var queueStatus: Int = 0,
    @SerializedName("reason")
    var reason: String = "",
    @SerializedName("queue_trans_list")
    var transfers: List<QueueTransfer> = emptyList(),
    @SerializedName("type")
    var type: String = "",
    @SerializedName("queue_status_name")
    var queueStatusName: String = "",
    @SerializedName("transaction_time")
    var transactionTime: String = "",
    @SerializedName("is_appointment")
    var isAppointment: Boolean = false,
    @SerializedName("reserve_time")
    var reserveTime: String = ""
)
