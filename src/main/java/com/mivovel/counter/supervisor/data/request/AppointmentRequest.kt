/*
 * Request body carrying queue_no and date, with the language code handed to BaseParameterRequest.
 */
package com.mivovel.counter.supervisor.data.request

import com.google.gson.annotations.SerializedName

class AppointmentRequest(languageCode: String, @SerializedName("queue_no") val queue_no: String?, @SerializedName("date") val date: String?) : BaseParameterRequest(languageCode) {

}
