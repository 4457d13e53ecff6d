/*
 * Submit request body carrying board_token, service_code and language_code, plus a data_value that
 * alone may be null.
 */
package com.mivovel.counter.supervisor.data.request

import com.google.gson.annotations.SerializedName

class SubmitBody(
    @SerializedName("board_token") val board_token: String,
    @SerializedName("data_value")  val data_value: String?,
    @SerializedName("service_code") val service_code: String,
    @SerializedName("language_code") val language_code: String) {

}
