/*
 * Request body naming a counter and a queue number, where queueNo defaults to an empty string
 * rather than null.
 */
package com.mivovel.counter.supervisor.data.request

import com.google.gson.annotations.SerializedName

class QueueHistoryBaseRequest(
    languageCode: String,
    counterCode: String,
    queueNo: String = ""
) : BaseParameterRequest(languageCode) {

    @SerializedName("counter_code")
    var counterCode: String = counterCode

    @SerializedName("queue_no")
    var queueNo: String = queueNo

}
