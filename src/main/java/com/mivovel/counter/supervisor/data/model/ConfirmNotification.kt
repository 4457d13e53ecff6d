/*
 * Gson-mapped notification payload carrying an event command, queue number text, reservation time
 * and transaction date and time, all held as strings that default to empty.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName

data class ConfirmNotification(
    @SerializedName("event_command")
    var eventCommand: String = "",
    @SerializedName("queue_no_text")
    var queueNoText: String = "",
    @SerializedName("reserve_time")
    var reserveTime: String = "",
    @SerializedName("transaction_date")
    var transactionDate: String = "",
    @SerializedName("transaction_time")
    var transactionTime: String = ""
)
