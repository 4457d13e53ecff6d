/*
 * Service-list response body; code and message come from ResponseCode.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName

data class QueueServiceWrapper(
    @SerializedName("lstService")
    var services: List<QueueServiceList> = listOf()
) : ResponseCode()
