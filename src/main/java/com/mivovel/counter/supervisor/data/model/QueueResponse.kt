/*
 * Holds one queue ticket as parsed from JSON, with each property bound to a snake_case key by
 * @SerializedName, and it extends ResponseCode.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. A key missing
 * from the JSON then leaves its default: null for the nullable Strings, an empty string for the
 * others, and 0 for waitingQueue. Some property names differ from their keys, such as msg1 for
 * print_msg_1 and printImg for printer_img.
 */
data class QueueResponse(
    @SerializedName("board_location")
    var boardLocation: String? = null,

    @SerializedName("board_name")
    var boardName: String? = null,

    @SerializedName("board_picture_url")
    var boardPictureUrl: String = "",

    @SerializedName("note")
    var note: String = "",

    @SerializedName("qr_code")
    var qrCode: String = "",

    @SerializedName("queue_code")
    var queueCode: String = "",

    @SerializedName("queue_date")
    var queueDate: String = "",

    @SerializedName("queue_no")
    var queueNo: String? = null,

    @SerializedName("queue_time")
    var queueTime: String = "",

    @SerializedName("service_name")
    var serviceName: String? = null,

    @SerializedName("service_type")
    var serviceType: String = "",

    @SerializedName("transaction_date")
    var transactionDate: String? = null,

    @SerializedName("transaction_time")
    var transactionTime: String? = null,

    @SerializedName("waiting_queue")
    var waitingQueue: Int? = 0,

    @SerializedName("print_msg_1")
    var msg1: String? = null,

    @SerializedName("print_msg_2")
    var msg2: String? = null,

    @SerializedName("printer_img")
    var printImg: String = ""
) : ResponseCode()
