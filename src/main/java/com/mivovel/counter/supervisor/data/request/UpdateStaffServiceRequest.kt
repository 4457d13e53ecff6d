/*
 * Request body giving one staff_id and a list of service code strings.
 */
package com.mivovel.counter.supervisor.data.request

import com.google.gson.annotations.SerializedName

class UpdateStaffServiceRequest(@SerializedName("staff_id") val staffId: Int, @SerializedName("service_code") val serviceCode: List<String>) {
}
