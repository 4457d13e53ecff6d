/*
 * Gson model that extends ResponseCode with a staff member's name, number and service list; the
 * Parcel annotation lets it be written to a Parcel field by field.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName
import org.parceler.Parcel

@Parcel(analyze = [StaffServiceWrapper::class])
data class StaffServiceWrapper(
    @SerializedName("serviceList") var services: List<ServiceListResponse> = ArrayList(),
    @SerializedName("staff_name") var staffName: String = "",
    @SerializedName("staff_no") var staffNo: String = ""
) : ResponseCode()
