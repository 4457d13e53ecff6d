/*
 * Gson model for a response whose "date_list" array becomes DateResponse items.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName

data class DateListWrapper(
    @SerializedName("date_list")
    var dateList: List<DateResponse> = listOf(),
) : ResponseCode()
