/*
 * Request body with a nullable counter_code; the language code goes to BaseParameterRequest.
 */
package com.mivovel.counter.supervisor.data.request

import com.google.gson.annotations.SerializedName

class CounterServiceRequest(@SerializedName("counter_code") val counter_code: String?, languageCode: String) : BaseParameterRequest(languageCode) {
}
