/*
 * One "date_list" entry; a missing "date" key leaves the empty default.
 */
package com.mivovel.counter.supervisor.data.model

import com.google.gson.annotations.SerializedName

data class DateResponse(
    @SerializedName("date")
    var date: String = ""
)
