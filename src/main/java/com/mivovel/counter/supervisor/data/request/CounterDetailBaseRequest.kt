/*
 * Request body naming one counter by counter_code, with the language code passed up to
 * BaseParameterRequest.
 */
package com.mivovel.counter.supervisor.data.request

import com.google.gson.annotations.SerializedName

class CounterDetailBaseRequest(
    languageCode: String,
    counterCode: String
) : BaseParameterRequest(languageCode) {
    @SerializedName("counter_code")
    var counterCode: String = counterCode
}
