/*
 * Gson model for one staff entry, mapping its snake_case JSON keys to properties with zero or
 * empty-string defaults.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName

data class StaffResponse(
    @SerializedName("service_count") var serviceCount: Int = 0,
    @SerializedName("staff_id") var staffId: Int = 0,
    @SerializedName("staff_name") var staffName: String = "",
    @SerializedName("staff_no") var staffNo: String = ""
)
