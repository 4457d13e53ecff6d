/*
 * Holds one transfer record of a queue item, mapped by Gson from JSON keys. It carries the status,
 * reason, staff, time and counter fields. Every property has a default, so the no-argument
 * constructor exists for the parcel read path.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName
import org.parceler.Parcel

@Parcel(analyze = [QueueTransfer::class])
data class QueueTransfer (
    @SerializedName("queue_status_id")
    var queueStatusId: Int = 0,
    @SerializedName("queue_status_name")
    var queueStatusName: String = "",
    @SerializedName("reason")
    var reason: String = "",
    @SerializedName("staff_name")
    var staffName: String = "",
    @SerializedName("staff_owner")
    var staffOwner: String = "",
    @SerializedName("staff_receiver")
    var staffReceiver: String = "",
    @SerializedName("time")
    var time: String = "",
    @SerializedName("counter_name")
    var counterName: String = ""
)
