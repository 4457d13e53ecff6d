/*
 * Request body whose counter_code defaults to null when the caller omits it.
 */
package com.mivovel.counter.supervisor.data.request

import com.google.gson.annotations.SerializedName

class CounterRequest(@SerializedName("counter_code") val counterCode: String? = null, @SerializedName("language_code") val language_code: String) {
}
