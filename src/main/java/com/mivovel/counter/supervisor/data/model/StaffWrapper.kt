/*
 * Gson model that extends ResponseCode with the staffList array, which is empty by default.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName

data class StaffWrapper(
    @SerializedName("staffList") var staffList: List<StaffResponse> = emptyList()
) : ResponseCode()
