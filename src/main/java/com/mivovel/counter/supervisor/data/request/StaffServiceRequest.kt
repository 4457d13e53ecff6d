/*
 * Request body with an integer staff_id; the language code is passed to BaseParameterRequest.
 */
package com.mivovel.counter.supervisor.data.request

import com.google.gson.annotations.SerializedName

class StaffServiceRequest(@SerializedName("staff_id") val staffId: Int, languageCode: String) : BaseParameterRequest(languageCode) {
}
