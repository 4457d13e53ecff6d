/*
 * Gson target holding a groupService list of service types, on top of ResponseCode.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName

data class ServiceTypeWrapper(
    @field:SerializedName("groupService") var groupServiceType: List<GroupServiceType> = emptyList()
) : ResponseCode()
