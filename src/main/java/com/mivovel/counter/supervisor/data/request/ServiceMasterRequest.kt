/*
 * Request body keyed by an integer staff_id, with the language code passed to
 * BaseParameterRequest.
 */
package com.mivovel.counter.supervisor.data.request

import com.google.gson.annotations.SerializedName

class ServiceMasterRequest(languageCode: String, @SerializedName("staff_id") val staffId: Int) : BaseParameterRequest(languageCode) {
}
