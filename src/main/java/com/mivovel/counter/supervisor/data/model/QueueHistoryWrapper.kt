/*
 * Holds one date with its list of queue history entries, read from the JSON keys "date" and
 * "queueList", and parcelable through Parceler.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName
import org.parceler.Parcel

@Parcel(analyze = [QueueHistoryWrapper::class])
data class QueueHistoryWrapper constructor(

    @SerializedName("date")
    var date: String = "",

    @SerializedName("queueList")
    var queueHistory: List<QueueHistoryResponse> = emptyList()

) : ResponseCode()
