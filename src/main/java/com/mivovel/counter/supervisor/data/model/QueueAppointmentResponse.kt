/*
 * Holds one queued appointment read from snake_case JSON keys, with a default for every field;
 * dateHashCode derives a Long key from the reserve date text.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName

data class QueueAppointmentResponse(
    @SerializedName("customer_name")
    var customerName: String = "",
    @SerializedName("phone_no")
    var phoneNo: String = "",
    @SerializedName("queue_no")
    var queueNo: String = "",
    @SerializedName("reserve_date")
    var reserveDate: String = "",
    @SerializedName("reserve_time")
    var reserveTime: String = "",
    @SerializedName("service_name")
    var serviceName: String = "",
    @SerializedName("type")
    var type: String = "",
    @SerializedName("confirm_flag")
    var confirmFlag: Boolean = false

) {
    /**
     * Equal reserveDate strings give equal values, but different dates may collide, and the result
     * is not a time value.
     */
    val dateHashCode: Long
        get() {
            // String.hashCode returns an Int, so widening it keeps any negative sign.
            return reserveDate.hashCode().toLong()
        }
}
